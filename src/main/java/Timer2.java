/*
 * Countdown slots: start runs once, restart repeats; tick reports expiry.
 */
public final class Timer2 {

	/**
	 * Four slots: left is the time remaining, and period is the reload value, 0 for a slot that
	 * runs once.
	 */
	private static int[] left = new int[4];
	private static int[] period = new int[4];

	public static void start(int slot, int ms) {
		left[slot] = ms;
		period[slot] = 0;
	}

	public static void restart(int slot, int ms) {
		left[slot] = ms;
		period[slot] = ms;
	}

	public static boolean tick(int slot, int elapsed) {
		if (left[slot] <= 0) {
			return false;
		}
		left[slot] -= elapsed;
		if (left[slot] > 0) {
			return false;
		}
		// A repeating slot carries any overshoot, so left -5 with period 100 becomes 95.
		if (period[slot] > 0) {
			left[slot] += period[slot];
		}
		return true;
	}
}
