/*
 * Loads every image named in Names into the parallel Images array, either from the jar through the
 * default toolkit or relative to the applet's document base. When a media tracker is supplied,
 * each image is registered with it under the given ID so callers can wait for loading.
 * GetImageIndex maps a name back to its position, which indexes both arrays.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

//Класс для хранения всех изображений в формате Image
public class byteimagesclass
{
  public Image Images[];//массив изображений
  
  /**
   * The order fixes the index shared with Images and returned by GetImageIndex.
   */
  String Names[] = 
  {
   "ball/ball.gif", "mask/p_mask.gif", "mask/f1br.gif", "mask/f2br.gif", "mask/f3rl.gif",
   "z/soccers.gif", "z/f1bl.gif", "z/f2bl.gif", "z/f3rr.gif", "z/f1rr.gif",
   "z/f2rr.gif", "z/f3bl.gif", "z/gkeeperb.gif", "z/gkeeperr.gif",
   "matrix/font5x5.gif", "matrix/font_big.gif", "matrix/scorefnt.gif", "matrix/fontn003.gif",
   "matrix/ball2.gif", "matrix/gameove3.gif", "matrix/goal3.gif", "matrix/soccers2.gif", "matrix/winner3.gif"
  };
//---------------------------------------------------------------------------
  public byteimagesclass(Applet AOwner, jarfile JarFile, MediaTracker tracker, int ID)
  {
   Images = new Image[Names.length];
  
   for(int i=0;i<Names.length;i++)
   {
	if(JarFile!=null)
	{
	 Images[i] = Toolkit.getDefaultToolkit().createImage(JarFile.getResource(Names[i]));
	 if(tracker!=null){tracker.addImage(Images[i], ID);}
    }
    else
	{
	 Images[i] = AOwner.getImage(AOwner.getDocumentBase(), Names[i]);
	 if(tracker!=null){tracker.addImage(Images[i], ID);}
	}
   }
  }//public byteimagesclass(Applet AOwner, jarfile JarFile, MediaTracker tracker, int ID)
 
  int GetImageIndex(String Name)
  {
   for(int i=0;i<Names.length;i++)
   {
	if(Name==Names[i]){return(i);}
   }
   // A result of -1 means no match, and callers must check for it before indexing Images.
   return(-1);
  }//int GetImageIndex(String Name)
};
