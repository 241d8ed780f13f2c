/*
 * Runs a soccer-themed pinball applet in which keyboard input drives the B flippers and AI
 * decisions drive the R flippers, first to MaxGoalsPerGame wins a game, and up to MaxTourInGame
 * games form a tournament. start() launches run() on a background thread, which downloads one
 * archive, builds sprites, fonts, sounds and the dot-matrix display, then loops: it measures
 * DeltaTime, advances timers through PlayGame, and in gsGame steps the physics in small ticks
 * before projecting the ball and repainting. The key and mouse handlers only set flags and move
 * GameState between the gs constants; the loop and paint read that shared state. paint composes
 * each frame in the back buffer and copies it to the screen, shifted by any active nudge.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class pinball  extends Applet implements MouseListener,
    KeyListener, Runnable {

int DefAISkill000=2;
int AISkill=2;

int LoadingProgress=0;

/* **************************** INPUT CONTROL ********************** */

int FlipperBLKeys[] = { KeyEvent.VK_CONTROL,
                   KeyEvent.VK_Z, KeyEvent.VK_Y,KeyEvent.VK_LEFT };
/**
 * keyPressed and keyReleased test these arrays with InSet in a fixed order (left flipper, right
 * flipper, left, right and up nudge), so a code listed in two arrays only ever triggers the first
 * matching branch.
 */
int FlipperBRKeys[] = { KeyEvent.VK_SHIFT,
                   KeyEvent.VK_M, KeyEvent.VK_RIGHT };
int NudgeLKeys[] = { KeyEvent.VK_X };
int NudgeRKeys[] = { KeyEvent.VK_N, KeyEvent.VK_SLASH, 191 };
int NudgeUKeys[] = { KeyEvent.VK_SPACE };

/* ******************************* NUDGE ******************************* */
// remaining nudge shake time in ms, 0 - no nudge
int NudgeLeftTime=0;
/**
 * A nudge sets its timer to NudgeTime000*MaxNudgePos*2 = 20*3*2 = 120 ms; AnimateFeatures counts
 * it down to 0 and paint turns the remaining time into a pixel offset through GetNudgePos.
 */
int NudgeRightTime=0;
int NudgeUpTime=0;
/**
 * NudgeTime000 is the ms each pixel step of the shake lasts and MaxNudgePos is the largest offset
 * in pixels, so together they fix both the shape and the length of the shake.
 */
int NudgeTime000=20;
int MaxNudgePos=3;

/* *********************** GAME STATE ********************* */
// gsLoading - loading game, show indicators
// gsShowRules - show rules, click to choose team
// gsGame - game process
// gsChooseTeam - select team after rules or results
// gsPause - pause during game, we are not in gsGame
// gsShowResults - show results after game, click to gsChooseTeam
// gsNextRound - between rounds
final int gsLoading=0;
final int gsShowRules=1;
final int gsGame=2;
final int gsChooseTeam=3;
final int gsPause=4;
final int gsShowResults=5;
final int gsNextRound=6;

/**
 * PinballCheckFeatures ends a game when either score reaches MaxGoalsPerGame; InitNextRound
 * switches to gsShowResults once TourRound goes past MaxTourInGame.
 */
final int MaxGoalsPerGame=5;
final int MaxTourInGame=4;  // 4 rounds

/**
 * Stays gsLoading until run finishes loading and sets gsShowRules; from then on mousePressed,
 * keyReleased, OpenWebSite, AnimateFeatures and PinballCheckFeatures move it between the other
 * states.
 */
int GameState=gsLoading;
/**
 * Indexes into TeamNames, TeamPlayed, FlagsC and FlagsF for the player's team and the opponent;
 * keyPressed keeps the two different while choosing, and InitNextRound picks a new ChooseTeamTeam1
 * each round.
 */
int ChooseTeamTeam0=6;
int ChooseTeamTeam1=7;
/**
 * Milliseconds left to pick a team; AnimateFeatures counts it down and starts the game with
 * GameReset when it runs out, so no click is required.
 */
int ChooseTeamTime=0;
int MaxChooseTeamTime=10000;
/**
 * Set to MaxNextRoundTime000 after a won game; AnimateFeatures counts it down in gsNextRound and
 * calls InitNextRound at zero, and DrawNextRound only shows its text in the last 2000 ms.
 */
int NextRoundTime=0;
int MaxNextRoundTime000=10000; // 10 sec delay
Color ColorBlack=new Color(0,0,0);
Color ColorGreen=new Color(100,255,100);

final boolean DebugMode=false;
final boolean DebugModeSleepLong=false;
// set manual control of step-physics process
boolean StepMode=false;
/**
 * The if before the tick loop in run tests this once per frame, so with StepMode on a request runs
 * every small tick of one frame, not just a single tick.
 */
boolean NeedOneStep=false; // one physics step requested in step mode
boolean NeedRepeatFrame=false;



/**
 * Images are grouped by tracker ID: 0 the back buffer, 1 the flyer, 2 the playfield, flippers and
 * byte images, 3 bumpers, 4 the web button and close flags, 5 far flags, 6 lamps, keepers, targets
 * and rebounds, 7 flashes; run waits on ID 1 alone, then on all of them.
 */
MediaTracker tracker;
String ProgName="SampleCo Pinball : Soccer *****";
/**
 * Set only at the very end of run's setup; until then paint shows the loading screen, PlayGame
 * does nothing and nudge keys are ignored.
 */
boolean GameInitOK=false;

/**
 * Used only by InitNextRound to pick a random opponent.
 */
Random rand=new Random(System.currentTimeMillis());


/* ************************* prerendered animated pictures ************* */

// Sprites for Flippers.
int FlipperBLPhase, FlipperBRPhase, FlipperRLPhase, FlipperRRPhase;
/**
 * Each descriptor holds screen coordinates, a phase count and a resource name prefix and suffix;
 * the flipper ones have 6 phases, and paint picks the phase each frame from
 * ld.mask.GetFlipperDrawPhase.
 */
spritedescclass Flipper1BLDesc=new spritedescclass(174,363,
    6,"flippers/f1bl_000",".gif");
spritedescclass Flipper1BRDesc=new spritedescclass(346,363,
    6,"flippers/f1br_000",".gif");
spritedescclass Flipper2BLDesc=new spritedescclass(137,165,
    6,"flippers/f2bl_000",".gif");
spritedescclass Flipper2BRDesc=new spritedescclass(425,165,
    6,"flippers/f2br_000",".gif");
spritedescclass Flipper3BLDesc=new spritedescclass(202,69,
    6,"flippers/f3bl_000",".gif");
spritedescclass Flipper3BRDesc=new spritedescclass(376,69,
    6,"flippers/f3br_000",".gif");
spritedescclass Flipper1RLDesc=new spritedescclass(328,27,
    6,"flippers/f1rl_000",".gif");
spritedescclass Flipper1RRDesc=new spritedescclass(246,27,
    6,"flippers/f1rr_000",".gif");
spritedescclass Flipper2RLDesc=new spritedescclass(409,90,
    6,"flippers/f2rl_000",".gif");
spritedescclass Flipper2RRDesc=new spritedescclass(165,90,
    6,"flippers/f2rr_000",".gif");
spritedescclass Flipper3RLDesc=new spritedescclass(402,208,
    6,"flippers/f3rl_000",".gif");
spritedescclass Flipper3RRDesc=new spritedescclass(145,208,
    6,"flippers/f3rr_000",".gif");

/**
 * Built in run from the descriptors above; paint gives all three B left sprites one phase, all
 * three B right sprites another, and the same for the R pairs, so each row of flippers moves
 * together.
 */
spriteclass Flipper1BL,Flipper1BR,
            Flipper2BL,Flipper2BR,
            Flipper3BL,Flipper3BR,
            Flipper1RL,Flipper1RR,
            Flipper2RL,Flipper2RR,
            Flipper3RL,Flipper3RR;

// Sprites for Bumpers. Number of phases=2

spritedescclass BumperBLDesc=new spritedescclass(223,74,
    2,"bumpers/bbl_000",".gif");
/**
 * Bumpers have 2 phases because paint passes GetBumperPhase minus one: phase value 1 (kick) shows
 * sprite phase 0 and phase value 2 (lit) shows sprite phase 1.
 */
spritedescclass BumperBRDesc=new spritedescclass(319,74,
    2,"bumpers/bbr_000",".gif");
spritedescclass BumperRLDesc=new spritedescclass(320,129,
    2,"bumpers/brl_000",".gif");
spritedescclass BumperRRDesc=new spritedescclass(209,129,
    2,"bumpers/brr_000",".gif");
spriteclass BumperBL,BumperBR,
            BumperRL,BumperRR;
/**
 * 0 means the bumper sprite is not drawn, 1 the kick frame, 2 the lit frame; AnimateFeatures
 * recomputes all four every call.
 */
int BumperBLPhase,BumperBRPhase,BumperRLPhase,BumperRRPhase;

/**
 * mousePressed hit-tests a 138 by 30 pixel area starting at this button's position and calls
 * OpenWebSite when a click lands inside it.
 */
spritedescclass WebSiteDesc=new spritedescclass(476,10,
    1,"img/website",".gif");
spriteclass WebSiteButton;

// Sprites for Flags, C-angle close, F-angle far
// Number of phases=1
spritedescclass FlagC00Desc=new spritedescclass(255,362,
    1,"flags/fc01_0000",".gif");
/**
 * The sixteen close flags and the sixteen far flags follow the order of TeamNames, so one index
 * picks the same team in both rows.
 */
spritedescclass FlagC01Desc=new spritedescclass(236,351,
    1,"flags/fc02_0000",".gif");
spritedescclass FlagC02Desc=new spritedescclass(227,338,
    1,"flags/fc03_0000",".gif");
spritedescclass FlagC03Desc=new spritedescclass(226,321,
    1,"flags/fc04_0000",".gif");
spritedescclass FlagC04Desc=new spritedescclass(230,304,
    1,"flags/fc05_0000",".gif");
spritedescclass FlagC05Desc=new spritedescclass(242,291,
    1,"flags/fc06_0000",".gif");
spritedescclass FlagC06Desc=new spritedescclass(262,282,
    1,"flags/fc07_0000",".gif");
spritedescclass FlagC07Desc=new spritedescclass(286,279,
    1,"flags/fc08_0000",".gif");
spritedescclass FlagC08Desc=new spritedescclass(313,279,
    1,"flags/fc09_0000",".gif");
spritedescclass FlagC09Desc=new spritedescclass(332,282,
    1,"flags/fc10_0000",".gif");
spritedescclass FlagC10Desc=new spritedescclass(350,291,
    1,"flags/fc11_0000",".gif");
spritedescclass FlagC11Desc=new spritedescclass(363,304,
    1,"flags/fc12_0000",".gif");
spritedescclass FlagC12Desc=new spritedescclass(370,321,
    1,"flags/fc13_0000",".gif");
spritedescclass FlagC13Desc=new spritedescclass(365,338,
    1,"flags/fc14_0000",".gif");
spritedescclass FlagC14Desc=new spritedescclass(353,351,
    1,"flags/fc15_0000",".gif");
spritedescclass FlagC15Desc=new spritedescclass(334,362,
    1,"flags/fc16_0000",".gif");

spritedescclass FlagF00Desc=new spritedescclass(324,55,
    1,"flags/ff01_0000",".gif");
spritedescclass FlagF01Desc=new spritedescclass(334,58,
    1,"flags/ff02_0000",".gif");
spritedescclass FlagF02Desc=new spritedescclass(342,61,
    1,"flags/ff03_0000",".gif");
spritedescclass FlagF03Desc=new spritedescclass(346,66,
    1,"flags/ff04_0000",".gif");
spritedescclass FlagF04Desc=new spritedescclass(343,70,
    1,"flags/ff05_0000",".gif");
spritedescclass FlagF05Desc=new spritedescclass(336,73,
    1,"flags/ff06_0000",".gif");
spritedescclass FlagF06Desc=new spritedescclass(325,75,
    1,"flags/ff07_0000",".gif");
spritedescclass FlagF07Desc=new spritedescclass(312,77,
    1,"flags/ff08_0000",".gif");
spritedescclass FlagF08Desc=new spritedescclass(296,77,
    1,"flags/ff09_0000",".gif");
spritedescclass FlagF09Desc=new spritedescclass(286,75,
    1,"flags/ff10_0000",".gif");
spritedescclass FlagF10Desc=new spritedescclass(274,73,
    1,"flags/ff11_0000",".gif");
spritedescclass FlagF11Desc=new spritedescclass(263,70,
    1,"flags/ff12_0000",".gif");
spritedescclass FlagF12Desc=new spritedescclass(262,66,
    1,"flags/ff13_0000",".gif");
spritedescclass FlagF13Desc=new spritedescclass(264,61,
    1,"flags/ff14_0000",".gif");
spritedescclass FlagF14Desc=new spritedescclass(271,58,
    1,"flags/ff15_0000",".gif");
spritedescclass FlagF15Desc=new spritedescclass(282,55,
    1,"flags/ff16_0000",".gif");

/**
 * paint draws only the entry at FlagsCLamp; while choosing a team that index follows
 * ChooseTeamTeam0, and during play it steps round the ring until it is back on the player's team.
 */
spriteclass[] FlagsC=new spriteclass[16];
/**
 * Set in gsGame whenever FlagsCLamp is not on the player's team, and cleared when the cycling in
 * AnimateFeatures lands on it.
 */
boolean NeedAnimateFlags=false;
/**
 * The cycle step fires once FlagAnimTime exceeds 200 ms; the leftover time is dropped, so each
 * step lasts a little over 200 ms.
 */
