//класс оболочка анимации
public class animclass
{
 public int ImageW;   //ширина изображения, на котором находится кадр
 public int ImageH;   //высота изображения, на котором находится кадр
 public int NumFrames;//количество кадров

 public int FrameW; //ширина кадра
 public int FrameH; //высота кадра

 public int FrameX0; //начальная координата X кадра на изображении
 public int FrameY0; //начальная координата Y кадра на изображении
 public int FrameDX; //шаг по координате X кадра на изображении
 public int FrameDY; //шаг по координате Y кадра на изображении
 
//наш класс хранит кадры анимации в формате байтовых массивов grayimageclass
 byte Frames[][][];//NumFrames x FrameH x FrameW
 
/////////////////////////////////////////////////////////////////////////////// 
 boolean Init(int newImageW, int newImageH, int newNumFrames, 
              int newFrameW, int newFrameH, int newFrameX0, int newFrameY0, 
              int newFrameDX, int newFrameDY, byteimagesclass byteimages, String ImageName)
 {
  ImageW = newImageW;
  ImageH = newImageH;
  NumFrames = newNumFrames;
  FrameW = newFrameW;
  FrameH = newFrameH;
  FrameX0 = newFrameX0;
  FrameY0 = newFrameY0;
  FrameDX = newFrameDX;
  FrameDY = newFrameDY;
  
  //проверка корректности параметров
  if((FrameX0<0)||(FrameY0<0)){return(false);}
  if((FrameW<=0)||(FrameH<=0)){return(false);}


  if((FrameX0>=ImageW)||(FrameY0>=ImageH)){return(false);}			                           
  if((FrameX0+FrameW)>ImageW){return(false);}
  if((FrameY0+FrameH)>ImageH){return(false);}
              
  if((FrameX0+FrameDX*(NumFrames-1))<0){return(false);}
  if((FrameY0+FrameDY*(NumFrames-1))<0){return(false);}
                
  if(((FrameX0+FrameDX*(NumFrames-1))+FrameW)>ImageW){return(false);}
  if(((FrameY0+FrameDY*(NumFrames-1))+FrameH)>ImageH){return(false);}

  //поиск изображения в массиве изображений - byteimagesclass
  int ImageIndex = byteimages.GetImageIndex(ImageName);	
  //проверка индекса
  if((ImageIndex<0)||(ImageIndex>=byteimages.Names.length)){return(false);}
			  
  //оформление изображения в байтовый массив - grayimageclass
  byte PixArr[] = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);
  //проверка, что размер байтового массива соответствует размерам изображения
  if(PixArr.length<ImageW*ImageH){return(false);}

  Frames = new byte[NumFrames][FrameH][FrameW];
  if(Frames==null){return(false);} 

   //извлекаем кадры из массива PixArr раставляя их в массив Frames
  for(int Frame=0;Frame<NumFrames;Frame++)
  {
   for(int i=0;i<FrameH;i++)
   {
    for(int j=0;j<FrameW;j++)
    {
     int Index = (FrameY0+FrameDY*Frame+i)*ImageW+(FrameX0+FrameDX*Frame+j);
     Frames[Frame][i][j] = PixArr[Index];
    }//for(int j=0;j<FrameW;j++)
   }//for(int i=0;i<FrameH;i++)
  }//for(int Frame=0;Frame<NumFrames;Frame++)
  
  return(true);
 }					 				  
}
