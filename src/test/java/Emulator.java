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
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game_TST_2P",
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

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameEngine.step(GameEngine.FRAME_TIME);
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
		for (int i = 0; i < 500 && GameState.currentState != state; i++) {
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

	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int SELECT = -6;
	static final int BACK = -7;
}
