/*
 * Draws the ball sprite so that playfield depth can hide parts of it. ReadZBall decodes 24 ball
 * frames from a byte image into palette colors and binds a reusable pixel array to an animated
 * image. ReadZBuffer builds a screen-sized depth map in which each value is a per-row base plus
 * four times the pixel byte. ReadZSBuffers builds 14 smaller multi-phase depth patches whose phase
 * comes from the game state. Each DrawPhase call first stamps the patches near the ball into the
 * screen depth map, then keeps only the ball pixels whose scene depth is below the ball's z, and
 * pushes the new frame; it returns early if the ball source or the depth map was never loaded.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

public class zballclass
{

/**
 * Keeps the game object; DrawZBuffers reads flipper draw phases and keeper timers through it.
 */
public zballclass(pinball NewPinball)
{
 Pinball = NewPinball;
}

/**
 * One ball frame is 44x44 = 1936 pixels, and the depth map covers a 624x468 screen; loop bounds
 * and array sizes come from these.
 */
public final int BallW = 44, BallH = 44, ScreenW = 624, ScreenH = 468;

/**
 * Number of ball frames; DrawPhase clamps its phase to 0..23.
 */
public final int MaxPhase = 24;
/**
 * Raw bytes of each frame, indexed [phase][row*BallW+col].
 */
public byte[] [] ByteBuf;
/**
 * The same frames converted through Palette into ARGB ints, in the same layout; DrawPhase copies
 * from here.
 */
public int[] [] IntBuf;
/**
 * Pixel array behind BallImage; DrawPhase rewrites it in place each frame, so it must remain the
 * array handed to NMISource.
 */
public int[] CurrBuf;
public Image BallImage;
public MemoryImageSource NMISource;
pinball Pinball;
/**
 * Depth patches built by ReadZSBuffers; entries 0–11 take their phase from GetFlipperDrawPhase,
 * and 12 and 13 take theirs from the keeper timers.
 */
zsbufferclass[] ZSBuffers;


/**
 * Scales a depth byte (0..255) into depth units, so byte 255 lies 1020 above the row base.
 */
public final short DeltaMultFactor = 4;
/**
 * Screen depth map indexed [row][col]; DrawPhase shows a ball pixel only where this value is below
 * the ball's z, and DrawZSBufferI overwrites rectangles of it.
 */
public short[] [] ZBuffer;
/**
 * Base depth for each screen row; the screen map and every patch add their scaled byte to the
 * entry for the screen row they sit on.
 */
