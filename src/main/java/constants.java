/**
 * Holds the ball and flipper tuning values and per-colour surface tables. Call InitConstants once
 * before any Get method, because the table arrays stay null until then and every getter indexes
 * them.
 */
public class constants
{
 //максимальное количество флипперов
 final int MaxFlippers = 12;
 //максимальное количество фаз флиппера
 final int MaxFlipperPhase = 30;

 //цвета объектов (для карты)
 //идентификатор фона
 public final int FColorPlane = 0;
 //идентификатор стен
 public final int FColorWalls = 10;
 //идентификатор флипперов
 public final int FColorFlippers = 11;
 public final int FColorBumpers = 12;
 //пассивные бамперы невидимы
 public final int FColorPassiveBumpers = 99;
 //идентификатор цвета линии выбора трэков
 public final int FColorSwitches = 14;
 /**
  * Several ids share a value: 99 is used for passive bumpers, the output hole and the gate wire,
  * 13 for rubbers and kick-out, and 128 for ramp and ramp entry. A table lookup cannot tell these
  * apart, and none of them gets its own entry in InitConstants, so they read the defaults.
  */
 public final int FColorWires = 21;
 public final int FColorInput = 23;
 //пассивный цвет. нужен для корректной работы ретро-графики
 public final int FColorOutputHole = 99;
 //стенки, вызывающие посылание выходящего мяча в лонг рамп
 public final int FColorRubbers = 13;
 public final int FColorLongRubbers = 16;
 public final int FColorRebounds = 22;
 public final int FColorKickOut = 13;
 public final int FColorTargets = 18;
 //стена, обозначающая вход под гейтвеем
 //цвет не играет роли, не требуется видимость и с ней не может быть соударений
 public final int FColorGateWire = 99;
 public final int FColorInputSpring = 96;
 public final int FColorSoftRubbers = 97;
 public final int FColorRampEntry = 128;

 public final int FColorRamp = 128;

 //метрики шарика и отражения
 //минимальный угол нормального удара
 public final double ReflectionMinAngle = Math.PI/6.0;
 //коэффициент отражения при переходе на ramp
 public final double kReflectionRoll = 0.30;

 //количество повторных нажатий на флиппер
 public final int MaxFlipperCounter = 0;
 //коэффициент повышения скорости
 public final double FlipperSpeedUp = 0.8;
 public final double FlipperSpeedDown = 0.6;
 public final double FlipperHard = 0.6;
 public final double FlipperHardUpUpper = 0.35;
 //минимальное кол-во фаз поднятия, апстарт флипера
 public final int MinFlipperPhaseCounterUpUpper = 1;
 //минимальне значение счётчика апстарта флипера тоже
 public final int MinFlipperSpeedCounterUpUpper = 8;
 public final double FlipperHardDown = 0.1;
 public final double MinFlipperRadius = 5;
 public final double MaxFlipperRadius = 43;
 public final double MinFlipperRadiusK = 0.40;
 public final double MaxFlipperNormalSpeed = 15;
 public final int MinFlipperSpeedCounter = 4;
 //коэффициент отражения при поднятом флиппере
 public final double FlipperUpReflection = 0.6;
 public final double FlipperDownReflection = 0.05;
 public final double FlipperUpperReflection = 0.10;
 //коэффициент погашения скорости шарика при попадании на флиппер
 public final double FlipperCatchDecay = 0.1;
 public final double BallCatchDecay = 0.1;
 public final int ResetFlipperSpeedCounter = 4;
 //коэффициент торможения при касании флиппера
 public final double BallSpeedDecay = 0.5;
 //коэффициент погашения ускорения флиппера при ударе
 public final double FlipperSpeedDecay = 0.1;
 //максимальная нормальная скорость шарика
 public final double MaxBallNormalSpeed = 2.0;
 //для моделирования нестабильности направления шарика
 public final double NonStableDX = 0.2;
 //скорость шарика ниже которой при короткой задержке проверки поднятости
 //флиппера предполагается, что шарик застрял
 public final double BallCatchSpeedY = 3.0;
 public final int MaxFlipperSpeedPhase = 5;
 //коэффициент увеличения скорости при воздействии флиппера на шарик
 public final double MaxFlipperSpeed = 20.0;
 //максимальная разность угла флиппер-нормаль и нового угла шарика (80 градусов)
 public final double MaxDeltaNormAFlipA = 1.3962634015954636;
 /**
  * Same value as MaxDeltaNormAFlipA, about 80 degrees in radians.
  */
 public final double MaxDeltaFlipANewBallA = MaxDeltaNormAFlipA;
 //максимальный угол между нормалью в точке столкновения и вектором скорости
 //флиппера
 public final double MaxFlipperNormalAngle = Math.PI/4.0;
 //максимальные дистанции между шарками
 public final double MaxBallRange = 10;
 //максимальная дистанция между правыми и левыми шарами
 public final double MaxCBCFRange = 2288;
 //максимальные и минимальные длины флиппера для Anti Center Fillip
 public final double MinFCFlipperRadius = 25;
 public final double MaxFCFlipperRadius = 70;
 //максимальная разница координат флиппера по X
 public final double MaxFCFlipperDX = 0.0;
 public final double MaxFCBallSpeed = 4.0;
 //максимальный радиус флиппера для постановки в корзину или анти-шейкфлиппера
 public final double MaxFFlipperRadius = 80;
 //минимальный радиус флиппера для постановки в корзину или анти-шейкфлиппера
 public final double MinFFlipperRadius = 20;
 //максимальный разворот флиппера для постановки в корзину или в анти-шейкфлиппере
 public final double MaxFFlipperAngle = 0.0;
 //минимальная скорость флиппера при возврате
 public final double MinFlipReturnSpeed = 200;
 //время, в течение которого нельзя вернуть флиппер Anti-ShakeFlip
 public final int FlipReturnCounter = 5;
 //время в течение которого нельзя нажимать на флипер (tilt) после нерабочего нажатия
 public final int MaxTiltCounter = 300;
 //скорость рикота
 public final double ReboundSpeed = 5;
 //угол для рибоунда
 public final double ReboundAngle = 10.0;
 //максимальная дистанция рибоунда
 public final double MaxReboundDistance = 60;
 public final double ReboundForceDecay = 0.5;
 //скорость выскакивания
 public final double KickOutSpeed = 3.0;
 //максимальная скорость бампера
 public final double MaxBumperSpeed = 7.0;
 //скорость отскока на бампера
 public final double BumperSpeed = 7.0;

