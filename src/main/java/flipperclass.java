/*
 * Holds one flipper's state: pivot, mask placement and size, stable-position points, press and
 * phase counters, and a byte mask per animation phase. ReadFlipperMask fills that mask from an
 * image's gray pixels, so MaskDX and MaskDY must be set before it is called.
 */
import java.applet.Applet;
import java.awt.Image;

///////////////////////////////////////////////////////////////////////////////////////////
//Битики
public class flipperclass extends constants
{
int AxisX;
int AxisY;
int MaskX , MaskY, MaskDX, MaskDY;
int StableX1,StableY1,StableX2,StableY2, StableKUX1,StableKUY1,StableKUX2,StableKUY2;
int MirrorIndex;
boolean Left, SwapUpDir;
int Control, Team, PhaseDelay; //0 - правый, 1 - левый бит
int[] DrawPhases; //Фазы отрисованного битика
byte[][][] MaskBuf; //Маска битика
int Phase, PrevPhase, Counter, SpeedCounter;
boolean Pressed, PrevPressed, NeedDraw;
int BeforeShotTime;

boolean ReadFlipperMask(Applet AOwner,Image img,boolean NeedMirror)
     {
      byte[] bytes;
      int Ph;
      int j;
      int i;
      int Index;
	  bytes = grayimageclass.GetPixels(img);
	  // Pixels are read in order phase, row, column; with NeedMirror each row is stored right to
	  // left, flipping the mask horizontally. The image must hold at least
	  // MaxFlipperPhase·MaskDY·MaskDX bytes.
	  MaskBuf = new byte[MaxFlipperPhase][MaskDY][MaskDX];
      if(MaskBuf == null) return false;
      Index = 0;
      if(NeedMirror)
       {
        for(Ph = 0; Ph < MaxFlipperPhase; Ph++)
         for(i = 0; i < MaskDY; i++)
          for(j = MaskDX-1 ; j >=0; j--)
           {
            MaskBuf[Ph][i][j] = bytes[Index];
            Index++;
		   }
       }
	  else
       {
         for(Ph = 0; Ph < MaxFlipperPhase; Ph++)
          for(i = 0; i < MaskDY; i++)
           for(j = 0; j < MaskDX; j++)
            {
             MaskBuf[Ph][i][j] = bytes[Index];
             Index++;
            }
	   }
      return  true;
     }
}