public short[] ZBufferLineMins =
    {11874, 11871, 11866, 11865, 11864, 11891, 11917, 11933, 11937,
     11956, 11977, 11988, 12009, 12025, 12048, 12066, 12088, 12086,
     12086, 11927, 11927, 11925, 11923, 11921, 11918, 11916, 11914,
     11912, 11935, 11908, 11925, 11944, 11962, 11980, 11997, 12015,
     12032, 12050, 12066, 12079, 12098, 12113, 12130, 12146, 12163,
     12180, 12196, 12211, 12227, 12243, 12258, 12274, 12290, 12304,
     12321, 12335, 12349, 12365, 12380, 12394, 12394, 12394, 12430,
     12452, 12465, 12480, 12494, 11869, 12521, 12535, 12548, 12562,
     12575, 12588, 12604, 12617, 12628, 12643, 12656, 12667, 12681,
     12694, 12706, 12718, 12730, 12742, 12753, 12764, 12777, 12788,
     12802, 12814, 12825, 12837, 12848, 12860, 12871, 12881, 12891,
     12903, 12914, 12925, 12936, 12946, 12958, 12970, 12979, 12989,
     13000, 13009, 13021, 13031, 13041, 13051, 13061, 13071, 13081,
     13091, 13101, 13111, 13120, 13130, 13140, 13149, 13159, 13169,
     13178, 13188, 13198, 13208, 13217, 13226, 13234, 13243, 13251,
     13261, 13271, 13279, 13287, 13295, 13306, 13315, 13322, 13330,
     13341, 13349, 13356, 13363, 13369, 13375, 13381, 13386, 13392,
     13398, 13403, 13409, 13414, 13419, 13425, 13430, 13436, 13441,
     13446, 13452, 13457, 13463, 13468, 13473, 13477, 13480, 13487,
     13493, 13498, 13503, 13509, 13513, 13518, 13524, 13528, 13534,
     13539, 13544, 13549, 13554, 13558, 13564, 13568, 13573, 13579,
     13583, 13588, 13593, 13598, 13602, 13608, 13612, 13617, 13622,
     13626, 13631, 13636, 13640, 13645, 13650, 13654, 13659, 13664,
     13668, 13673, 13677, 13682, 13686, 13690, 13695, 13700, 13704,
     13709, 13713, 13717, 13722, 13727, 13731, 13736, 13739, 13744,
     13748, 13752, 13757, 13761, 13765, 13770, 13774, 13778, 13783,
     13787, 13791, 13794, 13798, 13803, 13807, 13811, 13815, 13819,
     13823, 13828, 13832, 13836, 13840, 13843, 13848, 13852, 13855,
     13860, 13863, 13867, 13871, 13875, 13879, 13883, 13887, 13891,
     13894, 13899, 13902, 13906, 13910, 13914, 13918, 13921, 13925,
     13929, 13933, 13936, 13940, 13944, 13947, 13951, 13955, 13958,
     13962, 13966, 13969, 13973, 13977, 13980, 13984, 13988, 13991,
     13995, 13998, 14001, 14005, 14009, 14012, 14016, 14015, 14013,
     14011, 14009, 14007, 14005, 14004, 13461, 13084, 13084, 13460,
     14014, 14014, 14063, 14067, 14070, 14073, 14077, 14080, 14083,
     14086, 14090, 14093, 14096, 14099, 14103, 14106, 14109, 14113,
     14116, 14119, 14122, 14125, 14128, 14131, 14135, 14138, 14141,
     14144, 14147, 14150, 14153, 14157, 14160, 14162, 14165, 14169,
     14172, 14175, 14178, 14181, 14184, 14187, 14190, 14193, 14196,
     14199, 14202, 14205, 14207, 14211, 14214, 14216, 14219, 14222,
     14225, 14228, 14231, 14234, 14236, 14239, 14242, 14245, 14248,
     14251, 14254, 14256, 14259, 14262, 14265, 14268, 14271, 14273,
     14276, 14278, 14282, 14284, 14287, 14290, 14293, 14296, 14298,
     14301, 14303, 14306, 14307, 14306, 14304, 14314, 14319, 14322,
     14325, 14328, 14331, 14333, 14336, 14339, 14341, 14343, 14346,
     14349, 14351, 14353, 14357, 14359, 14361, 14364, 14367, 14369,
     14371, 14374, 14377, 14379, 14381, 14384, 14387, 14388, 14391,
     14394, 14396, 14398, 14401, 14403, 14406, 14408, 14410, 14413,
     14415, 14418, 14420, 14422, 14425, 14424, 14425, 14428, 14429,
     14432, 14435, 14436, 14439, 14442, 14443, 14447, 14454, 14456,
     14458, 14462, 14563, 14580, 14585, 14588, 14591, 14478, 14469,
     14468, 14470, 14570, 14612, 14614, 14598, 14467, 14468, 14622};


/**
 * Packed ARGB colors, as MemoryImageSource's default color model reads them, indexed by the
 * unsigned value of a ball image byte.
 */
