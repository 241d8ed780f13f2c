/*
 * physics, flipper, AI and display parts checked without the applet's loop. Each test builds its
 * own ldynamic from the shipped data and steps it with hostclass.Tick, so no state passes between
 * tests. The display tests use a bare pinball given fonts, animations and a displayclass. Bounds
 * are checked at the edges: refused inits, clamped table indexes, and mask reads outside the
 * table. The private GetNudgePos is reached by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

// the rules that the jobs rest on, part by part
public class rulestest
{
 // --- the table's features on the shipped mask

 @Test public void bumpersLightAndKickOnTheirHalf() throws Exception
 {
  ldynamic ld = hostclass.Table();
  gamedata g = ld.mask.GData;
  ballclass b = ld.mask.ball;
  hostclass.Ball(b, 185, 280, 0, 3);
  // up to 30 ticks, stopping on the tick the bumper's kick time is set.
  for (int i = 0; i < 30 && g.BumperRRKickTime == 0; i++) hostclass.Tick(ld, 1);
  assertEquals(ld.DefBumperLitTime000, g.BumperRRLitTime);
  // the ball came in at speed 3, so a speed over 5 shows the kick.
  assertTrue("kicked off", Math.hypot(b.dx, b.dy) > 5);
  assertTrue(ld.mask.NeedSoundBumper);
  // the same bumper on the AI's half is the player's, and with its twin lit it raises the keeper
  g.BumperBLLitTime = 1;
  // the same x as 185 would be on the player's side is not used here; Tick mirrors only y.
  hostclass.Ball(ld.mask.ball, 377, -280, 0, -3);
  hostclass.Tick(ld, 30);
  assertEquals(ld.DefBumperLitTime000, g.BumperBRLitTime);
  assertEquals(ld.DefKeeperUpTime000, g.KeeperUp0Time);
 }

 @Test public void slingshotAndTargetSetTheirTimes() throws Exception
 {
  ldynamic ld = hostclass.Table();
  gamedata g = ld.mask.GData;
  // raised first, to show the slingshot hit lowers it to 0.
  g.KeeperUp0Time = 5000;
  hostclass.Ball(ld.mask.ball, 150, 400, -4, 1);
  hostclass.Tick(ld, 25);
  assertEquals(ld.DefReboundTime000, g.ReboundBLTime);
  assertEquals(0, g.KeeperUp0Time);
  assertTrue("kicked off the slingshot", ld.mask.ball.dx > 0);
  hostclass.Ball(ld.mask.ball, 120, 330, -3, 1);
  hostclass.Tick(ld, 25);
  assertTrue(g.CTartgetBLTime > 0);
  // only the target on the side the ball hit is timed.
  assertEquals(0, g.CTartgetBRTime);
 }

 @Test public void keeperBlocksTheGoalOnlyWhileUp() throws Exception
 {
  ldynamic ld = hostclass.Table();
  ld.mask.GData.KeeperUp0Time = 100000;
  hostclass.Ball(ld.mask.ball, 281, 450, 0, 0);
  // y 570 is taken here as the keeper's line: the raised keeper holds the ball above it through
  // 600 ticks.
  hostclass.Tick(ld, 600);
  assertTrue(ld.mask.ball.y < 570);
  // the AI's keeper does not guard the player's goal
  ld.mask.GData.KeeperUp0Time = 0;
  ld.mask.GData.KeeperUp1Time = 100000;
  hostclass.Tick(ld, 600);
  // with only keeper 1 up, the ball falls past y 733 into the player's goal.
  assertTrue(ld.mask.ball.y > 733);
 }

 @Test public void rampCarriesTheBallOverTheCentreLineAndSwitches() throws Exception
 {
  ldynamic ld = hostclass.Table();
  ballclass b = ld.mask.ball;
  // straight up at 7 from x 53 enters the ramp; up to 200 ticks are allowed to cross y 0 with Ramp
  // 1.
  hostclass.Ball(b, 53, 300, 0, -7);
  boolean Crossed = false;
  for (int i = 0; i < 200 && !Crossed; i++)
  {
   hostclass.Tick(ld, 1);
   Crossed = b.y < 0 && b.Ramp == 1;
  }
  assertTrue(Crossed);
  // the switch at the centre line, each way
  pinball p = new pinball();
  // CheckRampSwitch works on the table it is given; no applet loop is started.
  p.ld = ld;
  hostclass.Ball(b, 53, 5, 0, -2);
  b.Ramp = 1;
  p.CheckRampSwitch();
  assertEquals(ld.DefBumperLitTime000, ld.mask.GData.BumperBLLitTime);
  assertEquals(ld.DefBumperLitTime000, ld.mask.GData.BumperBRLitTime);
  assertEquals(ld.DefKeeperUpTime000, ld.mask.GData.KeeperUp0Time);
  // moving down at 2 instead of up at -2 switches to the player's side and lowers keeper 0.
  b.dy = 2;
  p.CheckRampSwitch();
  assertEquals(ld.DefBumperLitTime000, ld.mask.GData.BumperRLLitTime);
  assertEquals(ld.DefKeeperUpTime000, ld.mask.GData.KeeperUp1Time);
  assertEquals(0, ld.mask.GData.KeeperUp0Time);
  // off the ramp, or slow, nothing switches
  ld.mask.GData.KeeperUp1Time = 0;
  // dy 0.2 is too slow to switch, and Ramp 0 is off the ramp even at dy 2.
  b.dy = 0.2;
  p.CheckRampSwitch();
  b.Ramp = 0;
  b.dy = 2;
  p.CheckRampSwitch();
  assertEquals(0, ld.mask.GData.KeeperUp1Time);
 }

 @Test public void plungerLaneIsOneWay() throws Exception
 {
  ldynamic ld = hostclass.Table();
  ballclass b = ld.mask.ball;
  b.InitStart(0);
  // the lane's mask plane is there while the ball sits on the plunger and gone once it has left,
  // so the ball cannot come back down.
  assertTrue(ld.mask.IsPlane(0, 535, 560));
  hostclass.Tick(ld, 60);
  assertFalse(b.BallOnPlunger);
  assertTrue("out of the lane", b.y < 330);
  assertFalse(ld.mask.IsPlane(0, 535, 560));
  // the AI's ball starts in the mirrored lane, moving toward the player
  b.InitStart(1);
  assertEquals(-560, b.y, 0);
  assertTrue(b.dy > 0);
 }

 @Test public void nudgeLiftsTheStableAreaFriction() throws Exception
 {
  ldynamic ld = hostclass.Table();
  // the raised flipper 0 holds the ball at (172,494) in a stable area, whose friction slows dx in
  // one tick.
  ld.mask.Flippers[0].Phase = 29;
  hostclass.Ball(ld.mask.ball, 172, 494, 0.5, 0);
  assertTrue(ld.mask.IsBallInStableArea(172, 494));
  hostclass.Tick(ld, 1);
  double Held = Math.abs(ld.mask.ball.dx);
  // with a left nudge running, that friction is lifted and the ball keeps more speed.
  ld.mask.GData.NudgeLeft = 2;
  hostclass.Ball(ld.mask.ball, 172, 494, 0.5, 0);
  hostclass.Tick(ld, 1);
  assertTrue(Math.abs(ld.mask.ball.dx) > Held + 0.01);
 }

 // --- flippers

 @Test public void flipperPhasesAndDrawPhases() throws Exception
 {
  maskclass m = hostclass.Table().mask;
  // 15 steps of 7 with the left key down take the phase to its top, 29.
  for (int i = 0; i < 15; i++) m.ProcessFlippersPhase(0, true, 7);
  // the left key moves the bottom and upper left flippers and the left one on the AI's half
  assertEquals(29, m.Flippers[0].Phase);
  assertEquals(29, m.Flippers[2].Phase);
  assertEquals(29, m.Flippers[10].Phase);
  assertEquals(0, m.Flippers[1].Phase);
  // draw phases read 0 at phase 0, 1 at 5, 2 at 6 and 5 at 29.
  assertEquals(5, m.GetFlipperDrawPhase(0));
  // a flipper went up this frame, so the frame's end asks for its sound.
  m.FlippersFrameEnd();
  assertTrue(m.NeedSoundFlipperOn);
  for (int i = 0; i < 15; i++) m.ProcessFlippersPhase(0, false, 7);
  assertEquals(0, m.Flippers[0].Phase);
  assertEquals(0, m.GetFlipperDrawPhase(0));
  m.Flippers[0].Phase = 5;
  assertEquals(1, m.GetFlipperDrawPhase(0));
  m.Flippers[0].Phase = 6;
  assertEquals(2, m.GetFlipperDrawPhase(0));
  // on the mirrored half a flipper number means its mirror
  m.IsMirrorY = true;
  m.Flippers[6].Phase = 17;
  // with IsMirrorY set, flipper 0 is drawn from flipper 6's phase.
  assertEquals(3, m.GetFlipperDrawPhase(0));
  assertEquals(8, m.GetFlipperNumber(2));
  assertEquals(3, m.GetFlipperNumber(9));
  assertEquals(12, m.GetFlipperNumber(12));
 }

 // --- the AI

 @Test public void aiSkillLevels() throws Exception
 {
  maskclass m = hostclass.Table().mask;
  m.SetAISkill(4);
  assertEquals(200, m.AIData.PressTime);
  assertEquals(45, m.AIData.MinAxisDist);
  m.SetAISkill(7);
  // an out-of-range skill such as 7 falls back to skill 1.
  assertEquals(m.AIDatas[1].PressTime, m.AIData.PressTime);
 }

 @Test public void aiPressesTheFlipperWhoseBoxHoldsTheBall() throws Exception
 {
  // the AI's left flipper at x 440 and right flipper at x 120 show its half is seen mirrored.
  assertArrayEquals(new boolean[] {true, false}, AIPress(440, 270));
  assertArrayEquals(new boolean[] {false, true}, AIPress(120, 270));
  // its bottom flippers on its own half, mirrored: the left one is on the table's right
  assertArrayEquals(new boolean[] {true, false}, AIPress(430, -480));
  // never the player's flippers
  assertArrayEquals(new boolean[] {false, false}, AIPress(230, 490));
 }

 static boolean[] AIPress(double x, double y) throws Exception
 {
  maskclass m = hostclass.Table().mask;
  m.SetAISkill(2);
  // a fixed frame time of 33, so the 20 decisions advance time as in play.
  m.GData.DDeltaTime = 33;
  hostclass.Ball(m.ball, x, y, 0, 0);
  boolean l = false, r = false;
  for (int i = 0; i < 20; i++)
  {
   // a press counts if any of the 20 decisions made it.
   m.MakeAIDecision(1);
   l |= m.AIFL1Pressed;
   r |= m.AIFR1Pressed;
  }
  return new boolean[] {l, r};
 }

 // --- the dot-matrix display

 static pinball Display() throws Exception
 {
  pinball p = new pinball();
  p.ld = hostclass.Table();
  p.byteimages = hostclass.Images();
  // each init must return true before the display can draw with them.
  assertTrue(p.InitFonts());
  assertTrue(p.InitDispAnims());
  p.Display = new displayclass();
  p.Display.Init(p);
  return p;
 }

 @Test public void displayDrawsCentredClippedAndInverted() throws Exception
 {
  pinball p = Display();
  displayclass d = p.Display;
  // each symbol here counts 6 columns, so three letters make 18.
  assertEquals(18, d.GetStringWidth(p.Font5x5, "SEN", 0));
  assertEquals(6 + p.Font5x5.SpaceW + 6, d.GetStringWidth(p.Font5x5, "A A", 0));
  d.DrawStringCenter(p.Font5x5, "SEN", 11, 2, 0);
  // 18 columns centred on x 11 start at 11 - 9 = 2.
  assertEquals(2, FirstLitColumn(d));
  int Lit = hostclass.Lit(p);
  d.Invert(0, 0, 40, 25);
  // the display is 40 by 25, so inverting all of it turns n lit dots into 1000 - n.
  assertEquals(40 * 25 - Lit, hostclass.Lit(p));
  // text past the edges is clipped, not drawn elsewhere
  d.Clear();
  // a big font drawn from x -20 at y 20: nothing may land in rows 0 to 19, yet its visible part is
  // drawn.
  d.DrawString(p.FontBig, "WWWWWWWW", -20, 20, 0);
  for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) assertEquals(0, d.Pixels[y][x]);
  assertTrue(hostclass.Lit(p) > 0);
  d.Clear();
  d.DrawString(p.Font5x5, "ITA", 40, 0, 0);
  // starting at x 40, one past the last column, or 6 rows above the top, nothing is drawn.
  d.DrawString(p.Font5x5, "ITA", 0, -6, 0);
  assertEquals(0, hostclass.Lit(p));
 }

 static int FirstLitColumn(displayclass d)
 {
  // column by column from the left; -1 if the display is dark.
  for (int x = 0; x < 40; x++) for (int y = 0; y < 25; y++) if (d.Pixels[y][x] != 0) return x;
  return -1;
 }

 @Test public void animationRunsToItsStopAction() throws Exception
 {
  pinball p = Display();
  // one frame time per update, so each DisplayUpdateAnimation call moves the animation by one
  // frame.
  p.DeltaTime = p.DisplayAnimFrameTime000;
  p.DisplayStartAnimation(2);
  int Frames = 0;
  // the number goes negative when the animation stops; 100 updates cap the loop.
  while (p.DisplayAnimNumber >= 0 && Frames < 100)
  {
   p.DisplayUpdateAnimation();
   Frames++;
  }
  assertEquals(p.DispAnims[2].NumFrames, Frames);
  assertEquals(p.MaxScoreBlinkStep000, p.ScoreBlinkStep);
  // the score then blinks, and is drawn again when the blinking ends
  for (int i = 0; i < 20 * p.MaxScoreBlinkStep000; i++) p.DisplayUpdateAnimation();
  assertEquals(0, p.ScoreBlinkStep);
  assertTrue(hostclass.Lit(p) > 0);
  // a number outside the animations starts nothing
  p.DisplayStartAnimation(9);
  p.DisplayUpdateAnimation();
  // 9 is kept as the number, although nothing is started.
  assertEquals(9, p.DisplayAnimNumber);
 }

 // --- the error paths the code checks

 @Test public void badFramesFontsAndColoursAreRefused() throws Exception
 {
  pinball p = Display();
  animclass a = new animclass();
  // refused for 23 in place of 22, for -1 in place of 0, and for a missing image.
  assertFalse(a.Init(40, 440, 23, 40, 20, 0, 0, 0, 20, p.byteimages, "matrix/ball2.gif"));
  assertFalse(a.Init(40, 440, 22, 40, 20, -1, 0, 0, 20, p.byteimages, "matrix/ball2.gif"));
  assertFalse(a.Init(40, 440, 22, 40, 20, 0, 0, 0, 20, p.byteimages, "matrix/none.gif"));
  fontclass f = new fontclass();
  f.Init(224, 6, 5);
  // a font with no symbols yet is refused.
  assertFalse(f.CreateFont(p.byteimages, "matrix/font5x5.gif"));
  f.AddSymbol('A', 6);
  assertFalse(f.CreateFont(p.byteimages, "matrix/none.gif"));
  // char 300 is refused as a symbol.
  assertFalse(f.AddSymbol((char) 300, 6));
  maskclass m = p.ld.mask;
  // indexes out of range (256, -1, 999) read entry 255.
  assertEquals(m.kReflections[255], m.GetkReflection(256), 0);
  assertEquals(m.kReflections[255], m.GetNonLinearReflection(-1, 1), 0);
  // 22 and 15 give the reflection at its minimum.
  assertEquals(m.SurfNonLinearMinRefl[22] * m.kReflections[22], m.GetNonLinearReflection(22, 15), 0);
  assertEquals(m.SurfaceDelay[255], m.GetSurfaceDelay(-1));
  assertEquals(m.MaxTangents[255], m.GetMaxTangent(999), 0);
  // GetRandomMult(300) gives 1.
  assertEquals(1, m.GetRandomMult(300));
  // outside the table: walls at the sides, open past the goal; the AI's half mirrors the player's
  assertEquals(10, m.GetMaskPixel(0, -1, 100));
  assertEquals(10, m.GetMaskPixel(0, 600, 100));
  assertEquals(0, m.GetMaskPixel(0, 281, 800));
  assertEquals(m.GetMaskPixel(0, 112, 444), m.GetMaskPixel(0, 112, -444));
  // layer 1 at x 53, on the ramp's path, reads 0x80.
  assertEquals(0x80, m.GetMaskPixel(1, 53, 100));
 }

 @Test public void nudgeOffsetAndBumperPhase() throws Exception
 {
  pinball p = new pinball();
  Method NudgePos = pinball.class.getDeclaredMethod("GetNudgePos", int.class);
  // GetNudgePos is private, so it is made accessible before invoke.
  NudgePos.setAccessible(true);
  int Full = p.NudgeTime000 * p.MaxNudgePos * 2;
  assertEquals(0, NudgePos.invoke(p, Full));
  assertEquals(1, NudgePos.invoke(p, Full - 1));
  // the offset rises from 0 to MaxNudgePos at half the full time and falls back to 0, being 1 one
  // unit from either end.
  assertEquals(p.MaxNudgePos, NudgePos.invoke(p, Full / 2));
  assertEquals(1, NudgePos.invoke(p, 1));
  assertEquals(0, NudgePos.invoke(p, 0));
  // bumper phase 1 while the first value is 50; with 0 it is 2 at 5000 and 1900, and 0 at 1600 and
  // 0.
  assertEquals(1, p.GetBumperPhase(50, 5000));
  assertEquals(2, p.GetBumperPhase(0, 5000));
  assertEquals(2, p.GetBumperPhase(0, 1900));
  assertEquals(0, p.GetBumperPhase(0, 1600));
  assertEquals(0, p.GetBumperPhase(0, 0));
 }
}
