/**
 * Holds a 3D point and writes projection results into its own fields, not into the argument.
 * ProjectPlaneToPoint maps 2D field coordinates to a world position, with a height taken from the
 * ground slope or a piecewise ramp profile. ProjectPointToScreen then applies a fixed camera
 * transform and a perspective divide to give screen x,y and a depth value.
 */
public class dpoint3class
{
double x3;
double y3;
double z3;

public dpoint3class(){x3=0.0;y3=0.0;z3=0.0;}
public dpoint3class(double NewX, double NewY, double NewZ){x3=NewX;y3=NewY;z3=NewZ;}

final double worldToCam00=1.0;
final double worldToCam10=0.0;
final double worldToCam20=0.0;
final double worldToCam30=0.0;
final double worldToCam01=0.0;
/**
 * The rows 0.503927 and 0.863746 form a rotation about the x axis, since their squares sum to 1,
 * followed by a translation in y and z.
 */
final double worldToCam11=0.503927;
final double worldToCam21=0.863746;
final double worldToCam31=177.71;
final double worldToCam02=0.0;
final double worldToCam12=-0.863746;
final double worldToCam22=0.503927;
final double worldToCam32=-1846.21;

final double ProjectNearRange=-0.1;
final double ZBufferKX=-1493.03;
final double ZBufferKY=1493.03;
final double ZBufferXC=512.0;
final double ZBufferYC=384.0;
final double ZBufferMin=-10000.0;
final double ZBufferMax=0.0;
final double ScaleFactor=0.609375;

void ProjectPointToScreen(dpoint3class Point)
{final double xd=Point.x3;
 final double yd=Point.y3;
 final double zd=Point.z3;

 double fx=xd*worldToCam00+yd*worldToCam10+zd*worldToCam20+worldToCam30;
 double fy=xd*worldToCam01+yd*worldToCam11+zd*worldToCam21+worldToCam31;
 double fz=xd*worldToCam02+yd*worldToCam12+zd*worldToCam22+worldToCam32;
 // Only points with camera z below -0.1 are projected. Anything nearer gets the fixed values -100,
 // -110 and -120.
 if (fz<ProjectNearRange)
  {
   x3=ZBufferKX*fx/fz+ZBufferXC;
   y3=ZBufferKY*fy/fz+ZBufferYC;
   // A point on the camera axis (fx=fy=0) lands at 512*0.609375 = 312 and 384*0.609375 = 234.
   x3*=ScaleFactor; y3*=ScaleFactor;

   // Camera z in -10000..0 maps linearly onto 0..16384, so fz=-5000 gives 8192.
   z3=(fz-ZBufferMin)*16384.0/(ZBufferMax-ZBufferMin); 
  }
 else
  { x3=-100.0;
    y3=-110.0;
    z3=-120.0;
  }

}

final double KYCos4Degrees=0.997564;
final double KYTan4Degrees=-0.0699;

final double fBallRadius=25.0;

final double Point0Y=0.0; // 0<=y<151 drop 2.0
final double Point0Z=70.0;

final double Point1Y=151.0; // 151<=y<232 drop 11.0
final double Point1Z=68.0;

final double Point2Y=232.0; // 232<=y<336 drop 30.0
final double Point2Z=57.0;

final double Point3Y=336.0; // 336<=y<435 drop 27.0
final double Point3Z=27.0;

final double Point4Y=435.0; // end of ramp
final double Point4Z=0.0;

final double Fieldx00=-367.787;
final double Fieldy00=1029.137;
final double Fieldx01=439.408;
final double Fieldy01=-1026.374;

final double Fieldx0=22.0;
final double Fieldy0=-724.0;
final double Fieldx1=589.0;
final double Fieldy1=720.0;

void ProjectPlaneToPoint(int Ramp,double x,double y,double z)
{
 y*=KYCos4Degrees; // scale Y with cosine of 4 degrees to squeeze view
 double Kx=(Fieldx01-Fieldx00)/(Fieldx1-Fieldx0); // maps the screen field range onto the world field range
 double Ky=(Fieldy01-Fieldy00)/(Fieldy1-Fieldy0);

 // x=Fieldx0 maps to Fieldx00, and Kx is about 1.4236, while Ky is about -1.4235, which flips the
 // y direction.
 x3=(x-Fieldx0)*Kx+Fieldx00;
 y3=(y-Fieldy0)*Ky+Fieldy00;
 if (Ramp==0) // low ground outside ramp area
  { z3=fBallRadius+KYTan4Degrees*Math.abs(y3);
  }
 else // on the ramp: height interpolated between the ramp points
  {
    // The ramp profile uses the absolute world y, so it is mirrored on both sides of y=0. At
    // |y|=200, RampZ is 68-11*49/81, about 61.35, and z3 is 25-13.98+61.35, about 72.37.
    double AbsY=Math.abs(y3);
    if (AbsY<Point1Y)
     {
       double RampZ=Point0Z+(Point1Z-Point0Z)*(AbsY-Point0Y)/(Point1Y-Point0Y);
       z3=fBallRadius+KYTan4Degrees*AbsY+RampZ;
     }
    else
    if (AbsY<Point2Y)
     {
       double RampZ=Point1Z+(Point2Z-Point1Z)*(AbsY-Point1Y)/(Point2Y-Point1Y);
       z3=fBallRadius+KYTan4Degrees*AbsY+RampZ;
     }
    else
    if (AbsY<Point3Y)
     {
       double RampZ=Point2Z+(Point3Z-Point2Z)*(AbsY-Point2Y)/(Point3Y-Point2Y);
       z3=fBallRadius+KYTan4Degrees*AbsY+RampZ;
     }
    else
    if (AbsY<Point4Y)
     {
       double RampZ=Point3Z+(Point4Z-Point3Z)*(AbsY-Point3Y)/(Point4Y-Point3Y);
       z3=fBallRadius+KYTan4Degrees*AbsY+RampZ;
     }
    else z3=fBallRadius+KYTan4Degrees*Math.abs(y3);

  }

}

}
