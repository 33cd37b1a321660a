/**
 * Sleeps the calling thread; an interrupt just ends the wait early.
 */
public final class Timer {

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
