import javax.microedition.lcdui.Graphics;

/*
 * Runs GameState's states 100 and up: the minigame of GameCanvas.currentStage (100, 101 after
 * the pause menu) and the result screen (106). A level-select session plays, one after another,
 * the stageGroups rows that have a minigame class.
 */
public final class MinigameRunner {

	/**
	 * The stageGroups rows that have a minigame class, in play order.
	 */
	private static final int[] rows = { 1, 4, 8, 9, 10, 11, 14, 16 };
	private static int row;
	private static int entry;
	private static int sessionTotal;

	/**
	 * The minigame class of a stage id; null for a stage with none in this tree.
	 */
	private static GameCanvas create(int stage) {
		switch (stage) {
			case 1:
				return new GameplayScene();
			case 4:
			case 11:
				return new GameScreen2();
			case 8:
				return new GameScreen();
			case 9:
				return new GameScene();
			case 10:
				return new ArcheryGame();
			case 13:
				return new MemoryGame();
			case 17:
				return new PlayScreen();
			case 19:
				return new ClawGameScreen();
		}
		return null;
	}

	/**
	 * Starts a level-select session at its first row.
	 */
	public static void startSession(int levelEntry) {
		entry = levelEntry;
		sessionTotal = 0;
		row = -1;
		nextRow();
	}

	/**
	 * Starts the next row with a class and queues its stage load; false after the last.
	 */
	private static boolean nextRow() {
		if (++row >= rows.length) {
			return false;
		}
		GameCanvas.startActivity(rows[row]);
		Loader.start(3, 100);
		return true;
	}

	/**
	 * Releases the running minigame, if any.
	 */
	public static void releaseGame() {
		if (GameEngine.activeGame != null) {
			GameCanvas.releaseAll();
			GameEngine.activeGame = null;
		}
	}

	public static void enterState(int state) {
		switch (state) {
			case 100:
				GameEngine.activeGame = create(GameCanvas.currentStage);
				GameEngine.activeGame.init();
				break;
			case 101:
				GameCanvas.resume();
				GameState.gamePaused = false;
				break;
		}
	}

	/**
	 * The next GameState state for this frame; 0 stays.
	 */
	public static int nextState(int elapsed) {
		if (GameState.currentState == 106) {
			if (!GameCanvas.updateResult(elapsed)) {
				return 0;
			}
			releaseGame();
			sessionTotal += GameCanvas.totalScore;
			if (nextRow()) {
				return 46;
			}
			if (sessionTotal > Screen.scoreTable[entry]) {
				Screen.scoreTable[entry] = sessionTotal;
				GameEngine.saveRecords();
			}
			return 51;
		}
		if (InputState.isDown(8388608) || GameEngine.takePauseRequest()) {
			GameCanvas.pause();
			GameState.gamePaused = true;
			return 32;
		}
		int code = GameEngine.activeGame.handleInput(elapsed);
		GameEngine.updateEngine();
		if (code == 46) {
			Loader.start(3, 100);
			return 46;
		}
		return code == 106 ? 106 : 0;
	}

	public static void paintCurrent(Graphics g) {
		if (GameState.currentState == 106) {
			GameCanvas.drawResult(g);
		} else if (GameEngine.activeGame != null) {
			GameEngine.activeGame.paint(g);
		}
	}
}
