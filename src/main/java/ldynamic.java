/*
 * Advances one pinball by one time step over a colour-coded pixel mask of the table, which gives
 * walls, ramps, flippers, bumpers, rebounds, targets and magnets. CalcNextPosition first moves a
 * working copy of the ball by its velocity. It then applies flipper carry, magnet pull, ramp entry
 * and exit, gravity and friction. When the new spot is a wall pixel and the ball is not sliding,
 * it reflects the ball off the wall's normal angle, or lets it slide along the wall. Flipper,
 * bumper and rebound kicks can replace or add to the velocity, and these hits set timers and sound
 * flags in the shared mask and game data. The result is copied back into the caller's ball, and
 * the return code tells the caller which path was taken.
 */
import java.applet.Applet;
import java.io.IOException;

public class ldynamic extends dynamic
{
    /**
     * Reference height for potential energy. Because screen y grows downward, (EnergyY0 - y) is
     * larger for a ball higher on the table.
     */
    private double EnergyY0=2000;

    /**
     * On a ramp, magnets at |y| above this use the magnet's own ramp factor, and closer ones use
     * ForceRampKSmall.
     */
    private double MinPampMagnetY=250;
    private double ForceRampKSmall=0.001;

    /**
     * Two x-ranges, left and right, share one |y| band; together they mark where a ball on the
     * main level may step up onto ramp level 1.
     */
    private int RampLeftX1=27;
    private int RampLeftX2=102;
    private int RampRightX1=462;
    private int RampRightX2=542;
    private int RampY1=216;
     private int RampY2=316;

        /**
         * Frame counts loaded into the game-data timers when a centre target, bumper, keeper or
         * rebound kicker is hit.
         */
        private int DefCTartgetTime000=70;
    int DefBumperLitTime000=10000;
    private int DefBumperKickTime000=100;
    int DefKeeperUpTime000=10000;
    int DefReboundTime000=100;

    /**
     * Below this speed a sliding ball stops being treated as tangent to the wall.
     */
    private double MinTangentSpeed=0.1;
    /**
     * Tangent sliding on a flat wall ends once the ball's direction differs from the wall normal
     * by more than this angle.
     */
    private double DeltaA000=3*Math.PI/4; // 135

    /**
     * Scales the tangential part of the ball's speed in the flipper collision; at 1 the tangential
     * part is kept unchanged.
     */
    private double UBallTangentMult=1;
    private double KickTargetRelSpeed=0.5; // kick target in comparison to others


    /**
     * Below this speed the extra displacement after a slide is simply the new velocity, with no
     * correction for distance already covered.
     */
    private double MinSpeed000=2;

    private ballclass NewBall=new ballclass(); // ball after moving - cached for performance
    //Global for subfunctions !!!
    private int x;
    /**
     * The fields from here down hold scratch values for one CalcNextPosition call; each call
     * rewrites them before reading them.
     */
    private int y;

    private double A;
    /**
     * Wall normal in radians, measured with y pointing up; values below -PI mark an angle that
     * CalcAngle could not find.
     */
    private double NormalAngle;
    private double Direction;
    private double NewDirection;
    /**
     * Speed is reused: first as the pre-friction magnitude, then the reflected magnitude that
     * NewDirection turns back into dx/dy.
     */
    private double Speed;
    private double PrevSpeed;
    private double DSpeed;

    private double DeltaDirection;
    private double NormalSpeed;
    private boolean NearWall;
    private int WallColor;
    private int PrevWallColor;
    private int PrevWallColorFlip;

    //flippers - global for subfunctions
    private double FlipperDX;
    private double FlipperDY;
    private double FlipperRadius;
    private double RealFlipperRadius;
    private double FlipperAngle;
    private double bdx;
    private double bdy;
    private double OldFlipperRadius;
    private double OldFlipperAngle;

    private double FlipperRadiusK;
    private boolean NeedAddFlipperSpeed;
    private boolean NeedAddFlipperSpeedFailed; // if need rebound for it
    private double FlipperSpeed;

    private double BallFlipperDX;
    private double BallFlipperDY;

    // bumpers
    private double BumperDX;
    private double BumperDY;

    private boolean NeedAddBumperSpeed;
    // rebound

    private double ReboundDX;
    private double ReboundDY;
    // rebound
    private boolean NeedAddReboundSpeed;
    private double ReboundDistance;
    private double AReboundSpeed;

    private double mu;

    private double NewAyyDX;
    private double NewAyyDY;
    private double NewAnyDX;
    private double NewAnyDY;

    private double DeltaDX;
    private double DeltaDY;


    private int NonStableDir; // if ball stucked
    private int i;

    private double PrevX; // and Y
    private double PrevY;

    /**
     * Angle between the incoming direction and the mirrored direction; small values, near 0 or
     * near 2*PI, mean a grazing hit.
     */
    private double Tangent;
    private double MaxTangent;

    private boolean IsRamp;

    private double HoleRange; // Range when ball in hole

    private int NewPrevColor; //calculated color
    private boolean NeedSound;
    //Holes
    private double dxHole;
    private double dyHole;
    private double HoleGx;
    private double HoleGy;
    private double HoleAngle;

    private int HoleNumber;
    private int SurfDelay; // surface delay
    // Flippers

    private boolean FlipperPressed; // if flipper is pressed
    private double DeltaDir; // delta directions
    private double ddx;
    private double ddy;

    private boolean NeedAddTangentDelta;
    private double Way;
    private double DeltaWay;
    private double PrevEnergy;
    private double NewEnergy;

    private int ButtonX;
    private int ButtonY;


    private int FlipPhase; // for high speed rising
    // flip speed calculations
    private double CNA;
    private double SNA;
    private double VBallNormal;
    private double VBallTangent;
    private double VFlipNormal;
    private double VFlipTangent;
    private double UBallNormal;
    private double UBallTangent;
    private double UBallDX;
    private double UBallDY;
    // flip speed calculations ^^^^^^^^^^^^^^^^^^
    private boolean InStableArea; // if ball is in stable area

    private boolean NeedAddDXDY; // if need add fast speed
    private boolean NeedAddDX;

    //speed delay calculations
    private double PrevBallDX; // just save prev speed
    private double PrevBallDY;
    private double FlipSpeedDecay;
    private double CommonX;
    private double CommonY;
    private double CurrFlipperHard;
    // to check top flippers
    private double DeltaNormAFlipA;
    private boolean DbgDoubleFlipper; // debug double flipper line
    private double NewBallAngle;
    private double DeltaFlipANewBallA;
    private double FlipCatchDecay; // decay when catch ball
    private double Range;
    private boolean NeedCatch;
    private double xWall; // new returned coords
    private double yWall;
    private double CBCFRange; // Common Ball Center Flipper Range
    private double FakeFlipperRadius;
    private double FakeFlipperAngle;
    private double AddG; // extra gravity unless ball moves up fast
    private double RealVBallNormal; // normal speed of ball
    private double SpeedDecay;
    private boolean IsBallPass;
    private int PrevColor;

    private int FlipperAxisX;
    private int FlipperAxisY;
    private boolean FindWhiteOK; // to not add fast speed, if white is found