final int MaxFlagAnimTime=200;
int FlagAnimTime=0;
int FlagsCLamp=0;

spriteclass[] FlagsF=new spriteclass[16];
/**
 * Advances in step with FlagsCLamp, so while cycling the far lamp keeps its offset from the close
 * one; in gsChooseTeam it is set to ChooseTeamTeam1.
 */
int FlagsFLamp=1;



// Lamps drawn together with the lit R bumpers
// Number of phases=1
spritedescclass LampRLDesc=new spritedescclass(362,214,
    1,"lamps/trir_0001",".gif");
/**
 * paint draws these lamps only together with a visible R bumper, so they light and blink with it.
 */
spritedescclass LampRRDesc=new spritedescclass(237,214,
    1,"lamps/tril_0001",".gif");
spriteclass LampRL,LampRR;

/**
 * KeeperB is drawn while KeeperUp0Time is above zero and KeeperR while KeeperUp1Time is;
 * CheckRampSwitch raises one of them and clears the other.
 */
spritedescclass KeeperBDesc=new spritedescclass(264,413,
    1,"features/keeperb0",".gif");
spritedescclass KeeperRDesc=new spritedescclass(291,24,
     1,"features/keeperr0",".gif");
spriteclass KeeperB,KeeperR;

// number of phases=1
spritedescclass CTartgetBLDesc=new spritedescclass(92,264,
    1,"ctargets/ctbl_0001",".gif");
/**
 * Each target sprite is drawn while its matching CTartget time in ld.mask.GData is above zero;
 * AnimateFeatures counts those times down and GameResetAfterGoal clears them.
 */
spritedescclass CTartgetBRDesc=new spritedescclass(512,264,
    1,"ctargets/ctbr_0001",".gif");
spritedescclass CTartgetRLDesc=new spritedescclass(435,47,
    1,"ctargets/ctrl_0001",".gif");
spritedescclass CTartgetRRDesc=new spritedescclass(181,47,
    1,"ctargets/ctrr_0001",".gif");
spriteclass CTartgetBL,CTartgetBR,CTartgetRL,CTartgetRR;


// Ball is sprite fakely
float BallYMin=20, BallYMax=470;
/**
 * Screen coordinates written by ProjectBall; the negative start values keep the ball off screen
 * until the first physics frame in gsGame.
 */
float BallX=-300, BallY=-200, BallZ=-200;
/**
 * Computed as BallY*25/(BallYMax-BallYMin) and clamped, e.g. BallY=200 gives 200*25/450 = 11.1, so
 * phase 11; values above 23 or below 0 are cut to the ends.
 */
int BallPhase=0; // Current phase of ball sprite, 0..23
// Sprites for rebounds
// Number of phases=1
spritedescclass ReboundBLDesc=new spritedescclass(116,318,
    1,"features/sl01",".gif");
spritedescclass ReboundBRDesc=new spritedescclass(455,318,
    1,"features/sl02",".gif");
spritedescclass ReboundRRDesc=new spritedescclass(182,39,
    1,"features/sl03",".gif");
spritedescclass ReboundRLDesc=new spritedescclass(378,39,
    1,"features/sl04",".gif");

spriteclass ReboundBL,ReboundBR,ReboundRR,ReboundRL;
// Sprites for flashes behind flags
// Number of phases=1
spritedescclass FlashC01Desc=new spritedescclass(0,453,
    1,"flashes/flc01",".gif");
spritedescclass FlashC02Desc=new spritedescclass(101,434,
    1,"flashes/flc02",".gif");
spritedescclass FlashC03Desc=new spritedescclass(321,436,
    1,"flashes/flc03",".gif");
spritedescclass FlashC04Desc=new spritedescclass(570,437,
    1,"flashes/flc04",".gif");
spritedescclass FlashF01Desc=new spritedescclass(174,0,
    1,"flashes/flf01",".gif");
spritedescclass FlashF02Desc=new spritedescclass(226,0,
    1,"flashes/flf02",".gif");
spritedescclass FlashF03Desc=new spritedescclass(318,0,
    1,"flashes/flf03",".gif");
spritedescclass FlashF04Desc=new spritedescclass(394,0,
    1,"flashes/flf04",".gif");
spriteclass FlashC01,FlashC02,FlashC03,FlashC04,
    FlashF01,FlashF02,FlashF03,FlashF04;
final int MinFlashAnimTime=100;
/**
 * Each flash timer wraps to 0 past 1600 ms, and paint draws a flash while its timer is under 100,
 * so every flash shows for about 100 ms in each cycle.
 */
final int MaxFlashAnimTime=1600;
/**
 * During gsGame the flashes and web button are only drawn while AfterGoalFlashTime is above zero;
 * a goal or GameReset sets it to this 4000 ms.
 */
final int MaxAfterGoalFlashTime=4000;
int AfterGoalFlashTime=0; // 0 - inactive, else - ms left
/**
 * Start values 200 ms apart stagger the flashes so they light in the order C01, C02, C03, C04,
 * F04, F03, F02, F01 around the cycle.
 */
int FlashC01Time=0,FlashC02Time=200,
    FlashC03Time=400,FlashC04Time=600,
    FlashF04Time=800,FlashF03Time=1000,
    FlashF02Time=1200,FlashF01Time=1400;

/* **************************** FONTS ******************* */

// the score display is a 40*25 dot matrix, drawn with its own fonts

Font SmallFont=new Font("Helvetica",1,14);

/**
 * Style 1 is the AWT bold constant; ScoreFont is not used in the shown drawing code, RulesFont
 * serves the rules, loading and bottom result lines and ResultsFont the result headline.
 */
Font ScoreFont=new Font("Helvetica",1,16);
Font RulesFont=new Font("Helvetica",1,24);
Font ResultsFont=new Font("Helvetica",1,32);

// Playfield background image
public Image imgPField;
// Background image for loading and rules screens
public Image imgFlyer;
/**
 * Turned on once the flyer image has fully loaded; paint then draws the flyer instead of the black
 * screen with the progress bar.
 */
boolean FlyerLoadOK=false;

/**
 * Every frame is drawn here first and then copied to the screen in one drawImage, which also lets
 * paint shift the whole picture for a nudge.
 */
Image imgBackBuffer;
Graphics gBackBuffer;
/**
 * Taken once in init; the back buffer is sized from it, while the drawing code centres text on a
 * fixed width of 624.
 */
Dimension dSize;

// Flippers Pressed by player0=PL, player1=PR
boolean FBLPressed,FBRPressed,FRLPressed,FRRPressed;
// Left,Right,Up nudge
boolean NudgeLPressed,NudgeRPressed,NudgeUPressed;

Color FPSColor=new Color(255,255,180);
Color ScoreColor=new Color(255,255,128);
/**
 * DrawShadowString and DrawShadowStringCenter draw the text in this colour at small offsets below
 * and right of the ScoreColor copy.
 */
Color ScoreShadowColor=new Color(20,10,10);

/**
 * Every time FPSCounter passes 100, FPS becomes 100*10000 divided by the elapsed ms, which is ten
 * times the frame rate; 100 frames in 2000 ms give 500.
 */
long PrevFPSTime;
int FPSCounter;
long FPS,CurrTime,PrevFrameTime;
/**
 * 1000/12 = 83 ms and 1000/140 = 7 ms in integer division; run waits until at least 7 ms have
 * passed and caps DeltaTime at 83, so a long stall slows the game instead of making timers jump.
 */
final int MaxDeltaTime=1000/12; final int MinDeltaTime=1000/140;
int DeltaTime;

/* ************************* classes ********************************** */
byteimagesclass byteimages;

/**
 * Loaded from the document base in run; every use checks for null first, so a missing clip only
 * silences that sound.
 */
AudioClip aClipBallMetal, aClipBallWood,
    aClipBumper, aClipRebound,
    aClipFlipperOn, aClipFlipperOff,
    aClipNudge, aClipGoal,
    aClipWhistle, aClipWhistleLong,
    aClipWhistleTri;
String AudioFileExt=".au";

/**
 * repaintQuick paints straight onto this cached Graphics from the calling thread instead of
 * queuing repaint(); destroy, reset and cleanup drop it so the next call fetches a new one.
 */
private Graphics m_cGraphics;

private void repaintQuick() {
  if (m_cGraphics==null) {
    m_cGraphics=getGraphics();
  }
  this.paint(m_cGraphics);
}

jarfile JarFile;

/*
return byte array from resource, reads zip from URL
*/
byte[] GameLoadResource(String FileName,int DataSize) {
  // Repaints before the blocking download so the loading screen is visible first.
  this.repaintQuick();
  InputStream is=null;
  // Exactly DataSize bytes are read, so the caller has to pass the size of the resource.
  byte data[]=new byte[DataSize];
  try {
    // The file name is resolved against the applet's document base.
    is=new URL(getDocumentBase(),
        FileName).openStream();
BufferedInputStream bis=new BufferedInputStream(is);
int nextByte;
// Progress is refreshed about every 2 percent: for 488666 bytes the step is 9773, giving roughly
// 50 repaints, and LoadingProgress = i*100/DataSize+1 ends near 100.
int NextIToDraw=DataSize/50; // next i for update progress
int NextIToDrawStep=NextIToDraw;
    for(int i=0;i<DataSize;i++) {
      nextByte = bis.read();
      data[i]=(byte)nextByte;
    if (i>NextIToDraw) {
      NextIToDraw=NextIToDraw+NextIToDrawStep;
      LoadingProgress=(i*100)/DataSize+1;
      this.repaintQuick();
    }
    }
    is.close();
  return data;
  } catch (Exception e) {
    // Any failure is printed and null is returned; run stops on null, leaving the loading screen
    // in place.
    System.out.println("GameLoadResource() fail");
    e.printStackTrace();
    if (is!=null) try { is.close(); } catch (Exception e2) {}
    return null;
  }
}

/**
 * Registers the input listeners, then creates a back buffer the size of the applet and waits for
 * it on tracker ID 0 before taking its Graphics; if that wait is interrupted gBackBuffer stays
 * null and paint draws nothing.
 */
public void init() {
    addMouseListener(this);
    addKeyListener(this);

    tracker = new MediaTracker(this);
    dSize = getSize();

    imgBackBuffer = createImage(dSize.width, dSize.height);

    tracker.addImage(imgBackBuffer, 0);
  // now wait for all Images to be completely loaded before proceeding
  try {
    tracker.waitForID(0);
  } catch (InterruptedException e) {
        System.out.println("Error loading images");
        System.out.println(e);
        e.printStackTrace();
        return;
  }
    gBackBuffer = imgBackBuffer.getGraphics();
}

// animations for the score display

animclass [] DispAnims=new animclass[5];
/**
 * Built by InitFonts: Font5x5 for the display text, FontBig for the pause and winner text,
 * FontScore for the score digits.
 */
fontclass Font5x5,FontBig,FontScore;

/**
 * Fills DispAnims in the slots DisplayStartAnimation is called with: 0 after our goal, 1 game
 * over, 2 after the opponent's goal, 3 total score, 4 winner; returns false at the first Init that
 * fails.
 */
boolean InitDispAnims() {
  DispAnims[0]=new animclass();
// Ball
  if (!DispAnims[0].Init(40*1,40*11,22,40,20,0,0,0,20,byteimages,
      "matrix/ball2.gif")) {
    return false;
  }
  DispAnims[1]=new animclass();
// GameOver
  if (!DispAnims[1].Init(40*1,40*12+20,25,40,20,0,0,0,20,byteimages,
      "matrix/gameove3.gif")) {
    return false;
  }
  DispAnims[2]=new animclass();
// Goal
  if (!DispAnims[2].Init(40*1,40*13,26,40,20,0,0,0,20,byteimages,
      "matrix/goal3.gif")) {
    return false;
  }

  DispAnims[3]=new animclass();
// Soccer
  if (!DispAnims[3].Init(40*1,40*52,104,40,20,0,0,0,20,byteimages,
      "matrix/soccers2.gif")) {
    return false;
  }

  DispAnims[4]=new animclass();
// Winner
  if (!DispAnims[4].Init(40*1,40*20+20,41,40,20,0,0,0,20,byteimages,
      "matrix/winner3.gif")) {
    return false;
  }
  return true;
}

// create the display fonts from their font images

