/*
 * Loading jobs, one step a frame. count is the steps done in the current job, 10 when full.
 * Kinds: 0 boot, 1 menus, 2 switch at once, 3 stage load. When a job ends it sets
 * GameState.nextState to its target.
 */
public final class Loader {

	public static int count;
	private static int kind = -1;
	private static int target;

	public static void start(int jobKind, int jobTarget) {
		kind = jobKind;
		target = jobTarget;
		count = 0;
		if (kind == 2) {
			// Leaving a running game for the menus releases it.
			if (target < 100) {
				MinigameRunner.releaseGame();
			}
			finish();
		}
	}

	/**
	 * Runs one step; false while working, true when no job is left.
	 */
	public static boolean process() {
		if (kind == -1) {
			return true;
		}
		switch (kind) {
			case 0:
				if (count == 0) {
					GameState.loadBaseSprite();
				} else if (count == 1) {
					GameState.loadFrames();
				}
				break;
			case 1:
				if (count == 0) {
					MenuView.initWidgets();
				} else if (count == 1) {
					MenuView.initButtons();
				} else if (count == 2) {
					GameState.initPanels();
				} else if (count == 3) {
					TouchState.touchpad = new MenuWidget();
					TouchState.touchpad.init(5, 0);
					TouchState.touchpad.configure(3, 0, false);
					TouchState.cursor = new MenuWidget();
					TouchState.cursor.init(5, 0);
					TouchState.cursor.configure(5, 0, false);
				} else if (count <= 6) {
					GameCanvas.loadResources(count - 4);
				}
				break;
			case 3:
				if (count == 0) {
					MinigameRunner.releaseGame();
				} else if (count == 1 || count == 2) {
					GameCanvas.loadResources(count + 2);
				}
				break;
		}
		if (++count < 10) {
			return false;
		}
		finish();
		return true;
	}

	private static void finish() {
		count = 10;
		kind = -1;
		GameState.nextState = target;
	}
}
