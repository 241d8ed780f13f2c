/*
 * Loads every animation frame of a sprite described by a spritedescclass, either from the given
 * jar resource or, when no jar is given, from the applet's document base. Each frame is registered
 * with the MediaTracker under the caller's ID. SetPos and SetPhase change the position or the
 * current frame and set NeedUpdate. Draw paints the current frame at the top-left point x, y.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

////////////////////////////////////////////////////////////////////////////////////
public class spriteclass
{
int x, y; //Координаты спрайта
 int NumImages; //Количество изображений спрайта
 public  Image[] Images; //Изображения спрайта
 int Phase; //Текущая фаза
 boolean NeedUpdate = true;

public spriteclass(spritedescclass SpriteDesc, Graphics g, Applet AOwner, jarfile JarFile, MediaTracker tracker, int ID)
    {
     int i;

     NumImages = SpriteDesc.NumPhases;
     x = SpriteDesc.x; y = SpriteDesc.y;
     // With zero or negative phases, Images stays null and Draw then does nothing.
     if(NumImages <= 0)
      return;

     Images = new Image[NumImages];
     if(Images == null)
      return;

     Phase = 0;
     // Frame names depend on the phase count; with prefix "run", suffix ".gif" and 12 phases they
     // are run00.gif to run09.gif, then run10.gif and run11.gif; 3 phases give run0.gif to
     // run2.gif; 1 phase gives run.gif.
     for(i = 0; i < NumImages; i++)
      {
       if(NumImages >= 10) //Количество спрайтов двузначное
        {
         if(i>=10)
		  {
           if(JarFile!=null)
            Images[i]=Toolkit.getDefaultToolkit().createImage(JarFile.getResource(SpriteDesc.FilePrefix+i+SpriteDesc.FileSuffix));
           else
            Images[i] = AOwner.getImage(AOwner.getDocumentBase(), SpriteDesc.FilePrefix+i+SpriteDesc.FileSuffix);
		  }
         else
		  {
           if(JarFile!=null)
            Images[i]=Toolkit.getDefaultToolkit().createImage(JarFile.getResource(SpriteDesc.FilePrefix+"0"+i+SpriteDesc.FileSuffix));
           else
            Images[i] = AOwner.getImage(AOwner.getDocumentBase(), SpriteDesc.FilePrefix+"0"+i+SpriteDesc.FileSuffix);
		  }
        }
       else if(NumImages > 1) //Количество спрайтов однозначное
        {
         if(JarFile!=null)
          Images[i]=Toolkit.getDefaultToolkit().createImage(JarFile.getResource(SpriteDesc.FilePrefix+i+SpriteDesc.FileSuffix));
         else
          Images[i] = AOwner.getImage(AOwner.getDocumentBase(), SpriteDesc.FilePrefix+i+SpriteDesc.FileSuffix);
        }
       else
        {
         if(JarFile!=null)
          Images[i]=Toolkit.getDefaultToolkit().createImage(JarFile.getResource(SpriteDesc.FilePrefix+SpriteDesc.FileSuffix));
         else
          Images[i] = AOwner.getImage(AOwner.getDocumentBase(), SpriteDesc.FilePrefix+SpriteDesc.FileSuffix);
        }
	   // The tracker is optional; callers can wait on ID until all frames have loaded.
	   if(tracker!=null)
        tracker.addImage(Images[i],ID);
      }
    }

public void SetPos(int xNew, int yNew)
    {
     x = xNew;
     y = yNew;
     NeedUpdate = true;
    }

public void SetPhase(int PhaseNew)
    {
     // An out-of-range phase is ignored, leaving both Phase and NeedUpdate unchanged.
     if((PhaseNew < 0) || (PhaseNew >= NumImages))
      return;

     Phase = PhaseNew;
     NeedUpdate = true;

    }

public void Draw(Graphics g)
    {
	 if(g == null) return; 
	 if(Images == null) return;
	 if(Images[Phase] == null) return;
     // With a null observer, no repaint is requested when a frame finishes loading.
     g.drawImage(Images[Phase], x, y, null);
    }
}