boolean InitFonts() {
  // Each AddSymbol registers one character with a width before CreateFont loads the glyph image;
  // Font5x5 has only upper-case letters, digits and four punctuation marks, and the strings drawn
  // with it elsewhere keep to upper case and digits.
  Font5x5=new fontclass();
  Font5x5.Init(40*5+24,6,5);
  Font5x5.AddSymbol('A',6);
  Font5x5.AddSymbol('B',6);
  Font5x5.AddSymbol('C',6);
  Font5x5.AddSymbol('D',6);
  Font5x5.AddSymbol('E',6);

  Font5x5.AddSymbol('F',6);
  Font5x5.AddSymbol('G',6);
  Font5x5.AddSymbol('H',6);
  Font5x5.AddSymbol('I',5);
  Font5x5.AddSymbol('J',6);

  Font5x5.AddSymbol('K',6);
  Font5x5.AddSymbol('L',6);
  Font5x5.AddSymbol('M',6);
  Font5x5.AddSymbol('N',6);
  Font5x5.AddSymbol('O',6);

  Font5x5.AddSymbol('P',6);
  Font5x5.AddSymbol('Q',6);
  Font5x5.AddSymbol('R',6);
  Font5x5.AddSymbol('S',6);
  Font5x5.AddSymbol('T',5);

  Font5x5.AddSymbol('U',6);
  Font5x5.AddSymbol('V',6);
  Font5x5.AddSymbol('W',6);
  Font5x5.AddSymbol('X',6);
  Font5x5.AddSymbol('Y',6);
  Font5x5.AddSymbol('Z',6);

  Font5x5.AddSymbol('.',3);
  Font5x5.AddSymbol(',',3);
  Font5x5.AddSymbol(':',3);
  Font5x5.AddSymbol(';',3);

  Font5x5.AddSymbol('0',6);
  Font5x5.AddSymbol('1',4);
  Font5x5.AddSymbol('2',6);
  Font5x5.AddSymbol('3',6);
  Font5x5.AddSymbol('4',6);

  Font5x5.AddSymbol('5',6);
  Font5x5.AddSymbol('6',6);
  Font5x5.AddSymbol('7',6);
  Font5x5.AddSymbol('8',6);
  Font5x5.AddSymbol('9',6);

  // A failed CreateFont stops InitFonts at once and returns false, leaving the later fonts unset.
  if (!Font5x5.CreateFont(byteimages,
      "matrix/font5x5.gif")) return false;

  // FontBig covers both cases, digits and most punctuation, as the pause text needs.
  FontBig=new fontclass();
  FontBig.Init(624,8,5);
  FontBig.AddSymbol('A',9);
  FontBig.AddSymbol('B',7);
  FontBig.AddSymbol('C',8);
  FontBig.AddSymbol('D',7);
  FontBig.AddSymbol('E',7);

  FontBig.AddSymbol('F',7);
  FontBig.AddSymbol('G',8);
  FontBig.AddSymbol('H',7);
  FontBig.AddSymbol('I',5);
  FontBig.AddSymbol('J',7);

  FontBig.AddSymbol('K',7);
  FontBig.AddSymbol('L',7);
  FontBig.AddSymbol('M',8);
  FontBig.AddSymbol('N',8);
  FontBig.AddSymbol('O',8);

  FontBig.AddSymbol('P',7);
  FontBig.AddSymbol('Q',8);
  FontBig.AddSymbol('R',7);
  FontBig.AddSymbol('S',7);
  FontBig.AddSymbol('T',7);

  FontBig.AddSymbol('U',7);
  FontBig.AddSymbol('V',9);
  FontBig.AddSymbol('W',8);
  FontBig.AddSymbol('X',9);
  FontBig.AddSymbol('Y',9);
  FontBig.AddSymbol('Z',7);

  FontBig.AddSymbol('a',8);

  FontBig.AddSymbol('b',7);
  FontBig.AddSymbol('c',7);
  FontBig.AddSymbol('d',7);
  FontBig.AddSymbol('e',7);
  FontBig.AddSymbol('f',7);

  FontBig.AddSymbol('g',8);
  FontBig.AddSymbol('h',7);
  FontBig.AddSymbol('i',3);
  FontBig.AddSymbol('j',7);
  FontBig.AddSymbol('k',7);

  FontBig.AddSymbol('l',3);
  FontBig.AddSymbol('m',8);
  FontBig.AddSymbol('n',7);
  FontBig.AddSymbol('o',7);
  FontBig.AddSymbol('p',7);

  FontBig.AddSymbol('q',7);
  FontBig.AddSymbol('r',7);
  FontBig.AddSymbol('s',7);
  FontBig.AddSymbol('t',7);

  FontBig.AddSymbol('u',7);
  FontBig.AddSymbol('v',7);
  FontBig.AddSymbol('w',8);
  FontBig.AddSymbol('x',8);
  FontBig.AddSymbol('y',7);
  FontBig.AddSymbol('z',7);

  FontBig.AddSymbol('0',7);
  FontBig.AddSymbol('1',5);
  FontBig.AddSymbol('2',7);
  FontBig.AddSymbol('3',7);
  FontBig.AddSymbol('4',7);

  FontBig.AddSymbol('5',7);
  FontBig.AddSymbol('6',7);
  FontBig.AddSymbol('7',7);
  FontBig.AddSymbol('8',7);
  FontBig.AddSymbol('9',7);

  FontBig.AddSymbol('~',8);
  FontBig.AddSymbol('!',3);
  FontBig.AddSymbol('@',8);
  FontBig.AddSymbol('#',8);
  FontBig.AddSymbol('$',7);

  FontBig.AddSymbol('%',8);
  FontBig.AddSymbol('^',8);
  FontBig.AddSymbol('&',8);
  FontBig.AddSymbol('*',9);
  FontBig.AddSymbol('(',5);
  FontBig.AddSymbol(')',5);
  FontBig.AddSymbol('_',8);
  FontBig.AddSymbol('+',7);

  FontBig.AddSymbol('-',7);
  FontBig.AddSymbol('=',7);
  FontBig.AddSymbol('?',7);
  FontBig.AddSymbol('/',9);

  FontBig.AddSymbol('{',7);
  FontBig.AddSymbol('}',7);
  FontBig.AddSymbol('[',5);
  FontBig.AddSymbol(']',5);
  FontBig.AddSymbol('|',3);
  FontBig.AddSymbol('\\',9);

  FontBig.AddSymbol('.',3);
  FontBig.AddSymbol(',',4);
  FontBig.AddSymbol(';',4);
  FontBig.AddSymbol(':',3);
  FontBig.AddSymbol('\'',4);
  FontBig.AddSymbol('"',6);

  if (!FontBig.CreateFont(byteimages,
      "matrix/font_big.gif")) return false;

// ** scorefont

  FontScore=new fontclass();
  // FontScore has only digits and the colon, which is all DrawScore writes with it.
  FontScore.Init(82,9,4);
  FontScore.AddSymbol('0',8);
  FontScore.AddSymbol('1',6);
  FontScore.AddSymbol('2',8);
  FontScore.AddSymbol('3',8);
  FontScore.AddSymbol('4',8);
  FontScore.AddSymbol('5',8);
  FontScore.AddSymbol('6',8);
  FontScore.AddSymbol('7',8);
  FontScore.AddSymbol('8',8);
  FontScore.AddSymbol('9',8);
  FontScore.AddSymbol(':',3);
  if (!FontScore.CreateFont(byteimages,
      "matrix/scorefnt.gif")) return false;

  return true;
}

void DrawFPS(long FPS) {
}

/**
 * The ball image is drawn 21 pixels left of and above the projected point, which centres it.
 */
private final int BallSpriteDX=-21; // we don't use sprite.width & sprite.height
private final int BallSpriteDY=-21;

zballclass ZBall;

/**
 * Does nothing once gBackBuffer has been dropped by destroy, reset or cleanup.
 */
void DrawBall() {
if (gBackBuffer==null) return;
  BallPhase=(int)(BallY*(25.0/(BallYMax-BallYMin))); // 0..23
  if (BallPhase<0) {
    BallPhase=0;
  } else {
    if (BallPhase>23) BallPhase=23;
  }
gBackBuffer.drawImage(ZBall.BallImage,
    (int)BallX+BallSpriteDX, (int)BallY+BallSpriteDY, null);
}

displayclass Display;

/**
 * Display renders its dot matrix into DispImage, which is copied into the frame at Display.xS,
 * Display.yS.
 */
void DisplayDraw() {
Display.DrawImage();
gBackBuffer.drawImage(Display.DispImage,Display.xS,Display.yS,null);
}

/**
 * Measures the text with the current font and shifts it left by half its width; three shadow
 * copies 1 to 3 pixels down and right give a deep shadow, and with no font set the width is 0 and
 * the text starts at x.
 */
void DrawShadowStringCenter(String S, int x, int y) {
  Font currFont=gBackBuffer.getFont();
  int Width2=0;
  if (currFont!=null) {
    FontMetrics fm=getFontMetrics(currFont);
    Width2=fm.stringWidth(S)/2;
  }
  gBackBuffer.setColor(ScoreShadowColor);
  gBackBuffer.drawString(S, x+1-Width2, y+1);
  gBackBuffer.drawString(S, x+2-Width2, y+2);
  gBackBuffer.drawString(S, x+3-Width2, y+3);
  gBackBuffer.setColor(ScoreColor);
  gBackBuffer.drawString(S, x-Width2, y);
}

/**
 * Same as DrawShadowStringCenter but left-aligned with a single one-pixel shadow.
 */
void DrawShadowString(String S, int x, int y) {
  gBackBuffer.setColor(ScoreShadowColor);
  gBackBuffer.drawString(S, x+1, y+1);
  gBackBuffer.setColor(ScoreColor);
  gBackBuffer.drawString(S, x, y);
}

/**
 * The second line shows when DCurrTime/200 mod 3 is not 0, i.e. 400 ms on and 200 ms off; 624/2 is
 * the horizontal centre used throughout.
 */
void DrawRules() {
gBackBuffer.setFont(RulesFont);
DrawShadowStringCenter("Score "+MaxGoalsPerGame+" balls to win a game",624/2,390);
if ((ld.mask.GData.DCurrTime/200)%3!=0)
  DrawShadowStringCenter("Click mouse button to start game",624/2,390+23);
}

/**
 * The headline alternates every 300 ms; equal scores print no headline, and the score, total and
 * start prompt are drawn every frame.
 */
void DrawResults() {
gBackBuffer.setFont(ResultsFont);
if ((ld.mask.GData.DCurrTime/300)%2==0) {
  if (ld.mask.GData.P0Score>ld.mask.GData.P1Score) {
    DrawShadowStringCenter("You Won!",624/2,140);
  } else
  if (ld.mask.GData.P0Score<ld.mask.GData.P1Score) {
    DrawShadowStringCenter("You Loose!",624/2,140);
  }
}
DrawShadowStringCenter(""+ld.mask.GData.P0Score+" : "+ld.mask.GData.P1Score,
    624/2,200);
DrawShadowStringCenter("Total score : "+ld.mask.GData.TourScore,624/2,270);
gBackBuffer.setFont(RulesFont);
DrawShadowStringCenter("Score "+MaxGoalsPerGame+" balls to win a game",624/2,395);
if ((ld.mask.GData.DCurrTime/200)%3!=0)
  DrawShadowStringCenter("Click mouse button to start game",624/2,420);

}

/**
 * Exactly 16 names; TeamPlayed, FlagsC, FlagsF and the wrap-arounds at 15 in keyPressed all rely
 * on this count.
 */
String[] TeamNames={"SEN","TUR","JPN","KOR",
                   "ARG","BRA","USA","ENG",
                   "SWE","DEN","GER","BEL",
                   "HOL","FRA","ESP","ITA"};
String SelectTeamStr1="SELECT YOUR TEAM";
String SelectTeamStr2="       BY FLIPPER BUTTONS";

/**
 * Draws the chosen team, the remaining whole seconds and a scrolling prompt, and inverts the
 * top-left third for 300 ms out of every 600 ms.
 */
void DrawChooseTeam() {

Display.Clear();

Display.DrawStringCenter(Font5x5,TeamNames[ChooseTeamTeam0],
    11,2,0);

// draw time as digit

Display.DrawStringCenter(Font5x5,
    ""+(ChooseTeamTime/1000),
    31,2,0);

// draw "flash information" if needed

if ((ChooseTeamTime/300)%2==0) Display.Invert(0,0,Display.w/2,Display.h/3);

int SelectTeamW=Display.GetStringWidth(Font5x5,
    SelectTeamStr2,0);
  // RelPos is the fraction of a 3-per-10-seconds sweep: at ChooseTeamTime 8000, 3*2000/10000 =
  // 0.6, so the prompt sits at 45-(width+50)*0.6 and restarts from x=45 every 3.33 s.
  double RelPos=
      3.0*(MaxChooseTeamTime-ChooseTeamTime)/MaxChooseTeamTime;
  RelPos=RelPos-(int)RelPos;
  int SelectTeamX=(int)(45.0-(SelectTeamW+50)*RelPos);
Display.DrawString(Font5x5,
    SelectTeamStr1,
    SelectTeamX,
    10,0);

Display.DrawString(Font5x5,
    SelectTeamStr2,
    SelectTeamX,
    10+7,0);

}

/**
 * Only draws in the last 2000 ms of the countdown and only if more rounds remain; it first cancels
 * any running animation and blink so they cannot overwrite the text, and inverts the whole display
 * every other 200 ms.
 */
void DrawNextRound() {
if (NextRoundTime<2000 && ld.mask.GData.TourRound<MaxTourInGame) {
  DisplayAnimNumber=-1;
  ScoreBlinkTime=0;
  ScoreBlinkStep=0;
  Display.Clear();
  Display.DrawStringCenter(Font5x5,"NEXT",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,"ROUND",Display.w/2,Display.h/2+5/2,0);

  if ((ld.mask.GData.DCurrTime/200)%2!=0) {
    Display.Invert(0,0,Display.w,Display.h);
  }
}
}

String PauseStr1="Game Paused. Game Paused. Game Paused.";
String PauseStr2="   Click Mouse Button to Continue.";
/**
 * Scroll position of the pause text; DisplayUpdateAnimation moves it 0.05 px per ms (50 px per
 * second) left during gsPause and resets it to 45 otherwise.
 */
double PauseStrX=45.0;

void DrawPause() {

Display.Clear();

int PauseStrW=Display.GetStringWidth(FontBig,PauseStr1,0);

// Once the text has scrolled fully off, plus 10 pixels, it restarts at x=45.
if (PauseStrX<-PauseStrW-10) {
  PauseStrX=45.0;
}
Display.DrawString(FontBig,
    PauseStr1,
    (int)PauseStrX,
    3,0);
Display.DrawString(FontBig,
    PauseStr2,
    (int)PauseStrX,
    3+11,0);

}

/**
 * Shown when the winner animation ends; the player's team name in FontBig.
 */
void DrawWinner() {
Display.Clear();
Display.DrawStringCenter(FontBig,
    TeamNames[ChooseTeamTeam0],21,9,0);

}

