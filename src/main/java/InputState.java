/*
 * The key state, fed by GameDisplay and polled once a frame; the front end reads it here and
 * the minigames through GameEngine. Masks: 16 fire, 32 right, 64 left, 128 down, 256 up, keypad
 * 5 32768, left soft 16777216 (select), right soft 8388608 (back).
 */
public final class InputState {

	/**
	 * Keys pressed this frame (non-zero when any key was).
	 */
	public static int pressed;
	public static int lastKey;
	public static boolean swapSoftKeys;
	public static boolean touchMode;
	public static Sprite keyRepeat;
	public static Sprite touchSensor;
	public static int coins;
	public static int inputDelay;
	static int held;
	private static int incoming;
	private static int live = -1;

	/**
	 * A key event from the display.
	 */
	public static synchronized void keyEvent(int code, int mask, boolean down) {
		if (down) {
			lastKey = code;
			incoming |= mask;
			held |= mask;
		} else {
			held &= ~mask;
		}
	}

	/**
	 * Starts a frame: the keys pressed since the last one become this frame's presses.
	 */
	public static synchronized void poll() {
		pressed = incoming;
		incoming = 0;
	}

	public static boolean isDown(int mask) {
		return (pressed & mask & live) != 0;
	}

	public static boolean isPressed(int mask) {
		return isDown(mask);
	}

	public static boolean isHeld(int mask) {
		return ((held | pressed) & mask & live) != 0;
	}

	public static void clearKeys(int mask) {
		pressed &= ~mask;
		held &= ~mask;
	}

	/**
	 * Which soft keys count: 1 select, 2 back, 3 both, 0 none.
	 */
	public static void setMode(int mode) {
		live = -1;
		if ((mode & 1) == 0) {
			live &= ~16777216;
		}
		if ((mode & 2) == 0) {
			live &= ~8388608;
		}
	}
}
