/*
 * Keeps a 40 by 25 grid of on/off cells and renders it as an animated in-memory image in which
 * every cell becomes a 3 by 3 block of ARGB pixels. Init must run first: it allocates the grid,
 * the pixel buffer and the image source, and every other method returns early while the grid is
 * null. The drawing methods (pixels, bars, inversions, font characters, strings and animation
 * frames) only write cells and set NeedRedraw. DrawImage then rebuilds the whole pixel buffer from
 * the grid and signals the image source, but only when something has changed.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

public class displayclass 
{

final int xS=13;
final int yS=14;
/**
 * Each cell becomes a PixelW by PixelH block, but DrawImage writes exactly nine pixels per cell,
 * so its code hard-codes this 3 by 3 size.
 */
final int PixelW=3;
final int PixelH=3;
/**
 * The grid is w columns by h rows, so the image is 120 by 75 pixels.
 */
final int w=40;
final int h=25;
int DarkColor=0;
/**
 * The nine lit colors fill the block row by row: the corners get 0xff333300, the edge middles
 * 0xffAAAA00 and the center 0xffffff00.
 */
int LitColor0=0xff333300;
int LitColor1=0xffAAAA00;
int LitColor2=0xff333300;
int LitColor3=0xffAAAA00;
int LitColor4=0xffffff00;
int LitColor5=0xffAAAA00;
int LitColor6=0xff333300;
int LitColor7=0xffAAAA00;
int LitColor8=0xff333300;
boolean NeedRedraw;
/**
 * Indexed [row][column]: zero is dark, and any other value is drawn lit.
 */