/**
 * Three centred lines: TOTAL, SCORE and the tournament score.
 */
void DrawTotalScore() {
Display.Clear();
Display.DrawStringCenter(Font5x5,
    "TOTAL",Display.w/2,2,0);
Display.DrawStringCenter(Font5x5,
    "SCORE",Display.w/2,10,0);

Display.DrawStringCenter(Font5x5,
    ""+ld.mask.GData.TourScore,Display.w/2,
    18,0);
}

/**
 * With round 1 or below this shows 1ST ROUND, round 2 shows 2ND ROUND, round 3 SEMI FINAL and
 * round 4 FINAL; the first matching branch decides.
 */
void DrawRoundNumber() {
Display.Clear();
if (ld.mask.GData.TourRound<=1) {
  Display.DrawStringCenter(Font5x5,
      "1ST",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "ROUND",Display.w/2,Display.h/2+5/2,0);
} else if (ld.mask.GData.TourRound==4) {
  Display.DrawStringCenter(Font5x5,
      "FINAL",Display.w/2,9,0);
} else if (ld.mask.GData.TourRound==3) {
  Display.DrawStringCenter(Font5x5,
      "SEMI",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "FINAL",Display.w/2,Display.h/2+5/2,0);
} else if (ld.mask.GData.TourRound==2) {
  Display.DrawStringCenter(Font5x5,
      "2ND",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "ROUND",Display.w/2,Display.h/2+5/2,0);
} else if (ld.mask.GData.TourRound==2) {
  Display.DrawStringCenter(Font5x5,
      "QUARTER",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "FINAL",Display.w/2,Display.h/2+5/2,0);
} else if (ld.mask.GData.TourRound==3) {
  Display.DrawStringCenter(Font5x5,
      "3RD",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "ROUND",Display.w/2,Display.h/2+5/2,0);
} else if (ld.mask.GData.TourRound==4) {
  Display.DrawStringCenter(Font5x5,
      "4TH",Display.w/2,5/2+5/2,0);
  Display.DrawStringCenter(Font5x5,
      "ROUND",Display.w/2,Display.h/2+5/2,0);
}
}

/**
 * Team names on the top third with each half inverted as a bar, then both scores in FontScore with
 * a colon in the middle.
 */
void DrawScore() {
Display.Clear();

Display.DrawStringCenter(Font5x5,
    TeamNames[ChooseTeamTeam0],11,2,0);
Display.DrawStringCenter(Font5x5,
    TeamNames[ChooseTeamTeam1],31,2,0);

Display.Invert(0,0,Display.w/2-1,Display.h/3); // 19,8
Display.Invert(Display.w/2+1,0,Display.w,Display.h/3);

Display.DrawStringCenter(FontScore,
    ""+ld.mask.GData.P0Score,11,13,0);
Display.DrawStringCenter(FontScore,
    ""+ld.mask.GData.P1Score,31,13,0);
Display.DrawStringCenter(FontScore,
    ":",Display.w/2,13,0);
}

// animation for numbers, etc
int DisplayAnimFrameTime000=50;
/**
 * Milliseconds left on the current animation frame.
 */
int DisplayAnimTime=0;
/**
 * -1 means no animation; while it holds a valid index, DisplayUpdateAnimation owns the display and
 * AnimateFeatures holds back its idle sequence.
 */
int DisplayAnimNumber=-1;
int DisplayAnimFrame=0;

// execute animation subprogram - draw first frame and set (animTime) interval
void DisplayStartAnimation(int AnimNumber) {
// Stored before the range check, so an invalid number still cancels the current animation;
// DisplayUpdateAnimation treats any out-of-range value as no animation.
DisplayAnimNumber=AnimNumber;
if (AnimNumber<0 || AnimNumber>=DispAnims.length) return;
// Each frame lasts DisplayAnimFrameTime000, 50 ms.
DisplayAnimTime=DisplayAnimFrameTime000;
Display.Clear();
DisplayAnimFrame=0;
Display.DrawAnimFrameCenter(
    DispAnims[AnimNumber],DisplayAnimFrame);
}

// time for score blink animation
int ScoreBlinkTime=0;
// number of blink animations
int ScoreBlinkStep=0;
/**
 * Ten inversions 300 ms apart take 3 s; an even count leaves the display the right way round, and
 * DrawScore redraws it afterwards anyway.
 */
int MaxScoreBlinkStep000=10;
int MaxScoreBlinkTime000=300; // ms

/**
 * Called after the last frame: shows a follow-up screen (total score after a goal or the total
 * animation, the score after game over, the team name after a win) and arms a 10-step blink of it.
 */
void DisplayStopAnimation(int AnimNumber) {
if (AnimNumber==0) { // our goal
  DrawTotalScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
} else
if (AnimNumber==1) { // game over
  DrawScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
} else
if (AnimNumber==2) { // opponent goal
  DrawTotalScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
} else
if (AnimNumber==3) { // total
  DrawTotalScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
} else
if (AnimNumber==4) { // tournament winner
  DrawWinner();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
}

}

// Process current animation on this step - draw next frame,
// or stop the animation, or manage the score blink
void DisplayUpdateAnimation() {

// Reads the delta from ld.mask.GData, which run sets to the same value as DeltaTime each frame.
if (GameState==gsPause) {
  PauseStrX=PauseStrX-0.05*ld.mask.GData.DeltaTime;
} else {
  PauseStrX=45.0;
}

// At most one frame advances per call; the timer is reset to 50 rather than carried over, so
// frames never run shorter than 50 ms.
if (DisplayAnimNumber>=0 && DisplayAnimNumber<DispAnims.length) {
  DisplayAnimTime-=DeltaTime;
  if (DisplayAnimTime>0) return;
  DisplayAnimFrame++;
  if (DisplayAnimFrame >=
      DispAnims[DisplayAnimNumber].NumFrames) {
    // after last frame is drawn
    DisplayStopAnimation(DisplayAnimNumber);
    DisplayAnimNumber=-1;
    return;
  }
  DisplayAnimTime=DisplayAnimFrameTime000;
  Display.Clear();
  Display.DrawAnimFrameCenter(
      DispAnims[DisplayAnimNumber],DisplayAnimFrame);
} else {
// manage score blink
  if (ScoreBlinkTime<=0) return;
  ScoreBlinkTime-=DeltaTime;
  if (ScoreBlinkTime>0) return;
  ScoreBlinkStep--;
  Display.Invert(0,0,Display.w,Display.h);
  if (ScoreBlinkStep>0) {
    ScoreBlinkTime=MaxScoreBlinkTime000;
    return;
  }

  // In gsShowResults this forms a loop: the total-score animation ends, DisplayStopAnimation arms
  // a blink, and the blink's end restarts animation 3.
  if (GameState==gsShowResults) {
    DisplayStartAnimation(3); // total score in results
  }

  DrawScore();
}

}

/* *********************** indicator */

// "Loading" progress bar

int IndicatorX=212,
    IndicatorY=234,
    IndicatorW=200, IndicatorH=10;

/**
 * Progress is clamped to 0..100 and the bar fill is IndicatorW*Progress/100 pixels, so 50 gives a
 * 100 pixel bar.
 */
void DrawIndicator(int Progress) {
if (Progress>100) Progress=100;
if (Progress<0) Progress=0;

gBackBuffer.setColor(ColorBlack);
// The black rectangle is slightly larger than the green frame so the previous bar is erased before
// redrawing.
gBackBuffer.fillRect(IndicatorX-2-2,IndicatorY-2-2,
    IndicatorW+4+3,IndicatorH+4+3);
gBackBuffer.setColor(ColorGreen);
gBackBuffer.drawRect(IndicatorX-2,IndicatorY-2,IndicatorW+3,IndicatorH+3);
gBackBuffer.fillRect(IndicatorX,IndicatorY,(IndicatorW*Progress)/100,IndicatorH);

}

public void paint(Graphics g) {
    if (g==null) return;
    // gBackBuffer is null until init has finished and after destroy, reset or cleanup.
    if (gBackBuffer==null) return;

    // Until GameInitOK the frame is either the flyer or, before it loads, a black screen with the
    // progress bar and text.
    if (!GameInitOK) {
    // loading picture
    if (FlyerLoadOK) {
      gBackBuffer.drawImage(imgFlyer,0,0,this);
    } else {
    // rect
    gBackBuffer.setColor(ColorBlack);
    // ZBall only exists after run has built it, so before that the fixed 624 by 468 size is
    // cleared.
    if (ZBall==null) {
      gBackBuffer.fillRect(0,0,624,468);
    } else {
      gBackBuffer.fillRect(0,0,ZBall.
          ScreenW,ZBall.ScreenH);
    }
      gBackBuffer.setFont(RulesFont);
      DrawIndicator(LoadingProgress);
      DrawShadowStringCenter("Loading ... "+LoadingProgress+"%",624/2,230+44);
      DrawShadowStringCenter(ProgName,624/2,190);
      DrawShadowStringCenter("www.sampleco.example",624/2,440);
    }
    g.drawImage(imgBackBuffer,0,0,this);
    return;
    }

    // The rules screen uses the flyer as background and skips the playfield entirely.
    if (GameState==gsShowRules) {
      gBackBuffer.drawImage(imgFlyer,0,0,this);
      DrawRules();
      g.drawImage(imgBackBuffer,0,0,this);
      return;
    }

    // Later layers cover earlier ones: playfield, flashes and web button, lit flag, bumpers and
    // lamps, flippers, keepers, targets and rebounds, ball, and last the display.
    gBackBuffer.drawImage(imgPField,0,0,this);

    // The empty statement makes the block run in every state except gsGame without an after-goal
    // flash.
    if (GameState==gsGame && AfterGoalFlashTime<=0) ;
    else {

    if (FlashC01Time<100) FlashC01.Draw(gBackBuffer);
    if (FlashC02Time<100) FlashC02.Draw(gBackBuffer);
    if (FlashC03Time<100) FlashC03.Draw(gBackBuffer);
    if (FlashC04Time<100) FlashC04.Draw(gBackBuffer);
    if (FlashF01Time<100) FlashF01.Draw(gBackBuffer);
    if (FlashF02Time<100) FlashF02.Draw(gBackBuffer);
    if (FlashF03Time<100) FlashF03.Draw(gBackBuffer);
    if (FlashF04Time<100) FlashF04.Draw(gBackBuffer);

  // The web button shows when DCurrTime/100 mod 4 is 0, i.e. 100 ms of every 400, and not at all
  // while choosing a team; its click area stays active regardless.
  if (GameState!=gsChooseTeam) {
  if (ld.mask.GData.DCurrTime/100%4==0) {
    WebSiteButton.Draw(gBackBuffer);
  }
  }

    }

    // Only the lit flag index is drawn from each row.
    for(int i=0;i<FlagsC.length;i++) {
      if (i==FlagsCLamp) {
        FlagsC[i].SetPhase(0);
        FlagsC[i].Draw(gBackBuffer);
      }
    }
    for(int i=0;i<FlagsF.length;i++) {
      if (i==FlagsFLamp) {
        FlagsF[i].SetPhase(0);
        FlagsF[i].Draw(gBackBuffer);
      }
    }

    // GetBumperPhase returns 0 for hidden, so subtracting one maps kick and lit onto sprite phases
    // 0 and 1.
    if (BumperBLPhase>0) {
      BumperBL.SetPhase(BumperBLPhase-1);
      BumperBL.Draw(gBackBuffer);
    }
    if (BumperBRPhase>0) {
      BumperBR.SetPhase(BumperBRPhase-1);
      BumperBR.Draw(gBackBuffer);
    }
    if (BumperRLPhase>0) {
      BumperRL.SetPhase(BumperRLPhase-1);
      BumperRL.Draw(gBackBuffer);
      LampRL.SetPhase(0);
      LampRL.Draw(gBackBuffer);
    }
    if (BumperRRPhase>0) {
      BumperRR.SetPhase(BumperRRPhase-1);
      BumperRR.Draw(gBackBuffer);
      LampRR.SetPhase(0);
      LampRR.Draw(gBackBuffer);
    }

    // always draw, including gsChooseTeam, gsNextRound
    FlipperBLPhase=
        ld.mask.GetFlipperDrawPhase(0);
    FlipperBRPhase=
        ld.mask.GetFlipperDrawPhase(1);
    FlipperRLPhase=
        ld.mask.GetFlipperDrawPhase(5);
    FlipperRRPhase=
        ld.mask.GetFlipperDrawPhase(4);

    // The B rows use flipper 0 for the left and 1 for the right; the R rows use flipper 5 for the
    // left and 4 for the right.
    Flipper1BL.SetPhase(FlipperBLPhase);
    Flipper1BL.Draw(gBackBuffer);
    Flipper1BR.SetPhase(FlipperBRPhase);
    Flipper1BR.Draw(gBackBuffer);
    Flipper2BL.SetPhase(FlipperBLPhase);
    Flipper2BL.Draw(gBackBuffer);
    Flipper2BR.SetPhase(FlipperBRPhase);
    Flipper2BR.Draw(gBackBuffer);
    Flipper3BL.SetPhase(FlipperBLPhase);
    Flipper3BL.Draw(gBackBuffer);
    Flipper3BR.SetPhase(FlipperBRPhase);
    Flipper3BR.Draw(gBackBuffer);
    Flipper1RL.SetPhase(FlipperRLPhase);
    Flipper1RL.Draw(gBackBuffer);
    Flipper1RR.SetPhase(FlipperRRPhase);
    Flipper1RR.Draw(gBackBuffer);
    Flipper2RL.SetPhase(FlipperRLPhase);
    Flipper2RL.Draw(gBackBuffer);
    Flipper2RR.SetPhase(FlipperRRPhase);
    Flipper2RR.Draw(gBackBuffer);
    Flipper3RL.SetPhase(FlipperRLPhase);
    Flipper3RL.Draw(gBackBuffer);
    Flipper3RR.SetPhase(FlipperRRPhase);
    Flipper3RR.Draw(gBackBuffer);

/* features, draw before ball */

if (ld.mask.GData.KeeperUp1Time>0) {
  KeeperR.SetPhase(0);
  KeeperR.Draw(gBackBuffer);
}
// Keeper, target and rebound sprites each show while their ld.mask.GData time is above zero;
// AnimateFeatures counts these times down during gsGame only.
if (ld.mask.GData.KeeperUp0Time>0) {
  KeeperB.SetPhase(0);
  KeeperB.Draw(gBackBuffer);
}

if (ld.mask.GData.CTartgetBLTime>0) {
  CTartgetBL.SetPhase(0);
  CTartgetBL.Draw(gBackBuffer);
}
if (ld.mask.GData.CTartgetBRTime>0) {
  CTartgetBR.SetPhase(0);
  CTartgetBR.Draw(gBackBuffer);
}
if (ld.mask.GData.CTartgetRLTime>0) {
  CTartgetRL.SetPhase(0);
  CTartgetRL.Draw(gBackBuffer);
}
if (ld.mask.GData.CTartgetRRTime>0) {
  CTartgetRR.SetPhase(0);
  CTartgetRR.Draw(gBackBuffer);
}
if (ld.mask.GData.ReboundBLTime>0) {
  ReboundBL.SetPhase(0);
  ReboundBL.Draw(gBackBuffer);
}
if (ld.mask.GData.ReboundBRTime>0) {
  ReboundBR.SetPhase(0);
  ReboundBR.Draw(gBackBuffer);
}
if (ld.mask.GData.ReboundRRTime>0) {
  ReboundRR.SetPhase(0);
  ReboundRR.Draw(gBackBuffer);
}
if (ld.mask.GData.ReboundRLTime>0) {
  ReboundRL.SetPhase(0);
  ReboundRL.Draw(gBackBuffer);
}

// ball
DrawBall();

// The display is copied here, before the state overlays below, so changes DrawPause,
// DrawChooseTeam and DrawNextRound make to the dot matrix appear in the next frame.
DisplayDraw();

    // DrawResults writes directly to the back buffer, so its text appears in this frame.
    if (GameState==gsPause) {
      DrawPause();
    } else
    if (GameState==gsShowResults) {
      DrawResults();
    } else
    if (GameState==gsChooseTeam) {
      DrawChooseTeam();
    } else
    if (GameState==gsNextRound) {
      DrawNextRound();
    }

  // In the remaining states, gsShowResults in particular, the nudge timers are cleared and the
  // frame is copied without any shift.
  if (GameState!=gsGame && GameState!=gsChooseTeam &&
      GameState!=gsPause && GameState!=gsNextRound) {
    NudgeRightTime=0;
    NudgeLeftTime=0;
    NudgeUpTime=0;
    g.drawImage(imgBackBuffer,0,0,this);
    return;
  }

/* **************************************************************** */
// draw gBackBuffer, including draw nudge

int NudgeDX=0,NudgeDY=0;

// Left nudges shift the picture right and right nudges shift it left; both at once partly cancel,
// and an up nudge moves it up.
if (NudgeLeftTime>0)  NudgeDX=GetNudgePos(
        NudgeLeftTime);

if (NudgeRightTime>0) NudgeDX-=GetNudgePos(
        NudgeRightTime);

if (NudgeUpTime>0) NudgeDY=-GetNudgePos(NudgeUpTime);

// The whole back buffer is drawn shifted, so a strip at the edge keeps the previous screen content
// during a nudge.
g.drawImage(imgBackBuffer,NudgeDX,NudgeDY,this);

}

