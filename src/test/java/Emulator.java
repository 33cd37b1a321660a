import org.microemu.app.Headless;

/*
 * Starts the MIDlet in MicroEmulator headless, in this JVM, as the README's start command does,
 * and lets a test drive its frames.
 */
final class Emulator {

	private static boolean started;

	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "128", "160", "--appclassloader", "system", "Game_TST_2P",
				"--propertiesjad", "src/main/resources/Game_TST_2P.jad" });
		waitFor(() -> GameEngine.frameCount > 3);
	}

	/**
	 * Holds the engine's loop, so that the test runs the frames.
	 */
	static void hold() {
		start();
		GameEngine.pauseGame(true);
		Timer.pause(300);
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Timer.pause(20);
		}
	}

	private static javax.microedition.lcdui.Image screen;

	/**
	 * Runs n frames as the engine's loop does: a step, then a paint.
	 */
	static void frames(int n) {
		if (screen == null) {
			screen = javax.microedition.lcdui.Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
		}
		for (int i = 0; i < n; i++) {
			GameEngine.step(GameEngine.FRAME_TIME);
			GameEngine.paintFrame(screen.getGraphics());
		}
	}

	/**
	 * Presses and releases a key, then runs a frame.
	 */
	static void press(int keyCode) {
		GameEngine.keyPressed(keyCode);
		GameEngine.keyReleased(keyCode);
		frames(1);
	}

	/**
	 * Runs frames until the state is reached.
	 */
	static void until(int state) {
		for (int i = 0; i < 2000 && GameState.currentState != state; i++) {
			frames(1);
		}
		if (GameState.currentState != state) {
			throw new AssertionError("state " + GameState.currentState + " instead of " + state);
		}
	}

	/**
	 * Boots to the main menu: language, sound question, splash, prompt.
	 */
	static void toMainMenu() {
		if (GameState.currentState >= 22) {
			Loader.start(2, 22);
			GameState.changeState(22);
			return;
		}
		hold();
		until(53);
		press(FIRE);
		until(55);
		press(FIRE);
		until(9);
		press(FIRE);
		until(14);
		frames(10);
		press(FIRE);
		until(22);
	}

	/**
	 * From the main menu, starts level-select entry 1 with stageGroups row in place of its first
	 * row, and runs frames until its minigame plays: fire confirms the start and turns the
	 * tutorial pages. After the row, the session goes on to its second row.
	 */
	static GameCanvas play(int row) {
		press(FIRE);
		until(51);
		TouchState.mode = 1;
		TouchState.selectLevel(1);
		GameCanvas.startActivity(row);
		GameState.changeState(46);
		return untilPlaying();
	}

	/**
	 * Runs frames from the stage load until the minigame plays: fire confirms the start and
	 * turns the tutorial pages.
	 */
	static GameCanvas untilPlaying() {
		until(100);
		for (int i = 0; i < 400 && !GameCanvas.isStarted(); i++) {
			if (i % 10 == 0) {
				press(FIRE);
			} else {
				frames(1);
			}
		}
		if (!GameCanvas.isStarted()) {
			throw new AssertionError("the minigame did not start");
		}
		return GameEngine.activeGame;
	}

	/**
	 * Runs the minigame out: frames until its result effect has played, then fire leaves it.
	 */
	static void finish() {
		for (int i = 0; i < 3000 && !GameCanvas.isEndTriggered(); i++) {
			frames(1);
		}
		press(FIRE);
	}

	/**
	 * A private field of the minigame, read as an int or boolean.
	 */
	static int field(Object game, String name) {
		Object value = read(game.getClass(), game, name);
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
	}

	/**
	 * A private field of a class, of the object or, with null, a static one.
	 */
	static Object read(Class<?> owner, Object object, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs frames until the minigame's field has the value.
	 */
	static void untilField(Object game, String name, int value) {
		for (int i = 0; i < 2000 && field(game, name) != value; i++) {
			frames(1);
		}
		if (field(game, name) != value) {
			throw new AssertionError(name + " is " + field(game, name));
		}
	}

	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int SELECT = -6;
	static final int BACK = -7;
}