    /**
     * Passes the applet and the mask images to the base class, which provides the mask object used
     * by every step below.
     */
    public ldynamic(Applet AOwner, byteimagesclass byteimages) throws IOException {
        super(AOwner, byteimages);
    }
    /**
     * Returns 0 when the ball is inactive, held by a surface delay, sliding or on a plane; 5 when
     * a flipper, bumper or rebound kick was added; and 2 after any other wall collision.
     */
    public  int CalcNextPosition(ballclass Ball,double DeltaTime)
    {
        if (!Ball.IsActive) return 0;
        // Surface delay set by an earlier collision freezes the ball for that many calls, counting
        // one down per call.
        if (Ball.DelayCounter>0)
            { Ball.DelayCounter--;return 0;}

        // init values to default
        FindWhiteOK=false; // not find white and not change coords
        NeedSound=false;
        // All work happens on NewBall, so Ball keeps the start position and velocity that later
        // steps compare against.
        NewBall.Copy(Ball);
        // After copy
        PrevX=Ball.x;
        PrevY=Ball.y;
        // first move ball by its speed
        NewBall.x=Ball.x+Ball.dx*DeltaTime;
        NewBall.y=Ball.y+Ball.dy*DeltaTime;

        IsBallPass=false;

        //---------- Check flipper hit again -----------------------
        if (NewBall.FlipNumber>=0)
        {
            // The ball stays attached to the flipper only while the flipper keeps rising, for
            // fewer than 5 calls, at speed under 20, and close to both its first contact point and
            // the flipper axis; any failed test detaches it with FlipNumber -1.
            NewBall.FlipperPhaseCounter++;

            if ((mask.GetFlipperPhase(NewBall.FlipNumber)>NewBall.PrevFlipperPhase)&&(
            (NewBall.FlipperPhaseCounter)<5))
            {
              Speed=Math.sqrt(
                mask.fSqr(Ball.dx)+mask.fSqr(Ball.dy)
              );
                //Check also length
                Range=Math.sqrt(mask.fSqr(Ball.x-Ball.FlipX)+
                                mask.fSqr(Ball.y-Ball.FlipY));

                // check new additional range
                FlipperAxisX=mask.GetFlippersAxisPosX(NewBall.FlipNumber);
                FlipperAxisY=mask.GetFlippersAxisPosY(NewBall.FlipNumber);

                CBCFRange=Math.sqrt(mask.fSqr(Ball.x-FlipperAxisX)+
                                    mask.fSqr(Ball.y-FlipperAxisY));


                if ((Speed<20.0)&&(Range<mask.MaxBallRange)&&(
                CBCFRange<mask.MaxCBCFRange))
                {
                  dpointclass NewXY=new dpointclass();
                  NewXY.x=NewBall.x; // coordinates after move
                  NewXY.y=NewBall.y;

                  // CalcBallFlipperPos rewrites NewXY with the position carried by the flipper; a
                  // false result ends the carry after this move.
                  if (!CalcBallFlipperPos(NewXY,Ball.x,Ball.y))
                  {// finish
                    NewBall.FlipNumber=-1;
                    NewBall.FlipperPhaseCounter=0;
                  }
                  NewBall.x=NewXY.x;
                  NewBall.y=NewXY.y;
                }
                else
                {
                   NewBall.FlipNumber=-1; // finish
                   NewBall.FlipperPhaseCounter=0;
                }

            }
            else
            {
                NewBall.FlipNumber=-1; // finish
                NewBall.FlipperPhaseCounter=0;
            }
        }
        else
        {
            NewBall.FlipperPhaseCounter=0;
        }
        // Colour of the mask pixel under the moved ball on its current level; 0 means free space.
        WallColor= mask.GetMaskPixel(NewBall.Ramp,(int) (NewBall.x),(int) (NewBall.y));
        NewBall.Color=WallColor;


        //------------ Modify speed near magnets --------------------
        magnetclass Magnet=new magnetclass();
        Magnet.x=NewBall.x;
        Magnet.y=NewBall.y;

        // After this call, Magnet's position, radii, force and decays are read as those of the
        // nearest active magnet.
        if (mask.GetNearestMagnetOn(Magnet)>=0)
        //There is near active magnet - modify speed
        {
            double MagnetDist=Math.sqrt(
                 mask.fSqr(NewBall.x-Magnet.x)+mask.fSqr(NewBall.y-Magnet.y)
            );

            if (MagnetDist<Magnet.RadiusMax)
            {
              // Inside the inner radius the magnet only damps the velocity and adds no pull.
              if (MagnetDist<Magnet.RadiusMin)
              { // kill speed by given K
                NewBall.dx*=Magnet.DecayCenter;
                NewBall.dy*=Magnet.DecayCenter;
              }
              else
              {
              // Pull falls off linearly to zero at RadiusMax; for example Force 1, distance 30 and
              // RadiusMax 60 give 0.5.
              double MagnetG=Magnet.Force*(1-(MagnetDist/Magnet.RadiusMax));

              if (NewBall.Ramp==1) if (Math.abs(NewBall.y)>this.MinPampMagnetY) MagnetG*=Magnet.ForceRampK; else MagnetG*=this.ForceRampKSmall;

              // Angle from magnet to ball with y flipped upward. Negating cos and keeping sin
              // points the added velocity back toward the magnet, so a ball right of the magnet
              // gets a negative dx and a ball below it a negative dy.
              double MagnetAngle=Math.atan2(-NewBall.y+Magnet.y,NewBall.x-Magnet.x);

              double MagnetGx=-MagnetG*Math.cos(MagnetAngle); // direction -x as in turn angle
              double MagnetGy=+MagnetG*Math.sin(MagnetAngle);

              // modify ball speed both Dx and Dy
              NewBall.dx*=Magnet.DecayMax;
              // Velocity is damped before the pull is added, so the pull is not reduced in the
              // same step.
              NewBall.dy*=Magnet.DecayMax;

              NewBall.dx+=MagnetGx;
              NewBall.dy+=MagnetGy;
            }
        }

        }
      //-----------------------------------------------------------

        PrevWallColor=mask.GetMaskPixel(NewBall.Ramp,(int) (NewBall.PrevX),(int) (NewBall.PrevY));

        //Ramps - enter to ramp at side entrance
        // Main condition is left,right border and special color
        if ((WallColor==0)&&(NewBall.Ramp==0))
        {
           // The absolute value of y is compared, so negative y values fall into the same band.
           int AbsY=Math.abs((int)NewBall.y);
           int xInt=(int) NewBall.x;

           if ((xInt>RampLeftX1)&&
               (xInt<RampLeftX2)&&(AbsY>RampY1)&&(AbsY<RampY2))
           {
              // Entry needs the level-1 mask to show colour 128 or 64 at this spot; Ball is
              // switched as well so the later position searches run on the ramp level.
              int Color= mask.GetMaskPixel(1,(int)(NewBall.x),(int)(NewBall.y));
              if ((Color==128)||(Color==64))
                  {
                    //enter ramp
                    Ball.Ramp=1;
                    NewBall.Ramp=1;
                  }
           }
           else if ((xInt>RampRightX1)&&
               (xInt<RampRightX2)&&(AbsY>RampY1)&&(AbsY<RampY2))
           {
              int Color= mask.GetMaskPixel(1,(int)(NewBall.x),(int)(NewBall.y));
              if ((Color==128)||(Color==64))
                  {
                    //enter ramp
                    Ball.Ramp=1;
                    NewBall.Ramp=1;
                  }

           }


        }
        else if ((WallColor==0)&&(NewBall.Ramp!=0))
        {
          // exit from ramps if no wall
           Ball.Ramp=0;
           // Free space while on a ramp drops the ball back to level 0, and the colour is sampled
           // again on that level.
           NewBall.Ramp=0;
           WallColor= mask.GetMaskPixel(NewBall.Ramp,(int) (NewBall.x),(int) (NewBall.y));
        }

        IsRamp=(WallColor==mask.FColorRamp);

        // Near-wall state decides between the wall branch (normal, tangent, slope gravity) and
        // plain falling below.
        NearWall= mask.IsNearWall2(NewBall.Ramp,(int) (NewBall.x),(int) (NewBall.y));


       // Velocity after magnets but before gravity and friction; the rebound branch restores it,
       // so a bounce starts from the incoming velocity.
       PrevBallDX=NewBall.dx;
       PrevBallDY=NewBall.dy;
       Speed=Math.sqrt(NewBall.dx*NewBall.dx+NewBall.dy*NewBall.dy);

       if (NearWall)
       {
        x=(int) (NewBall.x);
        y=(int) (NewBall.y);



        // When the normal cannot be found here, the fallbacks try the old position, then the wall
        // point found by FindLineReal, then the adjusted new position.
        NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,x,y);


        //------- angle can not be calculated here - must find exact pos
        if (NormalAngle<-Math.PI)
          {
              NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,(int) Ball.x,(int) Ball.y);
              if (NormalAngle<-Math.PI) // still not
              {
                   dpointclass NewXY=new dpointclass();
                   dpointclass WallXY=new dpointclass();

                   NewXY.x=NewBall.x;
                   NewXY.y=NewBall.y;

                   FindLineReal(NewBall.Ramp,Ball.x,Ball.y,NewXY,WallXY);

                   NewBall.x=NewXY.x;
                   NewBall.y=NewXY.y;

                   xWall=WallXY.x;
                   yWall=WallXY.y;

                   NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,(int) xWall,(int) yWall);
                   if (NormalAngle<-Math.PI)// still not
                   {
                        NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,(int) NewXY.x,(int) NewXY.y);
                        if (NormalAngle<-Math.PI)
                        {
                        }
                   }
              }
          }
        //-----------------------------------------------------------


        if (NewBall.Tangent)
          {
          // A sliding ball stays tangent only while it is fast enough and still touching a wall.
          if ((Speed<this.MinTangentSpeed)||(!mask.IsNearWall2(NewBall.Ramp,(int) (NewBall.x),(int) (NewBall.y))))
              NewBall.Tangent=false;
          else
            {
              // On a curved wall FindTangentPos places the ball along the surface; on a flat wall
              // only the velocity direction is turned.
              if (!mask.IsPlane(NewBall.Ramp,(int)(NewBall.x),(int) (NewBall.y)))
              {
                if (!FindTangentPos(Ball,NewBall,NormalAngle))
                NewBall.Tangent=false;
                else
                {
                 CheckEnergy(Ball,NewBall);
                }
              }
              else   // simple correction for tangent wall plane
              {

                double Dir=Math.atan2(-NewBall.dy,NewBall.dx);
                Dir=mask.Normalize(Dir);

                double DeltaA=this.GetAbsDeltaAngle(Dir, NormalAngle);

                // Heading more than 135 degrees away from the normal ends the slide; otherwise
                // speed is kept and only the direction is swapped to the tangent direction.
                if (DeltaA>this.DeltaA000) NewBall.Tangent=false;
                 else
                 {
                    Speed=Math.sqrt(mask.fSqr(NewBall.dx)+mask.fSqr(NewBall.dy));

                    double NewDir=FindNewTangentDir(Dir, NormalAngle);

                    NewBall.dx=Speed*Math.cos(NewDir);
                    NewBall.dy=-Speed*Math.sin(NewDir);

                    // CheckEnergy runs after each tangent adjustment to compare the ball's energy
                    // against Ball.
                    CheckEnergy(Ball,NewBall);

                 }

              }
            }
              if (NewBall.Tangent) NewBall.NormalAngle=NormalAngle;
          }

         // gravity is here
         if ((NormalAngle>Math.PI/1000)&&(NormalAngle<Math.PI-Math.PI/1000))
          {
             if (Math.abs(NormalAngle-(Math.PI/2))>Ball.RollAngle)
             {
              AddG=0;
              if (NewBall.dy>-0.3)
              {
                AddG=mask.AddGDown;
              }

              // For normal angle N the projection is g*cos(N), split into dx by sin(N) and dy by
              // cos(N); at N = PI/4 each part gets g/2.
              double gProj= (Ball.g+AddG+mask.GetgPlane(WallColor))*Math.cos(NormalAngle)  ;

                   NewBall.dx+=gProj*DeltaTime*Math.sin(NormalAngle);

                NewBall.dy+=gProj*DeltaTime*Math.cos(NormalAngle);
             }
          }
         else
         {
            // Normals near 0 or PI, which are side walls, get the full gravity on dy.
            AddG=0;
            if (NewBall.dy>-0.3f)
            {
               AddG=mask.AddGDown;
            }
            NewBall.dy+=(Ball.g+AddG+mask.GetgPlane(WallColor))*DeltaTime;
         }
       }
       else // not NearWall
       {
            // Away from walls the ball cannot slide, so tangent mode is cleared and full gravity
            // applies.
            NewBall.Tangent=false;
            AddG=0;
            if (NewBall.dy>-0.3)
            {
               AddG=mask.AddGDown;
            }
            NewBall.dy+=(NewBall.g+AddG+mask.GetgPlane(WallColor))*DeltaTime;
       }
          // Friction
          Speed=Math.sqrt(mask.fSqr(NewBall.dx)+mask.fSqr(NewBall.dy));

          PrevSpeed=Speed;

          // mu is built up from several sources in this call and is also added to in the collision
          // branches below.
          mu=0; // base friction
          InStableArea=false;

          // The stable-area friction applies only while no nudge is active; InStableArea also
          // blocks the resting-ball shift near the end.
          if ((this.mask.GData.NudgeUp==0)&&(this.mask.GData.NudgeRight==0)&&(this.mask.GData.NudgeLeft==0))
          if (mask.IsBallInStableArea(NewBall.x,NewBall.y))
          {
             mu+=mask.PlaneAddMu;
             InStableArea=true;
          } // add friction

          if (NearWall)
          {
            if (NewBall.Ramp==0)
              mu+=Ball.mu+mask.GetmuWall(WallColor); // add wall friction
            else
              mu+=Ball.mu;

              // The speed is compared against mu but reduced by mu*DeltaTime; anything at or below
              // mu stops the ball.
              if (Speed>mu)
                Speed-=mu*DeltaTime;
              else Speed=0; // friction is greater
          }
          else
          {
            // friction - very small
            mu+=Ball.mu;
            if (Speed>mu)  Speed-=mu*DeltaTime;
            else Speed=0; // friction is greater
          }

          if (Speed>Ball.MaxSpeed) Speed=Ball.MaxSpeed;

          // Friction is applied by scaling both components by the speed ratio, which keeps the
          // direction; for example speed 10 reduced by 0.5 gives a factor of 0.95. A near-zero
          // speed zeroes the velocity instead of dividing by it.
          if (PrevSpeed>1e-5f)
          {
            DSpeed=Speed/PrevSpeed;

            NewBall.dy=NewBall.dy*DSpeed;
            NewBall.dx=NewBall.dx*DSpeed;
          }
          else { NewBall.dy=0; NewBall.dx=0;}

          PrevColor=NewBall.PrevColor;


          // The wall-collision branch runs only when the ball is neither sliding nor on a plane
          // pixel, and it returns from inside; sliding or plane balls skip to the resting and
          // tangent handling at the end.
          if (!(NewBall.Tangent||mask.IsPlane(NewBall.Ramp,(int) NewBall.x,(int) NewBall.y)))
          {
          //-----------  change coordinates by black line on plane


          DbgDoubleFlipper=false;
         // test flippers as well
          if ((WallColor==mask.FColorFlippers)&&(PrevWallColor==mask.FColorFlippers))
          {
            dpointclass NewXY=new dpointclass();
            NewXY.x=NewBall.x; // coordinates after move
            NewXY.y=NewBall.y;
            // When both the old and new pixels are flipper-coloured, the search runs backward from
            // the start position, and if that fails from the position one step earlier.
            if (!FindLineRealBack(NewBall.Ramp,Ball.x,Ball.y,NewXY))
              FindLineRealBack(NewBall.Ramp,Ball.PrevX,Ball.PrevY,NewXY); // look back

            NewBall.x=NewXY.x;
            NewBall.y=NewXY.y;
            DbgDoubleFlipper=true;
         }
         else
         {
           dpointclass NewXY=new dpointclass();
           dpointclass WallXY=new dpointclass();
           NewXY.x=NewBall.x; // coordinates after move
           NewXY.y=NewBall.y;

           // FindLineReal moves NewXY to a position outside the wall and reports the wall point in
           // WallXY; the colour is then taken at the wall point so the hit is classified by the
           // wall struck.
           FindLineReal(NewBall.Ramp,Ball.x,Ball.y,NewXY,WallXY);

           NewBall.x=NewXY.x;
           NewBall.y=NewXY.y;

           xWall=WallXY.x;
           yWall=WallXY.y;

           WallColor=mask.GetMaskPixel(NewBall.Ramp,(int) xWall,(int) yWall);
           NewBall.Color=WallColor;
         }
        x=(int) (NewBall.x);
        y=(int) (NewBall.y);

        NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,x,y);

        if (NormalAngle<-Math.PI)// still not
          {
                // If the normal is still unknown away from a plane, FindWhite relocates the ball,
                // and FindWhiteOK then suppresses the extra displacement later.
                if (!mask.IsPlane(NewBall.Ramp,(int) NewBall.x,(int) NewBall.y))
                {
                    FindWhite(Ball,NewBall);
                    FindWhiteOK=true;
                }

             x=(int) (NewBall.x);
             y=(int) (NewBall.y);

             NormalAngle=  mask.CalcAngle(NewBall.Ramp,WallColor,x,y);
             if (NormalAngle<-Math.PI)// still not
             {
             }
          }

        //-----change direction ----------
         if  (Math.abs(Ball.dx)>1e-5) A=Math.atan(Math.abs(Ball.dy/Ball.dx));
         else A=Math.PI/2;


         if      (Ball.dx>0)
          {
             if (Ball.dy>0)
             {
              Direction=-A;
             }
             else {
              Direction=A;
             }

          }
        else {
             if (Ball.dy>0)
                  Direction=Math.PI+A;
             else
                  Direction=Math.PI-A;
           }

         Direction=mask.Normalize(Direction);


         //calculate original and new angle
         NewDirection=Math.PI+2*NormalAngle-Direction;
         NewDirection=mask.Normalize(NewDirection);

         Tangent=Direction-NewDirection;

         Tangent=mask.Normalize(Tangent);

         Speed=Math.sqrt(NewBall.dx*NewBall.dx+NewBall.dy*NewBall.dy);
         if (Speed>Ball.MaxSpeed) Speed=Ball.MaxSpeed;


         // Normal speed is Speed*|sin(Tangent/2)|. For Direction PI+0.1 against a floor, the
         // mirror is PI-0.1, Tangent is 0.2, and the normal speed is about 0.1*Speed.
         if (Tangent>Math.PI) NormalSpeed=Math.abs(Speed*Math.sin(0.5*(Tangent-2*Math.PI)));
         else NormalSpeed=Math.abs(Speed*Math.sin(0.5*(Tangent)));
           if (NormalSpeed>0.1f)
          {
              // Surface delay scales with impact: 10*NormalSpeed/MaxSpeed*SurfDelay, kept between
              // 1 and SurfDelay. For example NormalSpeed 5, MaxSpeed 20 and SurfDelay 8 give 20,
              // which is capped to 8.
              SurfDelay=mask.GetSurfaceDelay(WallColor);
              if (SurfDelay>0)
              {
                NewBall.DelayCounter=(int) (10*NormalSpeed/NewBall.MaxSpeed*SurfDelay);
                if (NewBall.DelayCounter<=0)NewBall.DelayCounter=1;
                if (NewBall.DelayCounter>SurfDelay) NewBall.DelayCounter=SurfDelay;
              }
          }

         // analyzing flippers
        NeedAddFlipperSpeed=false;
        NeedAddFlipperSpeedFailed=false; // if can not catch ball up for flipper
        NeedAddDX=false;


        if (WallColor==mask.FColorFlippers)
        {

        // Flipper physics runs only while the flipper touched is moving; a resting flipper only
        // gets the catch check further down.
        if (mask.IsFlipperMoved(mask.CurrentFlipperNumber))
        {
          NeedCatch=false;
          FlipperPressed=mask.IsFlipperPressed(mask.CurrentFlipperNumber);

          // --------------------- FLIPPER ----------------------------
          // calculate normal and tangent speed
          CNA=Math.cos(NormalAngle);
          SNA=Math.sin(NormalAngle);
          // Contact point lies one ball radius against the normal; sin is added because the angles
          // use upward y while the mask uses downward y.
          CommonX=NewBall.x-NewBall.Radius*CNA; // contact point of ball and flipper
          CommonY=NewBall.y+NewBall.Radius*SNA;
          FlipperAxisX=mask.GetFlippersAxisPosX(mask.CurrentFlipperNumber);
          FlipperAxisY=mask.GetFlippersAxisPosY(mask.CurrentFlipperNumber);
          // Calculate flipper radius
          FlipperRadius=Math.sqrt(mask.fSqr(CommonX-FlipperAxisX)+mask.fSqr(CommonY-FlipperAxisY));
          RealFlipperRadius=FlipperRadius;
          FakeFlipperRadius=FlipperRadius-mask.MinFFlipperRadius;
          if (FakeFlipperRadius<0) FakeFlipperRadius=0;
          if (FakeFlipperRadius>mask.MaxFFlipperRadius) FakeFlipperRadius=mask.MaxFFlipperRadius;
          FakeFlipperAngle=mask.MaxFFlipperAngle*(FakeFlipperRadius/mask.MaxFFlipperRadius);

          // Distance from the axis, less MinFlipperRadius, is clamped to [0, MaxFlipperRadius]. K
          // = 1 - r/Max, so a hit near the axis reflects more; r=30 with Max 60 gives 0.5, floored
          // at MinFlipperRadiusK. Hits past the maximum set NeedAddDX.
          FlipperRadius=FlipperRadius-mask.MinFlipperRadius;
          if (FlipperRadius<=0) FlipperRadius=0;
          if (FlipperRadius>mask.MaxFlipperRadius)
          {
            FlipperRadius=mask.MaxFlipperRadius;
            NeedAddDX=true;
          }
          FlipperRadiusK=1-FlipperRadius/mask.MaxFlipperRadius;
          if (FlipperRadiusK<mask.MinFlipperRadiusK) FlipperRadiusK=mask.MinFlipperRadiusK; // minimal K

          FlipperAngle=Math.atan2(-CommonY+FlipperAxisY,CommonX-FlipperAxisX);

          bdx=NewBall.dx;
          bdy=NewBall.dy;
          FlipCatchDecay=1.0; // no catch yet

          // A released flipper damps the bounce. If the pixel 5 above is plane and the ball falls
          // faster than BallCatchSpeedY, the ball is caught: the flipper push is decayed and the
          // ball is slowed further.
          if (!FlipperPressed) // if flipper is released
          {
             bdx*=mask.FlipperDownReflection*FlipperRadiusK;
             bdy*=mask.FlipperDownReflection*FlipperRadiusK;
             if (mask.IsPlane(NewBall.Ramp,(int)(NewBall.x),(int)(NewBall.y)-5))
              if (NewBall.dy>mask.BallCatchSpeedY)
              {
                 NeedCatch=true;
                 FlipCatchDecay=mask.FlipperCatchDecay;
                 bdx*=mask.BallCatchDecay;
                 bdy*=mask.BallCatchDecay;
              }
          }
          else if (NewBall.FlipNumber>=0)
          {
             bdx*=mask.FlipperUpReflection*FlipperRadiusK;
             bdy*=mask.FlipperUpReflection*FlipperRadiusK;
          }

          //1. Predict ball speed after impact

          VBallNormal=bdx*CNA-bdy*SNA;
          RealVBallNormal=VBallNormal;
          if (VBallNormal>0) VBallNormal=-VBallNormal; //normal sign is opposite

          FlipSpeedDecay=1;
          // A fast incoming normal speed damps the ball by 1-|Vn|/MaxSpeed, floored at
          // BallSpeedDecay; |Vn| 15 with MaxSpeed 20 gives 0.25. The same factor, floored at
          // FlipperSpeedDecay, scales the flipper push, and the flipper's speed is reset.
          if (-RealVBallNormal>mask.MaxBallNormalSpeed)
          {
            SpeedDecay=1-(Math.abs(VBallNormal)/Ball.MaxSpeed);
            if (SpeedDecay<mask.BallSpeedDecay) SpeedDecay=mask.BallSpeedDecay;

            bdx*=SpeedDecay;
            bdy*=SpeedDecay;

            VBallNormal=bdx*CNA-bdy*SNA;
            if (VBallNormal>0) VBallNormal=-VBallNormal; //normal sign is opposite
            if (SpeedDecay<mask.FlipperSpeedDecay) SpeedDecay=mask.FlipperSpeedDecay;
            FlipSpeedDecay=SpeedDecay;

            mask.ResetFlipperSpeed(mask.CurrentFlipperNumber);
          }
          VBallTangent=-bdx*SNA-bdy*CNA;

          //2.Calculate added speed
          if (mask.IsFlipperMovedUp(mask.CurrentFlipperNumber))
          FlipperSpeed=mask.FlipperSpeedUp*mask.GetFlipperSpeed(mask.CurrentFlipperNumber);

          else
           {

          FlipPhase=mask.GetFlipperPhase(mask.CurrentFlipperNumber);

          FlipperSpeed=mask.FlipperSpeedDown*mask.GetFlipperSpeed(mask.CurrentFlipperNumber);
          }
          // Surface velocity of the flipper at the contact point: radius times angular speed,
          // perpendicular to the axis-to-contact angle. Left flippers and released flippers each
          // reverse the sign.
          FlipperDX=FlipperRadius*FlipperSpeed*Math.sin(FlipperAngle)*FlipSpeedDecay*FlipCatchDecay;
          FlipperDY=FlipperRadius*FlipperSpeed*Math.cos(FlipperAngle)*FlipSpeedDecay*FlipCatchDecay;

          boolean FlipperLeft=mask.IsFlipperLeft(mask.CurrentFlipperNumber);
          if (FlipperLeft)
           { FlipperDX*=-1; FlipperDY*=-1; }

          // flipper is rising or falling
          if (!FlipperPressed)
          {
            FlipperDX=-FlipperDX;  FlipperDY=-FlipperDY;
          }


          //3.Tangent speed does not change, normal is counted as after collision
          VFlipNormal=FlipperDX*CNA-FlipperDY*SNA;
          // Only a flipper surface moving toward the ball pushes, and the push may exceed the
          // ball's normal speed by at most MaxFlipperNormalSpeed.
          if (VFlipNormal<0) VFlipNormal=0;
          if (VFlipNormal-VBallNormal>mask.MaxFlipperNormalSpeed) VFlipNormal=VBallNormal+mask.MaxFlipperNormalSpeed; // maximum added speed

          VFlipTangent=-FlipperDX*SNA-FlipperDY*CNA;

          CurrFlipperHard=mask.GetFlipperHard(mask.CurrentFlipperNumber,NewBall.FlipperPhaseCounter);

          // Elastic bounce off a moving wall: u = -v + 2*w; v=-3 with w=2 gives 7. The tangential
          // part is kept, hardness scales only the normal part, and dy is negated back to screen
          // y.
          UBallNormal=-VBallNormal+2*VFlipNormal;

          UBallTangent=VBallTangent*UBallTangentMult;


          UBallDX=UBallNormal*CNA*CurrFlipperHard-UBallTangent*SNA;
          UBallDY=UBallNormal*SNA*CurrFlipperHard+UBallTangent*CNA;

          FlipperDX=UBallDX;  FlipperDY=-UBallDY;

          NeedAddFlipperSpeed=true;
          // if flipper is pressed, but for some reasons it can not add speed
          int FlipperUpDirection=mask.GetFlipperUpDir(mask.CurrentFlipperNumber);

          if ((!FlipperPressed)&&(mask.IsPlane(NewBall.Ramp,(int)(NewBall.x),(int)(NewBall.y)-FlipperUpDirection))&&(!NeedCatch))
          {
            NeedAddFlipperSpeed=false;
            NeedAddFlipperSpeedFailed=true;
          }
          if ((FlipperPressed)&&(mask.IsPlane(NewBall.Ramp,(int)(NewBall.x),(int)(NewBall.y)+FlipperUpDirection)))
          {
            NeedAddFlipperSpeed=false;
            NeedAddFlipperSpeedFailed=true;
          }

          if ((FlipperPressed)&&(NeedAddFlipperSpeed==true))
          {
              if (FlipperUpDirection==1)
              {
                  if (NormalAngle>Math.PI)
                  {
                    NeedAddFlipperSpeed=false;
                    NeedAddFlipperSpeedFailed=true;
                  }
              }
              else if (NormalAngle<Math.PI)
              {
                   NeedAddFlipperSpeed=false;
                   NeedAddFlipperSpeedFailed=true;
              }
          }


          if (NeedAddFlipperSpeed)
          {
             // On a successful hit the ball stays attached only if the normal suits the flipper
             // side and both the outgoing direction and the normal are within the allowed angles
             // of the flipper angle. Otherwise FlipNumber is set to -1 and the ball leaves.
             mask.SetFlipperCounter(mask.CurrentFlipperNumber,0);

             DeltaNormAFlipA=NormalAngle-FlipperAngle;
             DeltaNormAFlipA=mask.Normalize(DeltaNormAFlipA);

             NewBallAngle=Math.atan2(-FlipperDY,FlipperDX);
             DeltaFlipANewBallA=FlipperAngle-NewBallAngle; // if < some range - it is at top of flipper
             DeltaFlipANewBallA=mask.Normalize(DeltaFlipANewBallA);

             boolean NormalAngleOK=false;

             if (FlipperLeft) {
                if (NormalAngle>Math.PI/4) if (NormalAngle<Math.PI) NormalAngleOK=true;
             }
             else
             {
                 if (NormalAngle<Math.PI-Math.PI/4) {NormalAngleOK=true; }
             }

             // DeltaFlipANewBallA= angle between flipper angle and new ball angle
             if (NormalAngleOK)
             if (!((DeltaFlipANewBallA<mask.MaxDeltaFlipANewBallA)||(DeltaFlipANewBallA>2*Math.PI-mask.MaxDeltaFlipANewBallA)))
             {
                 NewBall.FlipNumber=-1; // stop after ball leaves flipper

             }
             else if (!((DeltaNormAFlipA<mask.MaxDeltaNormAFlipA)||(DeltaNormAFlipA>2*Math.PI-mask.MaxDeltaNormAFlipA)))
             {

                  NewBall.FlipNumber=-1;// stop after ball leaves flipper
             }
             else
             {
               // The first contact point is stored once per attachment; the carry range check at
               // the top of the method measures from it.
               if (NewBall.FlipNumber<0) { NewBall.FlipX=NewBall.x; NewBall.FlipY=NewBall.y; }
               if (!IsBallPass) NewBall.FlipNumber=mask.CurrentFlipperNumber;
             }
             else NewBall.FlipNumber=-1;

             // The stored phase is what the next call compares against to see whether the flipper
             // is still rising.
             NewBall.PrevFlipperPhase=mask.GetFlipperPhase(mask.CurrentFlipperNumber);

          }


          // Early in a press, with the ball not moving fast vertically, a horizontal push grows
          // with the distance beyond MinFCFlipperRadius, relative to MaxFCFlipperRadius and capped
          // at 1; its sign is mirrored for left flippers.
          if ((NeedAddFlipperSpeed)&&(FlipperPressed))
          if (FlipperRadius>mask.MinFCFlipperRadius)
          { //HighSpeed Rising
             FlipPhase=mask.GetFlipperPhase(mask.CurrentFlipperNumber);
             if (FlipPhase<mask.MaxFlipperPhase/2)
              if (Math.abs(NewBall.dy)<mask.MaxFCBallSpeed)
             {
                double RadiusRel=(RealFlipperRadius-mask.MinFCFlipperRadius)/mask.MaxFCFlipperRadius;
                if (RadiusRel>1) RadiusRel=1;

                double FlipperDXAdd=-mask.MaxFCFlipperDX*mask.GetFlipperSpeed(mask.CurrentFlipperNumber)*RadiusRel;
                if (FlipperLeft) FlipperDXAdd*=-1;
                FlipperDX+=FlipperDXAdd;
             }
          }
        }
        else
        {
           // may be catch
           FlipPhase=mask.GetFlipperPhase(mask.CurrentFlipperNumber);
          // A resting flipper at its last phase, with plane 5 pixels above and a strong enough hit
          // (normal speed times axis distance), is set one phase back and given the return
          // counter, so it springs back.
          if (FlipPhase==mask.MaxFlipperPhase)
          if (mask.IsPlane(NewBall.Ramp,(int)(NewBall.x),(int)(NewBall.y)-5))
          {
                 FlipperAxisX=mask.GetFlippersAxisPosX(mask.CurrentFlipperNumber);
                 FlipperAxisY=mask.GetFlippersAxisPosY(mask.CurrentFlipperNumber);
                 // calculate flipper radius
                 FlipperRadius=Math.sqrt(mask.fSqr(NewBall.x-FlipperAxisX)+mask.fSqr(NewBall.y-FlipperAxisY));
                 if (NormalSpeed*FlipperRadius>mask.MinFlipReturnSpeed)
                 {
                    mask.SetFlipperPhase(mask.CurrentFlipperNumber,mask.MaxFlipperPhase-1); //jump out
                    mask.SetFlipperCounter(mask.CurrentFlipperNumber,mask.FlipReturnCounter);
                 }

          }
        }

        }
        NeedAddBumperSpeed=false;
        NeedAddReboundSpeed=false;
        NeedAddTangentDelta=false;
        if (WallColor==mask.FColorBumpers)
        {
          // Bumper kick of size BumperSpeed along the wall normal; it is added only below
          // MaxBumperSpeed, but the sound and timers are set on every bumper hit.
          BumperDX=mask.BumperSpeed*Math.cos(NormalAngle);
          BumperDY=-mask.BumperSpeed*Math.sin(NormalAngle);

          if (Speed<mask.MaxBumperSpeed) NeedAddBumperSpeed=true;
          mask.NeedSoundBumper=true;

          // x below 280 picks one bumper of the pair and IsMirrorY picks which game-data timers it
          // drives. Lighting one while its partner is still lit raises the matching keeper and
          // requests the nudge sound.
          if (NewBall.x<280.0) // left bumper
          {
            if (mask.IsMirrorY)
            {
              mask.GData.BumperBLLitTime=DefBumperLitTime000;
              mask.GData.BumperBLKickTime=DefBumperKickTime000;
              if (mask.GData.BumperBRLitTime>0)
              {
               mask.GData.KeeperUp0Time=DefKeeperUpTime000;
               mask.NeedSoundNudge=true;
              }
            }
            else {
          mask.GData.BumperRRLitTime=DefBumperLitTime000;
          mask.GData.BumperRRKickTime=DefBumperKickTime000;

          if (mask.GData.BumperRLLitTime>0)
          {
           mask.GData.KeeperUp1Time=DefKeeperUpTime000;
           mask.NeedSoundNudge=true;
          }
          }
          }
          else
          {
            if (mask.IsMirrorY)
            {
              mask.GData.BumperBRLitTime=DefBumperLitTime000;
              mask.GData.BumperBRKickTime=DefBumperKickTime000;
              if (mask.GData.BumperBLLitTime>0)
              {
               mask.GData.KeeperUp0Time=DefKeeperUpTime000;
               mask.NeedSoundNudge=true;
              }
            }
            else {
             mask.GData.BumperRLLitTime=DefBumperLitTime000;
             mask.GData.BumperRLKickTime=DefBumperKickTime000;
             if (mask.GData.BumperRRLitTime>0)
             {
              mask.GData.KeeperUp1Time=DefKeeperUpTime000;
              mask.NeedSoundNudge=true;
             }

          }

        }
         // end bumper special section
       }

      //***************REBOUND @ TARGETS^^^^^^^^^^^^^^^^^^^^^^^^^^
      this.NeedAddDXDY=false;

      IsRamp=false;
      if (IsRamp)
        {
        NewDirection=FindRampNewDirection(NewBall,Speed,Direction);

            if (NewDirection<-Math.PI)
              {
                  MaxTangent= mask.GetMaxTangent(WallColor);
                  if (Tangent<MaxTangent) NewDirection+=0.5*Tangent;
                  else if (Tangent>2*Math.PI-MaxTangent) NewDirection-=0.5*(2*Math.PI-Tangent);



              }
        // the same friction
        mu+=Ball.mu;

        if (Speed>mu) Speed-=mu;
        else Speed=0; // friction is greater

        }
      else if (NeedAddFlipperSpeedFailed||((NeedAddFlipperSpeed==true)&&(NewBall.FlipNumber>=0))||!(NormalSpeed<mask.GetMaxNormalSpeed(WallColor)))
      { // add simple additional rebound
        // Taken when the flipper push was refused, when an attached ball got a push, or when the
        // normal speed reaches the colour's limit; the velocity from before gravity and friction
        // is restored before reflecting.
        NewBall.dx=PrevBallDX; NewBall.dy=PrevBallDY;
        Speed=Math.sqrt(NewBall.dx*NewBall.dx+NewBall.dy*NewBall.dy);
        PrevSpeed=Speed;
        //-------REBOUND ANALYZE ----------
        if ((WallColor==mask.FColorRebounds)||(WallColor==mask.FColorTargets))
        {
          ipointclass ReboundXY=new ipointclass();
          ReboundXY.x=(int) NewBall.x;
          ReboundXY.y=(int) NewBall.y;

          int ReboundIndex=mask.GetNearestRebound(ReboundXY);

          // Kick falls off with the distance from the start position to the rebound point, capped
          // at MaxReboundDistance. ReboundSpeed 10, Max 40 and distance 10 give 7.5, targets get
          // half, and the result is never below ReboundSpeed*ReboundForceDecay.
          ReboundDistance=Math.sqrt(mask.fSqr(Ball.x-ReboundXY.x)+
                                    mask.fSqr(Ball.y-ReboundXY.y));
          if (ReboundDistance>mask.MaxReboundDistance) ReboundDistance=mask.MaxReboundDistance;

          // here speed depends on distance
          AReboundSpeed=(mask.ReboundSpeed*Math.abs(mask.MaxReboundDistance-ReboundDistance))/mask.MaxReboundDistance;

          if (WallColor==mask.FColorTargets)
          //targets

           {
                AReboundSpeed*=KickTargetRelSpeed;
                // Index 2 and 3 are the targets and index 0 and 1 the kickers handled below; each
                // hit starts its timer, lowers a keeper and requests the nudge sound.
                if (ReboundIndex==2)
                {
                    if (mask.IsMirrorY)
                    {
                       mask.GData.CTartgetRRTime=DefCTartgetTime000;
                       mask.GData.KeeperUp1Time=0;
                       mask.NeedSoundNudge=true;
                    }
                    else {
                       mask.GData.CTartgetBLTime=DefCTartgetTime000;
                       mask.GData.KeeperUp0Time=0;
                       mask.NeedSoundNudge=true;
                      }

                }
                else if (ReboundIndex==3)
                {
                    if (mask.IsMirrorY)
                    {
                      mask.GData.CTartgetRLTime=DefCTartgetTime000;
                      mask.GData.KeeperUp1Time=0;
                      mask.NeedSoundNudge=true;
                    }
                    else {
                        mask.GData.CTartgetBRTime=DefCTartgetTime000;
                        mask.GData.KeeperUp0Time=0;
                        mask.NeedSoundNudge=true;
                      }

                }
          }
          else
          {
          // kick ball
            if (ReboundIndex==0)
            {
                if (mask.IsMirrorY)
                {
                  mask.GData.ReboundRRTime=DefReboundTime000;
                  mask.GData.KeeperUp1Time=0;
                    mask.NeedSoundNudge=true;
                }
                else {
                  mask.GData.ReboundBLTime=DefReboundTime000;
                  mask.GData.KeeperUp0Time=0;
                    mask.NeedSoundNudge=true;
                }

            }
            else if (ReboundIndex==1)
            {
                if (mask.IsMirrorY)
                {
                  mask.GData.ReboundRLTime=DefReboundTime000;
                  mask.GData.KeeperUp1Time=0;
                    mask.NeedSoundNudge=true;
                }
                else {
                    mask.GData.ReboundBRTime=DefReboundTime000;
                    mask.GData.KeeperUp0Time=0;
                    mask.NeedSoundNudge=true;
                  }


            }
          }

          // minimal kick speed
          if (AReboundSpeed<mask.ReboundSpeed*mask.ReboundForceDecay) AReboundSpeed=mask.ReboundSpeed*mask.ReboundForceDecay;

          ReboundDX=AReboundSpeed*Math.cos(NormalAngle);
          ReboundDY=-AReboundSpeed*Math.sin(NormalAngle);

          NeedAddReboundSpeed=true;
          mask.NeedSoundRebound=true;
        }


        if (NewBall.Ramp==0) // Normal wall
        {
          // On level 0 a turn larger than ReflectionMinAngle counts as a full bounce, using the
          // colour's nonlinear reflection and requesting a sound; smaller turns keep only 30
          // percent of the speed. Friction here is subtracted whole, not times DeltaTime.
          DeltaDirection=NewDirection-Direction;
          DeltaDirection=mask.Normalize(DeltaDirection);

          // if reflection angle is Big: Speed*=(nonlinearmu+mu)
         if (DeltaDirection>mask.ReflectionMinAngle)
          {

           //maximal reflection
           Speed*=mask.GetNonLinearReflection(WallColor,Speed);
           mu+=Ball.mu+mask.GetAbsReflection(WallColor);
           NeedSound=true;

          }
         else {
              //small reflection
               Speed*=0.3;
               mu+=Ball.mu+mask.GetAbsReflection(WallColor);
              }
         }
        else
            mu+=Ball.mu;

        if (Speed>mu) Speed-=mu;
        else Speed=0; // friction is greater
      }
      else
      {
        // normal mode
        NeedAddDXDY=true;
            // Grazing hits turn halfway from the mirror back toward the wall, which gives a
            // direction along it, and the ball enters tangent mode. With Tangent 0.2 the turn is
            // 0.1 and the speed is multiplied by cos(0.1).
            MaxTangent= mask.GetMaxTangent(WallColor);
             if (Tangent<MaxTangent)
              {
                 DeltaDir=0.5*Tangent;
                 NewDirection+=DeltaDir;

                 NewBall.Tangent=true;
                 NewBall.NormalAngle=NormalAngle;

                Speed=Speed*Math.abs(Math.cos(DeltaDir));
              }

              else if (Tangent>2*Math.PI-MaxTangent)
              {

                  DeltaDir=-0.5*(2*Math.PI-Tangent);
                  NewDirection+=DeltaDir;
                  NewBall.Tangent=true;
                  NewBall.NormalAngle=NormalAngle;

                  Speed=Speed*Math.abs(Math.cos(DeltaDir));
              }
               else
               { // normal wall reflection
                 // A steep hit keeps the mirrored direction with the colour's reflection factor
                 // and gets no extra displacement.
                 Speed=Speed*mask.GetNonLinearReflection(WallColor,Speed);

                 NeedAddDXDY=false;
                 NewBall.Tangent=false;
               }

        mu+=Ball.mu; // base friction
        if (Speed>mu) Speed-=mu;
        else Speed=0; // friction is greater
      }


      NewBall.dx=Speed*Math.cos(NewDirection);
      NewBall.dy=-Speed*Math.sin(NewDirection);

        // A flipper push replaces the reflected velocity, while bumper and rebound kicks are added
        // to it; any kick turns off tangent mode and the extra displacement.
        if (NeedAddFlipperSpeed)
        {
          if (NewBall.FlipNumber>=0) // not to spoil the substitution of flipper, if ball get to it
          {
             NeedAddDXDY=false;
          }


          NewBall.dx=FlipperDX;
          NewBall.dy=FlipperDY;
        }
        if (NeedAddBumperSpeed)
        {
          NewBall.dx=NewBall.dx+BumperDX;
          NewBall.dy=NewBall.dy+BumperDY;
          NeedAddDXDY=false;
          NewBall.Tangent=false;
        }


        if (NeedAddReboundSpeed)
        {
          NewBall.dx=NewBall.dx+ReboundDX;
          NewBall.dy=NewBall.dy+ReboundDY;
        NeedAddDXDY=false;
        NewBall.Tangent=false;
        }
        else if (NewBall.Color==mask.FColorRebounds||NewBall.Color==mask.FColorInput)
        {
            // Rebound or input colour without a kick is cleared so the next call does not treat it
            // as a hit.
            NewBall.Color=0;  // for next analyzing
        }


        // If FindTangentLine1 cannot place the ball against the wall along the normal, FindWhite
        // relocates it instead.
        if (!(FindTangentLine1(NewBall,NormalAngle)))
        {
           FindWhite(Ball,NewBall);
           FindWhiteOK=true;
        }

        if (FindWhiteOK)
        {
          NeedAddDXDY=false;
        }

        if (NeedAddDXDY) // calculate additional dx dy and if too large simplified calculation
        {
            if (Speed<MinSpeed000)
            {
                NewBall.x+=NewBall.dx;
                NewBall.y+=NewBall.dy; // simplified
            }
           else
            {
            // The displacement already covered since Ball is subtracted, so the total move from
            // Ball equals one velocity step; dx 5 with 3 already covered adds 2.
            double dx=NewBall.dx-(NewBall.x-Ball.x);
            double dy=NewBall.dy-(NewBall.y-Ball.y);

            NewBall.x+=dx;
            NewBall.y+=dy;
            }
        }
        // A ball nearly stopped on a near-flat floor outside a stable area is shifted by
        // NonStableDX to the side NonStable reports, so it does not rest on a peak.
        if ((Speed<0.01)&&(Math.abs(NormalAngle-(Math.PI/2))<Ball.RollAngle)&&(!InStableArea))
         {
            NonStableDir= mask.NonStable(NewBall.Ramp,(int) NewBall.x,(int) NewBall.y);

            if (NonStableDir>0)
            {
               NewBall.x+=mask.NonStableDX;
            }
            else if (NonStableDir<0)
            {
               NewBall.x-=mask.NonStableDX;
            }
        }


       AddG=0;
       if (NewBall.dy>-0.3f)
       {
         AddG=mask.AddGDown;
       }
       // Energy before the step, from Ball's old velocity and height; after the copy below it is
       // compared against the new state.
       PrevEnergy=(0.5*(mask.fSqr(Ball.dx)+mask.fSqr(Ball.dy))+(Ball.g+AddG)*(EnergyY0-Ball.y));


          // Copy overwrites PrevX/PrevY with the values NewBall took from Ball, so the pre-step
          // position is written back afterwards.
          Ball.Copy(NewBall);

          Ball.PrevX=PrevX;
          Ball.PrevY=PrevY;

          NewPrevColor=mask.GetMaskPixel(Ball.Ramp,(int) (Ball.x),(int) (Ball.y));


          // PrevColor is rewritten only when the ball now lies on a zero-coloured pixel.
          if (NewPrevColor!=0)
          {
            if (NewPrevColor==0) Ball.PrevColor=NewPrevColor;
          }
          else Ball.PrevColor=NewPrevColor;

          // Impact sound only for full bounces faster than 5 percent of the top speed; colour
          // picks metal or wood.
          if ((NeedSound)&&(Speed>Ball.MaxSpeed*0.05f))
          //bump sound, prevent from tangent areas
          {
            if ((WallColor==15)||(WallColor==mask.FColorInput))
            mask.NeedSoundBallMetal=true;
            else
            if ((WallColor==mask.FColorWalls)||(WallColor==17)||
            (WallColor==20)||(WallColor==64)||(WallColor==21))
            mask.NeedSoundBallWood=true;
            else if (WallColor==mask.FColorFlippers)
            mask.NeedSoundBallWood=true;
          }

        // Kicks add energy on purpose, so only plain reflections have their energy capped.
        if ((NeedAddFlipperSpeed)||(NeedAddBumperSpeed)||(NeedAddReboundSpeed))
        { // do not check  energy
          return 5;
        }
        else
        {
        if (WallColor!=999) // dont check out of borders
          {
             NewEnergy=(0.5*(mask.fSqr(Ball.dx)+mask.fSqr(Ball.dy))+(Ball.g+AddG)*(EnergyY0-Ball.y));

            // When the energy has grown, CalcNewSpeed writes a velocity bounded by the previous
            // energy back into dxdy, which is then copied into Ball.
            if (NewEnergy>PrevEnergy)
            {// force change speed so that energy does not grow
              dpointclass dxdy=new dpointclass();
              dxdy.x=Ball.dx;
              dxdy.y=Ball.dy;
              CalcNewSpeed(dxdy,PrevEnergy+(Ball.g+AddG)*Ball.y);
              Ball.dx=dxdy.x;  Ball.dy=dxdy.y;
            }
          }
          return 2;
        }

          }

          // On the resting path a stuck ball is shifted and given NonStableDX as speed too; a ball
          // with no preferred side is stopped.
          if ((NearWall)&&(Speed<0.01)&&(Math.abs(NormalAngle-(Math.PI/2))<Ball.RollAngle)&&(!InStableArea)) // near the plane wall
          {
            NonStableDir=mask.NonStable(NewBall.Ramp,(int)(NewBall.x),(int)(NewBall.y));

            if (NonStableDir>0)
            { // right
              NewBall.x+=mask.NonStableDX;
              NewBall.dx+=mask.NonStableDX;
            }
            else if (NonStableDir<0)
            { // left
               NewBall.x-=mask.NonStableDX;
               NewBall.dx-=mask.NonStableDX;
            }
            else {NewBall.dx=0; NewBall.dy=0;}
          }
        if (NewBall.Tangent)
        { // first check energy reduce, than change speed to tangent speed
         // After CheckEnergy, the speed is cut by the cosine of the turn from the old to the new
         // direction; a 60 degree turn halves it.
         CheckEnergy(Ball,NewBall);

          if  (Math.abs(Ball.dx)>1e-5) A=Math.atan(Math.abs(Ball.dy/Ball.dx));
            else A=Math.PI/2;

           if      (Ball.dx>0)
            {
               if (Ball.dy>0)
               {
                Direction=-A;
               }
               else {
                Direction=A;
               }

            }
          else {
               if (Ball.dy>0)
                    Direction=Math.PI+A;
               else
                    Direction=Math.PI-A;
             }

           Direction=mask.Normalize(Direction);
           NewDirection=Math.atan2(-NewBall.dy,NewBall.dx);
           NewDirection=mask.Normalize(NewDirection);

           DeltaDir=Direction-NewDirection;
           DeltaDir=mask.Normalize(DeltaDir);

           Speed=Math.sqrt(NewBall.dx*NewBall.dx+NewBall.dy*NewBall.dy);

           double SpeedMult=Math.abs(Math.cos(DeltaDir));

           Speed=Speed*SpeedMult;

           NewBall.dx=NewBall.dx*SpeedMult;
           NewBall.dy=NewBall.dy*SpeedMult;


        }

        Ball.Copy(NewBall);
        Ball.PrevX=PrevX;
        Ball.PrevY=PrevY;


        NewPrevColor=mask.GetMaskPixel(Ball.Ramp,(int) (Ball.x),(int) (Ball.y));
        if (NewPrevColor!=0)
        {
          if (NewPrevColor==0) Ball.PrevColor=NewPrevColor;
        }
        else Ball.PrevColor=NewPrevColor;

        // Stored so the next call can reuse the wall normal while the ball keeps sliding.
        Ball.NormalAngle=NormalAngle; // returns to ball


        return 0;

        }

    }