// get nudge offset in pixels by remaining nudge time

private int GetNudgePos(int NudgeTime) {
// Offset rises from 1 to 3 pixels in the first 60 ms and falls back: 110 ms left gives 110-60=50,
// first i with 50<20i is 3, so 1; 70 gives 10, so 3; 30 gives 2; 10 gives 1; exactly 120 or 0 give
// 0.
if (NudgeTime<NudgeTime000*MaxNudgePos) {
  for(int i=MaxNudgePos-1;i>=0;i--) {
    if (NudgeTime>NudgeTime000*i) {
      return i+1;
    }
  }
} else {
// 0..n
  NudgeTime=NudgeTime-NudgeTime000*MaxNudgePos;
  for(int i=1;i<MaxNudgePos+1;i++) {
    if (NudgeTime<NudgeTime000*i) {
      return MaxNudgePos-i+1;
    }
  }
}
return 0;
}

/**
 * Overridden to call paint directly, skipping the default background clear; paint always covers
 * the frame with an image first.
 */
public void update(Graphics g) {
   paint(g);
}

/*
After a goal, reset game features
*/

void GameResetAfterGoal() {

// Cancels any score blink so the goal animation that follows starts on a plain display.
ScoreBlinkTime=0;
ScoreBlinkStep=0;

// Opens the 4 s window in which flashes and the web button show during play; GameReset relies on
// this too.
AfterGoalFlashTime=MaxAfterGoalFlashTime;

ld.mask.GData.CTartgetBLTime=0;
ld.mask.GData.CTartgetBRTime=0;
ld.mask.GData.CTartgetRLTime=0;
ld.mask.GData.CTartgetRRTime=0;

ld.mask.GData.BumperBLLitTime=0;
ld.mask.GData.BumperBRLitTime=0;
ld.mask.GData.BumperRLLitTime=0;
ld.mask.GData.BumperRRLitTime=0;
ld.mask.GData.BumperBLKickTime=0;
ld.mask.GData.BumperBRKickTime=0;
ld.mask.GData.BumperRLKickTime=0;
ld.mask.GData.BumperRRKickTime=0;

// If a keeper was up, the nudge sound plays as it drops.
if (ld.mask.GData.KeeperUp0Time>0 ||
    ld.mask.GData.KeeperUp1Time>0) {
  ld.mask.NeedSoundNudge=true;
}

ld.mask.GData.KeeperUp0Time=0;
ld.mask.GData.KeeperUp1Time=0;

ld.mask.ResetPrevCalculations();
DrawScore();
}

    /**
     * Teams already met in this tournament, indexed like TeamNames; cleared by GameReset.
     */
    boolean TeamPlayed[]=new boolean[16];

/**
 * Starts a new tournament: clears played teams, resets AI skill to DefAISkill000, round to 1 and
 * both scores, then cancels any animation and blink so the display starts from DrawScore.
 */
void GameReset() {
for(int i=0;i<16;i++) TeamPlayed[i]=false;
AISkill=DefAISkill000;
ld.mask.SetAISkill(AISkill);

ld.mask.GData.TourScore=0;
ld.mask.GData.TourRound=1;

ld.mask.GData.P0Score=0;
ld.mask.GData.P1Score=0;

ld.mask.GData.FlashAnimMode=0;

GameResetAfterGoal();
DisplayAnimNumber=-1;
ScoreBlinkTime=0;
ScoreBlinkStep=0;
}

public void mouseClicked(MouseEvent e) {}
public void mouseEntered(MouseEvent e) {}
public void mouseExited(MouseEvent e) {}

/**
 * Marks both teams as played and advances the round; past MaxTourInGame it shows results instead,
 * otherwise it resets the scores, raises AI skill by one up to 6 (winning rounds 1 to 3 from the
 * default 2 gives 3, 4 and 5) and picks an unplayed opponent.
 */
void InitNextRound() {
TeamPlayed[ChooseTeamTeam0]=true;
TeamPlayed[ChooseTeamTeam1]=true;
ld.mask.GData.TourRound++;
// StatMaxLevel keeps the highest round reached across tournaments, counting the step past the last
// round.
if (ld.mask.GData.TourRound>StatMaxLevel) {
  StatMaxLevel=ld.mask.GData.TourRound;
}
if (ld.mask.GData.TourRound>MaxTourInGame) {
  GameState=gsShowResults;
  StatGames++;
  return;
}
if (aClipWhistleLong!=null) aClipWhistleLong.play();
ld.mask.GData.P0Score=0;
ld.mask.GData.P1Score=0;
if (AISkill<6) AISkill++;
ld.mask.SetAISkill(AISkill);
    int i;
    int j;

// pick a random opponent that has not played yet
for(i=0;i<100;i++) {
  // Up to 100 random draws; the player's team is marked as played, so it is never drawn as
  // opponent, and at most 8 of 16 teams are used by round 4.
  j=Math.abs(rand.nextInt())%16;
  if (TeamPlayed[j]) continue;
  ChooseTeamTeam1=j;
  DrawScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
  return;
}
j=0;
for(;i<16;j++) {
  if (TeamPlayed[j]) continue;
  ChooseTeamTeam1=j;
  DrawScore();
  ScoreBlinkTime=MaxScoreBlinkTime000;
  ScoreBlinkStep=MaxScoreBlinkStep000;
  return;
}
}

    /**
     * Builds the link, leaves gsNextRound or gsChooseTeam by starting that game, then puts any
     * game into gsPause so it waits for a click while the new browser window is open.
     */
    private void OpenWebSite() {
        System.out.println("Opening web page");
        final String URL_SITE=
            "http://www.sampleco.example/index.php?refering_game=ss_web";
        URL theURL;
        try {
        theURL=new URL(URL_SITE);
        } catch (Exception ex) {
          System.out.println("Bad URL : "+URL_SITE);
          return;
        }
        if (GameState==gsNextRound) {
          GameState=gsGame;
          InitNextRound();
        } else if (GameState==gsChooseTeam) {
          GameState=gsGame;
          GameReset();
        }
        if (GameState==gsGame) {
          GameState=gsPause;
        }
        // The "_blank" target asks the browser to open the page in a new window.
        getAppletContext().showDocument(theURL, "_blank");
    }

    /**
     * Outside loading and the rules screen a click on the web button is handled first; otherwise a
     * click moves rules to team choice, team choice to play, next round to InitNextRound, pause to
     * play and results to team choice, and does nothing during play.
     */
    public void mousePressed(MouseEvent e) {
    if (GameState!=gsLoading && GameState!=gsShowRules) {
    int y=e.getY();
    int x=e.getX();
    if (x>=WebSiteButton.x && y>=WebSiteButton.y &&
        x<WebSiteButton.x+138 && y<WebSiteButton.y+30) {
      OpenWebSite();
      return;
    }
    }

    // StatGames becomes at least 1 once the player leaves the rules screen.
    if (GameState==gsShowRules) {
      if (StatGames==0) StatGames=1;
      GameState=gsChooseTeam;
      ChooseTeamTime=MaxChooseTeamTime;
      GameReset();
    } else
    if (GameState==gsChooseTeam) {
      GameState=gsGame;
      GameReset();
    } else
    if (GameState==gsNextRound) {
      GameState=gsGame;
      InitNextRound();
    } else
    if (GameState==gsPause) {
      GameState=gsGame;
      DrawScore();
    } else
    if (GameState==gsShowResults) {
      GameState=gsChooseTeam;
      ChooseTeamTime=MaxChooseTeamTime;
      GameReset();
    }

    }

    public void mouseReleased(MouseEvent e) {}

    public void keyTyped(KeyEvent e) {}

/**
 * Velocity added by a nudge, only when the ball is touching the matching wall.
 */
double NudgeSpeed000=1.0;

/**
 * Linear search; the key arrays are a few entries long.
 */
