import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 10: fire stops the swinging aim; an aim of 100 to 124 degrees brings the power gauge, and
 * fire again shoots along a path to the power point, a hit. Other aims fly off, shown, and miss.
 * The round then runs out and shows its result screen, and the session goes on to its next row.
 */
public class ArcheryGameTest {

	@Test
	public void aWellAimedShotHitsAndTheResultShows() {
		Emulator.toMainMenu();
		GameState.difficulty = 2;
		GameCanvas game = Emulator.play(10);
		assertTrue(game instanceof ArcheryGame);
		Emulator.untilField(game, "phase", 1);
		for (int i = 0; i < 500; i++) {
			int angle = Emulator.field(game, "aimAngle");
			if (Emulator.field(game, "stage") == 0 && angle >= 104 && angle <= 120) {
				break;
			}
			Emulator.frames(1);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.untilField(game, "stage", 2);
		Emulator.press(Emulator.FIRE);
		Emulator.untilField(game, "successCount", 1);
		Emulator.finish();
		assertEquals(106, GameState.currentState);
		assertTrue(GameCanvas.totalScore >= 60);
		for (int i = 0; i < 200 && GameState.currentState == 106; i++) {
			Emulator.frames(1);
		}
		assertEquals(46, GameState.currentState);
		assertTrue(Emulator.untilPlaying() instanceof GameScreen2);
	}

	@Test
	public void anAimOutsideTheWindowMisses() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(10);
		Emulator.untilField(game, "phase", 1);
		for (int i = 0; i < 500 && Emulator.field(game, "aimAngle") < 128; i++) {
			Emulator.frames(1);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.untilField(game, "stage", 4);
		assertEquals(0, Emulator.field(game, "hidden"));
		Emulator.untilField(game, "missCount", 1);
		assertEquals(0, Emulator.field(game, "successCount"));
	}
}