public int[] Palette =
   {0, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, -16777216, -16777216, -16777216, -65281,
    -16777216, -15317229, -16109815, -10990540, -11975360,
    -13093843, -10923446, -16295929, -14211555, -8953018,
    -16169208, -12039889, -15325164, -15591407, -14330339,
    -13748704, -5203344, -13293025, -4021392, -12570081,
    -16318464, -15320558, -7306899, -12305875, -8687778,
    -11124178, -8097189, -16348666, -9871011, -10396592,
    -16292345, -6318450, -11318202, -9475233, -13809890,
    -6453931, -9281734, -16776947, -6779792, -6912669,
    -133146, -66055, -9805744, -16026102, -14212846,
    -3558013, -14325989, -4874113, -15050985, -596269,
    -12370654, -15322347, -2376057, -14469583, -8160653,
    -14469606, -16706039, -14981608, -812, -15575537,
    -10333898, -7701921, -16172280, -66652, -8883604,
    -269662, -4023456, -210050, -4740968, -73847,
    -9148588, -12568002, -2644117, -6385025, -15847374,
    -13019614, -5529196, -14465254, -14518758, -16468984,
    -4082263, -6057874, -15981815, -2181515, -3626113,
    -10782665, -5269412, -6916265, -324, -10590922,
    -3275008, -9482701, -13605586, -3686728, -9275583,
    -5272737, -7834297, -202055, -13088210, -7107967,
    -2701641, -14513385, -6719672, -7902909, -14267341,
    -15652829, -16777018, -12877778, -12165331, -2375017,
    -16645250, -9205187, -10003645, -16579746, -13294574,
    -12294334, -733792, -15505904, -7589592, -16776978,
    -1058629, -3754601, -7272447, -16721656, -1517617,
    -7252673, -7503236, -144242, -9828095, -7895214,
    -980992, -68980, -221338, -9295841, -16579783,
    -16344056, -10464634, -5076912, -12949982, -2569276,
    -16777044, -1062001, -13883545, -12943839, -10005946,
    -6252961, -12633228, -935046, -11312079, -14342097,
    -3754133, -5688256, -12180196, -8020661, -14205798,
    -5018553, -15179411, -11124447, -12287675, -15975350,
    -2570584, -16714744, -9812970, -12423636, -15840668,
    -10737633, -9358802, -9729434, -6382515, -13066949,
    -14145204, -13736628, -15267840, -13301760, -11253397,
    -4546376, -7320793, -12683682, -5550014, -13016734,
    -6788044, -10647754, -13488568, -8951892, -6080982,
    -14786510, -674715, -12631416, -14935740, -5175037,
    -13286760, -7439213, -5759701, -2306699, -3627625,
    -12940697, -15497712, -90993, -10973874, -9933181,
    -3060935, -735814, -10448254, -7242067, -13283519,
    -12699553, -12350343, -14333622, -8942770, -5850276,
    -9152484, -13273468, -229542, -2524073, -2462910,
    -2121386, -4283681, -3708075, -567997, -13212532,
    -7042347, -2834209, -9525921, -1714702, -14180582,
    -2054006, -10726480, -5912102, -14396823, -10181218,
    -16498302, -3676824, -7883628, -3867012, -9539545,
    -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, -16777216, -16777216, -16777216, -16777216};

//===============================================
public boolean ReadZBall(Applet AOwner, byteimagesclass byteimages)
{int Phase, ColorIndex, i, j, Index, ImageIndex;
 byte b;
 byte[] Data;
 
 // An index outside the name list means the ball image is absent, and loading fails.
 ImageIndex = byteimages.GetImageIndex ("ball/ball.gif");
 if (ImageIndex <0 || ImageIndex >= byteimages.Names.length) return false;
 // Bytes are consumed in order, frame by frame, row by row, column by column, so the image must
 // supply at least 24*44*44 = 46464 of them.
 Data = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);
 
 // читаю шарик
 ByteBuf = new byte [MaxPhase] [BallW*BallH];
 IntBuf = new int [MaxPhase] [BallW*BallH];
 CurrBuf = new int [BallW*BallH];

 if (ByteBuf == null || IntBuf == null || CurrBuf == null) return false;
 
 Index = 0;
 for (Phase = 0; Phase < MaxPhase; Phase ++)
  {
   for (i = 0; i< BallH; i++)
    {
	 for (j = 0; j< BallW; j++)
	  {b = Data [Index];
       ++ Index;
	   ByteBuf [Phase] [i*BallW+j] = b;
       
       // All three branches give the unsigned value of the byte, b & 0xFF; for example b = -56
       // becomes 200, which picks Palette[200].
       if (b == 0) ColorIndex = b & 0xFF;
       else if (b > 0) ColorIndex = b & 0xFF;
       else ColorIndex = (256+b) & 0xFF;
       IntBuf [Phase] [i*BallW+j] = Palette [ColorIndex];
       // Frame 0 also seeds the visible buffer, so the image shows a ball before the first
       // DrawPhase call.
       if (Phase == 0) CurrBuf [i*BallW+j] = Palette [ColorIndex];
  
      }
    }
  }
 // источник изображения шарика из CurrBuf
 NMISource = new MemoryImageSource (BallW, BallH, CurrBuf, 0, BallW);
 // Animation mode is needed for the newPixels call in DrawPhase to send the rewritten CurrBuf to
 // the image.
 NMISource.setAnimated(true);          //какая то хуйня для анимации
 // The image is created from the source, so frames later pushed through NMISource appear in
 // BallImage.
 BallImage = AOwner.createImage (NMISource);  
 
 return true;
}