boolean InSet(int[] Set, int Value) {
for(int i=0;i<Set.length;i++) {
  if (Set[i]==Value) return true;
}
return false;
}

    /**
     * Flipper keys also change the chosen team while choosing; if the player's team lands on the
     * opponent, the opponent moves one index down, e.g. team 7 with opponent 6, pressing left
     * gives 6 and moves the opponent to 5, and 0 moves it to 15.
     */
    public void keyPressed(KeyEvent e) {
    int key=e.getKeyCode();
    if (InSet(FlipperBLKeys,key)) {
        FBLPressed=true;
        // change teams
        if (GameState==gsChooseTeam) {
          if (aClipWhistle!=null) aClipWhistle.play();
          ChooseTeamTeam0--;
          if (ChooseTeamTeam0<0) ChooseTeamTeam0=15;
          if (ChooseTeamTeam1==ChooseTeamTeam0) {
            if (ChooseTeamTeam0>0) {
              ChooseTeamTeam1=ChooseTeamTeam0-1;
            } else {
              ChooseTeamTeam1=15;
            }
          }
        }
    } else
    if (InSet(FlipperBRKeys,key)) {
        FBRPressed=true;
        // change teams
        if (GameState==gsChooseTeam) {
          if (aClipWhistle!=null) aClipWhistle.play();
          ChooseTeamTeam0++;
          if (ChooseTeamTeam0>15) ChooseTeamTeam0=0;
          if (ChooseTeamTeam1==ChooseTeamTeam0) {
            if (ChooseTeamTeam0>0) {
              ChooseTeamTeam1=ChooseTeamTeam0-1;
            } else {
              ChooseTeamTeam1=15;
            }
          }
        }
    } else
    if (InSet(NudgeLKeys,key)) {
        // A nudge fires only on a fresh press, since auto-repeat events find NudgeLPressed already
        // true, and only after init; it works in any state, but changes dx only when IsLeftWall
        // holds at the ball's position.
        if (!NudgeLPressed && GameInitOK) {
          NudgeLeftTime=NudgeTime000*MaxNudgePos*2;
          if (ld.mask.IsLeftWall(ld.mask.ball.Ramp,
                (int)ld.mask.ball.x, (int)ld.mask.ball.y)) {
            ld.mask.ball.dx+=NudgeSpeed000;
          }
          if (aClipNudge!=null) aClipNudge.play();
        }
        NudgeLPressed=true;
    } else
    if (InSet(NudgeRKeys,key)) {
        if (!NudgeRPressed && GameInitOK) {
          NudgeRightTime=NudgeTime000*MaxNudgePos*2;
          if (ld.mask.IsRightWall(ld.mask.ball.Ramp,
                (int)ld.mask.ball.x, (int)ld.mask.ball.y)) {
            ld.mask.ball.dx-=NudgeSpeed000;
          }
          if (aClipNudge!=null) aClipNudge.play();
        }
        NudgeRPressed=true;
    } else
    if (InSet(NudgeUKeys,key)) {
        if (!NudgeUPressed && GameInitOK) {
          NudgeUpTime=NudgeTime000*MaxNudgePos*2;
          if (ld.mask.IsDownWall(ld.mask.ball.Ramp,
                (int)ld.mask.ball.x, (int)ld.mask.ball.y)) {
            ld.mask.ball.dy-=NudgeSpeed000;
          }
          if (aClipNudge!=null) aClipNudge.play();
        }
        NudgeUPressed=true;
    }
}

    /**
     * Flipper and nudge keys clear their flags; Enter and Escape act like a click in every state
     * except gsGame, where only Escape pauses and Enter is ignored.
     */
    public void keyReleased(KeyEvent e) {
    int key=e.getKeyCode();
    if (InSet(FlipperBLKeys,key)) {
        FBLPressed=false;
    } else
    if (InSet(FlipperBRKeys,key)) {
        FBRPressed=false;
    } else
    if (InSet(NudgeLKeys,key)) {
        NudgeLPressed=false;
    } else
    if (InSet(NudgeRKeys,key)) {
        NudgeRPressed=false;
    } else
    if (InSet(NudgeUKeys,key)) {
        NudgeUPressed=false;
    } else
    if (key==KeyEvent.VK_ENTER
         || key==KeyEvent.VK_ESCAPE
         ) {
      // Pausing also cancels animation and blink, so the pause text owns the display.
      if (GameState==gsGame) {
        // Escape pauses the game
        if (key!=KeyEvent.VK_ENTER) {
          GameState=gsPause;
          ScoreBlinkTime=0;
          ScoreBlinkStep=0;
          DisplayAnimNumber=-1;
        }
      } else
      if (GameState==gsShowRules) {
        if (StatGames==0) StatGames=1;
        GameState=gsChooseTeam;
        ChooseTeamTime=MaxChooseTeamTime;
        GameReset();
      } else
      if (GameState==gsChooseTeam) {
        GameState=gsGame;
        GameReset();
        DrawScore();
      } else
      if (GameState==gsNextRound) {
        GameState=gsGame;
        InitNextRound();
      } else
      if (GameState==gsPause) {
        GameState=gsGame;
        DrawScore();
      } else
      if (GameState==gsShowResults) {
        GameState=gsChooseTeam;
        ChooseTeamTime=MaxChooseTeamTime;
        GameReset();
      }
    }
}

/**
 * A kick shows phase 1; a lit bumper shows phase 2 and in its last 2000 ms blinks on 200 ms slots:
 * 1500 gives 7, odd, so visible, while 1300 gives 6, even, so hidden.
 */
int GetBumperPhase(int KickTime,
    int LitTime) {
int Phase=0;
if (KickTime>0) {
Phase=1;
} else {
if (LitTime>0) {
Phase=2;
if (LitTime<2000)
if (LitTime/200%2==0) Phase=0;
}
}
return Phase;
}

/**
 * Every 5000 ms of idle display during play the display alternates between the total score and the
 * round number, each blinking 5 steps (1.5 s) before DrawScore returns.
 */
int DisplaySequenceTime=0;
int DisplaySequenceMode=0;
int MaxDisplaySequenceTime000=5000;

    Thread MainThread;

/**
 * Runs once per frame in every state after init: advances the display, its idle sequence, the
 * after-goal, nudge and feature timers, bumper phases, flag cycling and the next-round and
 * team-choice countdowns.
 */
void AnimateFeatures() {
DisplayUpdateAnimation();
// The idle timer only runs when no animation or blink is active, and is reset otherwise, so the
// sequence never interrupts a goal display.
if (GameState==gsGame) {
  if (DisplayAnimNumber<0 && ScoreBlinkStep==0) {
    int PrevDisplaySequenceTime=DisplaySequenceTime;
    DisplaySequenceTime+=DeltaTime;
    if (DisplaySequenceTime>=MaxDisplaySequenceTime000 &&
        PrevDisplaySequenceTime<=MaxDisplaySequenceTime000
        ) {
      DisplaySequenceTime=0;
      if (DisplaySequenceMode==0) {
        DisplaySequenceMode=1;
        DrawTotalScore();
        ScoreBlinkTime=MaxScoreBlinkTime000;
        ScoreBlinkStep=MaxScoreBlinkStep000/2;
      } else {
        DisplaySequenceMode=0;
        DrawRoundNumber();
        ScoreBlinkTime=MaxScoreBlinkTime000;
        ScoreBlinkStep=MaxScoreBlinkStep000/2;
      }
    }
  } else {
    DisplaySequenceTime=0;
  }
} else {
  DisplaySequenceTime=0;
}
if (AfterGoalFlashTime>DeltaTime) {
  AfterGoalFlashTime-=DeltaTime;
} else {
  AfterGoalFlashTime=0;
}
if (NudgeLeftTime>0) {
  NudgeLeftTime-=DeltaTime;
  if (NudgeLeftTime<0) NudgeLeftTime=0;
}
if (NudgeRightTime>0) {
  NudgeRightTime-=DeltaTime;
  if (NudgeRightTime<0) NudgeRightTime=0;
}
if (NudgeUpTime>0) {
  NudgeUpTime-=DeltaTime;
  if (NudgeUpTime<0) NudgeUpTime=0;
}
// Encodes each nudge as 1 during its first half (120 down to 60 ms), 2 during the second half and
// 0 when idle.
ld.mask.GData.NudgeLeft=NudgeLeftTime>=NudgeTime000*MaxNudgePos?1:(NudgeLeftTime>0?2:0);
ld.mask.GData.NudgeRight=NudgeRightTime>=NudgeTime000*MaxNudgePos?1:(NudgeRightTime>0?2:0);
ld.mask.GData.NudgeUp=NudgeUpTime>=NudgeTime000*MaxNudgePos?1:(NudgeUpTime>0?2:0);

// These timers only tick in gsGame, so a pause freezes targets, bumpers, rebounds, keepers and
// magnets.
if (GameState==gsGame) {
for(int i=0;i<ld.mask.MagnetOnTime.length;i++) {
  if (ld.mask.MagnetOnTime[i]>0) {
  if (ld.mask.MagnetOnTime[i]>DeltaTime) {
    ld.mask.MagnetOnTime[i]-=DeltaTime;
  } else {
    ld.mask.MagnetOnTime[i]=0;
  }
  }
}
if (ld.mask.GData.CTartgetBLTime>DeltaTime) {
  ld.mask.GData.CTartgetBLTime-=DeltaTime;
} else {
  ld.mask.GData.CTartgetBLTime=0;
}
if (ld.mask.GData.CTartgetBRTime>DeltaTime) {
  ld.mask.GData.CTartgetBRTime-=DeltaTime;
} else {
  ld.mask.GData.CTartgetBRTime=0;
}

if (ld.mask.GData.CTartgetRLTime>DeltaTime) {
  ld.mask.GData.CTartgetRLTime-=DeltaTime;
} else {
  ld.mask.GData.CTartgetRLTime=0;
}
if (ld.mask.GData.CTartgetRRTime>DeltaTime) {
  ld.mask.GData.CTartgetRRTime-=DeltaTime;
} else {
  ld.mask.GData.CTartgetRRTime=0;
}

if (ld.mask.GData.ReboundBLTime>DeltaTime) {
  ld.mask.GData.ReboundBLTime-=DeltaTime;
} else {
  ld.mask.GData.ReboundBLTime=0;
}
if (ld.mask.GData.ReboundBRTime>DeltaTime) {
  ld.mask.GData.ReboundBRTime-=DeltaTime;
} else {
  ld.mask.GData.ReboundBRTime=0;
}
if (ld.mask.GData.ReboundRLTime>DeltaTime) {
  ld.mask.GData.ReboundRLTime-=DeltaTime;
} else {
  ld.mask.GData.ReboundRLTime=0;
}
if (ld.mask.GData.ReboundRRTime>DeltaTime) {
  ld.mask.GData.ReboundRRTime-=DeltaTime;
} else {
  ld.mask.GData.ReboundRRTime=0;
}

if (ld.mask.GData.BumperBLKickTime>DeltaTime) {
  ld.mask.GData.BumperBLKickTime-=DeltaTime;
} else {
  ld.mask.GData.BumperBLKickTime=0;
}
if (ld.mask.GData.BumperBRKickTime>DeltaTime) {
  ld.mask.GData.BumperBRKickTime-=DeltaTime;
} else {
  ld.mask.GData.BumperBRKickTime=0;
}
if (ld.mask.GData.BumperRRKickTime>DeltaTime) {
  ld.mask.GData.BumperRRKickTime-=DeltaTime;
} else {
  ld.mask.GData.BumperRRKickTime=0;
}
if (ld.mask.GData.BumperRLKickTime>DeltaTime) {
  ld.mask.GData.BumperRLKickTime-=DeltaTime;
} else {
  ld.mask.GData.BumperRLKickTime=0;
}
if (ld.mask.GData.BumperBLLitTime>DeltaTime) {
  ld.mask.GData.BumperBLLitTime-=DeltaTime;
} else {
  ld.mask.GData.BumperBLLitTime=0;
}
if (ld.mask.GData.BumperBRLitTime>DeltaTime) {
  ld.mask.GData.BumperBRLitTime-=DeltaTime;
} else {
  ld.mask.GData.BumperBRLitTime=0;
}
if (ld.mask.GData.BumperRRLitTime>DeltaTime) {
  ld.mask.GData.BumperRRLitTime-=DeltaTime;
} else {
  ld.mask.GData.BumperRRLitTime=0;
}
if (ld.mask.GData.BumperRLLitTime>DeltaTime) {
  ld.mask.GData.BumperRLLitTime-=DeltaTime;
} else {
  ld.mask.GData.BumperRLLitTime=0;
}
// A keeper timer reaching zero resets ld.mask's previous calculations and requests the nudge sound
// once, as the branch only runs while the timer is still above zero.
if (ld.mask.GData.KeeperUp0Time>DeltaTime) {
  ld.mask.GData.KeeperUp0Time-=DeltaTime;
} else {
  if (ld.mask.GData.KeeperUp0Time>0) {
    ld.mask.GData.KeeperUp0Time=0;
    ld.mask.ResetPrevCalculations();
    ld.mask.NeedSoundNudge=true;
  }
}
if (ld.mask.GData.KeeperUp1Time>DeltaTime) {
  ld.mask.GData.KeeperUp1Time-=DeltaTime;
} else {
  if (ld.mask.GData.KeeperUp1Time>0) {
    ld.mask.GData.KeeperUp1Time=0;
    ld.mask.ResetPrevCalculations();
    ld.mask.NeedSoundNudge=true;
  }
}
}

  // Computed in every state, so bumpers keep their last look while paused.
  BumperBLPhase=GetBumperPhase(
      ld.mask.GData.BumperBLKickTime,
      ld.mask.GData.BumperBLLitTime);
  BumperBRPhase=GetBumperPhase(
      ld.mask.GData.BumperBRKickTime,
      ld.mask.GData.BumperBRLitTime);
  BumperRLPhase=GetBumperPhase(
      ld.mask.GData.BumperRLKickTime,
      ld.mask.GData.BumperRLLitTime);
  BumperRRPhase=GetBumperPhase(
      ld.mask.GData.BumperRRKickTime,
      ld.mask.GData.BumperRRLitTime);

//============= FLAGS ANIMATION

if (GameState==gsGame && FlagsCLamp!=ChooseTeamTeam0) {
  // Any mismatch between the lit flag and the player's team starts a cycle, e.g. after a team
  // change or a new game.
  NeedAnimateFlags=true;
}
// After the countdown the game starts the next round without a click.
if (GameState==gsNextRound) {
  if (NextRoundTime>DeltaTime) {
    NextRoundTime-=DeltaTime;
  } else {
    NextRoundTime=0;
    GameState=gsGame;
    InitNextRound();
  }
}
// Team choice and flag cycling exclude each other: while choosing, the lamps follow the selection
// directly and the countdown starts the game with GameReset at zero.
if (GameState==gsChooseTeam) {
  FlagsCLamp=ChooseTeamTeam0;
  FlagsFLamp=ChooseTeamTeam1;
  if (ChooseTeamTime>DeltaTime) {
    ChooseTeamTime-=DeltaTime;
  } else {
    ChooseTeamTime=0;
    GameState=gsGame;
    GameReset();
  }
} else if (NeedAnimateFlags) {
  // Both lamps step together; from lamp 3 to team 7 this takes 4 steps of just over 200 ms each.
  FlagAnimTime+=DeltaTime;
  if (FlagAnimTime>MaxFlagAnimTime) {
    FlagAnimTime=0;
    FlagsCLamp++;
    if (FlagsCLamp>15) FlagsCLamp=0;
    FlagsFLamp++;
    if (FlagsFLamp>15) FlagsFLamp=0;
    if (FlagsCLamp==ChooseTeamTeam0) {
      NeedAnimateFlags=false;
    }
  }
}

}

