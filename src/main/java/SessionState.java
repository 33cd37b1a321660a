public final class SessionState {

	public static boolean soundOn;
	/**
	 * 0 to 2, mirrored into GameState.difficulty by the settings screen.
	 */
	public static int difficulty;

	public static void reset() {
		GameEngine.stopAll();
	}

	public static void sendEvent(int soundId, boolean loop) {
		if (soundOn) {
			GameEngine.startSound(soundId, loop);
		}
	}
}