//============================================
public boolean ReadZBuffer(byteimagesclass byteimages)
{int i, j, Index, DeltaZ, ImageIndex;
 byte b;
 byte[] Data;

 // z строки = минимум строки + значение пикселя * DeltaMultFactor
 ZBuffer = new short [ScreenH] [ScreenW];
 if (ZBuffer == null) return false;

 // читаю zZбуфер
 ImageIndex = byteimages.GetImageIndex ("z/soccers.gif");
 if (ImageIndex <0 || ImageIndex >= byteimages.Names.length) return false;
 // The depth image must supply 468*624 = 292032 bytes, read row by row.
 Data = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);
 
 Index = 0;
 for (i = 0; i< ScreenH; i++)
  for (j = 0; j< ScreenW; j++)
   {b = Data [Index];
    ++ Index;
    if (b == 0) DeltaZ = b & 0xFF;
    else if (b > 0) DeltaZ = b & 0xFF;
    else DeltaZ = (256+b) & 0xFF; 
    // Depth is the row base plus four times the unsigned byte; for example byte 200 on row 0 gives
    // 11874 + 800 = 12674, and a base of 14622 plus the maximum 1020 gives 15642, which still fits
    // a short.
    DeltaZ *= DeltaMultFactor;
	ZBuffer [i] [j] = (short) (ZBufferLineMins [i] + DeltaZ);
   }
 
 // фиксированная глубина для прямоугольного участка

 for (i = 54; i <84; i++)
  for (j = 150; j < 177; j ++)
   ZBuffer [i] [j] = 12600;

 return true;
}