/**
 * Each timer wraps to 0 instead of subtracting 1600, so the leftover time is lost and the cycle
 * runs slightly long; all eight wrap in the same way and keep their spacing.
 */
void AnimateFlashes() {
  FlashC01Time+=DeltaTime;
  if (FlashC01Time>MaxFlashAnimTime) {
    FlashC01Time=0;
  }
  FlashC02Time+=DeltaTime;
  if (FlashC02Time>MaxFlashAnimTime) {
    FlashC02Time=0;
  }
  FlashC03Time+=DeltaTime;
  if (FlashC03Time>MaxFlashAnimTime) {
    FlashC03Time=0;
  }
  FlashC04Time+=DeltaTime;
  if (FlashC04Time>MaxFlashAnimTime) {
    FlashC04Time=0;
  }
  FlashF01Time+=DeltaTime;
  if (FlashF01Time>MaxFlashAnimTime) {
    FlashF01Time=0;
  }
  FlashF02Time+=DeltaTime;
  if (FlashF02Time>MaxFlashAnimTime) {
    FlashF02Time=0;
  }
  FlashF03Time+=DeltaTime;
  if (FlashF03Time>MaxFlashAnimTime) {
    FlashF03Time=0;
  }
  FlashF04Time+=DeltaTime;
  if (FlashF04Time>MaxFlashAnimTime) {
    FlashF04Time=0;
  }
}

// advances feature timers and flash animations

void PlayGame() {
// Before init the sprites and ld do not exist, so nothing may run.
if (!GameInitOK) return;

AnimateFeatures();
AnimateFlashes();
}

    /**
     * Creates the game thread only once; destroy interrupts it.
     */
    public void start(){
        if(MainThread==null) {
            MainThread =new Thread(this);
            MainThread.start();
        }
    }

/**
 * StatTime adds the delta of each gsGame frame, in ms; the other counters are updated by the
 * game-flow methods and sent by WriteStatistics.
 */
int StatTime=0;
int StatGames=0;
int StatMaxScore=0;
int StatMaxLevel=0;
int StatNumRounds=0;
int StatGoalsOur=0;
int StatGoalsOpp=0;
boolean StatWrittenOK=false;
ldynamic ld;

/**
 * Sends the counters once as query parameters of a single HTTP request, discarding the reply;
 * StatWrittenOK is set only after the request succeeds, so a later call retries after a failure.
 */
private void WriteStatistics() {
  if (StatWrittenOK) return;
  try {
String StatStr;
StatStr="&t="+StatTime/1000+"&g="+StatGames+
    "&ms="+StatMaxScore+"&ml="+StatMaxLevel;
String StatExtraStr;
StatExtraStr="&data="+
    "rounds_"+StatNumRounds+";"+
    "gOur_"+StatGoalsOur+";"+
    "gOpp_"+StatGoalsOpp;
String FileName="/webgame/log.php?gid=sso"+
    StatStr+
    StatExtraStr;
URL logurl=new URL("http","www.sampleco.example",80,FileName);
InputStream is=logurl.openStream();
is.close();
System.out.println("WriteStatistics() OK");
    StatWrittenOK=true;
  } catch (Exception e) {
    System.out.println("WriteStatistics() fail");
    e.printStackTrace();
  }
}

    /**
     * Writes statistics, interrupts the game thread, whose sleep then throws and ends run, and
     * drops the back buffer graphics, which paint and DrawBall check for.
     */
    public void destroy(){
      WriteStatistics();
      if (MainThread!=null) MainThread.interrupt();
      if (gBackBuffer!=null) gBackBuffer.dispose();
      gBackBuffer=null;
      m_cGraphics=null;
    }

    /**
     * reset and cleanup drop the graphics objects the same way destroy does, without stopping the
     * thread.
     */
    public void reset() {
      if (gBackBuffer!=null) gBackBuffer.dispose();
      gBackBuffer=null;
      m_cGraphics=null;
    }

    public void cleanup() {
      if (gBackBuffer!=null) gBackBuffer.dispose();
      gBackBuffer=null;
      m_cGraphics=null;
    }

/**
 * Milliseconds passed to ProcessFlippersPhase on each small tick; the tick count itself is derived
 * from SmallTickTimeMS.
 */
int DSmallTickTimeMS=7;
  // delta in ms for small physics simulation tick
double SmallTickTimeMS=6.6;
/**
 * Caps the ticks counted per frame; run then runs one more tick than counted.
 */
int MaxSmallTicks=5;
int NumOfSmallTicks;

/**
 * Working points for ProjectBall, reused every frame.
 */
dpoint3class ball3D,ball3D1,ballScreen;

/**
 * Projects the ball centre and a point one radius further along y into 3D, takes the depth of the
 * second point for the first, then projects to the screen and hands phase, position and depth to
 * ZBall.
 */
void ProjectBall() {
  ball3D.ProjectPlaneToPoint(ld.mask.ball.Ramp,
      ld.mask.ball.x, ld.mask.ball.y, ld.mask.ball.z);
  ball3D1.ProjectPlaneToPoint(ld.mask.ball.Ramp,
      ld.mask.ball.x, ld.mask.ball.y+ld.mask.ball.Radius,  ld.mask.ball.z);
  ball3D.z3=ball3D1.z3;
  ballScreen.ProjectPointToScreen(ball3D);
BallX=(float)ballScreen.x3;
BallY=(float)ballScreen.y3;
BallZ=(float)ballScreen.z3;

  BallPhase=(int)(BallY*(25.0/(BallYMax-BallYMin))); // 0..23
  if (BallPhase<0) {
    BallPhase=0;
  } else {
    if (BallPhase>23) BallPhase=23;
  }

ZBall.DrawPhase(BallPhase,(int)BallX+BallSpriteDX, (int)BallY+BallSpriteDY, (int)BallZ);
}

/**
 * While the ball on ramp 1 is within 20 units of y=0, moving toward +y faster than 0.5 lights the
 * R bumpers and raises keeper 1, and moving toward -y lights the B bumpers and raises keeper 0;
 * slower balls change nothing.
 */
void CheckRampSwitch() {
  // Runs every small tick, so a ball staying in the band keeps refreshing these timers.
  if (ld.mask.ball.Ramp==1 && Math.abs(ld.mask.ball.y)<20) {
    if (ld.mask.ball.dy>.5) {
      ld.mask.GData.BumperRLLitTime=ld.DefBumperLitTime000;
      ld.mask.GData.BumperRRLitTime=ld.DefBumperLitTime000;
      ld.mask.GData.KeeperUp1Time=ld.DefKeeperUpTime000;
      ld.mask.GData.KeeperUp0Time=0;
      ld.mask.NeedSoundNudge=true;
    } else
    if (ld.mask.ball.dy<-.5) {
      ld.mask.GData.BumperBLLitTime=ld.DefBumperLitTime000;
      ld.mask.GData.BumperBRLitTime=ld.DefBumperLitTime000;
      ld.mask.GData.KeeperUp0Time=ld.DefKeeperUpTime000;
      ld.mask.GData.KeeperUp1Time=0;
      ld.mask.NeedSoundNudge=true;
    }
  }
}

/**
 * Adds to the tournament score and tracks the best total in StatMaxScore.
 */
void AddScore(int AScore) {
ld.mask.GData.TourScore+=AScore;
if (ld.mask.GData.TourScore>StatMaxScore) {
  StatMaxScore=ld.mask.GData.TourScore;
}
}

/**
 * Beyond +2000 on y the opponent scores; beyond -2000 the player scores.
 */
final float BallLostY=2000;

void PinballCheckFeatures() {

CheckRampSwitch();

// An opponent goal restarts the ball with InitStart(0), resets features and plays the goal
// animation; a fifth goal ends the tournament in gsShowResults with AI skill lowered by one.
if (ld.mask.ball.y>BallLostY) {
  ld.mask.ball.InitStart(0);
  ld.mask.GData.P1Score++;
  StatGoalsOpp++;
  GameResetAfterGoal();
  DisplayStartAnimation(2);
  AfterGoalFlashTime=MaxAfterGoalFlashTime;
  if (aClipGoal!=null) aClipGoal.play();
  if (ld.mask.GData.P1Score>=MaxGoalsPerGame) {
    DisplayStartAnimation(1); // start game end
    if (AISkill>0) AISkill--;
    ld.mask.SetAISkill(AISkill);
    GameState=gsShowResults;
    StatGames++;
    if (aClipWhistleTri!=null) aClipWhistleTri.play(); // game end signal
  } else {
    if (aClipWhistleLong!=null) aClipWhistleLong.play();
  }
} else if (ld.mask.ball.y<-BallLostY) {
  // A player goal restarts the ball with InitStart(1) and adds 100 times the round.
  ld.mask.ball.InitStart(1);
  ld.mask.GData.P0Score++;
  StatGoalsOur++;
  AddScore(100*ld.mask.GData.TourRound);
  GameResetAfterGoal();
  DisplayStartAnimation(0);
  AfterGoalFlashTime=MaxAfterGoalFlashTime;
  if (aClipGoal!=null) aClipGoal.play();
  if (ld.mask.GData.P0Score>=MaxGoalsPerGame) {
// TournamentScore+=(P-P1s)*100*R
    int AScore=100*(ld.mask.GData.P0Score-ld.mask.GData.P1Score)*ld.mask.GData.TourRound;
    // A win adds 100*(goal difference)*round: winning round 2 at 5:3 gives 5*200 = 1000 for goals
    // plus 100*2*2 = 400.
    AddScore(AScore);
    DisplayStartAnimation(4); // winner
    ld.mask.SetAISkill(AISkill);
    // The win leads to gsNextRound with a 10 s countdown; the winner animation replaces the goal
    // animation started above.
    GameState=gsNextRound;
    StatNumRounds++;
    NextRoundTime=MaxNextRoundTime000;
    if (aClipWhistleTri!=null) aClipWhistleTri.play(); // game end signal
  } else {
    if (aClipWhistleLong!=null) aClipWhistleLong.play();
  }
}

}

/**
 * Plays each sound ld.mask asked for and clears its flag, so each request sounds once per frame
 * however many ticks set it.
 */