 //величина коэффициента сцепления поверхности
 public final double PlaneMu = 0.00001;
 //дополнительное сцепление
 public final double PlaneAddMu = 0.025;
 //Ускорение свободного падения и его прирост при увеличении z
 public final double PlaneG = 0.02;
 public final double AddGDown = 0.015;

 //максимальная составляющая от нормальной компоненты скорости шарика
 //которая может отняться от тангенциальной
 public final double MaxNormalSpeed = 0.6;
 //максимальная абсолютная скорость шарика
 public final double BallMaxSpeed = 20.0;
 //максимальная сила нудж кода
 public final double NudgeSpeed = 0.07;
 public final double NudgeMulti = 20.0;
 //augm max nudge failure distance
 public final double MaxNudgeDistance = 3000.0;
 //максимально возможная скорость запуска шарика
 public final double MaxPlungerSpeed = 3.8;
 public final double MinPlungerSpeed = 5.5;
 //скорость перемещения на экране шарика при Draw Call (low speed)
 public final double BallDrawSpeed = 12.0;
 //коэффициент случайных углов Randomize при нажатии на флипер (0.1 градуса)
 public final double RandomAngle = 0.0017453292519943296;

 /**
  * Each table below is indexed by a colour id from 0 to 255. Slot 255 holds the default that the
  * getters fall back to.
  */
 double kReflections[];
 double SurfNonLinearMinSpeed[];
 double SurfNonLinearMinRefl[];
 double AbsReflections[];
 int RandomMult[];
 double muWalls[];
 double gPlane[];
 double MaxNormalSpeeds[];
 double MaxTangents[];
 int SurfaceDelay[];

