import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 8: targets appear on a 3x3 keypad grid with a shrinking ring; the matching keypad key
 * judges each one (early, good or perfect), and the gauge rises or falls. Targets left alone
 * time out as misses, group after group, until the round ends.
 */
public class GameScreenTest {

	/**
	 * Presses each target's keypad key once its ring is within the perfect distance.
	 */
	private static void pressPerfect(GameCanvas game) {
		int[][] slots = (int[][]) Emulator.read(GameScreen.class, game, "slots");
		int perfect = Emulator.field(game, "midDistance");
		for (int i = 0; i < slots.length; i++) {
			if (slots[i][0] == 1 && slots[i][1] == 0 && slots[i][2] <= perfect) {
				GameEngine.keyPressed('1' + slots[i][6]);
				GameEngine.keyReleased('1' + slots[i][6]);
			}
		}
	}

	@Test
	public void perfectPressesCountAndIgnoredTargetsMiss() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(8);
		assertTrue(game instanceof GameScreen);
		for (int i = 0; i < 300 && Emulator.field(game, "bonusCount") < 2; i++) {
			pressPerfect(game);
			Emulator.frames(1);
		}
		assertEquals(2, Emulator.field(game, "bonusCount"));
		assertEquals(0, Emulator.field(game, "missCount"));
		Emulator.untilField(game, "missCount", 1);
		// Left alone, groups go on until the time runs out.
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}

	@Test
	public void theCursorMovesOnlyToAJudgedStep() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(8);
		int[] marks = (int[]) Emulator.read(GameScreen.class, game, "hitMarks");
		// Only each group's first step is judged at once; the others time out one after another.
		for (int i = 0; i < 400; i++) {
			if (Emulator.field(game, "subState") == 1 && Emulator.field(game, "itemIndex") == 0) {
				pressPerfect(game);
			}
			Emulator.frames(1);
			if (Emulator.field(game, "subState") == 3 && Emulator.field(game, "finished") == 0) {
				assertTrue(marks[Emulator.field(game, "itemIndex")] != 0);
			}
		}
		Emulator.finish();
	}

	@Test(timeout = 60000)
	public void groupsGoOnAfterEveryPatternWasUsed() {
		Emulator.toMainMenu();
		GameState.difficulty = 1;
		Emulator.play(8);
		// Pressing every key judges each target at once, so groups come fast.
		for (int i = 0; i < 700 && !GameCanvas.isTimeOut(); i++) {
			for (int key = '1'; key <= '9'; key++) {
				GameEngine.keyPressed(key);
				GameEngine.keyReleased(key);
			}
			Emulator.frames(1);
		}
		assertTrue(GameCanvas.isTimeOut());
	}
}