//========================================================================
public boolean ReadZSBuffers(byteimagesclass byteimages) 
{int i, j, Index, Ind, DeltaZ, ImageIndex, Phase;
 byte b;
 byte[] Data;
 
 // положение, размер, число фаз и картинка каждого z-буфера
 ZSBuffers = new zsbufferclass[14];
 for (i = 0; i < 14; i++) ZSBuffers[i] = new zsbufferclass();
 
 // Each odd-numbered entry reuses the image of the entry before it with FlipX set, so both share
 // one set of depth bytes read in mirrored column order.
 ZSBuffers[0].x = 170; ZSBuffers[0].y = 359; ZSBuffers[0].w = 112; 
 ZSBuffers[0].h = 108; ZSBuffers[0].NumPhases = 6; 
 ZSBuffers[0].Name = "z/f1bl.gif"; ZSBuffers[0].FlipX = false;
 ZSBuffers[1].x = 342; ZSBuffers[1].y = 359; ZSBuffers[1].w = 112; 
 ZSBuffers[1].h = 108; ZSBuffers[1].NumPhases = 6; 
 ZSBuffers[1].Name = "z/f1bl.gif"; ZSBuffers[1].FlipX = true;
 ZSBuffers[2].x = 136; ZSBuffers[2].y = 162; ZSBuffers[2].w = 62; 
 ZSBuffers[2].h = 39; ZSBuffers[2].NumPhases = 6; 
 ZSBuffers[2].Name = "z/f2bl.gif"; ZSBuffers[2].FlipX = false;
 ZSBuffers[3].x = 426; ZSBuffers[3].y = 162; ZSBuffers[3].w = 62; 
 ZSBuffers[3].h = 39; ZSBuffers[3].NumPhases = 6; 
 ZSBuffers[3].Name = "z/f2bl.gif"; ZSBuffers[3].FlipX = true;
 ZSBuffers[4].x = 143; ZSBuffers[4].y = 204; ZSBuffers[4].w = 81; 
 ZSBuffers[4].h = 62; ZSBuffers[4].NumPhases = 6; 
 ZSBuffers[4].Name = "z/f3rr.gif"; ZSBuffers[4].FlipX = false;
 ZSBuffers[5].x = 397; ZSBuffers[5].y = 204; ZSBuffers[5].w = 81; 
 ZSBuffers[5].h = 62; ZSBuffers[5].NumPhases = 6; 
 ZSBuffers[5].Name = "z/f3rr.gif"; ZSBuffers[5].FlipX = true;
 ZSBuffers[6].x = 243; ZSBuffers[6].y = 24; ZSBuffers[6].w = 54; 
 ZSBuffers[6].h = 32; ZSBuffers[6].NumPhases = 6; 
 ZSBuffers[6].Name = "z/f1rr.gif"; ZSBuffers[6].FlipX = false;
 ZSBuffers[7].x = 325; ZSBuffers[7].y = 24; ZSBuffers[7].w = 54; 
 ZSBuffers[7].h = 32; ZSBuffers[7].NumPhases = 6; 
 ZSBuffers[7].Name = "z/f1rr.gif"; ZSBuffers[7].FlipX = true;
 ZSBuffers[8].x = 162; ZSBuffers[8].y = 85; ZSBuffers[8].w = 56; 
 ZSBuffers[8].h = 40; ZSBuffers[8].NumPhases = 6; 
 ZSBuffers[8].Name = "z/f2rr.gif"; ZSBuffers[8].FlipX = false;
 ZSBuffers[9].x = 405; ZSBuffers[9].y = 85; ZSBuffers[9].w = 56; 
 ZSBuffers[9].h = 40; ZSBuffers[9].NumPhases = 6; 
 ZSBuffers[9].Name = "z/f2rr.gif"; ZSBuffers[9].FlipX = true;
 ZSBuffers[10].x = 198; ZSBuffers[10].y = 67; ZSBuffers[10].w = 53; 
 ZSBuffers[10].h = 17; ZSBuffers[10].NumPhases = 6; 
 ZSBuffers[10].Name = "z/f3bl.gif"; ZSBuffers[10].FlipX = false;
 ZSBuffers[11].x = 371; ZSBuffers[11].y = 67; ZSBuffers[11].w = 53; 
 ZSBuffers[11].h = 17; ZSBuffers[11].NumPhases = 6; 
 ZSBuffers[11].Name = "z/f3bl.gif"; ZSBuffers[11].FlipX = true;
 // вратари
 ZSBuffers[12].x = 262; ZSBuffers[12].y = 410; ZSBuffers[12].w = 99; 
 // Keeper patches have 2 phases, chosen in DrawZBuffers by whether a keeper timer is positive.
 ZSBuffers[12].h = 57; ZSBuffers[12].NumPhases = 2; 
 ZSBuffers[12].Name = "z/gkeeperb.gif"; ZSBuffers[12].FlipX = false;
 ZSBuffers[13].x = 290; ZSBuffers[13].y = 21; ZSBuffers[13].w = 43; 
 ZSBuffers[13].h = 25; ZSBuffers[13].NumPhases = 2; 
 ZSBuffers[13].Name = "z/gkeeperr.gif"; ZSBuffers[13].FlipX = false;

 // разожму
 for (Ind = 0; Ind < 14; Ind++)
  {ImageIndex = byteimages.GetImageIndex (ZSBuffers[Ind].Name);
   // Any missing patch image aborts the whole load at that entry.
   if (ImageIndex <0 || ImageIndex >= byteimages.Names.length) return false;
   Data = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);
   
   // Layout is [phase][row][col]; a patch consumes NumPhases*h*w bytes, for example entry 0 takes
   // 6*108*112 = 72576.
   ZSBuffers[Ind].ZBuffers = new short [ZSBuffers[Ind].NumPhases] [ZSBuffers[Ind].h] [ZSBuffers[Ind].w];
   if (ZSBuffers[Ind].ZBuffers == null) return false;
   
   // The byte position restarts for each image.
   Index = 0;
   for (Phase = 0; Phase < ZSBuffers[Ind].NumPhases; Phase++)
    {if (ZSBuffers[Ind].FlipX)
      {for (i = 0; i < ZSBuffers[Ind].h; i++)
        {for (j = ZSBuffers[Ind].w-1; j >= 0; j--)
          {b = Data [Index];
           ++ Index;
           if (b == 0) DeltaZ = b & 0xFF;
           else if (b > 0) DeltaZ = b & 0xFF;
           else DeltaZ = (256+b) & 0xFF; 
           // The base comes from the screen row the patch row sits on, i + y, so patch values
           // match the screen map they overwrite; for example row 0 of entry 0 uses
           // ZBufferLineMins[359].
           DeltaZ *= DeltaMultFactor;
           // смещение по y
           ZSBuffers[Ind].ZBuffers[Phase][i][j] = (short) (ZBufferLineMins [i + ZSBuffers[Ind].y] + DeltaZ);
         }
       }
     }
     else
      {for (i = 0; i < ZSBuffers[Ind].h; i++)
        {for (j = 0; j < ZSBuffers[Ind].w; j++)
          {b = Data [Index];
           ++ Index;
           if (b == 0) DeltaZ = b & 0xFF;
           else if (b > 0) DeltaZ = b & 0xFF;
           else DeltaZ = (256+b) & 0xFF; 
           DeltaZ *= DeltaMultFactor;
           // сдвиг - смещение по y
           ZSBuffers[Ind].ZBuffers[Phase][i][j] = (short) (ZBufferLineMins [i + ZSBuffers[Ind].y] + DeltaZ);
         }
       }
      }
   }
  }
 
 return true;
}