 //заполнение таблиц свойств поверхностей по их цветам
 public void InitConstants()
 {
  // Sizing every table at 256 lets any id from 0 to 255 be used as an index without a separate
  // bounds table.
  kReflections = new double[256];
  SurfNonLinearMinSpeed = new double[256];
  SurfNonLinearMinRefl = new double[256];
  AbsReflections = new double[256];
  RandomMult = new int[256];
  muWalls = new double[256];
  SurfaceDelay = new int[256];
  gPlane = new double[256];
  MaxNormalSpeeds = new double[256];
  MaxTangents = new double[256];

  //коэффициент отражения
  //значение по умолчанию для стен
  kReflections[255] = kReflectionRoll;
  AbsReflections[255] = PlaneMu;
  muWalls[255] = 0.0001;
  RandomMult[255] = 1;
  MaxNormalSpeeds[255] = 0.4;
  MaxTangents[255] = Math.PI/2.0;
  SurfNonLinearMinSpeed[255] = 20.0;
  SurfNonLinearMinRefl[255] = 1.0;

  // SurfaceDelay and gPlane are not copied here, so unassigned entries keep Java's default 0.
  // gPlane is never written in this class, so GetgPlane returns 0.0 for every colour.
  for(int i=0; i<255; i++)
  {
   kReflections[i] = kReflections[255];
   AbsReflections[i] = AbsReflections[255];
   muWalls[i] = muWalls[255];
   RandomMult[i] = RandomMult[255];
   MaxNormalSpeeds[i] = MaxNormalSpeeds[255];
   MaxTangents[i] = MaxTangents[255];
   SurfNonLinearMinSpeed[i] = SurfNonLinearMinSpeed[255];
   // A factor of 1.0 means speed has no effect on reflection unless a colour overrides it, as
   // colours 22 and 25 do.
   SurfNonLinearMinRefl[i] = 1.0;
  }

  //для переходов между дорожками
  kReflections[0] = 0.4;
  muWalls[0] = PlaneMu;
  
  //для дорожек с прорезями
  kReflections[10] = 0.10;
  muWalls[10] = PlaneMu;
  MaxNormalSpeeds[10] = 1.8;
  // 2.0943951023931953 is 2*PI/3, that is 120 degrees. The other raw angles are 160 degrees for
  // colour 15 and 60 degrees for colour 28.
  MaxTangents[10] = 2.0943951023931953;
  
  //для флиппера
  kReflections[11] = 0.5;
  muWalls[11] = 0.001;
  RandomMult[11] = 3;
  MaxNormalSpeeds[11] = 1.8;
  MaxTangents[11] = 2.0943951023931953;

  //для бамперов
  kReflections[12] = 0.4;
  muWalls[12] = 0.001;
  SurfaceDelay[12] = 2;//длительность, на которую бампер будет непроходимым
  RandomMult[12] = 40;

  //для открывания дальней дорожки
  kReflections[14] = 0.5;
  muWalls[14] = PlaneMu;
  SurfaceDelay[14] = 0;
  // GetRandomMult treats 0 as unset, so colour 14 still returns the default of 1.
  RandomMult[14] = 0;
  MaxNormalSpeeds[14] = 2.1;
  MaxTangents[14] = 2.0943951023931953;
  
  //для попадания на рампу PassLane
  kReflections[15] = 0.5;
  muWalls[15] = 0.0005;
  MaxNormalSpeeds[15] = 12;
  MaxTangents[15] = 2.792526803190927;
  
  //для попадания на рампу LongRamp
  kReflections[16] = 0.5;
  muWalls[16] = PlaneMu;
  MaxNormalSpeeds[16] = 0.1;
  MaxTangents[16] = Math.PI/2;
  
  //WireHook - отскок от трубы
  kReflections[17] = 0.4;
  muWalls[17] = PlaneMu;

  //Target
  kReflections[18] = 0.55;
  muWalls[18] = 0.0001;
  //LeftOrbit
  kReflections[19] = 0.60;
  muWalls[19] = 0.0001;
  MaxNormalSpeeds[19] = 3;
  MaxTangents[19] = 2.0943951023931953;

  //коэффициенты отражения мячика на плоскостях
  kReflections[20] = 0.5;
  muWalls[20] = 0.001;

  //Цвет стены для отверстия на вход пружины
  kReflections[21] = 0.5;
  muWalls[21] = PlaneMu;
  SurfaceDelay[21] = 0;
  MaxTangents[21] = Math.PI/2;

  //вход в транскрейд
  kReflections[22] = 0.45;
  muWalls[22] = PlaneMu;
  SurfaceDelay[22] = 0;
  MaxNormalSpeeds[22] = 1.0;
  SurfNonLinearMinSpeed[22] = 10.0;//минимальная скорость нелинейности
  SurfNonLinearMinRefl[22] = 0.6;//минимальное соотношение к kReflection
  MaxTangents[22] = Math.PI/2;

  //main table & upper table
  kReflections[23] = 0.5;
  muWalls[23] = 0.000001;
  SurfaceDelay[23] = 0;
  MaxNormalSpeeds[23] = 2.0;

  //Гейтвэй
  kReflections[24] = 0.4;
  muWalls[24] = PlaneMu;
  SurfaceDelay[24] = 0;

  //Свечи
  kReflections[25] = 0.5;
  muWalls[25] = PlaneMu;
  MaxNormalSpeeds[25] = 1.0;
  MaxTangents[25] = Math.PI/2;
  SurfNonLinearMinSpeed[25] = 6.0;
  SurfNonLinearMinRefl[25] = 0.3;

  //ImpactPoint
  kReflections[26] = 0.3;
  muWalls[26] = 0.001;
  MaxNormalSpeeds[26] = 2.0;
  MaxTangents[26] = Math.PI/2;
  SurfaceDelay[26] = 0;

  //Stand Up Targets
  kReflections[27] = 0.3;
  muWalls[27] = 0.002;
  SurfaceDelay[27] = 0;

  //Верхния часть Exit-Lane
  kReflections[28] = 0.3;
  muWalls[28] = 0.001;
  MaxNormalSpeeds[28] = 0.1;
  MaxTangents[28] = 1.0471975511965976;

  //для помещения выпущенных шариков в главный круг и запуска рампы
  kReflections[64] = 0.1;
  muWalls[64] = 0.002;
  MaxNormalSpeeds[64] = 25;
  MaxTangents[64] = 2.0943951023931953;

 }//public void InitConstants()

