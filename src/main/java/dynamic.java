/*
 * Ball physics against a pixel mask: each method asks the shared maskclass whether a pixel of a
 * ramp layer is passable (IsPlane) or what colour it holds, then corrects a ball's proposed
 * position, direction or speed from the answer. Most methods take the current ball and a proposed
 * NewBall or end point and write their result back into those objects, often returning a boolean
 * for whether a position was found. Where a direction angle becomes a screen offset the sine term
 * is subtracted, because angles take y as up while screen y grows downward.
 */
import java.applet.Applet;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////////////////////////
/// Физика поведения шариков
public class dynamic {
	/**
	 * Used by every method: passability, colour, normal-angle and Normalize lookups all go through
	 * this one mask, built in the constructor.
	 */
	maskclass mask;

    public dynamic(Applet AOwner, byteimagesclass byteimages) throws IOException
    {
		mask = new maskclass(AOwner, byteimages);
    }                             
///////////////////////////////////////////////////////////////////////////////////////////
///Поиск единственного возможного направления скатывания шарика с новой аппликаты
   double FindRampNewDirection(ballclass Ball , double Speed , double Direction)
     {
	 // Finds the smallest turn away from Direction, in whole degrees from 1 to 179, for which a
	 // step of length Speed lands on a passable pixel of the ball's ramp; at each degree the left
	 // turn is tried before the right one. Example: Direction 0 and Speed 2 first test (x+2cos 1°,
	 // y-2sin 1°), then (x+2cos 1°, y+2sin 1°). Straight ahead and straight back are never tested.
	 double x = Ball.x , y = Ball.y;
	 int Ramp = Ball.Ramp;
	 double dAngle, dx, dy;
	 double NewDirection;
	 int i;
	 for(i=1; i<=179 ; i++)
	{
	 dAngle = i*0.017453292519943295;
	 dx = Speed*Math.cos(Direction+dAngle);
	 dy = Speed*Math.sin(Direction+dAngle);
	 if(mask.IsPlane(Ramp,(int)(x+dx),(int)(y-dy)))
		{
		NewDirection = Direction + dAngle;
		NewDirection = mask.Normalize(NewDirection);
		return  NewDirection ;
		}
	dx = Speed*Math.cos(Direction-dAngle);
	dy = Speed*Math.sin(Direction - dAngle);
	if(mask.IsPlane(Ramp, (int)(x+dx), (int)(y-dy)))
	   {
	   NewDirection = Direction - dAngle;
	   NewDirection = mask.Normalize(NewDirection);
	   return   NewDirection;
	   }
	}
       // No tested turn found a passable step, so -10π is returned as a failure marker instead of
       // an angle.
       return   -10 * Math.PI;
   }

///////////////////////////////////////////////////////////////////////////////////////////
//Поиск координаты по прямой в направлении движения
// с точностью до единицы и следующего за ней пикселя пропускающего шарик
   void FindLineReal(int Ramp, double StartX, double StartY,
						dpointclass EndXY,
						dpointclass EndXY1)
	{
	// Walks from the start toward the requested end in steps shorter than half a pixel: Steps =
	// (int)(2·Range)+2, so a range of 3 gives 8 steps of 0.375. EndXY ends at the last passable
	// sample and EndXY1 at the first blocked one.
	int Steps, i;
	double PrevX = StartX, PrevY = StartY;
	// EndXY1 starts as a copy of the requested end, so if no blocked sample is met both points
	// stay at that end.
	EndXY1.x =  EndXY.x;
	EndXY1.y = EndXY.y;

	double dx = EndXY.x - StartX;
	double dy = EndXY.y - StartY;
	double Range = Math.sqrt(dx*dx+dy*dy);
	Steps=(int)(Range*2)+2;
	dx /= Steps;
	dy /= Steps;
	double kGrow=1;
	if(mask.IsPlane(Ramp,(int)PrevX,(int)PrevY))
      {
		if(!mask.IsPlane(Ramp,(int)(PrevX+dx),(int)(PrevY+dy)))
		{
		 EndXY.x = StartX;
		 EndXY.y = StartY;
		 EndXY1.x = (PrevX+dx);
		 EndXY1.y = (PrevY+dy);
		 return ;
		 }
		for(i=0;i<Steps+1;i++)
		{
		  if(!mask.IsPlane(Ramp,(int)(PrevX+dx),(int)(PrevY+dy)))
		  {
			EndXY.x =PrevX;
			EndXY.y =PrevY;
			EndXY1.x = (PrevX+dx);
			EndXY1.y = (PrevY+dy);
			return ;
		  }
		  PrevX += dx;
		  PrevY += dy;
		}
    }
	else //Выхода нет
		{
		// Start is blocked: the step is reversed and rescaled so |dx|+|dy| = 0.1, and up to 61
		// samples (about 6.1 in those units back along the path) are tried; only EndXY moves to
		// the first passable one, and nothing moves if none is found. For a zero-length path kGrow
		// stays 1 and the same pixel is tested each time.
		if(Math.abs(dx)+Math.abs(dy)>0.00001F) kGrow = 0.1F/(Math.abs(dx)+Math.abs(dy));
		dx *= -kGrow;
		dy *= -kGrow;
		for(i=0;i<61;i++)
		{
		 if(mask.IsPlane(Ramp,(int)(PrevX+dx),(int)(PrevY+dy)))
		 {
		  EndXY.x = (PrevX+dx);
		  EndXY.y = (PrevY+dy);
		  return ;
		}
		  PrevX += dx;
		  PrevY += dy;
		}
	}
}
///////////////////////////////////////////////////////////////////////////////////////////
//Поиск близкой к прямой координаты по прямой в направлении движения
// с точностью до единицы без учета препятствия
    boolean FindLineRealBack(int Ramp, double StartX, double StartY, dpointclass EndXY)
	{
	// Ignores the direction of travel: keeps x and probes the same column downward from StartY in
	// half-pixel steps up to 10 pixels, then upward the same way, putting the first passable point
	// in EndXY. Returns false with EndXY untouched when both 20-step scans fail.
	double PrevX = StartX, PrevY = StartY;
	int i;
	double dy = 0.5F;

	for(i=0;i<20 ;i++) //по y
      {
       if(mask.IsPlane(Ramp,(int)PrevX,(int)(PrevY+dy) ))
	   {
		   EndXY.x = PrevX;
		   EndXY.y = (PrevY+dy);
		   return true;
	   }
	   dy += 0.5F;
    } 
	PrevX = StartX;
	PrevY = StartY;
	dy = -0.5F;
	for (i = 0; i < 20; i++)
	{
		if (mask.IsPlane(Ramp, (int)PrevX, (int)(PrevY + dy)))
		{
			EndXY.x = PrevX;
			EndXY.y = PrevY +dy;
			return true;
		}
		dy -= 0.5F;
	}
	return false;
	}

///////////////////////////////////////////////////////////////////////////////////////////
//Поиск близких к поверхности координат
	boolean FindTangentLine1(ballclass NewBall, double NormalAngle)
	{
	 // Leaves the ball alone if the point its current velocity would reach is already passable.
	 // Otherwise it pushes the current position (without the velocity step) along NormalAngle in
	 // 0.1-pixel increments, then the opposite way, and moves it to the first passable point;
	 // velocity is never changed. False means both 10-pixel scans failed and the ball did not
	 // move.
	 double TempBallX  , TempBallY  ;
	 double NewDX , NewDY, CosNA, SinNA;
	 int i;
     TempBallX  = (NewBall.x + NewBall.dx);
	 TempBallY  = (NewBall.y +NewBall.dy);
	 if(mask.IsPlane(NewBall.Ramp, (int)TempBallX, (int)TempBallY )) return  true;
	 CosNA = Math.cos(NormalAngle);
	 SinNA = Math.sin(NormalAngle);
	 for(i = 1; i <= 100; i++) //возможное перемещение не более 10 пиксел
		{
		NewDX = 0.1F*i*CosNA;
		NewDY = - 0.1F*i*SinNA;
		if(mask.IsPlane(NewBall.Ramp, (int)(NewBall.x + NewDX), (int)(NewBall.y + NewDY) ))
		{
		 NewBall.x += NewDX;
		 NewBall.y += NewDY;
		 return  true;
		 }
		}
	 NormalAngle += Math.PI;
	 CosNA = Math.cos(NormalAngle);
	 SinNA = Math.sin(NormalAngle);
	 for(i = 1; i <= 100; i++) //в обратном направлении
	{
		NewDX = 0.1F*i*CosNA;
		NewDY = - 0.1F*i*SinNA;
		if(mask.IsPlane(NewBall.Ramp, (int)(NewBall.x + NewDX), (int)(NewBall.y + NewDY) ))
		{
		 NewBall.x += NewDX;
		 NewBall.y += NewDY;
		 return  true;
		 }
	}
	return false;
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
///Поиск незанятой координаты по новому направлению с учетом скорости
	void FindWhite(ballclass Ball, ballclass NewBall)
	{
	// Moves NewBall to a passable pixel near where it landed, returning at once if it is already
	// on one.
	int idx, idy, i, x, y, Multiplier;
	if(mask.IsPlane(Ball.Ramp,(int)NewBall.x,(int)NewBall.y)) return;
    // Nudges one pixel diagonally toward the velocity's signs; a zero component counts as
    // negative.
    idx=-1;if(NewBall.dx > 0.0) idx = 1;

	idy=-1;if(NewBall.dy > 0.0) idy = 1;

	NewBall.x += idx;
	NewBall.y += idy;
	if(mask.IsPlane(Ball.Ramp,(int)NewBall.x,(int)NewBall.y)) return ;
	// Expanding search around the nudged point: for each distance 1..200 the eight offset pairs in
	// mask.RotIndex (x at 2i, y at 2i+1) are scaled and tried in order. The ball's own starting
	// pixel is skipped so it cannot be put back there. A hit leaves whole-pixel coordinates; with
	// no hit NewBall stays at the nudged point.
	for(Multiplier=1;Multiplier<201;Multiplier++)
	for( i = 0; i <= 7; i++)
	{
	 x = (int)NewBall.x + Multiplier*mask.RotIndex[i*2];
	 y = (int)NewBall.y + Multiplier*mask.RotIndex[i*2+1];
	 if(mask.IsPlane(Ball.Ramp, x, y))
	 if( (x != (int)Ball.x) ||  (y != (int)Ball.y))
	 {
	  NewBall.x = x;
	  NewBall.y = y;
	  return ;
	 }
	}
	}
//////////////////////////////////////////////////////////////////////////////////////
//Вычисление новой скорости шарика
  void   CalcNewSpeed(dpointclass dxdy, double MaxEnergy)
    {
     // Damps the velocity by 1% per pass, at most 50 passes, until fSqr(dx)+fSqr(dy) falls below
     // 2·MaxEnergy. At least one pass always runs, and the most it can shrink is 0.99^50 ≈ 0.605,
     // so a very fast ball may still end above the limit.
     double CalcNewSpeedMultFactor;
	 CalcNewSpeedMultFactor = 0.99;
     int i;
     MaxEnergy = 2*MaxEnergy;
	 for(i = 1; i <= 50; i++)
		 {
		 dxdy.x *= CalcNewSpeedMultFactor;
		 dxdy.y *= CalcNewSpeedMultFactor;
			 if((mask.fSqr(dxdy.x) + mask.fSqr(dxdy.y)) < MaxEnergy) return ;
		 }
     }
/////////////////////////////////////////////////////////////////////////////////////
//Вычисление положения шарика на бите 
   boolean   CalcBallFlipperPos(dpointclass NewXY, double OldX , double OldY )
	 {
     double dx, dy;
	 int i, Color, NumSteps;
	  // Sample count is the truncated distance plus 3: from (10,20) to (14,23) the distance is 5,
	  // giving 8 steps of (0.5, 0.375).
	  NumSteps = (int)(Math.sqrt(mask.fSqr(NewXY.x-OldX) + mask.fSqr(NewXY.y-OldY)))+3;
	  dx = (NewXY.x-OldX)/NumSteps;
	  dy = (NewXY.y-OldY)/NumSteps;
     // All reads use mask layer 0 against the flipper colour; if the pixel three below the old
     // position lacks that colour, false is returned at once.
     Color = mask.GetMaskPixel(0 , (int)OldX, (int)OldY+3);
     if(Color != mask.FColorFlippers) return  false;

	  Color = mask.GetMaskPixel(0 , (int)OldX, (int)OldY);
     // Old point lacks the flipper colour: accept the new point if it has it, else move one pixel
     // below the old point if that pixel has it, else fail.
     if(Color != mask.FColorFlippers)
		{
		Color = mask.GetMaskPixel(0, (int)NewXY.x, (int)NewXY.y);
	    if(Color == mask.FColorFlippers)
		  {
          return  true; //была открытая дверь и осталась
          }
		Color = mask.GetMaskPixel(0, (int)OldX, (int)OldY+1);
	    if(Color == mask.FColorFlippers)
		{
		 NewXY.x = OldX;
		 NewXY.y = OldY+1;
	     return  true; //был в отверстии и остался, переместившись на пиксель вниз
		} else return  false; //была закрытая дверь
	 }
	 // Old point has the flipper colour: walk along the move for up to three times the step count,
	 // past the new point, and stop at the last sample before the first passable pixel of ramp 0.
	 for(i = 0; i < NumSteps*3; i++) //был в отверстии и дошел до закрытой двери
		{
			if(mask.IsPlane(0, (int)(OldX+dx), (int)(OldY+dy)))
			{
			 NewXY.x = OldX;
			 NewXY.y = OldY;
			 return  true;
			}
         OldX += dx;
		 OldY += dy;
		}
	return  false;
  }

///////////////////////////////////////////////////////////////////////////////////////////////
//Вычисление модуля разности двух углов для скатывания шарика на бите
    double GetAbsDeltaAngle(double A1,double A2)   //abs(A2-A1)<Pi
    {
     double Delta, Tmp;
	 // After ordering the two angles, a difference above π is replaced by 2π minus it. Example
	 // with 0.1 and 6.2 kept by Normalize: 6.2-0.1 = 6.1 > π, giving 6.283-6.1 ≈ 0.18.
	 A1 = mask.Normalize(A1);
	 A2 = mask.Normalize(A2);
     if(A1 < A2)
      {
       Tmp = A1;
       A1 = A2;
       A2 = Tmp;
	  }
     Delta = A1 - A2;
     if(Delta > Math.PI) Delta = 2F*Math.PI - Delta;
     return  Delta;
	 }

/////////////////////////////////////////////////////////////////////////////////////////////
//Поиск нового направления движения на бите
  double   FindNewTangentDir(double OldDir, double NormalAngle)
	{
		double NewDir1;
       double NewDir2;
	   double NewDir;
	   double Delta1;
	   double Delta2;
	   // Candidates are the two tangents at ±90° from the normal; the one closer to OldDir wins,
	   // ties going to NormalAngle-π/2.
	   NewDir1 = NormalAngle + 0.5F*Math.PI;
       NewDir2 = NormalAngle - 0.5F*Math.PI;
       Delta1 = GetAbsDeltaAngle(NewDir1, OldDir);
       Delta2 = GetAbsDeltaAngle(NewDir2, OldDir);
       if(Delta1 < Delta2) NewDir = NewDir1;
       else NewDir = NewDir2;

       // The chosen tangent sits 90° from the normal, so OldDir is kept whenever it lies within
       // 90° of the normal. Example: normal 90°, OldDir 60° picks tangent 0° but returns 60°;
       // OldDir -60° also picks 0° and, being 150° from the normal, returns 0°.
       Delta1 = GetAbsDeltaAngle(NewDir, NormalAngle);
       Delta2 = GetAbsDeltaAngle(OldDir, NormalAngle);
       if(Delta2 < Delta1) NewDir = OldDir; //Если входной угол ближе след. позици
       return  NewDir;
	}
//////////////////////////////////////////////////////////////////////////////////////////
//Вычисление положения шарика на бите с новым направленем
 private double TPDeltaDir = 0.05235987755982988;
 boolean   FindTangentPos(ballclass Ball, ballclass NewBall, double NormalAngle0)
    {
			double NormalAngle;
     double dx, dy, Dir, Move, Speed;
	 double NewDir;
	 int i;
	 double x,y;
      // Dir and Move give the direction and length of the proposed step from Ball to NewBall; the
      // step is rotated by ±3°, ±6° up to ±30°, positive side first, keeping its length, until it
      // ends on a passable pixel.
      dx = (NewBall.x - Ball.x);
	  dy = (NewBall.y - Ball.y);
	  Dir = Math.atan2(-dy, dx);
	  Dir = mask.Normalize(Dir);
      Move = Math.sqrt(mask.fSqr(dx) + mask.fSqr(dy));
      Speed = Math.sqrt(mask.fSqr(NewBall.dx) + mask.fSqr(NewBall.dy));

     for(i = 1;i < 11; i++)
       {
        x =   Ball.x   + Move*Math.cos(Dir+i*TPDeltaDir);
        y =   Ball.y   - Move*Math.sin(Dir+i*TPDeltaDir);
         if(mask.IsPlane(NewBall.Ramp, (int)x , (int)y)) //Шарик перешел на бит
			{
		    NewBall.x = x;
			NewBall.y = y; //Новая позиция
		    NormalAngle = mask.CalcAngle( NewBall.Ramp, 0, (int)NewBall.x, (int)NewBall.y);
		    // A CalcAngle result below -π is treated as no normal found and NormalAngle0 is used;
		    // the new velocity keeps Speed but points along the direction FindNewTangentDir picks.
		    if(NormalAngle < -Math.PI) NormalAngle = NormalAngle0;
          //i ненулевой, значит мы на бите
			NewDir = FindNewTangentDir(Dir, NormalAngle);
		    NewBall.dx = (Speed*Math.cos(NewDir));
		    NewBall.dy = -(Speed*Math.sin(NewDir));
            return  true;
         }
         x =   Ball.x   + Move*Math.cos(Dir-i*TPDeltaDir);
         y =   Ball.y   - Move*Math.sin(Dir-i*TPDeltaDir);
         if(mask.IsPlane(NewBall.Ramp, (int)x, (int)y ))//Шарик перешел на бит
          {
			  NewBall.x = x;
			  NewBall.y = y; //Новая позиция
			  NormalAngle = mask.CalcAngle( NewBall.Ramp, 0, (int)NewBall.x, (int)NewBall.y);
			  if(NormalAngle < -Math.PI) NormalAngle = NormalAngle0;
			  //i ненулевой, значит мы на бите
			  NewDir = FindNewTangentDir(Dir, NormalAngle);
			  NewBall.dx = (Speed*Math.cos(NewDir));
			  NewBall.dy = -(Speed*Math.sin(NewDir));
			  return  true;
          }
        }
	// No rotation within ±30° reached a passable pixel; NewBall is left unchanged.
	return  false;
    }
//////////////////////////////////////////////////////////////////////////////////////////
//Контроль энергии шарика
  private double Energy0Y = 3000.0F;
   boolean   CheckEnergy(ballclass Ball,ballclass NewBall)
{
     double Energy,NewEnergy,NewV2Corrected, NewVCorrected,NewV, K;
	  Energy = 0.5F*(mask.fSqr(Ball.dx) + mask.fSqr(Ball.dy)) + Ball.g*(Energy0Y - Ball.y);
      NewEnergy = 0.5F*(mask.fSqr(NewBall.dx) + mask.fSqr(NewBall.dy)) + Ball.g*(Energy0Y - NewBall.y);
      if(NewEnergy > Energy)
	  {
       // New energy too high: speed is rescaled so the total equals the old energy at the new
       // height. Example with g 0.1, old ball at rest at y 100 (energy 290), new at y 110 with
       // velocity (3,4): 2·(290-289) = 2, so speed 5 becomes √2 and K ≈ 0.283 gives (0.85, 1.13).
       // If the new height is out of reach even at rest, velocity is left as is.
       NewV2Corrected = 2.0F*(Energy - Ball.g*(Energy0Y - NewBall.y));
       if(NewV2Corrected < 0) return  false;
       NewVCorrected = Math.sqrt(NewV2Corrected);
       NewV = Math.sqrt(mask.fSqr(NewBall.dx) + mask.fSqr(NewBall.dy));
		if(NewV>0.00001)
		{
		 K = NewVCorrected/NewV;
		 NewBall.dx = (K*NewBall.dx);
		 NewBall.dy = (K*NewBall.dy);
		}
       // False signals the step gained energy; true only when it gained none.
       return  false;
	}
	  return  true;
}

}
