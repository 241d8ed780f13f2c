/**
 * An integer x, y coordinate pair; the no-argument constructor sets both to zero.
 */
public class ipointclass
{
int x, y;
public ipointclass()
	{
		x = 0;
        y = 0;
	}

public ipointclass(int NewX, int NewY)
	{
		x=NewX;
		y=NewY;
	}
}