 //функции получения данных по их цветам из таблицы поверхностей
 //возвращает величину Reflection для цвета WallColor
 double GetkReflection(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение для стен
  if((WallColor<0)||(WallColor>255)){return(kReflections[255]);}
  // A negative entry is treated as unset and replaced by the default. The ids 0 to 254 only go
  // negative if a table is overwritten after InitConstants.
  if(kReflections[WallColor]<0.0){return(kReflections[255]);}
  return(kReflections[WallColor]);
 }

 //нелинейность соударения
 double GetNonLinearReflection(int WallColor, double Speed)
 {
  //если ошибочный цвет - возвращаем стандартное значение для стен
  if((WallColor<0)||(WallColor>255)){return(kReflections[255]);}
  // Speeds below the threshold use the plain coefficient. Speeds at or above it are scaled by
  // SurfNonLinearMinRefl. For colour 22, a speed of 12 gives 0.6*0.45=0.27 and a speed of 9 gives
  // 0.45. With the default threshold of 20 and a factor of 1.0, the result is the same either way.
  if(Speed<SurfNonLinearMinSpeed[WallColor])
  {
   return(GetkReflection(WallColor));
  }
  else
  {
   return(SurfNonLinearMinRefl[WallColor]*GetkReflection(WallColor));
  }
 }

 //возвращает величину Abs Reflection для цвета WallColor
 double GetAbsReflection(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение для стен
  if((WallColor<0)||(WallColor>255)){return(AbsReflections[255]);}
  if(AbsReflections[WallColor]<0.0){return(AbsReflections[255]);}
  return(AbsReflections[WallColor]);
 }

 int GetRandomMult(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение для стен
  if((WallColor<0)||(WallColor>255)){return(RandomMult[255]);}
  // Unlike the other getters, this one uses <= 0, so a multiplier of 0 also falls back to the
  // default.
  if(RandomMult[WallColor]<=0){return(RandomMult[255]);}
  return(RandomMult[WallColor]);
 }


 //величина коэффициента сцепления поверхности или стены
 double GetmuWall(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение для стен
  if((WallColor<0)||(WallColor>255)){return(muWalls[255]);}
  if(muWalls[WallColor]<0.0){return(muWalls[255]);}
  return(muWalls[WallColor]);
 }

 //требуемый размер задержки для стенки или поверхности
 int GetSurfaceDelay(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение
  if((WallColor<0)||(WallColor>255)){return(SurfaceDelay[255]);}
  // The default slot 255 is never set, so the fallback delay is 0.
  if(SurfaceDelay[WallColor]<0){return(SurfaceDelay[255]);}
  return(SurfaceDelay[WallColor]);
 }

 double GetgPlane(int PlaneColor)
 {
  // This follows the same fallback rule as the other getters, written with a single return.
  double RetVal;
  //если ошибочный цвет - возвращаем стандартное значение для фона
  if((PlaneColor<0)||(PlaneColor>255)){RetVal = gPlane[255];}
  else
  {
   if(gPlane[PlaneColor]<0.0){RetVal = gPlane[255];}
   else{RetVal = gPlane[PlaneColor];}
  }
  return(RetVal);
 }

 double GetMaxNormalSpeed(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение
  if((WallColor<0)||(WallColor>255)){return(MaxNormalSpeeds[255]);}
  if(MaxNormalSpeeds[WallColor]<0.0){return(MaxNormalSpeeds[255]);}
  return(MaxNormalSpeeds[WallColor]);
 }

 double GetMaxTangent(int WallColor)
 {
  //если ошибочный цвет - возвращаем стандартное значение
  if((WallColor<0)||(WallColor>255)){return(MaxTangents[255]);}
  if(MaxTangents[WallColor]<0.0){return(MaxTangents[255]);}
  return(MaxTangents[WallColor]);
 }
}
