import java.util.Random;

//класс шарика
public class ballclass
{
 Random rand = new Random(System.currentTimeMillis());

 //параметры старта шарика
 final public int FColorWalls = 10;
 final public int FColorInput = 23;
 final public double BallStartDX = 3.4;
 final public double BallStartDY = -6.43;
 final public double BallStartDXRand = 0.03;
 final public double BallStartDYRand = 0.03;

 //декартовы координаты
 double x;
 double y;
 double z;

 //для случая похода по скользкой поверхности движение шарика может быть разделено
 double PrevX;//те на два этапа, когда шарик движется как обычно и когда возник эффект
 double PrevY;//скольжения

 //кинематика движения
 double dx;//скорость по оси x
 double dy;//скорость по оси y
 double dz;
 double MaxSpeed;
 int Radius;//радиус
 double mu;//коэффициент скольжения
 double g;//ускорение свободного падения
 double aMx;//центр ускорения по оси x (не нужно)
 double aMy;//центр ускорения по оси y (не нужно)

 //угол, на который повернулся шарик во время своего движения
 double RollAngle;

 int Ramp;//вошёл ли шарик на рампу или является аутом
 int Color;//текущий и предыдущий цвет шарика
 int PrevColor;

 //активен ли шарик
 boolean IsActive;
 //время, на которое шарик удалён с поля (например, в лонгрэмпе)
 int DelayCounter;
 //время, на которое старт шарика будет задержан
 double DelayTime;
 //номер текущего флиппера
 int FlipNumber;
 //фаза текущего флиппера
 int PrevFlipperPhase;
 int FlipperPhaseCounter;
 //координаты ближайшей точки для флиппера
 double FlipX;
 double FlipY;
 //касается ли шарик стенки
 boolean Tangent;
 //нормальный угол отражения
 double NormalAngle;
 int LostTime;
 //находится ли ball на плунжере
 boolean BallOnPlunger;

 void Copy(ballclass SrcBall)
 {
  //кинематика движения
  x = SrcBall.x;
  y = SrcBall.y;
  z = SrcBall.z;
  PrevX = SrcBall.PrevX;
  PrevY = SrcBall.PrevY;
  dx = SrcBall.dx;
  dy = SrcBall.dy;
  dz = SrcBall.dz;
  MaxSpeed = SrcBall.MaxSpeed;
  Radius = SrcBall.Radius;
  mu = SrcBall.mu;
  g = SrcBall.g;
  RollAngle = SrcBall.RollAngle;
  //пересечение с ramp
  Ramp = SrcBall.Ramp;
  //текущий и предыдущий цвет шарика
  Color = SrcBall.Color;
  PrevColor = SrcBall.PrevColor;
  //активен ли шарик
  IsActive = SrcBall.IsActive;
  //время, на которое шарик удалён с поля (например, в лонгрэмпе)
  DelayCounter = SrcBall.DelayCounter;
  //время, на которое старт шарика будет задержан
  DelayTime = SrcBall.DelayTime;
  //номер текущего флиппера
  FlipNumber = SrcBall.FlipNumber;
  //фаза текущего флиппера
  PrevFlipperPhase = SrcBall.PrevFlipperPhase;
  FlipperPhaseCounter = SrcBall.FlipperPhaseCounter;
  //координаты ближайшей точки для флиппера
  FlipX = SrcBall.FlipX;
  FlipY = SrcBall.FlipY;
  //касается ли шарик стенки
  Tangent = SrcBall.Tangent;
  //нормальный угол отражения
  NormalAngle = SrcBall.NormalAngle;
  LostTime = SrcBall.LostTime;
  //находится ли ball на плунжере
  BallOnPlunger = SrcBall.BallOnPlunger;
 }

 void Init()
 {
  //кинематика движения
  mu = 0.00001;
  g = 0.02;
  MaxSpeed = 20.0;
  Radius = 18;
  RollAngle = Math.PI/18.0;
  Color = FColorInput;
  PrevColor = FColorInput;
  IsActive = true;
  DelayCounter = 0;
  Tangent = false;
  LostTime = 0;
 }

 void InitStart(int Side)
 {
  Init(); 
  x = 535;
  y = 560;
  z = 0;
  dx = BallStartDX + rand.nextFloat()*BallStartDXRand;
  dy = BallStartDY + rand.nextFloat()*BallStartDYRand;
  dz = 0;
  if(Side==1){y = -y;dy = -dy;}//инициализация зависит от стороны
  //при старте предыдущие координаты шарика полагают равным текущим
  PrevX = x;
  PrevY = y;
  BallOnPlunger = true;
 }

 void InitStartDebug(int Side)
 {
  Init();
  x = 286;
  y = 229;
  z = 0;
  
  PrevX = x;
  PrevY = y;
  dx = 1;
  dy = -1;
  dz = 0;
  
  if(Side==1){y = -y;dy = -dy;}
 }
}