//=====================================
void DrawPhase(int Phase, int x, int y, int z)
{int i, j, Ind, xCurr, yCurr;
 short ZPixel;
 boolean NeedSkipY;
 // ReadZBall and ReadZBuffer must have run first; otherwise nothing is drawn.
 if (NMISource == null || ZBuffer == null) return;
 
 // Out-of-range phases are clamped; for example 30 draws frame 23 and -1 draws frame 0.
 if (Phase < 0) Phase = 0;
 if (Phase >= MaxPhase) Phase = MaxPhase-1;
 
 Ind = 0;
 
 // Patches near the ball are stamped into ZBuffer first, so the depth test below sees their
 // current phases.
 DrawZBuffers(x, y);
 
 for (i = 0; i < BallH; i++)
  {yCurr = y + i;
   NeedSkipY = false;
   // A row outside the screen is cleared whole; 0 is a fully transparent pixel in the default ARGB
   // model.
   if (yCurr < 0 || yCurr >= ScreenH) NeedSkipY = true;
   for (j = 0; j< BallW; j++)
	{xCurr = x + j;
	 if (NeedSkipY)
	  CurrBuf[ Ind ] = 0;
	 else
	  {if (xCurr < 0 || xCurr >= ScreenW)
	    {CurrBuf[ Ind ] = 0;
		}
       else
        {ZPixel = ZBuffer [yCurr] [xCurr];
	     // A ball pixel is kept only where the scene depth is strictly below z; with z = 12700, a
	     // scene value of 12674 shows the pixel and 12700 or more hides it.
	     if (ZPixel < z) CurrBuf[ Ind ] = IntBuf [Phase] [Ind];
	     else CurrBuf[ Ind ] = 0;
		}
	  }
     // Ind walks CurrBuf and IntBuf[Phase] in the same row-major order, so it always equals
     // i*BallW+j.
     Ind++;	 
    }
  }
  
 // Tells the image's consumers that CurrBuf changed, so BallImage reflects this frame.
 NMISource.newPixels ();
    
}

//=====================================
void DrawZSBufferI(zsbufferclass ZSBuffer, int Phase)
{int i, j;
 int ObjX, ObjY;
 
 // Copies the phase into ZBuffer at (x, y) without clipping; each rectangle set in ReadZSBuffers
 // fits the screen, for example entry 0 ends at column 281 and row 466.
 ObjY = ZSBuffer.y;
 ObjX = ZSBuffer.x;
 for (i = 0; i < ZSBuffer.h; i++)
  { for (j = 0; j < ZSBuffer.w; j++)
     {ZBuffer [ObjY + i] [ObjX + j] = ZSBuffer.ZBuffers [Phase][i][j];
	 }
   }

}

void DrawZSBuffer(int Buffer, int Phase)
{
 // Skips when the screen map or the patch data is not loaded, or when the buffer or phase index is
 // too large.
 if (ZBuffer == null) {return; }
 if (Buffer >= ZSBuffers.length) {return; }
 if (ZSBuffers[Buffer].ZBuffers == null) {return; }
 if (Phase >= ZSBuffers[Buffer].ZBuffers.length) {return; }
 
 DrawZSBufferI(ZSBuffers[Buffer], Phase);
 
}

/**
 * A patch counts as near when the ball's top-left corner lies between 50 before the patch's left
 * or top edge and 25 past its right or bottom edge.
 */
int ZSafetyAreaM = 50, ZSafetyAreaP = 25;

