import java.awt.Image;
import java.awt.image.PixelGrabber;

//изображение с палитрой как массив индексов палитры, строка за строкой
public class grayimageclass
{
 static byte[] GetPixels(Image img)
 {
  PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, false);
  try
  {
   pg.grabPixels();
  }
  catch(InterruptedException e)
  {
   return null;
  }
  return (byte[])pg.getPixels();
 }
}
