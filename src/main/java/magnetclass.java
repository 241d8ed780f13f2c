/**
 * Groups a position with force, radius and decay values; it has no methods.
 */
public class magnetclass
{
double Force;
double ForceRampK;
double RadiusMax;
double RadiusMin;
double DecayMax;
double DecayCenter;
double x;
double y;
}
