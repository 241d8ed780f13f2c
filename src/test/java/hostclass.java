/*
 * test host for the applet, and helpers that drive it. Start or StartNew puts a pinball applet in
 * a visible frame and waits for its rules screen. Key, Click and Step then act on it: key and
 * mouse events go straight to its listener methods, and Step hands out frames one at a time.
 * Played and Shown are static and shared by all tests, which clear them before acting. Table,
 * Images and Tick build and step the physics objects with no applet at all.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

// test helper: plays the applet's host (document base web/, clips that record play(),
// showDocument that records the URL) and drives the applet as a user would
public class hostclass implements AppletStub, AppletContext
{
 /**
  * names of the clips whose play or loop was called; synchronized because clips can be played from
  * the applet's own threads while a test reads the list.
  */
 static List<String> Played = Collections.synchronizedList(new ArrayList<String>());
 /**
  * each URL passed to either showDocument, as a string.
  */
 static List<String> Shown = new ArrayList<String>();
 /**
  * made on the first Start; later tests get it in whatever state earlier tests left it.
  */
 static pinball Game;

 // the applet, loaded and on its rules screen; one for all the tests that share it
 static pinball Start() throws Exception
 {
  if (Game == null) Game = StartNew();
  return Game;
 }

 /**
  * a new applet on every call, never stored in Game, so a test can destroy it without spoiling the
  * shared one.
  */
 static pinball StartNew() throws Exception
 {
  pinball p = new pinball();
  p.setStub(new hostclass());
  Frame f = new Frame("pinball");
  // with a null layout nothing sizes the applet, so its bounds are set by hand.
  f.setLayout(null);
  f.add(p);
  p.setBounds(0, 0, 624, 468);
  f.setSize(640, 500);
  f.setVisible(true);
  p.init();
  p.start();
  // loading may take up to a minute; a timeout here fails the test with an AssertionError.
  WaitFor(() -> p.GameInitOK && p.GameState == p.gsShowRules, 60000);
  return p;
 }

 /**
  * polls every 5 ms. The condition is checked before the deadline, so one that already holds
  * returns at once, even with Ms 0.
  */
 static void WaitFor(BooleanSupplier Cond, long Ms) throws InterruptedException
 {
  long End = System.currentTimeMillis() + Ms;
  while (!Cond.getAsBoolean())
  {
   if (System.currentTimeMillis() > End) throw new AssertionError("timed out");
   Thread.sleep(5);
  }
 }

 // one frame of the game loop with its physics, in the applet's step mode
 static void Step(pinball p, int Frames) throws InterruptedException
 {
  // left on after return; ToGame turns it off before playing freely.
  p.StepMode = true;
  for (int i = 0; i < Frames; i++)
  {
   p.NeedOneStep = true;
   // the loop clears NeedOneStep when it takes the request. Reading the counter only after that
   // means the change waited for next belongs to this step's frame.
   WaitFor(() -> !p.NeedOneStep, 5000);
   int c = p.FPSCounter;
   WaitFor(() -> p.FPSCounter != c, 5000);
  }
 }

 static void Key(pinball p, int Code, boolean Down)
 {
  // the event goes straight to the listener, not through the event queue, so its effect can be
  // asserted as soon as Key returns.
  KeyEvent e = new KeyEvent(p, Down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
      System.currentTimeMillis(), 0, Code, KeyEvent.CHAR_UNDEFINED);
  if (Down) p.keyPressed(e); else p.keyReleased(e);
 }

 static void Click(pinball p, int x, int y)
 {
  // a press only, with no release or click event, at click count 1.
  p.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false));
 }

 // the table as run() builds it from the shipped data, without the applet's loop
 static ldynamic Table() throws Exception
 {
  return new ldynamic(null, Images());
 }

 static byteimagesclass Images() throws Exception
 {
  byte[] Data = Files.readAllBytes(Paths.get("web/data/pindata.zip"));
  // read from web/data relative to the working folder, so tests must run from the project root.
  return new byteimagesclass(null, new jarfile(Data), null, 0);
 }

 // physics ticks as run() makes them: the AI's half is the player's half mirrored
 static void Tick(ldynamic ld, int n)
 {
  maskclass m = ld.mask;
  for (int i = 0; i < n; i++)
  {
   // a ball with negative y is on the AI's half and is mirrored into positive y for the move, then
   // back. For example, y -280 and dy -3 become y 280 and dy 3.
   m.IsMirrorY = m.ball.y < 0;
   if (m.IsMirrorY) Mirror(m.ball);
   ld.CalcNextPosition(m.ball, 1);
   if (m.IsMirrorY) Mirror(m.ball);
   // cleared before CheckFeatures, so features are checked in the table's own coordinates.
   m.IsMirrorY = false;
   m.CheckFeatures();
  }
 }

 static void Mirror(ballclass b)
 {
  b.y = -b.y; b.dy = -b.dy; b.PrevY = -b.PrevY; b.FlipY *= -1;
  // -1 stays as it is; below 6 gains 6, otherwise loses 6, so 2 becomes 8 and 9 becomes 3.
  if (b.FlipNumber >= 0) b.FlipNumber += b.FlipNumber < 6 ? 6 : -6;
 }

 static void Ball(pinball p, double x, double y, double dx, double dy)
 {
  Ball(p.ld.mask.ball, x, y, dx, dy);
 }

 // the ball at (x,y) with speed (dx,dy), off the plunger
 static void Ball(ballclass b, double x, double y, double dx, double dy)
 {
  b.Init();
  // previous position set equal to the position, so the first move starts with no leftover travel
  // from Init.
  b.x = x; b.y = y; b.PrevX = x; b.PrevY = y; b.dx = dx; b.dy = dy;
  b.BallOnPlunger = false; b.Color = 0; b.FlipNumber = -1; b.Ramp = 0;
 }

 static int Lit(pinball p)
 {
  int n = 0;
  // counts every non-zero dot of the display.
  for (byte[] Row : p.Display.Pixels) for (byte b : Row) if (b != 0) n++;
  return n;
 }

 public boolean isActive() { return true; }
 public URL getDocumentBase()
 {
  // the absolute web folder as a file URL; code base is the same, so the applet's files load from
  // web/.
  try { return new File("web").getAbsoluteFile().toURI().toURL(); }
  catch (Exception e) { throw new RuntimeException(e); }
 }
 public URL getCodeBase() { return getDocumentBase(); }
 public String getParameter(String Name) { return null; }
 public AppletContext getAppletContext() { return this; }
 public void appletResize(int w, int h) {}

 public AudioClip getAudioClip(URL u)
 {
  // last path segment only: a URL ending in /crowd_1.au records "crowd_1.au".
  String Name = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
  return new AudioClip()
  {
   public void play() { Played.add(Name); }
   public void loop() { Played.add(Name); }
   public void stop() {}
  };
 }
 public Image getImage(URL u) { return Toolkit.getDefaultToolkit().getImage(u); }
 public Applet getApplet(String Name) { return null; }
 public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
 public void showDocument(URL u) { Shown.add(u.toString()); }
 /**
  * the target is dropped; only the URL is recorded.
  */
 public void showDocument(URL u, String Target) { Shown.add(u.toString()); }
 public void showStatus(String Status) {}
 public void setStream(String Key, InputStream s) {}
 public InputStream getStream(String Key) { return null; }
 public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
