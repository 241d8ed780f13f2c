/*
 * end-to-end tests that drive the applet through hostclass by keys, clicks and single frames, then
 * check its state, score, sounds and shown pages. Every test but job09 uses the one shared applet,
 * so NAME_ASCENDING fixes the order in which they change it. ToGame brings it to a match from
 * whatever state the last test left. Goal scores by placing the ball past an end.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one test a job of ../shared/jobs.md, through the applet as its host runs it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class jobstest
{
 // from any state to a running match, by the user's clicks and keys
 static pinball ToGame() throws Exception
 {
  pinball p = hostclass.Start();
  // free running, so the screens can react to the clicks and keys below.
  p.StepMode = false;
  while (p.GameState != p.gsGame)
  {
   // on the team screen Enter starts the match; any other screen is left with a click at
   // (300,300).
   if (p.GameState == p.gsChooseTeam) hostclass.Key(p, KeyEvent.VK_ENTER, false);
   else hostclass.Click(p, 300, 300);
  }
  return p;
 }

 static void Goal(pinball p, boolean Ours) throws Exception
 {
  // y -2100 is past the AI's end of the table and 2100 past the player's. The ball moves outward
  // at 1, and one frame lets the game count the goal.
  hostclass.Ball(p, 281, Ours ? -2100 : 2100, 0, Ours ? -1 : 1);
  hostclass.Step(p, 1);
 }

 @Test public void job01Load() throws Exception
 {
  pinball p = hostclass.Start();
  assertTrue(p.LoadingProgress >= 98);
  assertEquals(p.gsShowRules, p.GameState);
  // the rules' text is painted over the flyer
  hostclass.WaitFor(() -> {
   int n = 0;
   BufferedImage img = (BufferedImage) p.imgBackBuffer;
   // pixels of that one colour in rows 360 to 419 across the whole width; over 100 means the text
   // is drawn.
   for (int y = 360; y < 420; y++) for (int x = 0; x < 624; x++) if ((img.getRGB(x, y) & 0xffffff) == 0xffff80) n++;
   return n > 100;
  }, 5000);
 }

 @Test public void job02ChooseTeam() throws Exception
 {
  pinball p = hostclass.Start();
  hostclass.Click(p, 300, 300);
  assertEquals(p.gsChooseTeam, p.GameState);
  hostclass.WaitFor(() -> hostclass.Lit(p) > 30, 5000);
  assertEquals(6, p.ChooseTeamTeam0);
  assertEquals(7, p.ChooseTeamTeam1);
  hostclass.Key(p, KeyEvent.VK_RIGHT, true);
  hostclass.Key(p, KeyEvent.VK_RIGHT, false);
  // the opponent's team is stepped over
  assertEquals(7, p.ChooseTeamTeam0);
  assertEquals(6, p.ChooseTeamTeam1);
  for (int i = 0; i < 2; i++)
  {
   hostclass.Key(p, KeyEvent.VK_Z, true);
   hostclass.Key(p, KeyEvent.VK_Z, false);
  }
  assertEquals(5, p.ChooseTeamTeam0);
  hostclass.Key(p, KeyEvent.VK_ENTER, false);
  assertEquals(p.gsGame, p.GameState);
  assertEquals(0, p.ld.mask.GData.P0Score);
 }

 @Test public void job03Play() throws Exception
 {
  pinball p = ToGame();
  maskclass m = p.ld.mask;
  // switches to step mode so flipper phases can be checked after an exact number of frames.
  hostclass.Step(p, 1);
  hostclass.Key(p, KeyEvent.VK_CONTROL, true);
  hostclass.Step(p, 10);
  assertEquals(29, m.Flippers[0].Phase);
  assertEquals(29, m.Flippers[2].Phase);
  assertEquals(0, m.Flippers[1].Phase);
  hostclass.Key(p, KeyEvent.VK_CONTROL, false);
  hostclass.Step(p, 10);
  assertEquals(0, m.Flippers[0].Phase);
  // the ball dropped onto the left flipper is struck up past the centre line
  hostclass.Ball(p, 240, 445, 0, 0);
  double MinY = 1000;
  for (int i = 0; i < 300 && MinY > 0; i++)
  {
   // the key is held only while the ball is in the band 480 < y < 600 left of x 300, so the
   // flipper fires as the ball reaches it. The loop stops once y goes below 0, or after 300
   // frames.
   hostclass.Key(p, KeyEvent.VK_CONTROL, m.ball.y > 480 && m.ball.y < 600 && m.ball.x < 300);
   hostclass.Step(p, 1);
   MinY = Math.min(MinY, m.ball.y);
  }
  hostclass.Key(p, KeyEvent.VK_CONTROL, false);
  assertTrue("ball went up to " + MinY, MinY < 0);
  // left alone, the ball ends in the player's goal and the AI scores
  int Score = m.GData.P1Score;
  // the ball goes back on the player's plunger, then the game runs freely for up to 4 minutes
  // until the AI scores.
  m.ball.InitStart(0);
  p.StepMode = false;
  hostclass.WaitFor(() -> m.GData.P1Score > Score, 240000);
 }

 @Test public void job04Nudge() throws Exception
 {
  pinball p = ToGame();
  hostclass.Step(p, 1);
  hostclass.Played.clear();
  // x 31.5 is against the left wall, so the X nudge sets dx to exactly 1.
  hostclass.Ball(p, 31.5, 250, 0, 0);
  hostclass.Key(p, KeyEvent.VK_X, true);
  // pushed off the left wall, the picture and the table lifted for a moment
  assertEquals(1.0, p.ld.mask.ball.dx, 1e-9);
  // at the press the timer holds its full length, NudgeTime000 * MaxNudgePos * 2.
  assertEquals(p.NudgeTime000 * p.MaxNudgePos * 2, p.NudgeLeftTime);
  assertTrue(hostclass.Played.contains("sp032a.au"));
  hostclass.WaitFor(() -> p.ld.mask.GData.NudgeLeft != 0, 2000);
  // both the timer and the table's offset go back to 0 while X is still held, so a nudge ends by
  // itself.
  hostclass.WaitFor(() -> p.NudgeLeftTime == 0 && p.ld.mask.GData.NudgeLeft == 0, 2000);
  hostclass.Key(p, KeyEvent.VK_X, false);
  // away from a wall the ball is not pushed
  hostclass.Ball(p, 281, 250, 0, 0);
  hostclass.Key(p, KeyEvent.VK_N, true);
  hostclass.Key(p, KeyEvent.VK_N, false);
  assertEquals(0.0, p.ld.mask.ball.dx, 1e-9);
  // N runs a right nudge timer even though the ball at x 281 gets no push.
  assertTrue(p.NudgeRightTime > 0);
 }

 @Test public void job05ScoreAndTournament() throws Exception
 {
  pinball p = ToGame();
  gamedata g = p.ld.mask.GData;
  p.GameReset();
  hostclass.Played.clear();
  Goal(p, true);
  assertEquals(1, g.P0Score);
  assertEquals(100, g.TourScore);
  // the first goal starts display animation 0.
  assertEquals(0, p.DisplayAnimNumber);
  assertTrue(hostclass.Played.contains("crowd_1.au"));
  Goal(p, false);
  assertEquals(1, g.P1Score);
  // an AI goal adds nothing to the tournament score.
  assertEquals(100, g.TourScore);
  // the fifth goal wins the game: goal difference bonus, then the next round
  g.P0Score = 4;
  Goal(p, true);
  assertEquals(5, g.P0Score);
  // 100 for the first goal, 100 for the fifth, and 100 for each goal of the 5 - 1 difference: 600.
  assertEquals(100 + 100 + 100 * (5 - 1), g.TourScore);
  assertEquals(p.gsNextRound, p.GameState);
  int Opponent = p.ChooseTeamTeam1;
  hostclass.Click(p, 300, 300);
  assertEquals(p.gsGame, p.GameState);
  assertEquals(2, g.TourRound);
  assertEquals(0, g.P0Score + g.P1Score);
  // the round-two skill and its AIDatas entry are both index 3.
  assertEquals(3, p.AISkill);
  assertEquals(p.ld.mask.AIDatas[3].PressTime, p.ld.mask.AIData.PressTime);
  // the new opponent differs from the last one and from the player's team.
  assertNotEquals(Opponent, p.ChooseTeamTeam1);
  assertFalse(p.ChooseTeamTeam1 == p.ChooseTeamTeam0);
  // a goal in the second round counts 200
  Goal(p, true);
  assertEquals(600 + 200, g.TourScore);
 }

 @Test public void job06Pause() throws Exception
 {
  pinball p = ToGame();
  hostclass.Key(p, KeyEvent.VK_ESCAPE, false);
  assertEquals(p.gsPause, p.GameState);
  // waits for the pause text to scroll in to PauseStrX below 30, with over 30 dots lit.
  hostclass.WaitFor(() -> p.PauseStrX < 30 && hostclass.Lit(p) > 30, 5000);
  hostclass.Key(p, KeyEvent.VK_ENTER, false);
  assertEquals(p.gsGame, p.GameState);
 }

 @Test public void job07Results() throws Exception
 {
  pinball p = ToGame();
  gamedata g = p.ld.mask.GData;
  p.GameReset();
  hostclass.Played.clear();
  g.P1Score = 4;
  Goal(p, false);
  assertEquals(p.gsShowResults, p.GameState);
  // losing the game resets the skill to 1.
  assertEquals(1, p.AISkill);
  assertTrue(hostclass.Played.contains("whistletripple.au"));
  hostclass.Key(p, KeyEvent.VK_ENTER, false);
  assertEquals(p.gsChooseTeam, p.GameState);
  // winning the fourth round ends the tournament as well
  hostclass.Key(p, KeyEvent.VK_ENTER, false);
  // round 4 is set after the Enter has started a new match, and a fifth goal then wins it.
  g.TourRound = 4;
  g.P0Score = 4;
  Goal(p, true);
  assertEquals(p.gsNextRound, p.GameState);
  hostclass.Click(p, 300, 300);
  // after round 4 the next-round screen leads to the results, not to another round.
  assertEquals(p.gsShowResults, p.GameState);
  hostclass.Click(p, 300, 300);
  assertEquals(p.gsChooseTeam, p.GameState);
  assertEquals(1, g.TourRound);
 }

 @Test public void job08WebSite() throws Exception
 {
  pinball p = ToGame();
  hostclass.Shown.clear();
  hostclass.Click(p, 480, 15);
  assertEquals("[http://www.sampleco.example/index.php?refering_game=ss_web]", hostclass.Shown.toString());
  assertEquals(p.gsPause, p.GameState);
 }

 @Test public void job09Statistics() throws Exception
 {
  try (ServerSocket Site = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1")))
  {
   pinball p = hostclass.StartNew();
   hostclass.Click(p, 300, 300);
   // destroy runs on its own thread because it waits on the request that accept below has to take.
   Thread Closing = new Thread(p::destroy);
   Closing.start();
   try (Socket s = Site.accept())
   {
    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
    String Request = r.readLine();
    String Host = "";
    // reads headers up to the blank line, keeping the last Host line.
    for (String h = r.readLine(); h != null && !h.isEmpty(); h = r.readLine()) if (h.startsWith("Host:")) Host = h;
    OutputStream o = s.getOutputStream();
    // an empty 200 reply with Connection: close lets the applet's request finish.
    o.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
    o.flush();
    // all counts are 0 since no match was played.
    assertEquals("GET /webgame/log.php?gid=sso&t=0&g=1&ms=0&ml=0&data=rounds_0;gOur_0;gOpp_0 HTTP/1.1", Request);
    assertEquals("Host: www.sampleco.example", Host);
   }
   // waits up to 10 s for destroy, then checks the applet saw the write succeed.
   Closing.join(10000);
   assertTrue(p.StatWrittenOK);
  }
 }

 @Test public void job10Sounds() throws Exception
 {
  pinball p = ToGame();
  hostclass.Step(p, 1);
  hostclass.Played.clear();
  // M is held 3 frames and released 3 frames; both ss007 and ss008 must have been played.
  hostclass.Key(p, KeyEvent.VK_M, true);
  hostclass.Step(p, 3);
  hostclass.Key(p, KeyEvent.VK_M, false);
  hostclass.Step(p, 3);
  assertTrue(hostclass.Played.contains("ss007.au"));
  assertTrue(hostclass.Played.contains("ss008.au"));
  // the spot and speed that rulestest uses to hit a bumper, which plays ss005.
  hostclass.Ball(p, 185, 280, 0, 3);
  hostclass.Step(p, 10);
  assertTrue(hostclass.Played.contains("ss005.au"));
  Goal(p, false);
  // on failure the message shows every clip that was played.
  assertTrue(hostclass.Played.toString(), hostclass.Played.contains("crowd_1.au"));
  assertTrue(hostclass.Played.contains("whistle_long.au"));
 }
}
