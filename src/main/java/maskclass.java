/*
 * Holds the collision mask and flipper state for a pinball playfield with two halves, and answers
 * pixel-level questions about it. The constructor loads a grey mask image into PlaneBuf and builds
 * the flipper table. GetMaskPixel combines that plane with each flipper's animated mask, and
 * IsTransparent and IsPlane turn a pixel into an open-or-solid answer that the wall, neighbour,
 * edge-tracing, angle and stability queries build on. A negative y addresses the mirrored half:
 * the shared IsMirrorY flag, set from the sign of y, makes GetFlipperNumber swap flippers 0-5 with
 * 6-11. Each frame, ProcessFlippersPhase moves flipper phases and FlippersFrameEnd records the
 * previous state, while CheckMagnets and MakeAIDecision drive the magnets and the
 * computer-controlled flippers from GData timers.
 */
import java.applet.Applet;

public class maskclass extends constants {

	/**
	 * Sound requests raised by the flipper and plunger logic below; this class only ever sets them
	 * to true and never clears them.
	 */
	boolean NeedSoundFlipperOn		,NeedSoundFlipperOff	;
	boolean NeedSoundBumper		,NeedSoundRebound	;
	boolean NeedSoundBallWood		,NeedSoundBallMetal	;
	boolean NeedSoundNudge		,NeedSoundPlunger	;

	/**
	 * One AI flipper state machine per player, indexed 0 and 1; MakeAIDecision rejects any other
	 * player value before touching this array.
	 */
	AIStateType	AIStates[] = new AIStateType[2];
	/**
	 * Active AI timing profile read by MakeAIDecision and GetRandomTime; SetAISkill overwrites it
	 * field by field from one AIDatas entry.
	 */
	AIDataType	AIData = new AIDataType();
	/**
	 * Per-skill timing presets; InitAIData fills every slot with the AIData defaults and then
	 * overrides slots 1 to 6.
	 */
	AIDataType	AIDatas[] = new AIDataType[15+1];

	/**
	 * AI "button held" outputs for the current decision; MakeAIDecision clears the pair for its
	 * player first, so each one reflects only that call.
	 */
	boolean			AIFL0Pressed	,AIFR0Pressed	;
	boolean			AIFL1Pressed	,AIFR1Pressed	;

	public int		MaskW = 600 ,MaskH = 734	;
	/**
	 * Eight (dx,dy) neighbour offsets in ring order: up-left, up, up-right, right, down-right,
	 * down, down-left, left (y grows downward). Entry i sits at RotIndex[2*i] and RotIndex[2*i+1],
	 * and neighbour (i+1)&7 is the next one round the ring.
	 */
	public int[]	RotIndex = { -1,-1, 0,-1, 1,-1, 1,0, 1,1, 0,1, -1,1, -1,0 };
	flipperclass[]	Flippers = new flipperclass[MaxFlippers];
	/**
	 * Becomes true only after the mask image has been found and copied into PlaneBuf; if the image
	 * is absent it stays false and PlaneBuf stays null.
	 */
	public boolean	InitOK	 = false			;

	/**
	 * Mask plane indexed [y][x], MaskH rows of MaskW bytes. For ramp 1 the top two bits of each
	 * byte are read, for every other ramp the low six bits.
	 */
	byte[][]	PlaneBuf	;
	/**
	 * Records the index of the real flipper whose rectangle the latest GetMaskPixel call fell
	 * into.
	 */
	int	CurrentFlipperNumber	;
	/**
	 * Shared mode flag that selects the mirrored half. IsLeftWall, IsRightWall and IsDownWall set
	 * it only for the length of their call and then restore it, and GetNearestFlipperNumber always
	 * leaves it false.
	 */
	boolean	IsMirrorY	;
	ballclass ball = new ballclass();
	gamedata	GData = new gamedata();

	/**
	 * Scratch control points shared by all CalcAngle calls; each call overwrites all four before
	 * it evaluates the curve.
	 */
	dpointclass[] BezierCP = new dpointclass[4] ;
	void InitBezier()
	{
		for(int i=0;i<4;i++) BezierCP[i] = new dpointclass();
	}
	/**
	 * Fills the AI timing presets. The AIData defaults become the baseline that is copied into
	 * every AIDatas slot, and slots 1 to 6 then get their own values. Slot 0 keeps the baseline
	 * and slots 7 to 15 are never changed from it.
	 */
	void InitAIData()
	{
		AIStates[0] = new AIStateType();
		AIStates[1] = new AIStateType();
		int i;
		for(i=0;i<AIDatas.length;i++) AIDatas[0] = new AIDataType();
		AIData.AIRandomK = 20;

		AIData.BeforeShotTime	= 180;
		AIData.PressTime		= 450;
		AIData.ReleaseTime		= 400;
		AIData.MagnoPressTime	= 500;
		AIData.MagnoReleaseTime	= 250;
		AIData.MagnoPress2Time		= 300;
		AIData.MagnoRelease2Time	= 300;

		AIData.MinAxisDist	= 20;
		// Copies the baseline into every slot so that any slot not overridden below still holds a
		// complete profile.
		for( i=0 ; i < AIDatas.length ; i++ )
		{
			AIDatas[i] = new AIDataType();
			AIDatas[i].AIRandomK		= AIData.AIRandomK		;
			AIDatas[i].BeforeShotTime	= AIData.BeforeShotTime	;
			AIDatas[i].PressTime		= AIData.PressTime		;
			AIDatas[i].ReleaseTime		= AIData.ReleaseTime	;
			AIDatas[i].MagnoPressTime	= AIData.MagnoPressTime	;
			AIDatas[i].MagnoReleaseTime	= AIData.MagnoReleaseTime;
			AIDatas[i].MagnoPress2Time	= AIData.MagnoPress2Time;
			AIDatas[i].MagnoRelease2Time= AIData.MagnoRelease2Time;
			AIDatas[i].MinAxisDist		= AIData.MinAxisDist	;
		}

		// Levels 1 to 6 mostly shorten BeforeShotTime, from 150 down to 40, and PressTime, while
		// MinAxisDist grows from 30 to 45. Level 6 also lowers AIRandomK to 10, which halves the
		// random extra added per tick in GetRandomTime.
		AIDatas[1].AIRandomK		= 20	;
		AIDatas[1].BeforeShotTime	= 150	;
		AIDatas[1].PressTime		= 350	;
		AIDatas[1].ReleaseTime		= 400	;
		AIDatas[1].MagnoPressTime	= 500	;
		AIDatas[1].MagnoReleaseTime	= 200	;
		AIDatas[1].MagnoPress2Time	= 300	;
		AIDatas[1].MagnoRelease2Time= 300	;
		AIDatas[1].MinAxisDist		= 30	;

		AIDatas[2].AIRandomK		= 20	;
		AIDatas[2].BeforeShotTime	= 100	;
		AIDatas[2].PressTime		= 300	;
		AIDatas[2].ReleaseTime		= 400	;
		AIDatas[2].MagnoPressTime	= 500	;
		AIDatas[2].MagnoReleaseTime	= 150	;
		AIDatas[2].MagnoPress2Time	= 300	;
		AIDatas[2].MagnoRelease2Time= 300	;
		AIDatas[2].MinAxisDist		= 30	;

		AIDatas[3].AIRandomK		= 20	;
		AIDatas[3].BeforeShotTime	= 50	;
		AIDatas[3].PressTime		= 300	;
		AIDatas[3].ReleaseTime		= 400	;
		AIDatas[3].MagnoPressTime	= 500	;
		AIDatas[3].MagnoReleaseTime	= 200	;
		AIDatas[3].MagnoPress2Time	= 300	;
		AIDatas[3].MagnoRelease2Time= 300	;
		AIDatas[3].MinAxisDist		= 40	;

		AIDatas[4].AIRandomK		= 20	;
		AIDatas[4].BeforeShotTime	= 40	;
		AIDatas[4].PressTime		= 200	;
		AIDatas[4].ReleaseTime		= 150	;
		AIDatas[4].MagnoPressTime	= 500	;
		AIDatas[4].MagnoReleaseTime	= 200	;
		AIDatas[4].MagnoPress2Time	= 300	;
		AIDatas[4].MagnoRelease2Time= 200	;
		AIDatas[4].MinAxisDist		= 45	;

		AIDatas[5].AIRandomK		= 20	;
		AIDatas[5].BeforeShotTime	= 40	;
		AIDatas[5].PressTime		= 150   ;
		AIDatas[5].ReleaseTime		= 150	;
		AIDatas[5].MagnoPressTime	= 500	;
		AIDatas[5].MagnoReleaseTime	= 180	;
		AIDatas[5].MagnoPress2Time	= 300	;
		AIDatas[5].MagnoRelease2Time= 200	;
		AIDatas[5].MinAxisDist		= 40	;

		AIDatas[6].AIRandomK		= 10	;
		AIDatas[6].BeforeShotTime	= 40	;
		AIDatas[6].PressTime		= 200	;
		AIDatas[6].ReleaseTime		= 150	;
		AIDatas[6].MagnoPressTime	= 400	;
		AIDatas[6].MagnoReleaseTime	= 160	;
		AIDatas[6].MagnoPress2Time	= 350	;
		AIDatas[6].MagnoRelease2Time= 150	;
		AIDatas[6].MinAxisDist		= 45	;
  		
  	
  }

  /**
   * Copies one preset into the active AIData. Because of the range check, only levels 0 to 6 can
   * be selected, and anything outside falls back to level 1. For example, SetAISkill(9) loads the
   * level 1 preset, with BeforeShotTime 150.
   */
  void SetAISkill(int AISkillLevel)
  {
  	// Clamping happens before any array access, so a negative or large level never indexes AIDatas
  	// out of bounds.
  	if( AISkillLevel < 0 || AISkillLevel > 6) AISkillLevel = 1;
  	if( AIDatas[AISkillLevel] == null) AISkillLevel = 1;
  	if( AIDatas[AISkillLevel] == null) return;

  	AIData.AIRandomK		= AIDatas[AISkillLevel].AIRandomK		;
  	AIData.BeforeShotTime	= AIDatas[AISkillLevel].BeforeShotTime	;
  	AIData.PressTime		= AIDatas[AISkillLevel].PressTime		;
  	AIData.ReleaseTime		= AIDatas[AISkillLevel].ReleaseTime	;
  	AIData.MagnoPressTime	= AIDatas[AISkillLevel].MagnoPressTime	;
  	AIData.MagnoReleaseTime	= AIDatas[AISkillLevel].MagnoReleaseTime;
  	AIData.MagnoPress2Time	= AIDatas[AISkillLevel].MagnoPress2Time;
  	AIData.MagnoRelease2Time= AIDatas[AISkillLevel].MagnoRelease2Time;
  	AIData.MinAxisDist		= AIDatas[AISkillLevel].MinAxisDist	;
  }

