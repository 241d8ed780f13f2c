/**
 * Holds a mutable 2D point as a pair of double coordinates.
 */
public class dpointclass
{
double x;
double y;

public dpointclass(){x=0.0;y=0.0;}
public dpointclass(double NewX, double NewY){x=NewX;y=NewY;}

}
