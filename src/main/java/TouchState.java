public final class TouchState {

	public static int mode;
	public static int stage;
	/**
	 * Widgets of the pause menu; Loader's menu job creates them.
	 */
	public static MenuWidget touchpad;
	public static MenuWidget cursor;

	/**
	 * Starts level-select entry i: its scoring mode and the first stage load.
	 */
	public static void selectLevel(int i) {
		GameCanvas.scoringMode = i;
		MinigameRunner.startSession(i);
	}
}