void DrawZBuffers(int x, int y)
{int Buffer, Phase;

 if (ZSBuffers == null) return;
 
 for (Buffer = 0; Buffer < 14; Buffer++)
  {if (ZSBuffers[Buffer] == null) return;
   ZSBuffers[Buffer].NeedDraw = false;
   // For entry 0 (x 170, w 112, y 359, h 108), the ball is near when x is in 120..306 and y is in
   // 309..491.
   if (x >= ZSBuffers[Buffer].x - ZSafetyAreaM
        && x < ZSBuffers[Buffer].x + ZSBuffers[Buffer].w + ZSafetyAreaP
       && y >= ZSBuffers[Buffer].y - ZSafetyAreaM
        && y < ZSBuffers[Buffer].y + ZSBuffers[Buffer].h + ZSafetyAreaP)
    {if (Buffer < 12)
      {Phase = Pinball.ld.mask.GetFlipperDrawPhase(Buffer);
       // PrevPhase caches the last stamped phase, so a near flipper patch whose phase has not
       // changed costs no copying.
       if (ZSBuffers[Buffer].PrevPhase != Phase)
        {ZSBuffers[Buffer].PrevPhase = Phase;
         ZSBuffers[Buffer].NeedDraw = true;
         // A change on entry 0 or 1 also sets keeper 12's phase to 1 while KeeperUp0Time is
         // positive, else 0; entries 6 and 7 do the same for keeper 13 with KeeperUp1Time.
         if (Buffer == 0 || Buffer == 1)
          {ZSBuffers[12].NeedDraw = true;
           if (Pinball.ld.mask.GData.KeeperUp0Time > 0) ZSBuffers[12].PrevPhase = 1;
           else ZSBuffers[12].PrevPhase = 0;
          }
         else if (Buffer == 6 || Buffer == 7)
          {ZSBuffers[13].NeedDraw = true;
           if (Pinball.ld.mask.GData.KeeperUp1Time > 0) ZSBuffers[13].PrevPhase = 1;
           else ZSBuffers[13].PrevPhase = 0;
          }
        }
      }
     else if (Buffer == 12)
      {ZSBuffers[0].NeedDraw = true;
       // Near keeper 12, entries 0 and 1 are restamped with their current phases whether or not
       // they changed, because the keeper's rectangle overlaps theirs.
       ZSBuffers[0].PrevPhase = Pinball.ld.mask.GetFlipperDrawPhase(0);
       ZSBuffers[1].NeedDraw = true;
       ZSBuffers[1].PrevPhase = Pinball.ld.mask.GetFlipperDrawPhase(1);
       ZSBuffers[Buffer].NeedDraw = true;
       if (Pinball.ld.mask.GData.KeeperUp0Time > 0) ZSBuffers[Buffer].PrevPhase = 1;
       else ZSBuffers[Buffer].PrevPhase = 0;
      }
     else if (Buffer == 13)
      {ZSBuffers[6].NeedDraw = true;
       // Near keeper 13, entries 6 and 7 are likewise restamped, since the keeper's rectangle
       // overlaps theirs.
       ZSBuffers[6].PrevPhase = Pinball.ld.mask.GetFlipperDrawPhase(6);
       ZSBuffers[7].NeedDraw = true;
       ZSBuffers[7].PrevPhase = Pinball.ld.mask.GetFlipperDrawPhase(7);
       ZSBuffers[Buffer].NeedDraw = true;
       if (Pinball.ld.mask.GData.KeeperUp1Time > 0) ZSBuffers[Buffer].PrevPhase = 1;
       else ZSBuffers[Buffer].PrevPhase = 0;
      }
    }
  }

 // Flipper patches are stamped before keepers, so the keeper's depth wins in overlapping cells;
 // keeper 12 spans columns 262–360 and rows 410–466, overlapping entry 0 in columns 262–281.
 for (Buffer = 0; Buffer < 12; Buffer++)
  {if (ZSBuffers[Buffer].NeedDraw)
    DrawZSBuffer(Buffer, ZSBuffers[Buffer].PrevPhase);
  }
  
 Buffer = 12;
 if (ZSBuffers[Buffer].NeedDraw)
    DrawZSBuffer(Buffer, ZSBuffers[Buffer].PrevPhase);

 // Keeper 13 spans columns 290–332 and rows 21–45, overlapping entries 6 and 7, so it is stamped
 // last.
 Buffer = 13;
 if (ZSBuffers[Buffer].NeedDraw)
    DrawZSBuffer(Buffer, ZSBuffers[Buffer].PrevPhase); 
  
}

//============================================
} //class