byte [][] Pixels; // we initialize it to default 0's (FALSE)
int [] CurrBuf;
Image DispImage; // canvas
MemoryImageSource NMISource; // source

	boolean Init(Applet AOwner) // call once
	 {
      Pixels= new byte[h][w];
      if (Pixels==null) return false;
      // The buffer is row-major with a scanline of w*PixelW = 120, which gives 40*25*9 = 9000
      // ints.
      CurrBuf=new int[w*h*PixelW*PixelH];
      if (CurrBuf==null) return false;
      NMISource =new MemoryImageSource(w*PixelW,h*PixelH,CurrBuf,0,w*PixelW);
      // Animated mode lets newPixels in DrawImage push each rebuilt buffer to the image.
      NMISource.setAnimated(true);
      DispImage=AOwner.createImage(NMISource);
      NeedRedraw=true;
      return true;
	}

	/**
	 * Returns false when nothing has changed since the last rebuild or Init has not run; otherwise
	 * it repaints every cell.
	 */
	boolean DrawImage()
	 { int i,j,Index0;
	  if (NMISource==null || Pixels==null || CurrBuf==null) return false;
      if (!NeedRedraw) return false;
      
	  for (i=0;i<h;++i)
	   {
	    for (j=0;j<w;++j)
	     { Index0=((i*PixelH)*(w*PixelW))+(j*PixelW);  // index to first point of the block
	        if (Pixels[i][j]!=0)
	        {        	
	          CurrBuf[Index0]=LitColor0;Index0++;
	          CurrBuf[Index0]=LitColor1;Index0++;
	          CurrBuf[Index0]=LitColor2;Index0++;
	          Index0+=w*PixelW-PixelW; // start of the block's next line
	          CurrBuf[Index0]=LitColor3;Index0++;
	          CurrBuf[Index0]=LitColor4;Index0++;
	          CurrBuf[Index0]=LitColor5;Index0++;
	          Index0+=w*PixelW-PixelW;
	          CurrBuf[Index0]=LitColor6;Index0++;
	          CurrBuf[Index0]=LitColor7;Index0++;
	          CurrBuf[Index0]=LitColor8;
	         }
	        else{          	
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;Index0++;
               Index0+=w*PixelW-PixelW;
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;Index0++;
               Index0+=w*PixelW-PixelW;
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;Index0++;
               CurrBuf[Index0]=DarkColor;
            }
	     }
	   }
	  // Cleared before newPixels, so a draw call made after this point marks the grid again for
	  // the next frame.
	  NeedRedraw=false;
          NMISource.newPixels();
	  return true;
	}

	void Clear() // clears to black
	 { int i,j;
	  if (Pixels==null) return;
	  NeedRedraw=true;
	  for (i=0;i<h;++i)
	   { for (j=0;j<w;++j)
	      { Pixels[i][j]=0;
	       }
	    }
	}

	/**
	 * Clamps Value into Min..Max inclusive.
	 */
	int Norm(int Value,int Min,int Max)
	 { if (Value<Min) Value=Min;
 	  if (Value>Max) Value=Max;
	  return Value;
	}

	/**
	 * Out-of-range coordinates are clamped onto the edge cell. Color is cast to a byte, so 256
	 * becomes 0 and the cell stays dark.
	 */
	void PutPixel(int x,int y,int Color)
	 { if (Pixels==null) return;
 	  NeedRedraw=true;
          x=Norm(x,0,w-1);
          y=Norm(y,0,h-1);
            	  Pixels[y][x]=(byte)Color;
	}

       void Bar(int x1,int y1,int x2,int y2,int Color)
	{ int i,j,t;
	  if (Pixels==null) return;
	  NeedRedraw=true;
          x1=Norm(x1,0,w-1);
          x2=Norm(x2,0,w-1);
          y1=Norm(y1,0,h-1);
          y2=Norm(y2,0,h-1);
          // Swapping lets the corners come in either order. Clamping happens first, so a rectangle
          // lying wholly off-grid collapses onto the edge cells.
          if (x1>x2)
           { t=x1; x1=x2; x2=t; }
          if (y1>y2)
           { t=y1; y1=y2; y2=t; }
          for (i=y1;i<=y2;++i)
           for (j=x1;j<=x2;++j)
            {
             Pixels[i][j]=(byte)Color;
             }
	}

	void Invert(int x1,int y1,int x2,int y2)
	 { int i,j,t;
	  if (Pixels==null) return;
	  NeedRedraw=true;
          x1=Norm(x1,0,w-1);
          x2=Norm(x2,0,w-1);
          y1=Norm(y1,0,h-1);
          y2=Norm(y2,0,h-1);
          if (x1>x2)
           { t=x1; x1=x2; x2=t; }
          if (y1>y2)
           { t=y1; y1=y2; y2=t; }
          for (i=y1;i<=y2;++i)
           for (j=x1;j<=x2;++j)
            {
             // Any nonzero value becomes 0, and 0 becomes 1.
             if (Pixels[i][j]==0) Pixels[i][j]=1;
              else Pixels[i][j]=0;
             }
	  }

	/**
	 * Copies Font.h rows by the character's width from Font.Letters, starting at x,y. Cells
	 * outside the grid are skipped, and codes outside 0..255 or of zero width draw nothing.
	 */
	void DrawChar(fontclass Font,char C,int x,int y) // draws one character of the font
	{ int i,j,CharIndex,CharWidth,i2,j2;
	  if (Pixels==null) return;
 	  CharIndex=C;
	  if (Font==null) return;
	  if (Font.h<=0 || Font.w<=0) return;
	  if (CharIndex<0 || CharIndex>255) return;
          if (Font.Widths[CharIndex]==0) return;
     	  NeedRedraw=true;
          CharWidth=Font.Widths[CharIndex];
          for (i=0,i2=y;i<Font.h;++i,++i2)
           { if (i2>=0 && i2<h)
              { for (j=0,j2=x;j<CharWidth;++j,++j2)
                 { if (j2>=0 && j2<w)
                    Pixels[i2][j2]=Font.Letters[CharIndex][i][j];
                 }
              }
           }
        }


	/**
	 * Each drawable character adds its width plus CharSpace, and a space adds Font.SpaceW plus
	 * CharSpace. With widths 3 and 4 and a CharSpace of 1, "AB" measures 9, including the trailing
	 * spacing.
	 */
	int GetStringWidth(fontclass  Font,String S,int CharSpace)
	 { int i,CharIndex,CharWidth,StringW;
	  if (Pixels==null) return 0;
	  if (Font==null) return 0;
	  if (Font.h<=0 || Font.w<=0) return 0;
	  StringW=0;
	  for (i=1;i<=S.length();++i)
	   { CharIndex=S.charAt(i-1);
		 if (CharIndex==' ')
		  { CharWidth=Font.SpaceW;
	   	   StringW+=CharWidth+CharSpace;
		    continue;
		  }

		if (CharIndex<0 || CharIndex>255) continue;
    	 if (Font.Widths[CharIndex]<=0) continue;
     		CharWidth=Font.Widths[CharIndex];
            StringW+=CharWidth+CharSpace;
         }
         return StringW;
         }

	void DrawString(fontclass Font,String S,int x,int y,int CharSpace)
	 { int x2,i,CharIndex,CharWidth;
	  if (Pixels==null) return;
	  if (Font==null) return;
	  if (Font.h<=0 || Font.w<=0) return;
          // Strings wholly above or below the grid are dropped before any character is measured.
          if (y+Font.h<0) return;
          if (y>=h) return;
	  x2=x;
	  for (i=0;i<S.length();++i)
           { CharIndex=S.charAt(i);
             if (CharIndex==' ')
              { CharWidth=Font.SpaceW;
               x+=CharWidth+CharSpace;
                continue;
              }

            if (CharIndex<0 || CharIndex>255) continue;
            if (Font.Widths[CharIndex]<=0) continue;
            CharWidth=Font.Widths[CharIndex];
            // Only characters that overlap columns 0..w-1 are drawn, but x advances for every
            // character so later ones keep their place.
            if (x>-CharWidth && x<w)
             { DrawChar(Font,S.charAt(i),x,y);

              }
            x+=CharWidth+CharSpace;
            }
	  }

	void DrawStringRight(fontclass Font,String S,int x,int y,int CharSpace)
	{ int StringW;
	  if (Pixels==null) return;
	  if (Font==null) return;
	  if (Font.h<=0 || Font.w<=0) return;
          if (y+Font.h<0) return;
          if (y>=h) return;
	  StringW=GetStringWidth(Font,S,CharSpace);
          // x is taken as the right edge, so the string ends there, counting its trailing
          // CharSpace.
          x-=StringW;
   	   DrawString(Font,S, x, y,CharSpace);
	  }


	void DrawStringCenter(fontclass Font,String S,int x,int y,int CharSpace)
	 { int StringW;
	  if (Pixels==null) return;
	  if (Font==null) return;
	  if (Font.h<=0 || Font.w<=0) return;
          if (y+Font.h<0) return;
          if (y>=h) return;
	  StringW=GetStringWidth(Font,S,CharSpace);
          // Integer halving: a width of 9 at x=20 starts at 16.
          x=x-StringW/2;
   	   DrawString(Font,S, x, y,CharSpace);
	  }


	/**
	 * Copies a FrameW by FrameH frame from Anim.Frames, clipping each cell to the grid. The guard
	 * checks ImageW and ImageH, while the loops use FrameW and FrameH.
	 */
	void DrawAnimFrame(animclass Anim,int FrameNum, int x, int y) // draws one animation frame
	 { int i,j,i2,j2;
	  if (Pixels==null) return;
	  if (Anim==null) return;
	  if (FrameNum<0 || FrameNum>=Anim.NumFrames) return;
	  if (Anim.ImageW<=0 || Anim.ImageH<=0) return;
          if (Anim.Frames==null) return;
          NeedRedraw=true;
          for (i=0,i2=y;i<Anim.FrameH;++i,++i2)
           { if (i2>=0 && i2<h)
              { for (j=0,j2=x;j<Anim.FrameW;++j,++j2)
                 { if (j2>=0 && j2<w)
                    { Pixels[i2][j2]=Anim.Frames[FrameNum][i][j];
                    }
                 }
              }
           }

          }



	void DrawAnimFrameCenter(animclass Anim,int FrameNum)
	 { int x,y;
	  if (Anim==null) return;
          // A 20-wide frame gives x=10. Frames larger than the grid get negative offsets and are
          // clipped.
          x=(w-Anim.FrameW)/2;
          y=(h-Anim.FrameH)/2;
          DrawAnimFrame(Anim,FrameNum,x,y);
          }
}
