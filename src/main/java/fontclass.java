/////////////////////////////////////////////////////////////////////////
public class fontclass
{
int h;
int ImageW;
   int w;
   int SpaceW;
   int[] Widths = new int[256];
   int[] X0s = new int[256];
byte[][][] Letters;
private int x0Curr;

	/**
	 * Resetting w to zero means CreateFont fails until AddSymbol has been called with a positive
	 * width.
	 */
	void Init(int ImageWidth, int Height, int SpaceWidth)
	{
	 h = Height;
          ImageW = ImageWidth;
          w = 0;
          SpaceW = SpaceWidth;
          for(int i = 0;i<256; i++)
           {
            Widths[i] = 0;
            X0s[i] = 0;
           }
          x0Curr = 0;
	}

     /**
      * Symbols sit side by side in one strip; adding 'A' width 5, then 'B' width 7 gives X0 0 and
      * 5, with x0Curr at 12. Re-adding a symbol overwrites its entry but still advances x0Curr.
      */
     boolean AddSymbol(char Symbol, int Width)
     {
     int SymbolIndex = Symbol;

      if((SymbolIndex < 0) || (SymbolIndex > 255)) return false;

      Widths[SymbolIndex] = Width;
      X0s[SymbolIndex] = x0Curr;
      x0Curr += Width;

      // w is the widest symbol and the column count of each glyph in Letters.
      if(Width > w) w = Width;
      return true;
	}

     boolean CreateFont(byteimagesclass byteimages, String ImageName)
	{
	byte[] bytes;
	int Letter ,  i ,  j;
	int ImageIndex;
	int Index;
	byte b;
           if((h <= 0) || (w <= 0)) return  false; //высота и ширина букв б. иниц.

      ImageIndex = byteimages.GetImageIndex(ImageName);

      if(ImageIndex < 0 || ImageIndex >= byteimages.Names.length)
             return false;

 	 if((ImageIndex < 0) || (ImageIndex >= byteimages.Names.length)) return false;

	 bytes  = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);

	 // The image must hold at least h full rows of ImageW pixels.
	 if(bytes.length < (ImageW*h)) return false;
	 Letters = new byte[256][h][w];
	 if(Letters == null) return  false;
     for(Letter = 0; Letter < 256; Letter++)
	  for(i = 0; i < h; i++)
       for(j = 0; j < w; j++)
         {
          Letters[Letter][i][j] = 0;
          // Columns past a symbol's own width, and unadded symbols, stay zero.
          if((Widths[Letter] > 0) && (j < Widths[Letter]))
           {
             // Row-major offset; with ImageW 100, X0 5, i 2, j 3 the index is 208.
             Index = i*ImageW + X0s[Letter] + j;
             b = bytes[Index];
			 if(b != 0) Letters[Letter][i][j] = b;
           }
         }
	 return true;
     }
}