  /**
   * Builds the flipper table. Entries 0 to 5 are real flippers with their own axis, mask rectangle
   * and stable areas, and each pair shares one mask image. Entries 6 to 11 stand for the mirrored
   * half: they get only a MirrorIndex, a Control and a Team, and the loop at the end copies their
   * geometry from the flipper they name.
   */
  void InitFlippers(Applet AOwner , byteimagesclass byteimages)
  {
  	for (int i = 0; i < MaxFlippers ; i++) Flippers[i] = new flipperclass();
  	int ImageIndex;


  	Flippers[0].AxisX	= 166	;
  	Flippers[0].AxisY	= 532	;

  	Flippers[0].MaskX	= 132	;
  	Flippers[0].MaskY	= 464	;
  	Flippers[0].MaskDX	= 142	;
  	Flippers[0].MaskDY	= 144	;
  	Flippers[0].StableX1	= 168	;
  	Flippers[0].StableY1	= 489	;
  	Flippers[0].StableX2	= 176	;
  	Flippers[0].StableY2	= 499	;
  	Flippers[0].StableKUX1	= 235	;
  	Flippers[0].StableKUY1	= 548	;
  	Flippers[0].StableKUX2	= 243	;
  	Flippers[0].StableKUY2	= 556	;
  	// 1000 is the "not a mirror" marker: all the checks in this class treat MirrorIndex >=
  	// MaxFlippers as a real flipper and smaller values as the index of the flipper being mirrored.
  	Flippers[0].MirrorIndex	= 1000		;
  	Flippers[0].Left	= true	;
  	Flippers[0].SwapUpDir	= false	;
  	Flippers[0].Control		= 0		;
  	Flippers[0].Team		= 0		;
  	// PhaseDelay multiplies the counters given to SetFlipperCounter. DrawPhases lists the phases
  	// at which the flipper needs a redraw and ends with -1, the stop value that every scan over
  	// this array checks.
  	Flippers[0].PhaseDelay = 3	;
  	Flippers[0].DrawPhases = new int[32];
  	Flippers[0].DrawPhases[0] = 0;
  	Flippers[0].DrawPhases[1] = 5; 	Flippers[0].DrawPhases[2] = 11;
  	Flippers[0].DrawPhases[3] = 17;	Flippers[0].DrawPhases[4] = 22;
  	Flippers[0].DrawPhases[5] = 28;	Flippers[0].DrawPhases[6] = -1;


  	// Flippers 0 and 1 read the same image. The boolean passed to ReadFlipperMask is true for the
  	// first of each pair (0, 2, 4) and false for the second (1, 3, 5). A missing image is skipped,
  	// and that flipper's mask is then left unread.
  	ImageIndex = byteimages.GetImageIndex("mask/f1br.gif");
  	if(ImageIndex>=0) Flippers[0].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],true);




  	Flippers[1].AxisX	= 396	;
  	Flippers[1].AxisY	= 532	;
  	Flippers[1].MaskX	= 292	;
  	Flippers[1].MaskY	= 464	;
  	Flippers[1].MaskDX	= 142	;
  	Flippers[1].MaskDY	= 144	;
  	Flippers[1].StableX1	= 387	;
  	Flippers[1].StableY1	= 486	;
  	Flippers[1].StableX2	= 395	;
  	Flippers[1].StableY2	= 494	;
  	Flippers[1].StableKUX1	= 320	;
  	Flippers[1].StableKUY1	= 549	;
  	Flippers[1].StableKUX2	= 328	;
  	Flippers[1].StableKUY2	= 557	;
  	Flippers[1].MirrorIndex	= 1000		;
  	Flippers[1].Left	= false		;
  	Flippers[1].SwapUpDir	= false		;
  	Flippers[1].Control		= 1			;
  	Flippers[1].Team		= 0			;
  	Flippers[1].PhaseDelay = 3	;
  	Flippers[1].DrawPhases = new int[32];
  	Flippers[1].DrawPhases[0]= 0;
  	Flippers[1].DrawPhases[1] = 5; 	Flippers[1].DrawPhases[2] = 11;
  	Flippers[1].DrawPhases[3] = 17;	Flippers[1].DrawPhases[4] = 22;
  	Flippers[1].DrawPhases[5] = 28;	Flippers[1].DrawPhases[6] = -1;
  	ImageIndex = byteimages.GetImageIndex("mask/f1br.gif");
  	if(ImageIndex>=0) Flippers[1].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],false);

  	Flippers[2].AxisX	= 67	;
  	Flippers[2].AxisY	= 127	;
  	Flippers[2].MaskX	= 36	;
  	Flippers[2].MaskY	= 80	;
  	Flippers[2].MaskDX	= 116	;
  	Flippers[2].MaskDY	= 110	;
  	Flippers[2].StableX1	= 73	;
  	Flippers[2].StableY1	= 88	;
  	Flippers[2].StableX2	= 81	;
  	Flippers[2].StableY2	= 96	;
  	// The -1 keeper rectangle can never match in IsBallInStableArea, because it tests -1 < x and
  	// -1 > x with strict comparisons. The same holds for the all -1 stable rectangles of flippers
  	// 4 and 5.
  	Flippers[2].StableKUX1	= -1	;
  	Flippers[2].StableKUY1	= -1	;
  	Flippers[2].StableKUX2	= -1	;
  	Flippers[2].StableKUY2	= -1	;
  	Flippers[2].MirrorIndex	= 1000		;
  	Flippers[2].Left	= true		;
  	Flippers[2].SwapUpDir	= false		;
  	Flippers[2].Control		= 0			;
  	Flippers[2].Team		= 0			;
  	Flippers[2].PhaseDelay = 3	;
  	Flippers[2].DrawPhases = new int[32];
  	Flippers[2].DrawPhases[0]= 0;
  	Flippers[2].DrawPhases[1] = 5; 	Flippers[2].DrawPhases[2] = 11;
  	Flippers[2].DrawPhases[3] = 17;	Flippers[2].DrawPhases[4] = 22;
  	Flippers[2].DrawPhases[5] = 28;	Flippers[2].DrawPhases[6] = -1;

  	ImageIndex = byteimages.GetImageIndex("mask/f2br.gif");

  	if(ImageIndex>=0) Flippers[2].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],true);


  	Flippers[3].AxisX	= 495	;
  	Flippers[3].AxisY	= 127	;
  	Flippers[3].MaskX	= 410	;
  	Flippers[3].MaskY	= 80	;
  	Flippers[3].MaskDX	= 116	;
  	Flippers[3].MaskDY	= 110	;
  	Flippers[3].StableX1	= 485	;
  	Flippers[3].StableY1	= 88	;
  	Flippers[3].StableX2	= 493	;
  	Flippers[3].StableY2	= 96	;
  	Flippers[3].StableKUX1	= -1	;
  	Flippers[3].StableKUY1	= -1	;
  	Flippers[3].StableKUX2	= -1	;
  	Flippers[3].StableKUY2	= -1	;
  	Flippers[3].MirrorIndex	= 1000		;
  	Flippers[3].Left	= false		;
  	Flippers[3].SwapUpDir	= false		;
  	Flippers[3].Control		= 1			;
  	Flippers[3].Team		= 0			;
  	Flippers[3].PhaseDelay = 3	;
  	Flippers[3].DrawPhases = new int[32];
  	Flippers[3].DrawPhases[0]= 0;
  	Flippers[3].DrawPhases[1] = 5; 	Flippers[3].DrawPhases[2] = 11;
  	Flippers[3].DrawPhases[3] = 17;	Flippers[3].DrawPhases[4] = 22;
  	Flippers[3].DrawPhases[5] = 28;	Flippers[3].DrawPhases[6] = -1;
  	ImageIndex = byteimages.GetImageIndex("mask/f2br.gif");
  	if(ImageIndex>=0) Flippers[3].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],false);


  	Flippers[4].AxisX	= 96	;
  	Flippers[4].AxisY	= 253	;
  	Flippers[4].MaskX	= 64	;
  	Flippers[4].MaskY	= 186	;
  	Flippers[4].MaskDX	= 132	;
  	Flippers[4].MaskDY	= 124	;
  	Flippers[4].StableX1	= -1	;
  	Flippers[4].StableY1	= -1	;
  	Flippers[4].StableX2	= -1	;
  	Flippers[4].StableY2	= -1	;
  	Flippers[4].StableKUX1	= -1	;
  	Flippers[4].StableKUY1	= -1	;
  	Flippers[4].StableKUX2	= -1	;
  	Flippers[4].StableKUY2	= -1	;
  	Flippers[4].MirrorIndex	= 1000		;
  	Flippers[4].Left	= false		;
  	Flippers[4].SwapUpDir	= true		;
  	Flippers[4].Control		= 3			;
  	Flippers[4].Team		= 1			;
  	Flippers[4].PhaseDelay = 3	;
  	Flippers[4].DrawPhases = new int[32];
  	Flippers[4].DrawPhases[0]= 0;
  	Flippers[4].DrawPhases[1] = 5; 	Flippers[4].DrawPhases[2] = 11;
  	Flippers[4].DrawPhases[3] = 17;	Flippers[4].DrawPhases[4] = 22;
  	Flippers[4].DrawPhases[5] = 28;	Flippers[4].DrawPhases[6] = -1;

  	ImageIndex = byteimages.GetImageIndex("mask/f3rl.gif");
  	if(ImageIndex>=0) Flippers[4].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],true);


  	Flippers[5].AxisX	= 466	;
  	Flippers[5].AxisY	= 253	;
  	Flippers[5].MaskX	= 366	;
  	Flippers[5].MaskY	= 186	;
  	Flippers[5].MaskDX	= 132	;
  	Flippers[5].MaskDY	= 124	;
  	Flippers[5].StableX1	= -1	;
  	Flippers[5].StableY1	= -1	;
  	Flippers[5].StableX2	= -1	;
  	Flippers[5].StableY2	= -1	;
  	Flippers[5].StableKUX1	= -1	;
  	Flippers[5].StableKUY1	= -1	;
  	Flippers[5].StableKUX2	= -1	;
  	Flippers[5].StableKUY2	= -1	;
  	Flippers[5].MirrorIndex	= 1000		;
  	Flippers[5].Left	= true		;
  	Flippers[5].SwapUpDir	= true		;
  	Flippers[5].Control		= 2			;
  	Flippers[5].Team		= 1			;
  	Flippers[5].PhaseDelay = 3	;
  	Flippers[5].DrawPhases = new int[32];
  	Flippers[5].DrawPhases[0]= 0;
  	Flippers[5].DrawPhases[1] = 5; 	Flippers[5].DrawPhases[2] = 11;
  	Flippers[5].DrawPhases[3] = 17;	Flippers[5].DrawPhases[4] = 22;
  	Flippers[5].DrawPhases[5] = 28;	Flippers[5].DrawPhases[6] = -1;

  	ImageIndex = byteimages.GetImageIndex("mask/f3rl.gif");
  	if(ImageIndex>=0) Flippers[5].ReadFlipperMask(AOwner,byteimages.Images[ImageIndex],false);


  	// The mirror entries get placeholder geometry here; the copy loop below replaces it with the
  	// geometry of the flipper named in MirrorIndex, 6 to 0 up to 11 to 5.
  	Flippers[6].AxisX	= -1	;
  	Flippers[6].AxisY	= -1	;
  	Flippers[6].MaskX	= -1	;
  	Flippers[6].MaskY	= -1	;
  	Flippers[6].MaskDX	= 0		;
  	Flippers[6].MaskDY	= 0		;
  	Flippers[6].StableX1	= -1	;
  	Flippers[6].StableY1	= -1	;
  	Flippers[6].StableX2	= -1	;
  	Flippers[6].StableY2	= -1	;
  	Flippers[6].StableKUX1	= -1	;
  	Flippers[6].StableKUY1	= -1	;
  	Flippers[6].StableKUX2	= -1	;
  	Flippers[6].StableKUY2	= -1	;
  	// Their Control and Team are their own and do not copy the source: flipper 6 is on Control 3
  	// and Team 1, while the flipper 0 it mirrors is on Control 0 and Team 0.
  	Flippers[6].MirrorIndex	= 0		;
  	Flippers[6].Left	= true		;
  	Flippers[6].SwapUpDir	= false		;
  	Flippers[6].Control		= 3			;
  	Flippers[6].Team		= 1			;
  	Flippers[6].PhaseDelay = 3	;
  	Flippers[6].DrawPhases = new int[32];
  	Flippers[6].DrawPhases[0]= 0;
  	Flippers[6].DrawPhases[1] = 5; 	Flippers[6].DrawPhases[2] = 11;
  	Flippers[6].DrawPhases[3] = 17;	Flippers[6].DrawPhases[4] = 22;
  	Flippers[6].DrawPhases[5] = 28;	Flippers[6].DrawPhases[6] = -1;

  	Flippers[7].AxisX	= -1	;
  	Flippers[7].AxisY	= -1	;
  	Flippers[7].MaskX	= -1	;
  	Flippers[7].MaskY	= -1	;
  	Flippers[7].MaskDX	= 0		;
  	Flippers[7].MaskDY	= 0		;
  	Flippers[7].StableX1	= -1	;
  	Flippers[7].StableY1	= -1	;
  	Flippers[7].StableX2	= -1	;
  	Flippers[7].StableY2	= -1	;
  	Flippers[7].StableKUX1	= -1	;
  	Flippers[7].StableKUY1	= -1	;
  	Flippers[7].StableKUX2	= -1	;
  	Flippers[7].StableKUY2	= -1	;
  	Flippers[7].MirrorIndex	= 1		;
  	Flippers[7].Left	= false		;
  	Flippers[7].SwapUpDir	= false		;
  	Flippers[7].Control		= 2			;
  	Flippers[7].Team		= 1			;
  	Flippers[7].PhaseDelay = 3	;
  	Flippers[7].DrawPhases = new int[32];
  	Flippers[7].DrawPhases[0]= 0;
  	Flippers[7].DrawPhases[1] = 5; 	Flippers[7].DrawPhases[2] = 11;
  	Flippers[7].DrawPhases[3] = 17;	Flippers[7].DrawPhases[4] = 22;
  	Flippers[7].DrawPhases[5] = 28;	Flippers[7].DrawPhases[6] = -1;

  	Flippers[8].AxisX	= -1	;
  	Flippers[8].AxisY	= -1	;
  	Flippers[8].MaskX	= -1	;
  	Flippers[8].MaskY	= -1	;
  	Flippers[8].MaskDX	= 0		;
  	Flippers[8].MaskDY	= 0		;
  	Flippers[8].StableX1	= -1	;
  	Flippers[8].StableY1	= -1	;
  	Flippers[8].StableX2	= -1	;
  	Flippers[8].StableY2	= -1	;
  	Flippers[8].StableKUX1	= -1	;
  	Flippers[8].StableKUY1	= -1	;
  	Flippers[8].StableKUX2	= -1	;
  	Flippers[8].StableKUY2	= -1	;
  	Flippers[8].MirrorIndex	= 2		;
  	Flippers[8].Left	= true		;
  	Flippers[8].SwapUpDir	= false		;
  	Flippers[8].Control		= 3			;
  	Flippers[8].Team		= 1			;
  	Flippers[8].PhaseDelay = 3	;
  	Flippers[8].DrawPhases = new int[32];
  	Flippers[8].DrawPhases[0]= 0;
  	Flippers[8].DrawPhases[1] = 5; 	Flippers[8].DrawPhases[2] = 11;
  	Flippers[8].DrawPhases[3] = 17;	Flippers[8].DrawPhases[4] = 22;
  	Flippers[8].DrawPhases[5] = 28;	Flippers[8].DrawPhases[6] = -1;

  	Flippers[9].AxisX	= -1	;
  	Flippers[9].AxisY	= -1	;
  	Flippers[9].MaskX	= -1	;
  	Flippers[9].MaskY	= -1	;
  	Flippers[9].MaskDX	= 0		;
  	Flippers[9].MaskDY	= 0		;
  	Flippers[9].StableX1	= -1	;
  	Flippers[9].StableY1	= -1	;
  	Flippers[9].StableX2	= -1	;
  	Flippers[9].StableY2	= -1	;
  	Flippers[9].StableKUX1	= -1	;
  	Flippers[9].StableKUY1	= -1	;
  	Flippers[9].StableKUX2	= -1	;
  	Flippers[9].StableKUY2	= -1	;
  	Flippers[9].MirrorIndex	= 3		;
  	Flippers[9].Left	= false		;
  	Flippers[9].SwapUpDir	= false		;
  	Flippers[9].Control		= 2			;
  	Flippers[9].Team		= 1			;
  	Flippers[9].PhaseDelay = 3	;
  	Flippers[9].DrawPhases = new int[32];
  	Flippers[9].DrawPhases[0]= 0;
  	Flippers[9].DrawPhases[1] = 5; 	Flippers[9].DrawPhases[2] = 11;
  	Flippers[9].DrawPhases[3] = 17;	Flippers[9].DrawPhases[4] = 22;
  	Flippers[9].DrawPhases[5] = 28;	Flippers[9].DrawPhases[6] = -1;

  	Flippers[10].AxisX	= -1	;
  	Flippers[10].AxisY	= -1	;
  	Flippers[10].MaskX	= -1	;
  	Flippers[10].MaskY	= -1	;
  	Flippers[10].MaskDX	= 0		;
  	Flippers[10].MaskDY	= 0		;
  	Flippers[10].StableX1	= -1	;
  	Flippers[10].StableY1	= -1	;
  	Flippers[10].StableX2	= -1	;
  	Flippers[10].StableY2	= -1	;
  	Flippers[10].StableKUX1	= -1	;
  	Flippers[10].StableKUY1	= -1	;
  	Flippers[10].StableKUX2	= -1	;
  	Flippers[10].StableKUY2	= -1	;
  	Flippers[10].MirrorIndex= 4		;
  	Flippers[10].Left	= false		;
  	Flippers[10].SwapUpDir	= true		;
  	Flippers[10].Control		= 0			;
  	Flippers[10].Team		= 0			;
  	Flippers[10].PhaseDelay = 3	;
  	Flippers[10].DrawPhases = new int[32];
  	Flippers[10].DrawPhases[0]= 0;
  	Flippers[10].DrawPhases[1] = 5; 	Flippers[10].DrawPhases[2] = 11;
  	Flippers[10].DrawPhases[3] = 17;	Flippers[10].DrawPhases[4] = 22;
  	Flippers[10].DrawPhases[5] = 28;	Flippers[10].DrawPhases[6] = -1;

  	Flippers[11].AxisX	= -1	;
  	Flippers[11].AxisY	= -1	;
  	Flippers[11].MaskX	= -1	;
  	Flippers[11].MaskY	= -1	;
  	Flippers[11].MaskDX	= 0		;
  	Flippers[11].MaskDY	= 0		;
  	Flippers[11].StableX1	= -1	;
  	Flippers[11].StableY1	= -1	;
  	Flippers[11].StableX2	= -1	;
  	Flippers[11].StableY2	= -1	;
  	Flippers[11].StableKUX1	= -1	;
  	Flippers[11].StableKUY1	= -1	;
  	Flippers[11].StableKUX2	= -1	;
  	Flippers[11].StableKUY2	= -1	;
  	Flippers[11].MirrorIndex= 5		;
  	Flippers[11].Left	= true		;
  	Flippers[11].SwapUpDir	= true		;
  	Flippers[11].Control	= 1			;
  	Flippers[11].Team		= 0			;
  	Flippers[11].PhaseDelay = 3	;
  	Flippers[11].DrawPhases = new int[32];
  	Flippers[11].DrawPhases[0]= 0;
  	Flippers[11].DrawPhases[1] = 5; 	Flippers[11].DrawPhases[2] = 11;
  	Flippers[11].DrawPhases[3] = 17;	Flippers[11].DrawPhases[4] = 22;
  	Flippers[11].DrawPhases[5] = 28;	Flippers[11].DrawPhases[6] = -1;


  	// mirrored flippers take their geometry from the flipper they mirror
  	for (int i=0 ; i < MaxFlippers ; i++)
  	{
  		// Runs after every real flipper has been set up, so each source's values are final when
  		// they are copied. The real flippers fail the range test because of their 1000 marker and
  		// are left as they are.
  		if( Flippers[i].MirrorIndex < MaxFlippers && Flippers[i].MirrorIndex >= 0 )
  		{
  			Flippers[i].AxisX			= Flippers[Flippers[i].MirrorIndex].AxisX;
  			Flippers[i].AxisY			= Flippers[Flippers[i].MirrorIndex].AxisY;
  			Flippers[i].MaskX			= Flippers[Flippers[i].MirrorIndex].MaskX;
  			Flippers[i].MaskY			= Flippers[Flippers[i].MirrorIndex].MaskY;
  			Flippers[i].MaskDX		= Flippers[Flippers[i].MirrorIndex].MaskDX;
  			Flippers[i].MaskDY		= Flippers[Flippers[i].MirrorIndex].MaskDY;
  			Flippers[i].StableX1	= Flippers[Flippers[i].MirrorIndex].StableX1;
  			Flippers[i].StableY1	= Flippers[Flippers[i].MirrorIndex].StableY1;
  			Flippers[i].StableX2	= Flippers[Flippers[i].MirrorIndex].StableX2;
  			Flippers[i].StableY2	= Flippers[Flippers[i].MirrorIndex].StableY2;
  			Flippers[i].StableKUX1= Flippers[Flippers[i].MirrorIndex].StableKUX1;
  			Flippers[i].StableKUY1= Flippers[Flippers[i].MirrorIndex].StableKUY1;
  			Flippers[i].StableKUX2= Flippers[Flippers[i].MirrorIndex].StableKUX2;
  			Flippers[i].StableKUY2= Flippers[Flippers[i].MirrorIndex].StableKUY2;
  		}
    }

  }

  /**
   * Initialisation order matters. GData, the constants, the Bezier scratch points, the AI presets
   * and the flippers are all set up before the mask image is read, so an early return for a
   * missing image still leaves a usable flipper and AI state with InitOK false.
   */
  public maskclass(Applet AOwner,byteimagesclass byteimages)
  {	int i,ImageIndex;
  	GData.Init();
    InitConstants();
    InitBezier();
    InitAIData();
    InitFlippers	( AOwner , byteimages );

    ImageIndex = byteimages.GetImageIndex("mask/p_mask.gif");
    if (ImageIndex < 0) return;

    byte[] bytes = grayimageclass.GetPixels(byteimages.Images[ImageIndex]);

    // The pixel bytes are read row-major, one row of MaskW bytes after another. For example, pixel
    // x=10, y=2 comes from bytes[2*600+10] = bytes[1210].
    PlaneBuf = new byte[MaskH][MaskW];
    if(PlaneBuf == null) return;


    int Index = 0;
    for (i=0 ; i < MaskH ; i++)
    {
      for (int j=0 ; j < MaskW ; j++)
      {
    		PlaneBuf[i][j] = bytes[Index];
        Index++;
      }
    }
    InitOK = true;
  }


  /**
   * Returns the mask value that collision tests use at (x,y). Ramp 1 reads only the top-two-bit
   * layer. Other ramps first look for a flipper whose rectangle holds the point and, if its
   * current mask pixel is FColorFlippers, return that; otherwise they return the low six bits of
   * the plane.
   */
  public int GetMaskPixel(int Ramp, int x, int y)
  {
    int i;
    	// The mirrored half is passed in with negative y, and both halves share the same plane
    	// rows.
    	y = Math.abs( y );
    	// Left or right of the plane counts as wall, but below the last row it returns 0, which
    	// IsTransparent treats as open.
    	if( x < 0 || x >= MaskW ) return FColorWalls;
    	if( y >= MaskH  ) return 0;
    	if(PlaneBuf==null) return 0;
    	// Byte values are signed, but the mask keeps only bits 6 and 7, so the result is 0, 64,
    	// 128 or 192. For example, a byte of 0xC5 (-59 as an int) gives 0xC0, which is 192.
    	if (Ramp == 1)
    	{
    	  i =PlaneBuf[y][x];
        i &= 0xc0;
        return i;
    	}
      	// Scans from flipper 0 while each flipper's MirrorIndex marks it as real, stopping at the
      	// first entry that is a mirror. Only real flippers hold a MaskBuf.
      	for( i = 0 ; i < MaxFlippers && Flippers[i].MirrorIndex>=MaxFlippers ; i++)
    	{
    	  boolean InFlipperArea =
    	  	(x >= Flippers[i].MaskX && x < (Flippers[i].MaskX + Flippers[i].MaskDX) &&
    	  	 y >= Flippers[i].MaskY && y < (Flippers[i].MaskY + Flippers[i].MaskDY));

          if (InFlipperArea)
    	  	{	int FlipperNumber;
    	  	  // On the mirrored half the mask shape comes from real flipper i, but the phase comes
    	  	  // from its mirror i+6, so both halves share one set of mask images while each keeps
    	  	  // its own position.
    	  	  if(IsMirrorY) {
    	  	  	CurrentFlipperNumber = i;
    	  	  	FlipperNumber = i+6;
    	  	  } else {
    	  	  	CurrentFlipperNumber = i;
    	  	  	FlipperNumber = i;
    	  	}

        	// The mask is indexed [phase][row][column] relative to the rectangle's top-left
        	// corner. The variable i is reused for the pixel value here, and the method returns
        	// before the loop could go on using it.
        	i = Flippers[i].MaskBuf[Flippers[FlipperNumber].Phase][y-Flippers[i].MaskY][x-Flippers[i].MaskX];
    	    if (i == FColorFlippers) return FColorFlippers;
    	    // A non-flipper pixel in the flipper's rectangle falls through to the plane's low six
    	    // bits, as everywhere else.
    	    i = PlaneBuf[y][x];
    	    i &= 0x3f;
    	    return i;
    	  }
    }

    	i = PlaneBuf[y][x];

    	return i & 0x3f;
  }
  /**
   * Reports a wall to the left when either the pixel 2 or the pixel 4 to the left is not open, so
   * a one-pixel gap does not count as open floor. A negative y switches on the mirrored flipper
   * and keeper logic for this call, and the old flag is restored afterwards.
   */
  public boolean IsLeftWall(int Ramp, int x, int y)
  { boolean result;
  	boolean OldIsMirrorY = IsMirrorY;
    if (y < 0) IsMirrorY = true;

    if(IsPlane(Ramp, x - 2, y) &&
     IsPlane(Ramp, x - 4, y)) result = false; else result = true;
    IsMirrorY = OldIsMirrorY;
    return result;
  }
  /**
   * Same test as IsLeftWall, using the pixels 2 and 4 to the right.
   */
  public boolean IsRightWall(int Ramp, int x, int y)
  { boolean result;
  	boolean OldIsMirrorY = IsMirrorY;
    if(y < 0) IsMirrorY = true;
    if(IsPlane(Ramp, x + 2, y) &&
      IsPlane(Ramp, x + 4, y)) result = false; else result = true;
    IsMirrorY = OldIsMirrorY;
    return result;
  }
  /**
   * Same test downward, using y+2 and y+4. On the mirrored half y is negative, so those probes
   * move toward smaller absolute rows.
   */
  public boolean IsDownWall(int Ramp, int x, int y)
  {	boolean result;
  	boolean OldIsMirrorY = IsMirrorY;
    if (y < 0) IsMirrorY = true;
    if (IsPlane(Ramp, x, y + 2) && IsPlane(Ramp, x, y + 4))
         result = false;
        else
          result = true;
    IsMirrorY = OldIsMirrorY;
    return result;
  }

  /**
   * Maps a logical flipper index to the entry for the current half. With IsMirrorY set, 4 becomes
   * 10 and 8 becomes 2; without it the index is returned unchanged. Indices at or above
   * MaxFlippers pass through, and every caller treats them as "no flipper".
   */
  int GetFlipperNumber(int FlipperNumber)
  {
    if (FlipperNumber >= MaxFlippers) return FlipperNumber;
    if (IsMirrorY) {
      if (FlipperNumber < 6) {
        return FlipperNumber + 6;
      } else {
        return FlipperNumber - 6;
      }
    } else {
      return FlipperNumber;
    }
  }

  /**
   * Returns the pivot x of the flipper for the current half, or 1000000 as a far-away value when
   * there is no such flipper. A mirror entry reads its source's axis, which matches the copy made
   * in InitFlippers.
   */
  int GetFlippersAxisPosX(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)
    {
      return 1000000;
    }
    else
    {
      if (Flippers[FlipperNumber].MirrorIndex < MaxFlippers)
      {
        return Flippers[Flippers[FlipperNumber].MirrorIndex].AxisX;
      } else
      {
        return Flippers[FlipperNumber].AxisX;
      }
    }
  }

  int GetFlippersAxisPosY(int FlipperNumber)
  {

    FlipperNumber = GetFlipperNumber(FlipperNumber);

    if (FlipperNumber >= MaxFlippers)
    {
      return 1000000;
    }
    else
    {
      if (Flippers[FlipperNumber].MirrorIndex < MaxFlippers)
      {
        return Flippers[Flippers[FlipperNumber].MirrorIndex].AxisY;
      } else
      {
        return Flippers[FlipperNumber].AxisY;
      }
    }
  }

  /**
   * True while a flipper is still moving toward the rest of its travel: rising while pressed and
   * below the top phase 29, or falling while released and above 0.
   */
  boolean IsFlipperMoved(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)
    {
      return false;
    }
    else
    {
      if (Flippers[FlipperNumber].Pressed)
      {
        if (Flippers[FlipperNumber].Phase < 29) return true; else
          return false;
      }
      else
      {
        if (Flippers[FlipperNumber].Phase > 0) return true; else return false;
      }
    }
  }

  /**
   * True only for the rising part of the motion, pressed and below phase 29.
   */
  boolean IsFlipperMovedUp(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)
    {
      return false;
    }
    else
    {
      if (Flippers[FlipperNumber].Pressed && Flippers[FlipperNumber].Phase < 29)
        return true;
      else
        return false;
    }
  }

  boolean IsFlipperPressed(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)
    {
      return false;
    }
    else
    {
      return Flippers[FlipperNumber].Pressed;
    }
  }

  int GetFlipperPhase(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)
    {
      return 0;
    }
    else
    {
      return Flippers[FlipperNumber].Phase;
    }
  }

  /**
   * Converts a phase into a DrawPhases slot, choosing the first slot whose phase is at least the
   * current one. With {0,5,11,17,22,28,-1}, phase 12 gives slot 3, phase 0 gives slot 0 and phase
   * 29 runs into the -1 stop.
   */
  int GetFlipperDrawPhase(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers)  return 0;
    {	int j = 0;
        for(;(j < 30) && (Flippers[FlipperNumber].DrawPhases[j] >= 0);j++) {

          if(Flippers[FlipperNumber].Phase <= Flippers[FlipperNumber].DrawPhases[j])
        	  	return j;

        }
        // Reached when the phase exceeds every listed draw phase, as phase 29 does, so the top
        // image slot is returned.
        return 5;
    }
  }

  int GetFlipperPrevPhase(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return 0;
    return Flippers[FlipperNumber].PrevPhase;
  }

  boolean IsFlipperLeft(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);

    if (FlipperNumber >= MaxFlippers) return false;
    return Flippers[FlipperNumber].Left;
  }

  /**
   * Scales the counter by the flipper's PhaseDelay, or by 5 when that is not positive. For
   * example, NewCounter 10 with PhaseDelay 3 stores 30. ProcessFlippersPhase subtracts from it and
   * moves the phase only once it is at or below 0.
   */
  void SetFlipperCounter(int FlipperNumber, int NewCounter)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return;
    if (Flippers[FlipperNumber].PhaseDelay > 0) NewCounter*=Flippers[FlipperNumber].PhaseDelay;
    else NewCounter*=5;
    Flippers[FlipperNumber].Counter = NewCounter;
  }

  void SetFlipperPhase(int FlipperNumber,int NewPhase) {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return;
    Flippers[FlipperNumber].Phase = NewPhase;
  }


  /**
   * Returns -1 for flippers flagged SwapUpDir (4, 5, 10 and 11 here) and 1 otherwise, including
   * when there is no flipper.
   */
  int GetFlipperUpDir(int FlipperNumber) {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return 1;
    if (Flippers[FlipperNumber].SwapUpDir) return -1; else return 1;
  }

  /**
   * Reports whether the ball rests in a spot where it is held still. There are two cases. One is
   * the keeper rectangle of a flipper that is down while its team's keeper timer runs. The other
   * is the stable rectangle of a flipper held at the top, phase 29. All bounds are strict. Each
   * index goes through GetFlipperNumber, so the result depends on IsMirrorY.
   */
  boolean IsBallInStableArea(double x,double y)
  {	int FlipperNumber;
  	int i;
    for(i=0 ; i < MaxFlippers ; i++)
    {
      FlipperNumber = GetFlipperNumber(i);
      // For example, flipper 0 at phase 0 with KeeperUp0Time positive holds a ball at (239,552),
      // since that lies strictly inside 235..243 and 548..556.
      if ((Flippers[FlipperNumber].Team == 0) && (GData.KeeperUp0Time > 0) && (Flippers[FlipperNumber].Phase == 0) &&
    		  (Flippers[FlipperNumber].StableKUX1 < x) && (Flippers[FlipperNumber].StableKUX2 > x)
     			&& (Flippers[FlipperNumber].StableKUY1 < y) && (Flippers[FlipperNumber].StableKUY2 > y))  return true;
      if ((Flippers[FlipperNumber].Team == 1) && (GData.KeeperUp1Time > 0) && (Flippers[FlipperNumber].Phase == 0) &&
    		  (Flippers[FlipperNumber].StableKUX1 < x) && (Flippers[FlipperNumber].StableKUX2 > x)
     			&& (Flippers[FlipperNumber].StableKUY1  < y) && (Flippers[FlipperNumber].StableKUY2 > y)) return true;
      if ((Flippers[FlipperNumber].Phase == 29) &&
    		  (Flippers[FlipperNumber].StableX1 < x) && (Flippers[FlipperNumber].StableX2 > x)
     			&& (Flippers[FlipperNumber].StableY1 < y) && (Flippers[FlipperNumber].StableY2 > y)) return true;
    }
    return false;
  }

  /**
   * Advances every flipper on one control by up to two phases per call: toward 29 while pressed,
   * toward 0 while released. A positive Counter instead only counts down. Pressed is written last,
   * so PrevPressed still holds last frame's state until FlippersFrameEnd runs.
   */
  void ProcessFlippersPhase( int Control, boolean FlipPressed, int DDeltaTime)
  {
    boolean NeedDraw;
    int PrevPhase;

    int DDeltaTimeK = 5;
    if(Control>=4) return;

    // The elapsed time is scaled by 5 before it is taken off Counter; a Counter of 30 from
    // SetFlipperCounter lasts for 6 time units.
    DDeltaTime*=DDeltaTimeK;
    for(int i = 0; i < MaxFlippers; i++) {

      if (Flippers[i].Control == Control) {
    	  NeedDraw = false;
    	if (FlipPressed) {
          // Counter is not refilled here, so once it reaches 0 the flipper keeps stepping on every
          // call until something calls SetFlipperCounter again.
          if (Flippers[i].Counter <= 0) {

            // Each step first calls ProcessFlipperSpeed, which updates SpeedCounter for every
            // flipper on this Control. It then flags a redraw if the new phase is one of the
            // listed DrawPhases.
            if (Flippers[i].Phase < 29)
            {	  ProcessFlipperSpeed(Control,FlipPressed);
            	  PrevPhase = Flippers[i].Phase;
                Flippers[i].Phase++;

                for(int j=0 ; (j < 30) && (Flippers[i].DrawPhases[j] >= 0); j++)
                if(Flippers[i].Phase == Flippers[i].DrawPhases[j]) {
                  NeedDraw = true;
                  break;
                }
            }
            if (Flippers[i].Phase < 29)
            {	  ProcessFlipperSpeed(Control,FlipPressed);
            	  PrevPhase = Flippers[i].Phase;
                Flippers[i].Phase++;
                for(int j=0 ; (j < 30) && (Flippers[i].DrawPhases[j] >= 0); j++)
                if(Flippers[i].Phase == Flippers[i].DrawPhases[j]) {
                  NeedDraw = true;
                  break;
                }
            }
            // Sets the phase to the top value 29 whenever the phase reaches MaxFlipperPhase.
            if (Flippers[i].Phase >= MaxFlipperPhase){
            	Flippers[i].Phase = 29;
            	NeedDraw = true;
            }
          }
          else
          {
            Flippers[i].Counter-=DDeltaTime;
          }
        }
        else
        {
          if (Flippers[i].Counter <= 0)
          {
            if (Flippers[i].Phase > 0)
            {	 ProcessFlipperSpeed(Control,FlipPressed);
            	 PrevPhase = Flippers[i].Phase;
                Flippers[i].Phase--;
	                for(int j=0 ; (j < 30) && (Flippers[i].DrawPhases[j] >= 0); j++)
	                   if(Flippers[i].Phase == Flippers[i].DrawPhases[j]) {
	                    NeedDraw = true;
	                    break;
	                }
            }
            if (Flippers[i].Phase > 0)
            {
              ProcessFlipperSpeed(Control,FlipPressed);
              PrevPhase = Flippers[i].Phase;
              Flippers[i].Phase--;
              for(int j=0 ; (j < 30) && (Flippers[i].DrawPhases[j] >= 0); j++)
               if(Flippers[i].Phase == Flippers[i].DrawPhases[j]) {
                NeedDraw = true;
                break;
               }
            }
          }
          else Flippers[i].Counter-=DDeltaTime;
        }
        // A press or release always forces a redraw, even when the phase did not land on a listed
        // draw phase.
        if (Flippers[i].PrevPressed != FlipPressed) NeedDraw = true;
        if (NeedDraw) Flippers[i].NeedDraw = true;
        Flippers[i].Pressed = FlipPressed;
      }
    }
  }
  /**
   * Must run once at the end of each frame, after ProcessFlippersPhase. It raises the flipper-on
   * or flipper-off sound on press edges and then copies Pressed and Phase into the Prev fields
   * that the next frame's speed, redraw and edge checks compare against.
   */
  void FlippersFrameEnd()
  {
	for(int i=0 ; i < MaxFlippers ; i++)
    {
	      if (Flippers[i].Pressed && ! Flippers[i].PrevPressed)
	      {	 NeedSoundFlipperOn = true;
	      }
	      else
	      {
	        if (!Flippers[i].Pressed && Flippers[i].PrevPressed)
	        {  NeedSoundFlipperOff = true;
	        }
	      }
      Flippers[i].PrevPressed = Flippers[i].Pressed;
      Flippers[i].PrevPhase = Flippers[i].Phase;
    }
  }

  /**
   * Tracks how fast each flipper on a control is moving. A change in press state resets
   * SpeedCounter to ResetFlipperSpeedCounter, and otherwise it grows by 1 up to 32. It is then
   * capped at the number of phases left before MaxFlipperPhase, but never set below
   * MinFlipperSpeedCounter by that cap.
   */
  void ProcessFlipperSpeed( int Control,boolean FlipPressed)
  {
 	if(Control>=4) return;
    for(int i=0;i < MaxFlippers;i++) {
      if (Flippers[i].Control == Control) {
        if (FlipPressed != Flippers[i].PrevPressed)
        {
          Flippers[i].SpeedCounter = ResetFlipperSpeedCounter;
        }
        else
        {
          if (Flippers[i].SpeedCounter < 32) Flippers[i].SpeedCounter++;
        }
        // The cap limits the speed near the end of travel; the floor stops it from reaching zero
        // as the phase nears MaxFlipperPhase.
        if (Flippers[i].SpeedCounter > (MaxFlipperPhase - Flippers[i].Phase)) {
          Flippers[i].SpeedCounter = (MaxFlipperPhase - Flippers[i].Phase);
          if (Flippers[i].SpeedCounter < MinFlipperSpeedCounter) Flippers[i].SpeedCounter = MinFlipperSpeedCounter;
        }
      }
    }
  }

  /**
   * Lowers a flipper's speed by ResetFlipperSpeedCounter, keeping it at or above
   * MinFlipperSpeedCounter.
   */
  void ResetFlipperSpeed(int FlipperNumber)
  {
  	FlipperNumber = GetFlipperNumber(FlipperNumber);
    if(FlipperNumber>=MaxFlippers)  return;
	  Flippers[FlipperNumber].SpeedCounter-=ResetFlipperSpeedCounter;
    if (Flippers[FlipperNumber].SpeedCounter < MinFlipperSpeedCounter) Flippers[FlipperNumber].SpeedCounter = MinFlipperSpeedCounter;
  }

  /**
   * Scales SpeedCounter to a speed factor by dividing by 30.0. For example, SpeedCounter 15 gives
   * 0.5 and 32 gives about 1.07.
   */
  double GetFlipperSpeed(int FlipperNumber)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return 0;
    else return Math.min(30,Flippers[FlipperNumber].SpeedCounter / 30.0);
  }


  /**
   * Picks a hardness constant: FlipperHardUpUpper when the flipper is pressed at the top and the
   * caller's phase counter is below MinFlipperPhaseCounterUpUpper, FlipperHard when it is pressed
   * otherwise, and FlipperHardDown when it is released.
   */
  double GetFlipperHard(int FlipperNumber,int FlipperPhaseCounter)
  {
    FlipperNumber = GetFlipperNumber(FlipperNumber);
    if (FlipperNumber >= MaxFlippers) return 0;
    if (Flippers[FlipperNumber].Pressed) {
      if ((Flippers[FlipperNumber].Phase >= 29) && (FlipperPhaseCounter < MinFlipperPhaseCounterUpUpper))
        return FlipperHardUpUpper;
      else
        return FlipperHard;
    }
    else
    {
      return FlipperHardDown;
    }
  }

  /**
   * Checks raw indices, mirror entries included, so any raised flipper on either half makes this
   * false.
   */
  boolean IsAllFlippersDown()
  {
    for(int i=0 ; i < MaxFlippers ; i++)
    {
      if (Flippers[i].Phase > 0) return false;
    }
    return true;
  }









    double fSqr(double arg) {	return arg * arg; }

    /**
     * Maps an angle into [0, 2π). IEEEremainder returns a value in [-π, π], and negatives are
     * shifted up. For example, 7 becomes 7-2π ≈ 0.717, and -1 becomes 2π-1 ≈ 5.283.
     */
    double Normalize(double arg)
    {
      double result = Math.IEEEremainder(arg , Math.PI * 2);
      if (result < 0) result += Math.PI * 2;
      return result;
    }

    /**
     * Evaluates a cubic Bézier curve with Bernstein weights (1-t)³, 3t(1-t)², 3t²(1-t) and t³. At
     * t=0.5 the weights are 1/8, 3/8, 3/8 and 1/8. Only the four entries 0 to 3 of ControlPoints
     * are read.
     */
    void BezierPoint(dpointclass[] ControlPoints, dpointclass result, double t)
    {
      double t1,x,y;
      t1 = 1 - t;
      x = ControlPoints[0].x * t1 * t1 * t1 + ControlPoints[1].x * 3 * t * t1 * t1 +
          ControlPoints[2].x * 3 * t * t * t1 + ControlPoints[3].x * t * t * t;
      y = ControlPoints[0].y * t1 * t1 * t1 + ControlPoints[1].y * 3 * t * t1 * t1 +
          ControlPoints[2].y * 3 * t * t * t1 + ControlPoints[3].y * t * t * t;
      result.x = x; result.y = y;
    }


    /**
     * Last arguments and results of CalcAngle and NonStable. ResetPrevCalculations moves the
     * stored coordinates to -10000 so that no real point matches them.
     */
    double PrevCalcAngleResult;
    int PrevCalcAngleX,PrevCalcAngleY;
    int PrevNonStableX, PrevNonStableY, PrevNonStableResult;


    /**
     * Decides whether a mask value lets the ball through. On ramp 1 a set bit 0x40 means solid. On
     * other ramps 0 and 32 are open, so is any value with bit 0x80, FColorInput is open only while
     * the ball sits on the plunger, and 0x11 is open unless the keeper for the current half is up.
     * Every other value is solid.
     */
    boolean IsTransparent(int Ramp, int PixColor, int x, int y)
    {
      if (Ramp == 1)
      {
        if ((PixColor & 0x40) != 0) return false; else return true;
      }
      else
      {
        if (PixColor != 0 && PixColor != 32)
        {
          if ((PixColor & 0x80) != 0)
          {
            return true;
          }
          else
          {
            if (PixColor == FColorInput)
            {
              if (ball.BallOnPlunger) return true; else return false;
            }
            else
            {
              // 0x11 closes when KeeperUp0Time runs on the normal half or KeeperUp1Time runs on
              // the mirrored half, so each half's keeper blocks only its own side.
              if (PixColor == 0x11)
              {
                  if (GData.KeeperUp0Time > 0 && !IsMirrorY) return false;
                  if (GData.KeeperUp1Time > 0 && IsMirrorY) return false;
                  return true;
              }
              else
                  return false;
            }
          }
        }
        else
        {
          return true;
        }
      }
    }

    /**
     * The basic open-or-solid test that the wall, neighbour, edge and stability queries are all
     * built on.
     */
    boolean IsPlane(int Ramp, int x, int y)
    {
      int i = GetMaskPixel(Ramp, x, y);
      return IsTransparent(Ramp, i, x, y);
    }


    /**
     * True when the point itself or any of its eight direct neighbours is solid.
     */
    boolean IsNearWall(int Ramp, int x, int y)
    {
        if (!IsPlane(Ramp, x, y)) {
            return true;
        }
        int i = 0;

        for(;  i <= 7; i++) {
          if (!IsPlane(Ramp,x + RotIndex[i * 2], y + RotIndex[i * 2 + 1])) {
              return true;
          }
        }
        return false;

    }


    /**
     * Performs exactly the same point-plus-eight-neighbours test as IsNearWall.
     */
    boolean IsNearWall2(int Ramp, int x, int y)
    {
        if (!IsPlane(Ramp,x, y)) {
            return true;
        }
        int i = 0;
        for(; i <= 7; i++) {
          if (!IsPlane(Ramp,x + RotIndex[i * 2], y + RotIndex[i * 2 + 1])) {
             return true;
          }
        }
        return false;

    }

    /**
     * The opposite question: true when the point or any of its eight neighbours is open.
     */
    boolean IsNearPlane(int Ramp, int x, int y)
    {
        int i = 0;
        if (IsPlane(Ramp, x, y)) return true;
        for(;i <= 7; i++) {
          if (IsPlane(Ramp, x + RotIndex[i * 2], y + RotIndex[i * 2 + 1])) {
             return true;
          }
      }
      return false;
    }
    /**
     * Looks only at the eight neighbours, not at the point itself, and matches the exact value
     * FColorBumpers.
     */
    boolean IsNearBumper(int Ramp, int x, int y) {
        int i = 0;
       for(; i <= 7; i++) {
    	   int PixColor = GetMaskPixel(Ramp, x + RotIndex[i * 2], y + RotIndex[i * 2 + 1]);
           if (PixColor == FColorBumpers) {
              return true;
           }
       }
       return false;

    }
    /**
     * Samples the eight directions at distance 3 and needs at least one plain open pixel (0 or 32)
     * and at least one FColorInput pixel, meaning the point lies near an edge of the input area.
     */
    boolean IsNearInput(int Ramp, int x, int y)
    {	int i = 0,NumPlane = 0,NumInput = 0;
    	for(; i <= 7 ; i++)
    	{
            int PixColor = GetMaskPixel(Ramp, x + 3 * RotIndex[i * 2], y + 3 * RotIndex[i * 2 + 1]);
            if ((PixColor == 0) || (PixColor == 32)) NumPlane++;
            if (PixColor == FColorInput) NumInput++;
        }
        if ((NumPlane > 0) && (NumInput > 0)) return true;else return false;
    }

    /**
     * Takes one step along a wall boundary. It finds the first ring position where an open
     * neighbour is followed, clockwise, by a solid one and moves xy onto that solid pixel. xy is
     * left unchanged and false returned when no such pair exists, for example when the point is
     * fully enclosed or fully open.
     */
    boolean FindLeft(int Ramp, ipointclass xy)
    {	int i = 0, x = xy.x, y = xy.y;
    	for(; i <= 7 ; i++) {
            // Because + binds tighter than &, i + 1 & 7 means (i+1)&7, so after the left neighbour
            // (i=7) the ring wraps back to the up-left neighbour (0).
            if (IsPlane(Ramp, x + RotIndex[i * 2], y + RotIndex[i * 2 + 1]) && !IsPlane(Ramp, x + RotIndex[(i + 1 & 7) * 2], y + RotIndex[(i + 1 & 7) * 2 + 1]))  {
              x+=RotIndex[(i + 1 & 7) * 2]; y+=RotIndex[(i + 1 & 7) * 2 + 1];
              xy.x = x;
              xy.y = y;
              return true;
            }
        }
        return false;
    }

    /**
     * The mirror step of FindLeft: it finds a solid neighbour followed clockwise by an open one
     * and moves onto that solid neighbour, so repeated calls walk the boundary the other way.
     */
    boolean FindRight(int Ramp, ipointclass xy)
    {	int i = 0, x = xy.x, y = xy.y;
    	for(; i <= 7 ; i++) {
              if (!IsPlane(Ramp, x + RotIndex[i * 2], y + RotIndex[i * 2 + 1]) && IsPlane(Ramp, x + RotIndex[(i + 1 & 7) * 2], y + RotIndex[(i + 1 & 7) * 2 + 1])) {
                x+= RotIndex[i * 2]; y+= RotIndex[i * 2 + 1];
                xy.x = x;
                xy.y = y;
                return true;
              }
        }
        return false;
     }

    /**
     * Estimates the wall's surface direction at (x,y). It walks six boundary steps each way, fits
     * a cubic Bézier through the walked points and returns the angle perpendicular to the curve's
     * middle tangent, in [0, 2π). If any step failed it returns -10π instead.
     */
    double CalcAngle(int Ramp, int WallColor, int x, int y)
    {	dpointclass xy1 = new dpointclass(), xy2 = new dpointclass();
    	boolean result;
    	int i;
        ipointclass NewXY = new ipointclass(x, y);
        result = true;
        // The 3rd and 6th steps of one walk become the inner and outer control points 1 and 0. The
        // walk below fills points 2 and 3 the same way, so the curve runs from one end of the
        // traced edge to the other.
        for ( i = 1 ; i <= 6; i++ ) {
          if (! FindLeft(Ramp, NewXY)) result = false;
          if (i == 3) {
            BezierCP[1].x = NewXY.x;
            BezierCP[1].y = NewXY.y;
          }
          if (i == 6) {
            BezierCP[0].x = NewXY.x;
            BezierCP[0].y = NewXY.y;
          }
    	}
          NewXY.x = x;
          NewXY.y = y;
        for ( i = 1; i <= 6; i++ ) {
          if (! FindRight(Ramp, NewXY)) result = false;
          if (i == 3) {
            BezierCP[2].x = NewXY.x;
            BezierCP[2].y = NewXY.y;
          }
          if (i == 6) {
            BezierCP[3].x = NewXY.x;
            BezierCP[3].y = NewXY.y;
          }
    	}
        // Two close samples on either side of t=0.5 give a central difference for the tangent
        // without needing the derivative formula.
        BezierPoint(BezierCP, xy1, 0.48);
        BezierPoint(BezierCP, xy2, 0.52);
        double Alpha, DiffY = (xy2.y - xy1.y);
        double DiffX = (xy2.x - xy1.x);
        if (Math.abs(DiffX) > 0.00001) Alpha = Math.atan(Math.abs(DiffY / DiffX)); else Alpha = Math.PI / 2;
        // Turns the tangent into a perpendicular angle. A tangent of (+1,0) gives α=0 and then
        // -π/2, which Normalize turns into 3π/2. A tangent of (0,+1) takes the vertical branch,
        // π/2, and becomes π.
        if (DiffX > 0) {
          if(DiffY > 0) Alpha = -Alpha - Math.PI / 2; else Alpha = Alpha - Math.PI / 2;
        } else {
          if (DiffY > 0) Alpha = Alpha + Math.PI / 2; else Alpha = Math.PI / 2 - Alpha;
        }
        double DeltaAngle = 0;
          Alpha = Alpha + DeltaAngle;
          Alpha = Normalize(Alpha);
          // The cache is written even when the result is the failure value.
          PrevCalcAngleX = x; PrevCalcAngleY = y;
          PrevCalcAngleResult = Alpha;
          // -10π lies outside [0, 2π), so callers can tell a failed trace from any real angle.
          if (result)
           return Alpha;
          else
           return -10 * Math.PI;
    }


    /**
     * Decides whether a ball at (x,y) would roll off sideways. Moving left up to 16 pixels while
     * the row above stays open, it returns -1 as soon as the row below is open at both x-i and
     * x-i-1. It then does the same to the right, returning 1, and returns 0 if neither side
     * qualifies.
     */
    int NonStable(int Ramp, int x, int y)
    {
      int i;
      // The cached answer is used only when y exceeds 1120 and x and y match the previous call
      // exactly; every other call recomputes it.
      if (y > 1120 && PrevNonStableX == x && PrevNonStableY == y) return PrevNonStableResult;

      // The scan stops at the first solid pixel in the row above, so a drop on the other side of a
      // wall is never reached.
      for (i = 1; i <= 16; i++)
      {
        if (IsPlane(Ramp, x - i, y - 1))
        {
          if (IsPlane(Ramp, x - i, y + 1) && IsPlane(Ramp, x - i - 1, y + 1))
          {
            PrevNonStableX = x; PrevNonStableY = y;
            return (PrevNonStableResult = -1);
          }
        }
        else
          break;
      }
      for (i = 1; i <= 16; i++)
      {
        if (IsPlane(Ramp, x + i, y - 1))
        {
          if (IsPlane(Ramp, x + i, y + 1) && IsPlane(Ramp, x + i + 1, y + 1))
          {
            PrevNonStableX = x; PrevNonStableY = y;
            return (PrevNonStableResult = 1);
          }
        }
        else
          break;
      }
      PrevNonStableX = x; PrevNonStableY = y;
      return (PrevNonStableResult = 0);
    }


    /**
     * Invalidates the stored coordinates used by CalcAngle and NonStable, for example after the
     * mask state has changed.
     */
    void ResetPrevCalculations()
    {
      PrevCalcAngleX = -10000;
      PrevCalcAngleY = -10000;
      PrevNonStableX = -10000;
      PrevNonStableY = -10000;
    }

    /**
     * NonStable with the rows swapped: the row below must stay open along the scan, and an opening
     * two pixels wide in the row above decides the side. It keeps no cache.
     */
    int NonStableDown(int Ramp, int x, int y)
    {
      int i = 1;
      for(; i <= 16 ; i++)
      {
        if (IsPlane(Ramp, x - i, y + 1))
        {
          if (IsPlane(Ramp, x - i, y - 1) && IsPlane(Ramp, x - i - 1, y - 1))
          {
            return -1;
          }
        } else break;
      }
      for(i = 1 ; i <= 16 ; i++) {
        if (IsPlane(Ramp, x + i, y + 1)) {
          if (IsPlane(Ramp, x + i, y - 1) && IsPlane(Ramp, x + i + 1, y - 1)) {
            return 1;
          }
        } else break;
      }
      return 0;
    }

    /**
     * Four fixed rebound points stored as (x,y) pairs; GetNearestRebound chooses among them.
     */
    int ReboundsXY[] = new int[]
     { 112, 444,
       454, 438,
        68, 363,
       495, 363
     };

    /**
     * Snaps the given point to the nearest rebound point by straight-line distance and returns its
     * index; on a tie the lower index wins. For example, (100,400) is about 45.6 from (112,444)
     * and 48.9 from (68,363), so it becomes (112,444) and index 0.
     */
    int GetNearestRebound(ipointclass ReboundXY)
    {	double MinDist = 1000000;
    	int MinInd = 0;
        for(int i = 0 ; i < 4 ; i++) {
           double Dist = Math.sqrt(fSqr(ReboundXY.x - ReboundsXY[i * 2]) + fSqr(ReboundXY.y - ReboundsXY[i * 2 + 1]));
          if (Dist < MinDist) {
            MinDist = Dist;
            MinInd = i;
          }
        }
        ReboundXY.x = ReboundsXY[MinInd * 2];
        ReboundXY.y = ReboundsXY[MinInd * 2 + 1];
        return MinInd;
    }

    /**
     * One timer per magnet, where a value above 0 means on. CheckMagnets writes them, and entries
     * 2k and 2k+1 form one pair tied to a bumper timer.
     */
    int MagnetOnTime[] = new int[] { 0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 } ;
    /**
     * Magnet centres as (x,y) pairs, in the same order as MagnetOnTime; entries 4 to 7 use
     * negative y for the mirrored half.
     */
    int MagnetXY[] = new int[]
     { 102, 282,
       185, 216,
       454, 282,
       377, 216,
       102, -282,
       185, -216,
       454, -282,
       377, -216
     };

    /**
     * An odd-indexed magnet stays without force until its timer reaches
     * MagnetMainDelay-MagnetEndTime, which is 900-245 = 655.
     */
    int MagnetEndTime	=245;
    int MagnetMainDelay =900;

    /**
     * Finds the active magnet nearest the given position and loads its strength and radii into
     * Magnet, together with its centre. It returns the magnet's index, or -1 when none is on.
     * Even-indexed magnets are strong and short-range (force 1.9, radius 20 to 90), while
     * odd-indexed ones are weak and wide (force 0.7, radius 0 to 130).
     */
    int GetNearestMagnetOn(magnetclass Magnet)
    {
    	int MinInd = -1;
    	double Dist,MinDist = 1E10;

    	// Flips Magnet.y for the mirrored half before measuring, and the chosen centre is flipped
    	// back the same way before returning.
    	if(IsMirrorY)  Magnet.y = - Magnet.y;

        for(int i = 0 ; i < MagnetOnTime.length ; i++)
        {
          if (MagnetOnTime[i] > 0) {
             // Uses Manhattan distance. For example, a position (110,270) is |110-102|+|270-282| =
             // 20 from magnet 0.
             Dist = Math.abs(Magnet.x - MagnetXY[i * 2]) + Math.abs(Magnet.y - MagnetXY[i * 2 + 1]);
            if (Dist < MinDist) {
              MinDist = Dist;
              MinInd = i;
            }
          }
        }
        if (MinInd >= 0)
        {
          if ((MinInd & 1) == 0) {
        	Magnet.Force = 1.9;
        	Magnet.ForceRampK = 1.0;
        	Magnet.RadiusMax = 90;
        	Magnet.RadiusMin = 20;
        	Magnet.DecayMax = 0.995;
        	Magnet.DecayCenter = 0.90;
          } else {
        	Magnet.Force = 0.7;
        	Magnet.ForceRampK = 1.0;
        	Magnet.RadiusMax = 130;
        	Magnet.RadiusMin = 00;
        	Magnet.DecayMax = 0.995;
            Magnet.DecayCenter = 0.99;

            if( MagnetOnTime[MinInd] < MagnetMainDelay-MagnetEndTime ) Magnet.Force = 0.0;
          }
            Magnet.x = MagnetXY[MinInd * 2];
            Magnet.y = MagnetXY[MinInd * 2 + 1];
            if(IsMirrorY)  Magnet.y = - Magnet.y;
        }
        return MinInd;
    }

    /**
     * Updates the magnet timers from the four bumper timers. While BumperRRLitTime runs and magnet
     * 1 is idle, flipper 4 being raised but already released starts magnet 1 at MagnetMainDelay
     * and turns magnets 0 and 2 off; otherwise magnet 0 is held on with 1000000. When the bumper
     * timer ends, both magnets of the pair are cleared. The other blocks repeat this for pairs
     * 2/3, 4/5 and 6/7 with flippers 5, 10 and 11.
     */
    void CheckMagnets()
    {
    	if (GData.BumperRRLitTime > 0)
    	{
    		if (MagnetOnTime[1] == 0)
    		{
    			// The flipper index goes through GetFlipperNumber, so which flipper is checked
    			// depends on IsMirrorY at the time of the call.
    			if (GetFlipperPhase(4) != 0 && !IsFlipperPressed(4))	{ MagnetOnTime[0] = 0; MagnetOnTime[2] = 0; MagnetOnTime[1] = MagnetMainDelay; }
    			else MagnetOnTime[0] = 1000000;
    		}
    	} else MagnetOnTime[0] = MagnetOnTime[1] = 0;

    	if (GData.BumperRLLitTime > 0) {
    		if (MagnetOnTime[3] == 0) {
    			if (GetFlipperPhase(5) != 0 && !IsFlipperPressed(5))	{ MagnetOnTime[2] = 0; MagnetOnTime[0] = 0; MagnetOnTime[3] = MagnetMainDelay; }
    			else MagnetOnTime[2] = 1000000;
    		}
    	} else MagnetOnTime[2] = MagnetOnTime[3] = 0;

    	if (GData.BumperBLLitTime > 0)
    	{
    		if (MagnetOnTime[5] == 0)
    		{
    			if (GetFlipperPhase(10) != 0 && !IsFlipperPressed(10))	{ MagnetOnTime[4] = 0; MagnetOnTime[6] = 0; MagnetOnTime[5] = MagnetMainDelay; }
    			else MagnetOnTime[4] = 1000000;
    		}
    	} else MagnetOnTime[4] = MagnetOnTime[5] = 0;

    	if (GData.BumperBRLitTime > 0) {
    		if (MagnetOnTime[7] == 0) {
    			if (GetFlipperPhase(11) != 0 && !IsFlipperPressed(11))  { MagnetOnTime[6] = 0; MagnetOnTime[4] = 0; MagnetOnTime[7] = MagnetMainDelay; }
    			else MagnetOnTime[6] = 1000000;
    		}
    	} else MagnetOnTime[6] = MagnetOnTime[7] = 0;
    }

    /**
     * Frees the ball from the plunger when its Color is 0, asking for the plunger sound, and then
     * refreshes the magnets.
     */
    void CheckFeatures()
    {
    	 if (ball.BallOnPlunger && ball.Color == 0)
    	 {
    		 ball.BallOnPlunger = false;
    		 NeedSoundPlunger = true;
    	 }

    	CheckMagnets();
    }

    /**
     * Returns the flipper whose mask rectangle contains the ball, or -1. The sign of ball.y
     * selects the half: on the mirrored half only mirror entries count, on the normal half only
     * real ones. IsMirrorY is always left false afterwards.
     */
    int GetNearestFlipperNumber()
    {
          IsMirrorY = (ball.y < 0);
    	int x = (int) ball.x;
    	// The cast truncates toward zero before the sign is dropped, so y = -3.7 and y = 3.7 both
    	// test row 3.
    	int  y = Math.abs((int) ball.y);

        for(int Flipper = 0 ; Flipper < MaxFlippers ; Flipper++)
        {
          int FlipperNumber = GetFlipperNumber(Flipper);
          if (FlipperNumber < MaxFlippers)
          {
          	boolean InFlipperArea =
                (x >= Flippers[FlipperNumber].MaskX && x < (Flippers[FlipperNumber].MaskX + Flippers[FlipperNumber].MaskDX) &&
                 y >= Flippers[FlipperNumber].MaskY && y < (Flippers[FlipperNumber].MaskY + Flippers[FlipperNumber].MaskDY));
            // on the mirrored half only mirror flippers count, otherwise only real ones
            if (InFlipperArea && !((!IsMirrorY || Flippers[FlipperNumber].MirrorIndex < MaxFlippers ) && (IsMirrorY || Flippers[FlipperNumber].MirrorIndex >= MaxFlippers)))  InFlipperArea = false;
            if (InFlipperArea)
            {
            	IsMirrorY = false;
              return FlipperNumber;
            }
          }
        }
        IsMirrorY = false;
        return -1;
    }

    /**
     * Adds a random extra of up to AIRandomK percent. With DDeltaTime 20 and AIRandomK 20 it
     * returns 20 + (int)(4*random), which is 20 to 23.
     */
    int GetRandomTime(int DDeltaTime)
    {
    	return DDeltaTime + (int)(DDeltaTime * AIData.AIRandomK * 0.01 * Math.random());
    }

    /**
     * Runs one AI tick for a player. It first advances any running left or right flipper press
     * sequence and sets the AI press outputs. Then, when the ball is in one of this player's
     * flipper areas on ramp 0 and that side is idle, it counts down a per-flipper delay and starts
     * a new sequence.
     */
    void MakeAIDecision(int Player)
    {
    	int FlipperNumber;
        boolean  NotUseLeftFlipper,NotUseRightFlipper,FlipperLeft,MagnetOn;

        if((Player<0) || (Player>1)) return;

        NotUseLeftFlipper = false;
        NotUseRightFlipper = false;
        if (Player == 0) {  AIFL0Pressed = false;AIFR0Pressed = false;}
        if (Player == 1) {  AIFL1Pressed = false;AIFR1Pressed = false;}

        // Timed press/release sequence. A normal shot presses until LFPressTime reaches PressTime
        // and then releases until ReleaseTime; a magnet shot presses, releases, presses and
        // releases again using the four Magno times. Each phase adds GetRandomTime per tick, and
        // when all phases are done the side goes idle and its timers are reset.
        if (AIStates[Player].LFActive)
        {
          if (AIStates[Player].LFMagno) {
            if (AIStates[Player].LFPressTime < AIData.MagnoPressTime) {
              AIStates[Player].LFPressTime+=GetRandomTime(GData.DDeltaTime);
              // Blocks a new shot on this side for the rest of this tick while its sequence is
              // still running.
              NotUseLeftFlipper = true;
              if (Player == 0) {
            	  AIFL0Pressed = true;
              } else if (Player == 1) {
                AIFL1Pressed = true;
              }
            } else if (AIStates[Player].LFReleaseTime < AIData.MagnoReleaseTime) {
              AIStates[Player].LFReleaseTime+=GetRandomTime(GData.DDeltaTime);
              NotUseLeftFlipper = true;
            } else if (AIStates[Player].LFPress2Time < AIData.MagnoPress2Time) {
              AIStates[Player].LFPress2Time+=GetRandomTime(GData.DDeltaTime);
              NotUseLeftFlipper = true;
              if (Player == 0) {
            	  AIFL0Pressed = true;
              } else if (Player == 1) {
            	  AIFL1Pressed = true;
              }
            } else if (AIStates[Player].LFRelease2Time < AIData.MagnoRelease2Time) {
              AIStates[Player].LFRelease2Time+=GetRandomTime(GData.DDeltaTime);
              NotUseLeftFlipper = true;
            } else {
              AIStates[Player].LFActive = false;
              AIStates[Player].LFPressTime		= 0;
              AIStates[Player].LFReleaseTime	= 0;
              AIStates[Player].LFPress2Time		= 0;
              AIStates[Player].LFRelease2Time	= 0;
            }
          } else {
            // With PressTime 450 and DDeltaTime 20, each tick adds 20 to 23, so the button is held
            // for 20 to 23 ticks.
            if (AIStates[Player].LFPressTime < AIData.PressTime) {
              AIStates[Player].LFPressTime+= GetRandomTime(GData.DDeltaTime);
              NotUseLeftFlipper = true;
              if (Player == 0) {
            	  AIFL0Pressed = true;
              } else if (Player == 1) {
            	  AIFL1Pressed = true;
              }
            } else if (AIStates[Player].LFReleaseTime < AIData.ReleaseTime) {
              AIStates[Player].LFReleaseTime+=GetRandomTime(GData.DDeltaTime);
              NotUseLeftFlipper = true;
            } else {
              AIStates[Player].LFActive = false;
              AIStates[Player].LFPressTime		= 0;
              AIStates[Player].LFReleaseTime	= 0;
              AIStates[Player].LFPress2Time		= 0;
              AIStates[Player].LFRelease2Time	= 0;
            }
          }
        }
        // The right side follows the same state machine as the left, using the RF fields and the
        // right-hand outputs.
        if (AIStates[Player].RFActive)
        {
          if (AIStates[Player].RFMagno) {
            if (AIStates[Player].RFPressTime < AIData.MagnoPressTime) {
              AIStates[Player].RFPressTime+=GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
              if ((Player == 0)) {
            	  AIFR0Pressed = true;
              } else if ((Player == 1)) {
            	  AIFR1Pressed = true;
              }
            } else if (AIStates[Player].RFReleaseTime < AIData.MagnoReleaseTime) {
              AIStates[Player].RFReleaseTime+=GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
            } else if (AIStates[Player].RFPress2Time < AIData.MagnoPress2Time) {
              AIStates[Player].RFPress2Time+=GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
              if (Player == 0) {
            	  AIFR0Pressed = true;
              } else if (Player == 1) {
            	  AIFR1Pressed = true;
              }
            } else if (AIStates[Player].RFRelease2Time < AIData.MagnoRelease2Time) {
              AIStates[Player].RFRelease2Time+=GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
            } else {
              AIStates[Player].RFActive = false;
              AIStates[Player].RFPressTime		= 0;
              AIStates[Player].RFReleaseTime	= 0;
              AIStates[Player].RFPress2Time		= 0;
              AIStates[Player].RFRelease2Time	= 0;
            }
          } else {
            if (AIStates[Player].RFPressTime < AIData.PressTime) {
              AIStates[Player].RFPressTime	+= GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
              if (Player == 0) {  AIFR0Pressed = true;  } else if (Player == 1) {  AIFR1Pressed = true;  }
            } else if (AIStates[Player].RFReleaseTime < AIData.ReleaseTime) {
              AIStates[Player].RFReleaseTime+=GetRandomTime(GData.DDeltaTime);
              NotUseRightFlipper = true;
            } else {
              AIStates[Player].RFActive = false;
              AIStates[Player].RFPressTime		= 0;
              AIStates[Player].RFReleaseTime	= 0;
              AIStates[Player].RFPress2Time		= 0;
              AIStates[Player].RFRelease2Time	= 0;
            }
          }
        }

        // Quits when the ball is in no flipper area or is not on ramp 0. Note that the AI outputs
        // set above are kept in either case.
        FlipperNumber = GetNearestFlipperNumber();
        if (FlipperNumber < 0) return;
        if (ball.Ramp != 0) return;


        FlipperLeft = Flippers[FlipperNumber].Left;

        // A mirror entry acts as the opposite hand, because the board is flipped, so its Left flag
        // is inverted.
        if ((Flippers[FlipperNumber].MirrorIndex < MaxFlippers)) FlipperLeft = !FlipperLeft;

        if (FlipperLeft && NotUseLeftFlipper)
        {
          return;
        }
        if (!FlipperLeft && NotUseRightFlipper)
        {
          return;
        }

        // A player only fires flippers of its own team, as set in InitFlippers.
        if (Flippers[FlipperNumber].Team != Player
)
        {
          return;
        }

        // BeforeShotTime is stored per flipper and keeps growing while the ball stays in the area,
        // which gives the reaction delay chosen by the skill level.
        Flippers[FlipperNumber].BeforeShotTime += GetRandomTime(GData.DDeltaTime);
        if (Flippers[FlipperNumber].BeforeShotTime > AIData.BeforeShotTime)
        {
          // Ordinary flippers wait until the ball is at least MinAxisDist away in x from the
          // pivot; flippers 4, 5, 10 and 11 skip this check.
          if ((FlipperNumber != 4) && (FlipperNumber != 5)
              && (FlipperNumber != 10) && (FlipperNumber != 11) )
          {
            if (Math.abs(ball.x - Flippers[FlipperNumber].AxisX) < AIData.MinAxisDist) return;
          }
          Flippers[FlipperNumber].BeforeShotTime = 0;

          MagnetOn = false;
          // Flippers 4, 5, 10 and 11 use the magnet sequence while their bumper timer runs,
          // matching the pairs that CheckMagnets links to those flippers.
          if ((FlipperNumber == 4) || (FlipperNumber == 5) ||
              (FlipperNumber == 10) || (FlipperNumber == 11)) {
            if ((FlipperNumber == 4)) {  if ((GData.BumperRRLitTime > 0)) MagnetOn = true; } else if ((FlipperNumber == 5)) {
              if ((GData.BumperRLLitTime > 0)) MagnetOn = true;
            } else if ((FlipperNumber == 10)) {
              if ((GData.BumperBLLitTime > 0)) MagnetOn = true;
            } else if ((FlipperNumber == 11)) {
              if ((GData.BumperBRLitTime > 0)) MagnetOn = true;
            }
          }
          // Starting a sequence clears all four of that side's phase timers, so it always begins
          // with a press on the next call.
          if (FlipperLeft) {
            AIStates[Player].LFActive = true;
            AIStates[Player].LFPressTime  =0;
            AIStates[Player].LFReleaseTime=0;
            AIStates[Player].LFPress2Time =0;
            AIStates[Player].LFRelease2Time=0;
            AIStates[Player].LFMagno = MagnetOn;
          } else {
            AIStates[Player].RFActive =true;
            AIStates[Player].RFPressTime  =0;
            AIStates[Player].RFReleaseTime=0;
            AIStates[Player].RFPress2Time =0;
            AIStates[Player].RFRelease2Time=0;
            AIStates[Player].RFMagno = MagnetOn;
          }
        }
    }

}
