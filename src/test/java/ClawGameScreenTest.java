import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 16: left sends the left claw along its aim line; one that reaches the target grabs it,
 * one that misses shows a miss mark.
 */
public class ClawGameScreenTest {

	/**
	 * Waits until the claw whose fields are named swings, with its aim between low and high.
	 */
	private static void aimBetween(GameCanvas game, String stateField, String angleField, int low, int high) {
		Emulator.untilField(game, stateField, 2);
		for (int i = 0; i < 1000; i++) {
			int angle = Emulator.field(game, angleField);
			if (angle >= low && angle <= high) {
				return;
			}
			Emulator.frames(1);
		}
		throw new AssertionError("the aim never came between " + low + " and " + high);
	}

	@Test
	public void anAimAtTheTargetGrabsAndOneAwayMisses() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(16);
		assertTrue(game instanceof ClawGameScreen);
		aimBetween(game, "leftState", "angle", 62, 72);
		Emulator.press(Emulator.LEFT);
		assertEquals(1, Emulator.field(game, "hooked"));
		Emulator.untilField(game, "hitCount", 1);
		assertEquals(0, Emulator.field(game, "missCount"));
		aimBetween(game, "leftState", "angle", 100, 110);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, Emulator.field(game, "hooked"));
		Emulator.untilField(game, "missCount", 1);
		assertEquals(1, Emulator.field(game, "hitCount"));
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}

	@Test
	public void aLongMissGoesOnToTheEndOfItsAimLine() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(16);
		// Near the top of the right arc, 142 to 145, the aim line runs far and misses every target.
		for (int i = 0; i < 20; i++) {
			aimBetween(game, "rightState", "rightAngle", 142, 145);
			Emulator.press(Emulator.RIGHT);
			if (Emulator.field(game, "rightState") == 3 && Emulator.field(game, "rightHooked") == 0) {
				break;
			}
		}
		assertEquals(3, Emulator.field(game, "rightState"));
		assertEquals(0, Emulator.field(game, "rightHooked"));
		int reach = Emulator.field(game, "rightMaxLength") - Emulator.field(game, "objHeight");
		int extension = 0;
		while (Emulator.field(game, "rightState") == 3) {
			extension = Emulator.field(game, "rightExtension");
			Emulator.frames(1);
		}
		// The claw turns back within one frame's steps of the line's end, not half way there.
		assertTrue(extension + Emulator.field(game, "rightStepsPerFrame") >= reach);
		Emulator.finish();
	}
}