void ProcessSounds() {
if (ld.mask.NeedSoundFlipperOn) {
  ld.mask.NeedSoundFlipperOn=false;
  if (aClipFlipperOn!=null) {
    // Stopping first restarts a flipper clip that is still playing.
    aClipFlipperOn.stop();
    aClipFlipperOn.play();
  }
}
if (ld.mask.NeedSoundFlipperOff) {
  ld.mask.NeedSoundFlipperOff=false;
  if (aClipFlipperOff!=null) {
    aClipFlipperOff.stop();
    aClipFlipperOff.play();
  }
}
if (ld.mask.NeedSoundPlunger) {
  ld.mask.NeedSoundPlunger=false;
  if (aClipWhistle!=null) aClipWhistle.play();
}
if (ld.mask.NeedSoundBumper) {
  ld.mask.NeedSoundBumper=false;
  if (aClipBumper!=null) aClipBumper.play();
}
if (ld.mask.NeedSoundRebound) {
  ld.mask.NeedSoundRebound=false;
  if (aClipRebound!=null) aClipRebound.play();
  if (aClipWhistle!=null) aClipWhistle.play();
}
if (ld.mask.NeedSoundBallMetal) {
  ld.mask.NeedSoundBallMetal=false;
  if (aClipBallMetal!=null) aClipBallMetal.play();
}
if (ld.mask.NeedSoundBallWood) {
  ld.mask.NeedSoundBallWood=false;
  if (aClipBallWood!=null) aClipBallWood.play();
}
if (ld.mask.NeedSoundNudge) {
  ld.mask.NeedSoundNudge=false;
  if (aClipNudge!=null) aClipNudge.play();
}
}

    /**
     * Loads everything on this thread, then runs the frame loop until it is interrupted; a failure
     * during loading returns and leaves the loading screen showing.
     */
    public void run(){
    // The whole archive is read into memory in one piece; its expected size is fixed here.
    byte res[]=GameLoadResource("data/pindata.zip",
        488666);
    if (res==null) return;
    JarFile=new jarfile(res);

/* ************ load images ************************* */

    Toolkit cToolkit=getToolkit();

    // The flyer is created and waited for first, on its own tracker ID, so it can replace the
    // black loading screen while the rest loads.
    imgFlyer=cToolkit.createImage(
        JarFile.getResource("img/flyer.jpg"));
    tracker.addImage(imgFlyer, 1);
  // now wait for all Images to be completely loaded before proceeding
  try {
    tracker.waitForID(1);
  } catch (InterruptedException e) {
        System.out.println("Error loading images");
        System.out.println(e);
        e.printStackTrace();
        return;
  }
    FlyerLoadOK=true;
    repaintQuick();

    imgPField=cToolkit.createImage(JarFile.
        getResource("img/pf_empty.jpg"));
    tracker.addImage(imgPField, 2);

    // Sprites draw into gBackBuffer, which init must have created before this point.
    byteimages=new byteimagesclass(this,
        JarFile, tracker, 2);

Flipper1BL=new spriteclass(Flipper1BLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper1BR=new spriteclass(Flipper1BRDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper2BL=new spriteclass(Flipper2BLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper2BR=new spriteclass(Flipper2BRDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper3BL=new spriteclass(Flipper3BLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper3BR=new spriteclass(Flipper3BRDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper1RL=new spriteclass(Flipper1RLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper1RR=new spriteclass(Flipper1RRDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper2RL=new spriteclass(Flipper2RLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper2RR=new spriteclass(Flipper2RRDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper3RL=new spriteclass(Flipper3RLDesc,gBackBuffer,
    this,JarFile, tracker, 2);
Flipper3RR=new spriteclass(Flipper3RRDesc,gBackBuffer,
    this,JarFile, tracker, 2);

// Bumpers, the web button, both flag rows, lamps and features and the flashes go on tracker IDs 3
// to 7, all covered by waitForAll below.
BumperBL=new spriteclass(BumperBLDesc,gBackBuffer,
    this,JarFile, tracker, 3);
BumperBR=new spriteclass(BumperBRDesc,gBackBuffer,
    this,JarFile, tracker, 3);
BumperRL=new spriteclass(BumperRLDesc,gBackBuffer,
    this,JarFile, tracker, 3);
BumperRR=new spriteclass(BumperRRDesc,gBackBuffer,
    this,JarFile, tracker, 3);

WebSiteButton=new spriteclass(WebSiteDesc,gBackBuffer,
    this,JarFile, tracker, 4);

FlagsC[0]=new spriteclass(FlagC00Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[1]=new spriteclass(FlagC01Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[2]=new spriteclass(FlagC02Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[3]=new spriteclass(FlagC03Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[4]=new spriteclass(FlagC04Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[5]=new spriteclass(FlagC05Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[6]=new spriteclass(FlagC06Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[7]=new spriteclass(FlagC07Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[8]=new spriteclass(FlagC08Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[9]=new spriteclass(FlagC09Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[10]=new spriteclass(FlagC10Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[11]=new spriteclass(FlagC11Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[12]=new spriteclass(FlagC12Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[13]=new spriteclass(FlagC13Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[14]=new spriteclass(FlagC14Desc,gBackBuffer,
    this,JarFile, tracker, 4);
FlagsC[15]=new spriteclass(FlagC15Desc,gBackBuffer,
    this,JarFile, tracker, 4);


FlagsF[0]=new spriteclass(FlagF00Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[1]=new spriteclass(FlagF01Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[2]=new spriteclass(FlagF02Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[3]=new spriteclass(FlagF03Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[4]=new spriteclass(FlagF04Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[5]=new spriteclass(FlagF05Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[6]=new spriteclass(FlagF06Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[7]=new spriteclass(FlagF07Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[8]=new spriteclass(FlagF08Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[9]=new spriteclass(FlagF09Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[10]=new spriteclass(FlagF10Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[11]=new spriteclass(FlagF11Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[12]=new spriteclass(FlagF12Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[13]=new spriteclass(FlagF13Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[14]=new spriteclass(FlagF14Desc,gBackBuffer,
    this,JarFile, tracker, 5);
FlagsF[15]=new spriteclass(FlagF15Desc,gBackBuffer,
    this,JarFile, tracker, 5);

/* lamps and others */

  LampRL=new spriteclass(LampRLDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  LampRR=new spriteclass(LampRRDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  KeeperB=new spriteclass(KeeperBDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  KeeperR=new spriteclass(KeeperRDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  CTartgetBL=new spriteclass(CTartgetBLDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  CTartgetBR=new spriteclass(CTartgetBRDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  CTartgetRL=new spriteclass(CTartgetRLDesc,gBackBuffer,
    this,JarFile, tracker, 6);
  CTartgetRR=new spriteclass(CTartgetRRDesc,gBackBuffer,
    this,JarFile, tracker, 6);

ReboundBL=new spriteclass(ReboundBLDesc,gBackBuffer,
    this,JarFile, tracker, 6);
ReboundBR=new spriteclass(ReboundBRDesc,gBackBuffer,
    this,JarFile, tracker, 6);
ReboundRR=new spriteclass(ReboundRRDesc,gBackBuffer,
    this,JarFile, tracker, 6);
ReboundRL=new spriteclass(ReboundRLDesc,gBackBuffer,
    this,JarFile, tracker, 6);

FlashC01=new spriteclass(FlashC01Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashC02=new spriteclass(FlashC02Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashC03=new spriteclass(FlashC03Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashC04=new spriteclass(FlashC04Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashF01=new spriteclass(FlashF01Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashF02=new spriteclass(FlashF02Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashF03=new spriteclass(FlashF03Desc,gBackBuffer,
    this,JarFile, tracker, 7);
FlashF04=new spriteclass(FlashF04Desc,gBackBuffer,
    this,JarFile, tracker, 7);

/* *************** load sounds ******************************* */

aClipBallMetal = getAudioClip(getDocumentBase(),
    "audio/ball1"+AudioFileExt);
// Sound files come from the document base, not from the archive.
aClipBallWood = getAudioClip(getDocumentBase(),
    "audio/ball"+AudioFileExt);
aClipFlipperOn = getAudioClip(getDocumentBase(),
   "audio/ss007"+AudioFileExt);
aClipFlipperOff = getAudioClip(getDocumentBase(),
   "audio/ss008"+AudioFileExt);
aClipBumper = getAudioClip(getDocumentBase(),
    "audio/ss005"+AudioFileExt);
aClipRebound = getAudioClip(getDocumentBase(),
    "audio/ss001"+AudioFileExt);
aClipWhistle = getAudioClip(getDocumentBase(),
    "audio/whistle1"+AudioFileExt);
aClipWhistleLong = getAudioClip(getDocumentBase(),
    "audio/whistle_long"+AudioFileExt);
aClipWhistleTri = getAudioClip(getDocumentBase(),
    "audio/whistletripple"+AudioFileExt);
aClipGoal = getAudioClip(getDocumentBase(),
    "audio/crowd_1"+AudioFileExt);
aClipNudge = getAudioClip(getDocumentBase(),
    "audio/sp032a"+AudioFileExt);

ZBall=new zballclass(this);
Display=new displayclass();
Display.Init(this);

System.out.println("Loading masks 0");
System.out.println("Loading masks 2");
    System.out.println("ReadZBall()");

  // now wait for all Images to be completely loaded before proceeding
  try {
    // ZBall and the fonts read from byteimages below, so all images must be complete before they
    // run.
    tracker.waitForAll();
  } catch (InterruptedException e) {
        System.out.println("Error loading images");
        System.out.println(e);
        e.printStackTrace();
        return;
  }

    FlyerLoadOK=true;

ZBall.ReadZBall(this,byteimages);
System.out.println("ReadZBuffer()");
ZBall.ReadZBuffer(byteimages);
System.out.println("ReadZSBuffers()");
ZBall.ReadZSBuffers(byteimages);

// The true or false results are not checked here.
InitFonts();
InitDispAnims();

try {
    // An IOException ends the thread before the game ever starts.
    ld=new ldynamic(this,byteimages);
} catch (IOException e) {
    System.out.println("ldynamic() init error");
    System.out.println(e);
    e.printStackTrace();
    return;
}

ball3D=new dpoint3class();
ball3D1=new dpoint3class();
ballScreen=new dpoint3class();

ld.mask.ball.InitStart(0); // set initial ball info

// Seeding the previous times with now keeps the first DeltaTime small.
PrevFrameTime=System.currentTimeMillis();
ld.mask.GData.DPrevTime=PrevFrameTime;
ld.mask.GData.PrevTime=PrevFrameTime;
PrevFPSTime=PrevFrameTime;
// Skill 1 applies until GameReset sets DefAISkill000 when a game starts.
ld.mask.SetAISkill(1);

System.out.println("Game Init OK");
GameInitOK=true;

// Only player 1 is AI here; IsAIPlayer0 is never set in this code, so keys drive the B flippers.
ld.mask.GData.IsAIPlayer1=true; // first player is always human,
  // second is always AI!

GameState=gsShowRules;

try {
while (true) {
// update freetime
CurrTime=System.currentTimeMillis();
    // Sleeps in 1 ms steps until at least MinDeltaTime has passed since the last frame.
    for (DeltaTime=(int)(System.currentTimeMillis()-PrevFrameTime);
        DeltaTime<MinDeltaTime;
        DeltaTime=(int)(System.currentTimeMillis()-PrevFrameTime)) {
        Thread.sleep(1);
        CurrTime=System.currentTimeMillis();
    }

ld.mask.GData.DCurrTime=CurrTime;
ld.mask.GData.CurrTime=CurrTime;

// Only DeltaTime is capped; the tick count below uses the raw elapsed time, limited separately by
// MaxSmallTicks.
if (DeltaTime>MaxDeltaTime) DeltaTime=MaxDeltaTime;
ld.mask.GData.DDeltaTime=DeltaTime;
ld.mask.GData.DeltaTime=DeltaTime;

// Outside gsGame there is no physics, so the ball and flippers stay still while timers, display
// and flags animate at a slower pace because of the extra 20 ms sleep.
if (GameState!=gsGame) {
  PlayGame();

  repaintQuick();
  // do not consume all resources
  Thread.sleep(20);

  FPSCounter++;
  final int MaxFPSCounter=100;
  if (FPSCounter>MaxFPSCounter) {
    FPSCounter=0;
    FPS=Math.round(
        (MaxFPSCounter*10000.0)/
            (System.currentTimeMillis()-PrevFPSTime));
    PrevFPSTime=System.currentTimeMillis();
  }

  PrevFrameTime=CurrTime;
  ld.mask.GData.DPrevTime=PrevFrameTime;
  ld.mask.GData.PrevTime=PrevFrameTime;
  continue;
}

// Elapsed time divided by 6.6 ms, clamped to 0..5; the loop runs one more tick than this, e.g. 20
// ms gives 3 and so 4 ticks, 83 ms gives 12, capped to 5, so 6 ticks.
NumOfSmallTicks=(int)((CurrTime-PrevFrameTime)/SmallTickTimeMS);

if (NumOfSmallTicks<0) NumOfSmallTicks=0;
if (NumOfSmallTicks>MaxSmallTicks)
    NumOfSmallTicks=MaxSmallTicks;

/* ***************** AI decisions ******************** */
if (ld.mask.GData.IsAIPlayer0) {
  ld.mask.MakeAIDecision(0);
  FBLPressed=ld.mask.AIFL0Pressed;
  FBRPressed=ld.mask.AIFR0Pressed;
}
// The AI result overwrites the R flipper flags every frame.
if (ld.mask.GData.IsAIPlayer1) {
  ld.mask.MakeAIDecision(1);
  FRLPressed=ld.mask.AIFL1Pressed;
  FRRPressed=ld.mask.AIFR1Pressed;
}

/* ******** small physics simulation ticks *********** */
StatTime+=DeltaTime;
// Timers advance once per frame before the ticks, so goal handling in the ticks sees this frame's
// timer values.
PlayGame();
if (NeedOneStep || !StepMode)
for(int SmallTick=0;SmallTick<=NumOfSmallTicks;SmallTick++) {
NeedOneStep=false;

// Flippers 0 and 1 follow the B keys and 2 and 3 the R flags.
ld.mask.ProcessFlippersPhase(0,
    FBLPressed,DSmallTickTimeMS);
ld.mask.ProcessFlippersPhase(1,
    FBRPressed,DSmallTickTimeMS);
ld.mask.ProcessFlippersPhase(2,
    FRLPressed,DSmallTickTimeMS);
ld.mask.ProcessFlippersPhase(3,
    FRRPressed,DSmallTickTimeMS);

/* when the ball is on the negative-Y half, mirror it (and its
  flipper number) for the physics step, then mirror back */
ld.mask.IsMirrorY=ld.mask.ball.y<0;
// The mirror and un-mirror blocks apply the same changes and must stay identical; FlipNumber moves
// by 6 between the two flipper sets, e.g. 2 becomes 8, and negative values are left alone.
if (ld.mask.IsMirrorY) {
ld.mask.ball.y=-ld.mask.ball.y;
ld.mask.ball.dy=-ld.mask.ball.dy;
ld.mask.ball.PrevY=-ld.mask.ball.PrevY;
ld.mask.ball.FlipY*=-1;
if (ld.mask.ball.FlipNumber>=0) {
  if (ld.mask.ball.FlipNumber<6) ld.mask.ball.FlipNumber+=6;
  else
      ld.mask.ball.FlipNumber-=6;
}
}
ld.CalcNextPosition(ld.mask.ball,1);
    if (ld.mask.IsMirrorY) {
    ld.mask.ball.y=-ld.mask.ball.y;
    ld.mask.ball.dy=-ld.mask.ball.dy;
    ld.mask.ball.PrevY=-ld.mask.ball.PrevY;
    ld.mask.ball.FlipY*=-1;
    if (ld.mask.ball.FlipNumber>=0) {
      if (ld.mask.ball.FlipNumber<6) ld.mask.ball.
          FlipNumber+=6;
      else ld.mask.ball.FlipNumber-=6;
    }
    ld.mask.IsMirrorY=false;
    }

    // Feature and goal checks run after un-mirroring, so they see the real sign of y.
    ld.mask.CheckFeatures();

PinballCheckFeatures();

// activate/deactivate flippers depending on KeyPressed and
// rotate them
ld.mask.FlippersFrameEnd();
}

// Projection and repaint happen once per frame, after all ticks.
ProjectBall();

    repaintQuick();
ProcessSounds();

  FPSCounter++;
  final int MaxFPSCounter=100;
  if (FPSCounter>MaxFPSCounter) {
    FPSCounter=0;
    FPS=Math.round(
        (MaxFPSCounter*10000.0)/
            (System.currentTimeMillis()-PrevFPSTime));
    PrevFPSTime=System.currentTimeMillis();
  }

// The frame's start time becomes the reference for the next frame's delta.
PrevFrameTime=CurrTime;
ld.mask.GData.DPrevTime=PrevFrameTime;
ld.mask.GData.PrevTime=PrevFrameTime;

}
} catch (InterruptedException e) {
  // Reached when destroy interrupts a sleep; statistics are written here too, which returns at
  // once if destroy already succeeded.
  WriteStatistics();
  return;
}
    }

}
