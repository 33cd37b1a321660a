/*
 * Runs the shared flow for a set of timed minigames, with all state held in static fields.
 * startActivity picks a row of stageGroups and plays its music, and loadResources loads images in
 * numbered phases. initActivity then builds the sprites, timer and tutorial settings for one
 * activity. updateActivity and drawActivity step a state machine through the opening scene, start
 * confirmation, an optional tutorial, a countdown, timed play and the ending. After each play,
 * setScore stores the score and nextStage either moves to the next stage of the group or builds
 * the result screen, which updateResult and drawResult animate digit by digit and then star by
 * star; releaseAll frees what was loaded.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas {

	/**
	 * Star grading in nextStage runs only when this is 1; for any other value the result shows no
	 * star row.
	 */
	public static int scoringMode = 0;
	public static int currentStage = 7;
	private static int stageStep = 0;
	/**
	 * Each row lists the stage ids played in order for one activityIndex. A two-entry row such as
	 * {1, 11} or {15, 16} runs two stages, and nextStage splits the score between them.
	 */
	private static int[][] stageGroups = { { 0 }, { 1, 11 }, { 2 }, { 3 }, { 4 },
			{ 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 13 }, { 14 },
			{ 15, 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 },
			{ 23 }, { 24 } };
	/**
	 * Selects the stageGroups row, and also the back image and the name text in
	 * loadActivityResources.
	 */
	private static int activityIndex = 7;
	/**
	 * Built up by nextStage as lastScore divided by the group length, with integer division. For a
	 * two-stage group scoring 85 and 70 this gives 42 + 35 = 77.
	 */
	public static int totalScore = 0;

	public static Sprite hintSprite;
	public static Sprite controlSprite;
	private static Sprite playerSprite;
	private static Sprite frameSprite;
	private static Sprite sceneSprite;
	private static Sprite flashSprite;
	private static Sprite countdownSprite;
	private static Sprite resultSprite;
	private static Sprite keyHintSprite;
	private static Sprite dialSprite;
	private static Sprite titleSprite;
	private static Sprite tutorialSprite;
	/**
	 * Counts the countdown animations still to play after the current one; state 0 sets it to 2.
	 */
	private static int countdown;
	private static boolean started;
	private static String activityTitle;
	/**
	 * Values used by updateActivity: 0 opening scene, 5 waiting for start confirmation, 6 second
	 * scene, 4 tutorial, 1 countdown, 2 timed play, 3 ending (set by showResult).
	 */
	private static int state;
	private static boolean endTriggered;
	private static boolean resultShown;
	private static long endTime;
	/**
	 * isEndDelayOver reports true only once this many milliseconds have passed since endTime.
	 */
	private static long endDelay = 2000L;
	/**
	 * Play length in 66 ms ticks. For example, 25 s gives 25000 / 66 = 378 ticks.
	 */
	private static int totalTicks;
	private static int elapsedTicks;
	/**
	 * Fixed-point degrees with 10 fraction bits, added to dialAngle on each unpaused tick so that
	 * the hand makes one full turn over totalTicks.
	 */
	private static int angleStep;
	/**
	 * Fixed-point angle; dialAngle >> 10 gives whole degrees. Its start value 276480 is 270 << 10.
	 */
	private static int dialAngle;
	private static boolean timeOut;
	private static boolean paused;
	private static int lastScore;
	private static int maxStars;
	/**
	 * Seconds of play for each activity, indexed by the argument of initActivity.
	 */
	private static int[] activityDurations = { 25, 30, 30, 50, 40, 30, 20,
			35, 30, 30, 40, 25, 30, 15, 21, 30, 20, 30, 25, 25, 20, 20 };
	private static int playerStartY = GameEngine.screenHeight;

	private static Sprite resultPanelSprite;
	private static Sprite resultBackSprite;
	private static Sprite envelopeSprite;
	private static Sprite gradeSprite;
	private static EffectLayer effectLayer;
	private static String activityName;
	/**
	 * Result-screen phase: 1 to 3 reveal the digits, 4 fills stars, 5 starts the hold, 7 waits for
	 * the end.
	 */
	private static int resultStep;
	/**
	 * Number of star slots drawn, taken from maxStars.
	 */
	private static int starCount;
	/**
	 * 0 plain fill, 1 low-score background, 2 scrolling tiles; beginResultAnimation chooses it
	 * from resultScore.
	 */
	private static int resultBackground;
	private static int earnedStars;
	private static int shownStars;
	private static int starTimer;
	/**
	 * Value starTimer is reloaded to after each star appears; because a star appears only once the
	 * timer drops below zero, stars come every three updates.
	 */
	private static int starInterval = 2;
	/**
	 * Loaded into starTimer in step 5. Step 7 finishes once the timer falls below zero, which
	 * takes 61 updates unless key 16 is pressed first.
	 */
	private static int resultHold = 60;
	private static int resultScore;
	private static int onesDigit;
	private static int onesX;
	private static int tensDigit;
	private static int tensX;
	private static int hundredsDigit;
	private static int hundredsX;
	private static int digitWidth;
	private static int scrollTop;
	private static int scrollSpan;
	private static int scrollY1;
	private static int scrollY2;
	private static int resultTimer;
	/**
	 * Set by nextStage so that the first draw with background 2 whites out the inner area once, on
	 * top of the tiles.
	 */
	private static boolean clearPending;
	private static int starSpacing;
	/**
	 * Extra height given to each scrolling tile strip so that the two strips overlap while they
	 * wrap.
	 */
	private static final int SCROLL_EXTRA = GameEngine.screenHeight / 4;
	private static int digitCenterX = 64;
	/**
	 * Spawn intervals in spawnParticle and moveParticle test it with modulo; step 6 counts it down
	 * and leaves that step when it reaches zero.
	 */
	private static int particleTimer = 0;

	/**
	 * Pool of parallel arrays, one slot per particle; the active flag marks a slot in use, and
	 * findFree hands out inactive slots.
	 */
	private static int[] balloonX = new int[10];
	private static int[] balloonY = new int[10];
	private static int[] balloonSpeed = new int[10];
	private static boolean[] balloonActive = new boolean[10];
	private static int[] ribbonX = new int[50];
	private static int[] ribbonY = new int[50];
	private static int[] ribbonDx = new int[50];
	private static int[] ribbonDy = new int[50];
	private static int[] ribbonSwing = new int[50];
	private static int[] ribbonPhase = new int[50];
	private static int[] ribbonSize = new int[50];
	private static boolean[] ribbonActive = new boolean[50];
	private static int[] sparkX = new int[50];
	private static int[] sparkY = new int[50];
	private static int[] sparkDx = new int[50];
	private static int[] sparkDy = new int[50];
	private static int[] sparkSwing = new int[50];
	private static int[] sparkColor = new int[50];
	private static int[] sparkPhase = new int[50];
	private static int[] sparkSize = new int[50];
	private static boolean[] sparkActive = new boolean[50];
	private static int[] dotX = new int[80];
	private static int[] dotY = new int[80];
	private static int[] dotDx = new int[80];
	private static int[] dotDy = new int[80];
	private static int[] dotSwing = new int[80];
	private static int[] dotPhase = new int[80];
	private static int[] dotSize = new int[80];
	private static boolean[] dotActive = new boolean[80];

	/**
	 * -1 means nothing is loaded. releaseAll unloads only resource ids that are not -1, then sets
	 * them back to -1.
	 */
	private static int playerResId = -1;
	private static int playerResFrame = -1;
	private static int backResId = -1;
	private static int backResFrame = -1;

	/**
	 * Tutorial page state: tutorialPos is the page animation shown, tutorialLast the final page,
	 * and each key-16 press moves one page on.
	 */
	private static int tutorialStep;
	private static int activityId;
	private static int tutorialAnim;
	private static int tutorialFrame;
	private static int tutorialPos;
	private static int tutorialLast;
	private static int tutorialPresses;

	/**
	 * Name text ids indexed by activityIndex; loadActivityResources replaces entry 14 with a
	 * choice based on altVersion.
	 */
	private static int[] activityNameIds = { 0, 570360247, 570360159, 0,
			570360282, 570360072, 570360245, 0, 570360087, 570360248,
			570360275, 570360183, 570360237, 570360217, 570360253, 570360080,
			570360167, 570360103, 570360277, 570360298, 570360195, 570360264 };

	public abstract boolean init();

	public abstract int handleInput(int elapsed);

	public abstract void paint(Graphics g);

	public abstract void release();

	public abstract void update(int value);

	/**
	 * Call before nextStage, which divides by the length of this row. The index must lie within
	 * stageGroups, otherwise an array index exception is thrown.
	 */
	public static void startActivity(int index) {
		activityIndex = index;
		currentStage = stageGroups[activityIndex][0];
		stageStep = 0;
		totalScore = 0;// 重置分数
		playStageMusic(currentStage);
	}

	/**
	 * Maps a stage id to a music track. Stages not listed, such as 0, 3 and 7, play track 0.
	 */
	private static void playStageMusic(int stage) {
		int j = 0;
		switch (stage) {
		case 1:
			j = 5;
			break;
		case 2:
			j = 9;
			break;
		case 4:
			j = 11;
			break;
		case 5:
			j = 14;
			break;
		case 6:
			j = 18;
			break;
		case 8:
			j = 13;
			break;
		case 9:
			j = 24;
			break;
		case 10:
			j = 25;
			break;
		case 11:
			j = 4;
			break;
		case 12:
			j = 12;
			break;
		case 13:
			j = 7;
			break;
		case 14:
			j = 17;
			break;
		case 15:
			j = 22;
			break;
		case 16:
			j = 21;
			break;
		case 17:
			j = 6;
			break;
		case 18:
			j = 10;
			break;
		case 19:
			j = 15;
			break;
		case 20:
			j = 20;
			break;
		case 21:
			j = 8;
			break;
		case 22:
			j = 19;
			break;
		case 23:
			j = 16;
			break;
		case 24:
			j = 23;
			break;
		}
		GameEngine.playMusic(j, 100);
	}

	/**
	 * Adds this stage's share of lastScore first. If advance is true and the group has more
	 * stages, it moves on, plays the new music and returns true. Otherwise it sets up the result
	 * screen and returns false.
	 */
	public static boolean nextStage(boolean advance) {
		int j = stageGroups[activityIndex].length;

		totalScore += lastScore / j;

		if (stageStep < j - 1 && advance) {
			stageStep++;
			currentStage = stageGroups[activityIndex][stageStep];
			playStageMusic(currentStage);
			return true;
		}

		// Depends on state set earlier: playerResId from initActivity, backResId from
		// loadActivityResources, and a non-null effectLayer, which only initActivity creates.
		resultPanelSprite = new Sprite();
		resultPanelSprite.load(13, 0);
		envelopeSprite = new Sprite();
		envelopeSprite.load(13, 0);
		envelopeSprite.setAnimation(5, 0, false);
		gradeSprite = new Sprite();
		gradeSprite.load(playerResId, playerResFrame);
		resultBackSprite = new Sprite();
		resultBackSprite.load(backResId, backResFrame);
		resultBackground = 0;
		resultStep = 0;
		resultTimer = 0;
		starTimer = 0;
		shownStars = 0;
		clearPending = true;
		resultScore = totalScore;
		// Splits the score into decimal digits. For example, 75 gives hundreds 0, tens 7, ones 5,
		// and 100 gives 1, 0, 0.
		hundredsDigit = resultScore / 100;
		tensDigit = resultScore / 10 - hundredsDigit * 10;
		onesDigit = resultScore % 10;
		starCount = earnedStars = 0;
		if (scoringMode == 1) {
			// maxStars is read directly, so updateMaxStars or getMaxStars must have run for the
			// current difficulty beforehand.
			starCount = maxStars;
			// 按星级上限划分得分档位
			switch (starCount)
			{
			case 1:
				if (resultScore < 80) {
					earnedStars = 0;
				} else {
					earnedStars = 1;
				}
				break;
			case 2:
				if (resultScore < 60) {
					earnedStars = 0;
				} else if (resultScore < 90) {
					earnedStars = 1;
				} else {
					earnedStars = 2;
				}
				break;
			case 3:
				if (resultScore < 40) {
					earnedStars = 0;
				} else if (resultScore < 60) {
					earnedStars = 1;
				} else if (resultScore < 90) {
					earnedStars = 2;
				} else {
					earnedStars = 3;
				}
				break;
			case 4:
				if (resultScore < 40) {
					earnedStars = 0;
				} else if (resultScore < 60) {
					earnedStars = 1;
				} else if (resultScore < 75) {
					earnedStars = 2;
				} else if (resultScore < 90){
					earnedStars = 3;
				} else {
					earnedStars = 4;
				}
				break;
			case 5:
				if (resultScore < 20) {
					earnedStars = 0;
				} else if (resultScore < 40) {
					earnedStars = 1;
				} else if (resultScore < 60) {
					earnedStars = 2;
				} else if (resultScore < 75) {
					earnedStars = 3;
				} else if (resultScore < 90) {
					earnedStars = 4;
				} else {
					earnedStars = 5;
				}
				break;
			}
		}

		gradeSprite.setAnimation(0, 0, false);

		// Centres the shown digits around screen centre. With digitWidth 8 on a 128-wide screen,
		// digitCenterX = 60, so three digits sit at 55, 64 and 73, while two digits sit at 60 and
		// 68.
		digitWidth = Fonts.titleFont.stringWidth("0");
		digitCenterX = GameEngine.screenWidth / 2 - digitWidth / 2;
		if (hundredsDigit != 0) {
			hundredsX = digitCenterX - digitWidth / 2 - 1;
			tensX = digitCenterX + digitWidth / 2;
			onesX = digitCenterX + digitWidth / 2 * 3 + 1;
		} else if (tensDigit != 0) {
			onesX = digitCenterX + digitWidth;
			tensX = digitCenterX;
		} else {
			onesX = digitCenterX + digitWidth / 2;
		}

		resultPanelSprite.setAnimation(2, 0, false);
		resultPanelSprite.computeBounds();
		// Measures one star frame (animation 2) and uses its width plus one pixel as the gap
		// between star slots in drawResult.
		starSpacing = Sprite.bounds[2] - Sprite.bounds[0] + 1;
		effectLayer.reset();
		return false;
	}

	public static int stateAfterStage(boolean upper) {
		if (upper) {
			return 46;
		} else {
			return 106;
		}
	}

	public static void resetStages() {
		activityIndex = 7;
		currentStage = 7;
		stageStep = 0;
	}

	/**
	 * Loads in steps chosen by phase. Phases 3 and 4 both run loadActivityResources, and phase 4
	 * also builds the hint and control sprites, using the keyboard animation when keyboardMode is
	 * set.
	 */
	public static void loadResources(int phase) {
		switch (phase) {
		case 0x00:
			GameEngine.loadImage(12, 0);
			break;
		case 0x01:
			GameEngine.loadImage(10, 0);
			break;
		case 0x02:
			GameEngine.loadImage(7, 0);
			break;
		case 0x03:
			GameEngine.loadImage(13, 0);
			GameEngine.loadImage(7, 0);
			loadActivityResources();
			break;
		case 0x04:
			loadActivityResources();
			hintSprite = new Sprite();
			hintSprite.load(10, 0);
			hintSprite.setAnimation(5, 0, false);
			controlSprite = new Sprite();
			controlSprite.load(10, 0);
			if(GameEngine.keyboardMode)
				controlSprite.setAnimation(8, 0, false);
			else
				controlSprite.setAnimation(4, 0, false);
			GameEngine.initControls();
			break;
		}
	}

	/**
	 * The title and tutorial switches cover activities 0 to 16. Any other value leaves
	 * activityTitle and the tutorial fields as they were, and a value past the end of
	 * activityDurations throws.
	 */
	public static void initActivity(int activity) {
		started = false;
		resultShown = false;
		endTriggered = false;
		tutorialSprite = new Sprite();
		tutorialSprite.load(6, 0);
		tutorialSprite.setAnimation(1, 0, false);
		tutorialSprite.computeBounds();
		playerSprite = new Sprite();
		playerResId = 7;
		playerResFrame = 0;
		playerSprite.load(playerResId, playerResFrame);
		playerSprite.setAnimation(0, 0, true);
		// Places the player at playerStartY, which is taken from GameEngine.screenHeight when this
		// class is initialised.
		playerSprite.setPosition(15, playerStartY);
		frameSprite = new Sprite();
		frameSprite.load(10, 0);
		frameSprite.setAnimation(0, 0, false);
		frameSprite.setPosition(0, 0);
		sceneSprite = new Sprite();
		sceneSprite.load(12, 0);
		sceneSprite.setAnimation(0, 0, false);
		flashSprite = new Sprite();
		flashSprite.load(12, 0);
		flashSprite.setAnimation(6, 0, true);
		keyHintSprite = new Sprite();
		keyHintSprite.load(10, 0);
		if(GameEngine.keyboardMode)
			keyHintSprite.setAnimation(9, 0, true);
		else
			keyHintSprite.setAnimation(2, 0, true);
		sceneSprite.setPosition(0, 0);
		resultSprite = new Sprite();
		resultSprite.load(10, 0);
		countdownSprite = new Sprite();
		countdownSprite.load(12, 0);
		dialSprite = new Sprite();
		dialSprite.load(12, 0);
		dialSprite.setAnimation(2, 0, false);
		dialSprite.setPosition(0, 0);
		countdownSprite.setPosition(0, 0);
		titleSprite = new Sprite();
		titleSprite.load(10, 0);
		titleSprite.setAnimation(3, 0, true);
		titleSprite.setPosition(0, 0);
		switch (activity) {
		case 0:
			activityTitle = GameEngine.getText(570360267);
			break;
		case 1:
			activityTitle = GameEngine.getText(570360318);
			break;
		case 2:
			activityTitle = GameEngine.getText(570360149);
			break;
		case 3:
			activityTitle = GameEngine.getText(570360294);
			break;
		case 4:
			activityTitle = GameEngine.getText(570360249);
			break;
		case 5:
			activityTitle = GameEngine.getText(570360265);
			break;
		case 6:
			activityTitle = GameEngine.getText(570360147);
			break;
		case 7:
			activityTitle = GameEngine.getText(570360263);
			break;
		case 8:
			activityTitle = GameEngine.getText(570360227);
			break;
		case 9:
			activityTitle = GameEngine.getText(570360309);
			break;
		case 10:
			activityTitle = GameEngine.getText(570360194);
			break;
		case 11:
			activityTitle = GameEngine.getText(570360271);
			break;
		case 12:
			activityTitle = GameEngine.getText(570360085);
			break;
		case 13:
			activityTitle = GameEngine.getText(570360255);
			break;
		case 14:
			activityTitle = GameEngine.getText(570360144);
			break;
		case 15:
			activityTitle = GameEngine.getText(570360076);
			break;
		case 16:
			activityTitle = GameEngine.getText(570360134);
			break;
		}
		GameEngine.setSpriteText(activityTitle, 74, 30, titleSprite);
		state = 0;
		System.currentTimeMillis();
		// Sets up the dial timing. For 30 s, totalTicks = 454 and angleStep = 368640 / 454 = 811,
		// so integer division leaves the hand slightly short of a full turn at the end.
		totalTicks = (activityDurations[activity] * 1000) / GameEngine.FRAME_TIME;

		elapsedTicks = 0;
		angleStep = 368640 / totalTicks;
		dialAngle = 276480;
		timeOut = false;
		paused = false;
		GameEngine.getText(570360092);
		GameEngine.getText(570360220);
		GameEngine.getText(570360140);
		GameEngine.resetInput();
		// activityId indexes GameEngine.tutorialSeen. tutorialAnim and tutorialFrame choose the
		// resource loaded for the pages, and tutorialPos to tutorialLast is the page range, so
		// equal values mean a single page.
		switch (activity) {
		case 0:
			activityId = 6;
			tutorialAnim = 0x27;
			tutorialFrame = 0;
			tutorialPos = 0x10;
			tutorialLast = 0x10;
			break;
		case 1:
			activityId = 1;
			tutorialAnim = 0x24;
			tutorialFrame = 1;
			tutorialPos = 0x1c;
			tutorialLast = 0x1c;
			break;
		case 2:
			activityId = 2;
			tutorialAnim = 0x26;
			tutorialFrame = 0;
			tutorialPos = 0x16;
			tutorialLast = 0x17;
			break;
		case 3:
			activityId = 8;
			tutorialAnim = 0x28;
			tutorialFrame = 0;
			tutorialPos = 0x13;
			tutorialLast = 0x14;
			break;
		case 4:
			activityId = 11;
			tutorialAnim = 0x29;
			tutorialFrame = 0;
			tutorialPos = 0x21;
			tutorialLast = 0x21;
			break;
		case 5:
			activityId = 4;
			tutorialAnim = 0x25;
			tutorialFrame = 0;
			tutorialPos = 0x13;
			tutorialLast = 0x14;
			break;
		case 6:
			activityId = 12;
			tutorialAnim = 0x2a;
			tutorialFrame = 1;
			tutorialPos = 0x14;
			tutorialLast = 0x14;
			break;
		case 7:
			activityId = 13;
			tutorialAnim = 0x2b;
			tutorialFrame = 1;
			tutorialPos = 0x1d;
			tutorialLast = 0x1e;
			break;
		case 8:
			activityId = 14;
			tutorialAnim = 0x2c;
			tutorialFrame = 1;
			tutorialPos = 0x19;
			tutorialLast = 0x19;
			break;
		case 9:
			activityId = 15;
			tutorialAnim = 0x2f;
			tutorialFrame = 1;
			tutorialPos = 0x11;
			tutorialLast = 0x12;
			break;
		case 10:
			activityId = 16;
			tutorialAnim = 0x2e;
			tutorialFrame = 1;
			tutorialPos = 0xe;
			tutorialLast = 0xf;
			break;
		case 11:
			activityId = 5;
			tutorialAnim = 0x32;
			tutorialFrame = 0;
			tutorialPos = 0x13;
			tutorialLast = 0x13;
			break;
		case 12:
			activityId = 10;
			tutorialAnim = 0x30;
			tutorialFrame = 0;
			tutorialPos = 24;
			tutorialLast = 25;
			break;
		case 13:
			activityId = 9;
			tutorialAnim = 0x31;
			tutorialFrame = 1;
			tutorialPos = 26;
			tutorialLast = 26;
			break;
		case 14:
			activityId = 17;
			tutorialAnim = 0x2d;
			tutorialFrame = 1;
			// altVersion picks a different pair of tutorial pages, matching the name and image
			// choice made for activity index 14 in loadActivityResources.
			if (GameEngine.altVersion == 0) {
				tutorialPos = 28;
				tutorialLast = 29;
			} else {
				tutorialPos = 30;
				tutorialLast = 31;
			}
			break;
		case 15:
			activityId = 18;
			tutorialAnim = 0x33;
			tutorialFrame = 1;
			tutorialPos = 0x15;
			tutorialLast = 0x15;
			break;
		case 16:
			activityId = 19;
			tutorialAnim = 0x34;
			tutorialFrame = 0;
			tutorialPos = 0xa;
			tutorialLast = 0xb;
			break;
		}
		tutorialPresses = 0;
		tutorialStep = 0;
		// nextStage and showResult both use this layer, so they need initActivity to have run
		// first.
		effectLayer = new EffectLayer(13, 0, 4, 4, 2);
	}

	/**
	 * Paints the layers for the current state, always scene then frame. The key hint is hidden
	 * when GameState.currentState is 0x20, 0x21 or 0x1C.
	 */
	public static void drawActivity(Graphics g) {
		switch (state) {
		case 0x00:
		case 0x05:
		case 0x06:
			sceneSprite.paint(g);
			frameSprite.paint(g);
			if (GameState.currentState != 0x20
					&& GameState.currentState != 0x21 && GameState.currentState != 0x1C) {
				keyHintSprite.paint(g);
			}
			break;
		case 0x01:
			sceneSprite.paint(g);
			frameSprite.paint(g);
			countdownSprite.paint(g);
			if (GameState.currentState != 0x20
					&& GameState.currentState != 0x21 && GameState.currentState != 0x1C) {
				keyHintSprite.paint(g);
			}
			break;
		case 0x02:
			sceneSprite.paint(g);
			frameSprite.paint(g);
			if (GameState.currentState != 0x20
					&& GameState.currentState != 0x21 && GameState.currentState != 0x1C) {
				keyHintSprite.paint(g);
			}
			// Blinks the flash sprite, visible 3 frames out of every 6, while the dial reads
			// strictly between 180 and 270 degrees. Since the dial starts at 270 and turns once,
			// that window is the last quarter of play.
			int degrees = (dialAngle >> 10) % 360;
			if (degrees > 180 && degrees < 270) {
				if (GameEngine.frameCount % 6 < 3) {
					flashSprite.paint(g);
				}
			}
			break;
		case 0x03:
			sceneSprite.paint(g);
			frameSprite.paint(g);
			if (GameState.currentState != 0x20
					&& GameState.currentState != 0x21 && GameState.currentState != 0x1C) {
				keyHintSprite.paint(g);
			}
			GameEngine.paintResultEffect(g);
			break;
		case 0x04:
			sceneSprite.paint(g);
			frameSprite.paint(g);
			tutorialSprite.paint(g);
			drawDialHand(g);

			if (GameState.currentState != 0x20
					&& GameState.currentState != 0x21 && GameState.currentState != 0x1C) {
				keyHintSprite.paint(g);
			}

			// 显示标题和内容
			try {
				tutorialSprite.paint(g);
				switch (activityId) {
				case 14:
					switch (tutorialPresses) {
					case 0:
						for (int i = 0; i < 4; i++) {
							GameEngine.drawCircle(g, 64 - 24, 50 + 16, i + 30,
									0xd44412);
							GameEngine.drawCircle(g, 64 + 24,
									50 + 18, i + 20, 0x67e500);
						}
						break;
					}
					break;
				case 18:
					switch (tutorialPresses) {
					case 0:
						for (int i = 0; i < 4; i++) {
							GameEngine.drawCircle(g, 64 - 32,
									50 + 5, i + 30, 0xd44412);
							GameEngine.drawCircle(g, 64 + 30,
									50 + 5, i + 20, 0x67e500);
						}
						break;
					}
					break;
				}
				Fonts.titleFont.drawString(g, GameEngine.getText(570360115),
						GameEngine.screenWidth / 2
								- Fonts.titleFont.stringWidth(GameEngine.getText(570360115)) / 2,
						20);
				Fonts.hintFont.drawString(g, GameEngine.getText(570360130), 100, 115,
						Graphics.TOP | Graphics.RIGHT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		// The hint and dial hand go over every state except 0; state 4 already drew the hand
		// beneath its text, so it is not drawn twice.
		if (state != 0) {
			if (!GameEngine.isPaused() && !GameEngine.isStartConfirmed()) {
				GameEngine.drawHints(g, 42);
			}
			if (state != 0x04) {
				drawDialHand(g);
			}
		}
	}

	/**
	 * Advances the title, player and key-hint sprites every frame, then runs the transitions for
	 * the current state; a return skips nothing after the switch.
	 */
	public static void updateActivity(int frames) {
		titleSprite.update(frames);
		playerSprite.update(frames);
		keyHintSprite.update(frames);
		switch (state) {
		case 0x00:
			sceneSprite.update(frames);
			// When the opening animation ends it queues the countdown (animation 5, then 4, then
			// 3) and waits in state 5 for confirmation.
			if (sceneSprite.isFinished()) {
				sceneSprite.setAnimation(1, 0, false);
				countdownSprite.setAnimation(5, 0, false);
				countdown = 2;
				playerSprite.setAnimation(1, 0, true);
				state = 0x05;
				return;
			}
			break;
		case 0x01:
			countdownSprite.update(frames);
			sceneSprite.update(frames);
			// Each time a countdown animation ends, countdown 2 queues animation 4 and countdown 1
			// queues animation 3. Once it reaches 0, play starts and isStarted turns true.
			if (countdownSprite.isFinished()) {
				if (countdown < 1) {
					state = 0x02;
					started = true;
					return;
				}
				switch (countdown) {
				case 0x01:
					countdownSprite.setAnimation(3, 0, false);
					break;
				case 0x02:
					countdownSprite.setAnimation(4, 0, false);
					break;
				}
				countdown--;
				return;
			}
			break;
		case 0x02:
			sceneSprite.update(frames);
			advanceTimer();
			return;
		case 0x03:
			sceneSprite.update(frames);
			advanceTimer();
			// isActivityOver is polled only until it first returns true; the time of that moment
			// feeds isEndDelayOver.
			if (!endTriggered && GameEngine.isActivityOver(frames)) {
				endTriggered = true;
				endTime = System.currentTimeMillis();
				return;
			}
			break;
		case 0x04:
			switch (tutorialStep) {
			// Step 0 loads the current page and step 1 waits for key 16. After the last page it
			// records the tutorial as seen, saves, and goes to the countdown. clearKeyPress makes
			// one press turn only one page.
			case 0x00:
				tutorialSprite.load(tutorialAnim, tutorialFrame);
				tutorialSprite.setAnimation(tutorialPos, 0, true);
				tutorialStep = 0x01;
				return;
			case 0x01:
				tutorialSprite.update(frames);
				if (GameEngine.isKeyPressed(16)) {
					tutorialPos++;
					tutorialPresses++;
					if (tutorialPos > tutorialLast) {
						state = 0x01;
						GameEngine.tutorialSeen[activityId] = GameEngine.tutorialSeenValue;
						GameEngine.saveRecords();
					} else {
						tutorialStep = 0x00;
					}
					GameEngine.clearKeyPress();
				}
				break;
			}
			return;
		case 0x05:
			if (GameEngine.isStartConfirmed()) {
				playerSprite.setAnimation(0, 0, true);
				state = 0x06;
				return;
			}
			break;
		case 0x06:
			sceneSprite.update(frames);
			if (sceneSprite.isFinished()) {
				// A tutorial already seen is skipped unless alwaysShowTutorial is set.
				if (GameEngine.tutorialSeen[activityId] != 0 && !GameEngine.alwaysShowTutorial) {
					state = 0x01;
					break;
				}
				state = 0x04;
				return;
			}
			break;
		}
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * The grade is the return value of setScore: 0 (score 90 or more) plays effect 2, 1 (below 60)
	 * plays effect 0, and 2 (60 to 89) plays effect 1. Any other grade plays nothing.
	 */
	public static void showResult(int grade) {
		state = 0x03;
		resultShown = true;
		GameEngine.resetInput();
		switch (grade) {
		case 0:
			GameEngine.showResultEffect(resultSprite, effectLayer, 2);
			break;
		case 1:
			GameEngine.showResultEffect(resultSprite, effectLayer, 0);
			break;
		case 2:
			GameEngine.showResultEffect(resultSprite, effectLayer, 1);
			break;
		}
	}

	public static boolean isResultShown() {
		return resultShown;
	}

	/**
	 * Stores the score for nextStage and returns a grade for showResult. For example, 75 returns 2
	 * and 59 returns 1.
	 */
	public static int setScore(int score) {
		lastScore = score;
		if (score >= 90)
			return 0;
		if (score >= 60)
			return 2;
		return 1;
	}

	public static boolean isEndTriggered() {
		return endTriggered;
	}

	public static boolean isEndDelayOver() {
		if (endTriggered && System.currentTimeMillis() - endTime > endDelay) {
			return true;
		}
		return false;
	}

	/**
	 * Advances one tick unless paused. Once elapsedTicks passes totalTicks, each later call sets
	 * timeOut and snaps the dial back to 270 degrees without counting further.
	 */
	private static void advanceTimer() {
		if (elapsedTicks > totalTicks) {
			timeOut = true;
			dialAngle = 276480;
			return;
		}
		if (!paused) {
			elapsedTicks++;
			dialAngle += angleStep;
		}
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	// 按当前角度画表针
	private static void drawDialHand(Graphics g) {
		int angle = dialAngle >> 10;
		int[] handTip = new int[2];
		GameEngine.angleToPoint(angle, handTip);
		g.setColor(0x000000);
		g.drawLine(14, 13, handTip[0], handTip[1]);
		dialSprite.paint(g);
	}

	public static boolean isTimeOut() {
		return timeOut;
	}

	/**
	 * Milliseconds left, at 66 ms per tick. It reads -66 once elapsedTicks has reached totalTicks
	 * + 1, the point where advanceTimer stops.
	 */
	public static long getRemainingTime() {
		return (totalTicks - elapsedTicks) * GameEngine.FRAME_TIME;
	}

	/**
	 * Limits a score to 0 through 100, for example 130 becomes 100 and -5 becomes 0.
	 */
	public static int clampScore(int score) {
		if (score > 100) {
			score = 100;
		} else if (score < 0) {
			score = 0;
		}
		return score;
	}

	public static void playClickSound() {
		GameEngine.playSound(10);
	}

	public static void drawOverlay(Graphics g) {
		GameEngine.paintOverlay(g);
	}

	public static void refreshDisplay() {
		GameEngine.refreshDisplay();
	}

	/**
	 * Types 0 to 3 give the frame of the same number; any other type gives frame 0.
	 */
	public static void drawIcon(int x, int y, int type) {
		int sprNo = 0;
		switch (type) {
		case 0:
			sprNo = 0;
			break;
		case 1:
			sprNo = 1;
			break;
		case 2:
			sprNo = 2;
			break;
		case 3:
			sprNo = 3;
			break;
		}
		GameEngine.spawnIcon(x, y, 0, -12, sprNo);
	}

	public static void finishStage() {
		GameEngine.finishStage();
	}

	/**
	 * Difficulty 1 allows 3 stars and 2 allows 1; difficulty 0 and any unknown value allow 5.
	 */
	protected static void updateMaxStars() {
		switch (GameState.difficulty) {
		case 0:
			maxStars = 5;
			break;
		case 0x01:
			maxStars = 3;
			break;
		case 0x02:
			maxStars = 1;
			break;
		default:
			maxStars = 5;
			break;
		}
	}

	protected static int getMaxStars() {
		updateMaxStars();
		return maxStars;
	}

	/**
	 * Draws the result screen from scratch each time: a frame, then the background, panel, back
	 * image, name, score digits, star slots, earned stars and effects.
	 */
	public static void drawResult(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		g.setColor(0xffffff);
		g.fillRect(3, 3, GameEngine.screenWidth - 6, GameEngine.screenHeight - 6);
		switch (resultBackground) {
		case 0:
			g.setColor(0xb9bc72);
			g.fillRect(10, 10, GameEngine.screenWidth - 10 * 2, GameEngine.screenHeight
					- 10 * 2);
			break;
		case 1:
			GameEngine.drawLowScoreBackground(g);
			break;
		case 2:
			// Both tile strips move up 10 px on every draw, so their speed follows the paint rate.
			// A strip that has moved a full span above scrollTop is put back below the other one.
			scrollY1 -= 10;
			scrollY2 -= 10;
			if (scrollY1 <= scrollTop - scrollSpan) {
				scrollY1 = scrollY2 + scrollSpan;
			}
			if (scrollY2 <= scrollTop - scrollSpan) {
				scrollY2 = scrollY1 + scrollSpan;
			}
			g.setClip(10, 10, GameEngine.screenWidth - 10 * 2, GameEngine.screenHeight
					- 10 * 2);
			GameEngine.drawTiled(g, 10, scrollY1, GameEngine.screenWidth - 10 * 2, GameEngine.screenHeight
					- 10 * 2 + SCROLL_EXTRA, GameEngine.tileImage);
			GameEngine.drawTiled(g, 10, scrollY2, GameEngine.screenWidth - 10 * 2, GameEngine.screenHeight
					- 10 * 2 + SCROLL_EXTRA, GameEngine.tileImage);
			g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			break;
		}
		resultPanelSprite.setPosition(0, 0);
		resultPanelSprite.setAnimation(0, 0, false);
		resultPanelSprite.paint(g);
		resultBackSprite.setPosition(0, 0);
		resultBackSprite.setAnimation(0, 0, false);
		resultBackSprite.paint(g);
		Fonts.nameFont.drawString(g, activityName, GameEngine.screenWidth / 2, 116, Graphics.BOTTOM | Graphics.HCENTER);
		resultPanelSprite.setPosition(0, 0);
		resultPanelSprite.setAnimation(1, 0, false);
		resultPanelSprite.paint(g);
		Fonts.titleFont.drawString(g, GameEngine.getText(570360229),
				GameEngine.screenWidth / 2, -100, Graphics.TOP | Graphics.HCENTER);
		// Digits appear one step apart. The tens digit is shown whenever a hundreds digit exists,
		// so 100 displays its middle zero.
		if (resultStep >= 1) {
			Fonts.titleFont.drawString(g, onesDigit + "", onesX, 116, Graphics.TOP | Graphics.HCENTER);
		}
		if (tensDigit != 0 || hundredsDigit != 0) {
			if (resultStep >= 2) {
				Fonts.titleFont.drawString(g, tensDigit + "", tensX, 116, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (hundredsDigit != 0) {
			if (resultStep >= 3) {
				Fonts.titleFont.drawString(g, hundredsDigit + "", hundredsX, 116, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Centres the star row on x = 64. For 3 slots with spacing 15, the offset is -15 and the
		// stars sit at 49, 64 and 79.
		int xOfHorizontalOffset = -(starCount - 1) * starSpacing / 2;
		for (int i = 0; i < starCount; i++) {
			resultPanelSprite.setPosition(64 + xOfHorizontalOffset + i
					* starSpacing, 88);
			resultPanelSprite.setAnimation(2, 0, false);
			resultPanelSprite.paint(g);
		}
		if (resultStep >= 4) {
			for (int j = 0; j < shownStars; j++) {
				resultPanelSprite.setPosition(64 + xOfHorizontalOffset + j
						* starSpacing, 88);
				resultPanelSprite.setAnimation(3, 0, false);
				resultPanelSprite.paint(g);
			}
		}
		if (resultBackground == 2 && clearPending) {
			g.setColor(0xffffff);
			g.fillRect(10, 10, GameEngine.screenWidth - 10 * 2, GameEngine.screenHeight
					- 10 * 2);
			clearPending = false;
		}
		// The envelope animation is drawn only on the top-score background, and only until it
		// finishes.
		if (resultBackground == 2 && !envelopeSprite.isFinished()) {
			envelopeSprite.setPosition(64, 92);
			envelopeSprite.paint(g);
		}
		effectLayer.paint(g);
	}

	/**
	 * Runs one step of the result timeline and returns true only once step 7 ends, either by
	 * timeout or by key 16.
	 */
	public static boolean updateResult(int frames) {
		effectLayer.update(frames);
		GameEngine.updateEngine();
		if (resultBackground == 2) {
			envelopeSprite.update(frames);
		}
		resultTimer++;
		boolean finished = false;
		switch (resultStep) {

		case 0:
			resultStep = 1;
			break;

		case 1:

			// Waits until resultTimer passes 5, then reveals the next digit. When no more digits
			// remain, it hands over to beginResultAnimation.
			if (resultTimer > 5) {
				if (hundredsDigit == 0 && tensDigit == 0) {
					beginResultAnimation();

				} else {
					resultTimer = 0;
					resultStep = 2;
				}
			}
			break;

		case 2:

			if (resultTimer > 5) {
				if (hundredsDigit == 0) {
					beginResultAnimation();
				} else {
					resultTimer = 0;
					resultStep = 3;
				}
			}
			break;

		case 3:
			if (resultTimer > 5) {
				beginResultAnimation();
			}
			break;

		case 4:

			// starTimer starts at 0, so the first star shows on the first update and later ones
			// every three updates, until shownStars reaches earnedStars.
			if (shownStars < earnedStars) {
				starTimer--;
				if (starTimer < 0) {
					starTimer = starInterval;
					shownStars++;
				}
			} else {
				resultStep = 5;
			}
			break;

		case 5:
			// Goes straight to step 7, skipping step 6, and waits resultHold updates.
			starTimer = resultHold;
			resultStep = 7;
			break;

		case 6: {
			// Particles that have fallen below the screen are marked inactive so that findFree can
			// reuse their slots.
			if (particleTimer != 0) {
				for (int i = 0; i < 10; i++) {
					if (balloonActive[i]) {
						if (balloonY[i] > GameEngine.screenHeight) {
							balloonActive[i] = false;
						}
					}
				}
				for (int i = 0; i < 50; i++) {
					if (ribbonActive[i]) {
						if (ribbonY[i] > GameEngine.screenHeight) {
							ribbonActive[i] = false;
						}
					}
				}
				for (int i = 0; i < 50; i++) {
					if (sparkActive[i]) {
						if (sparkY[i] > GameEngine.screenHeight) {
							sparkActive[i] = false;
						}
					}
				}
				for (int i = 0; i < 80; i++) {
					if (dotActive[i]) {
						if (dotY[i] > GameEngine.screenHeight) {
							dotActive[i] = false;
						}
					}
				}

				// A balloon is added when a slot is free and particleTimer is a multiple of 20.
				if (countActive(balloonActive, 10) < 10 && particleTimer % 20 == 0) {
					int i = findFree(balloonActive, 10);
					balloonActive[i] = true;
					balloonX[i] = GameEngine.randomInt(0, GameEngine.screenWidth);
					balloonY[i] = -20;
					balloonSpeed[i] = GameEngine.randomInt(4, 8);
				}

				spawnParticle(ribbonActive, 50, 1, ribbonX, ribbonY, ribbonPhase,
						ribbonSize, ribbonDx, ribbonDy, ribbonSwing, 2);
				spawnParticle(sparkActive, 50, 2, sparkX, sparkY, sparkPhase,
						sparkSize, sparkDx, sparkDy, sparkSwing, 1);
				spawnParticle(dotActive, 80, 1, dotX, dotY, dotPhase,
						dotSize, dotDx, dotDy, dotSwing, 0);

				for (int i = 0; i < 10; i++) {
					((Sprite) null).update(frames);
					balloonY[i] += balloonSpeed[i];
				}
				for (int i = 0; i < 50; i++) {
					moveParticle(ribbonActive, ribbonX, ribbonY, ribbonDx, ribbonDy,
							ribbonSwing, i, 2);
					((Sprite) null).update(frames);
				}
				for (int i = 0; i < 50; i++) {
					moveParticle(sparkActive, sparkX, sparkY, sparkDx, sparkDy,
							sparkSwing, i, 1);
				}
				for (int i = 0; i < 80; i++) {
					moveParticle(dotActive, dotX, dotY, dotDx, dotDy,
							dotSwing, i, 0);
				}
				if (particleTimer > 0) {
					particleTimer--;
				}
			}

			// Leaves the particle step when the timer runs out or key 16 is pressed, with
			// starTimer at 0 so that step 7 ends on its next update.
			if (particleTimer == 0 || GameEngine.isKeyPressed(16)) {
				resultStep = 7;
				starTimer = 0;
			}
		}
			break;
		case 7:
			starTimer--;
			if (starTimer < 0 || GameEngine.isKeyPressed(16)) {
				finished = true;
			}
			break;
		}
		return finished;
	}

	/**
	 * updateResult has already incremented resultTimer, and this adds another, so the timer climbs
	 * by two per call until it reaches 20. Only then is the grade chosen, and the method moves to
	 * step 4.
	 */
	private static void beginResultAnimation() {
		resultTimer++;
		if (resultTimer < 20) {
			return;
		}

		// For 90 or more, the grade animation moves on by 3 and the tile strips are set up one
		// span apart. With screenHeight 128, SCROLL_EXTRA is 32 and the span is 128 - 20 + 32 - 6
		// = 134.
		if (resultScore >= 90) {
			gradeSprite.setAnimation(gradeSprite.currentAnimation + 3, 0, false);
			resultBackground = 2;
			scrollTop = 10;
			scrollY1 = 10;
			scrollY2 = 10 + GameEngine.screenHeight - 20 + SCROLL_EXTRA - 6;
			scrollSpan = GameEngine.screenHeight - 20 + SCROLL_EXTRA - 6;
		} else if (resultScore < 60) {
			resultBackground = 1;
			gradeSprite.setAnimation(gradeSprite.currentAnimation + 2, 0, false);
			GameEngine.initLowScoreBackground(GameEngine.screenWidth - 10 * 2,
					GameEngine.screenHeight - 10 * 2);
		} else {
			resultBackground = 0;
		}

		// The effect plays for the plain and tiled backgrounds but not for the low-score one.
		if (resultBackground != 1) {
			effectLayer.start(34, 19,
					42, 60, 5, 0, 0, false);
		}
		resultStep = 4;
	}

	private static int countActive(boolean[] active, int count) {
		int t = 0;
		for (int i = 0; i < count; i++) {
			if (active[i]) {
				t++;
			}
		}
		return t;
	}

	/**
	 * Returns -1 when every slot is taken; the callers check countActive first so that this case
	 * is not reached.
	 */
	private static int findFree(boolean[] active, int count) {
		for (int i = 0; i < count; i++) {
			if (active[i] != true) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills one free slot when particleTimer is a multiple of interval. The particle starts just
	 * above the screen (y = -20) at a random x, with a small sideways step and a fall speed from
	 * the random range 4 to 8. For kind 1 a random colour is stored in sparkColor at the same slot
	 * index.
	 */
	private static void spawnParticle(boolean[] active, int count, int interval,
			int[] xs, int[] ys, int[] phases,
			int[] sizes, int[] dxs, int[] dys,
			int[] swings, int kind) {
		if (countActive(active, count) < count) {
			if ((particleTimer % interval) == 0) {
				int i = findFree(active, count);
				active[i] = true;
				xs[i] = GameEngine.randomInt(0,
						GameEngine.screenWidth);
				ys[i] = -20;
				phases[i] = GameEngine
						.randomInt(100, 1000);
				sizes[i] = 1;
				dxs[i] = GameEngine
						.randomInt(1, 2);
				dys[i] = GameEngine
						.randomInt(4, 8);
				swings[i] = 0;
				if (kind == 1) {
					sparkColor[i] = GameEngine
							.randomInt(255, 65535);
				}
				if (kind == 2) {
					((Sprite) null).setAnimation(1, 0, true);
				}
			}
		}
	}

	/**
	 * Moves an active particle by its deltas. swings adds up the sideways motion, and once its
	 * size passes 10 the step reverses every call until it comes back within 10. For example, with
	 * dx 2 the swing grows 2, 4 and so on up to 12, then the particle turns back.
	 */
	private static void moveParticle(boolean[] active, int[] xs,
			int[] ys, int[] dxs, int[] dys,
			int[] swings, int i, int kind) {
		if (active[i]) {
			int t = swings[i] > 0 ? swings[i] : -swings[i];
			if (t > 10) {
				dxs[i] = -dxs[i];
			}
			xs[i] += dxs[i];
			ys[i] += dys[i];
			swings[i] += dxs[i];
			if (kind == 2) {
				if ((particleTimer % 3) == 0) {
					sparkColor[i] = GameEngine
							.randomInt(255, 65535);
				}
			}
		}
	}

	/**
	 * Loads the back image for activityIndex and records it so that nextStage and releaseAll can
	 * use it. Indexes not listed fall back to image 25, and index 14 chooses its image by
	 * altVersion.
	 */
	private static void loadActivityResources() {
		switch (activityIndex) {
		case 0x01:
			GameEngine.loadImage(25, 0);
			backResId = 25;
			backResFrame = 0x00;
			break;
		case 0x02:
			GameEngine.loadImage(21, 0);
			backResId = 21;
			backResFrame = 0x00;
			break;
		case 0x04:
			GameEngine.loadImage(15, 0);
			backResId = 15;
			backResFrame = 0x00;
			break;
		case 0x05:
			GameEngine.loadImage(18, 0);
			backResId = 18;
			backResFrame = 0x00;
			break;
		case 0x06:
			GameEngine.loadImage(20, 0);
			backResId = 20;
			backResFrame = 0x00;
			break;
		case 0x08:
			GameEngine.loadImage(22, 0);
			backResId = 22;
			backResFrame = 0x00;
			break;
		case 0x09:
			GameEngine.loadImage(16, 0);
			backResId = 16;
			backResFrame = 0x00;
			break;
		case 0x0a:
			GameEngine.loadImage(19, 0);
			backResId = 19;
			backResFrame = 0x00;
			break;
		case 0x0b:
			GameEngine.loadImage(26, 0);
			backResId = 26;
			backResFrame = 0x00;
			break;
		case 0x0c:
			GameEngine.loadImage(17, 0);
			backResId = 17;
			backResFrame = 0x00;
			break;
		case 0x0d:
			GameEngine.loadImage(24, 0);
			backResId = 24;
			backResFrame = 0x00;
			break;
		case 0x0e:
			if (GameEngine.altVersion == 0) {
				GameEngine.loadImage(28, 0);
				backResId = 28;
				backResFrame = 0x00;
				break;
			}
			GameEngine.loadImage(27, 0);
			backResId = 27;
			backResFrame = 0x00;
			break;
		case 0x0f:
			GameEngine.loadImage(23, 0);
			backResId = 23;
			backResFrame = 0x00;
			break;
		case 0x10:
			GameEngine.loadImage(29, 0);
			backResId = 29;
			backResFrame = 0x00;
			break;
		default:
			GameEngine.loadImage(25, 0);
			backResId = 25;
			backResFrame = 0x00;
			break;
		}

		int i = 0;
		if (activityIndex == 0x0e) {
			if (GameEngine.altVersion == 0) {
				i = 570360253;
			} else {
				i = 570360254;
			}
		} else {
			i = activityNameIds[activityIndex];
		}
		activityName = GameEngine.getText(i);
	}

	/**
	 * Releases the active game, the images loaded by loadResources and the activity sprites, and
	 * the effect layer. The back and player resources are unloaded only when their ids are not -1;
	 * after this, effectLayer is null, so initActivity must run again before nextStage or
	 * showResult.
	 */
	public static void releaseAll() {
		if (GameEngine.activeGame != null) {
			GameEngine.activeGame.release();
		}
		GameEngine.unloadImage(12, 0);
		GameEngine.unloadImage(10, 0);
		playerSprite = null;
		frameSprite = null;
		sceneSprite = null;
		flashSprite = null;
		countdownSprite = null;
		resultSprite = null;
		keyHintSprite = null;
		dialSprite = null;
		titleSprite = null;
		tutorialSprite = null;
		GameEngine.unloadImage(14, 0);
		GameEngine.unloadImage(14, 1);
		GameEngine.unloadImage(14, 2);
		GameEngine.unloadImage(14, 3);
		if (effectLayer != null) {
			effectLayer.release();
		}
		effectLayer = null;
		if (backResId != -1)
		{
			GameEngine.unloadImage(backResId, backResFrame);
			backResId = -1;
			backResFrame = -1;
		}
		if (playerResId != -1)
		{
			GameEngine.unloadImage(playerResId, playerResFrame);
			playerResId = -1;
			playerResFrame = -1;
		}
		resultPanelSprite = null;
	}
}
