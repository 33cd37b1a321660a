import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * A level-select session plays every row that has a minigame, one after another, shows each
 * row's result screen and returns to level select, keeping the best total, saved.
 */
public class SessionTest {

	@Test
	public void aSessionPlaysEveryRowAndKeepsItsTotal() {
		Emulator.toMainMenu();
		Emulator.press(Emulator.FIRE);
		Emulator.until(51);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, GameCanvas.scoringMode);
		int total = 0;
		int rows = 0;
		while (GameState.currentState != 51) {
			Emulator.untilPlaying();
			Emulator.finish();
			if (GameState.currentState == 106) {
				total += GameCanvas.totalScore;
				rows++;
				for (int i = 0; i < 300 && GameState.currentState == 106; i++) {
					Emulator.frames(1);
				}
			}
		}
		assertEquals(8, rows);
		assertTrue(total > 0);
		assertEquals(total, Screen.scoreTable[1]);
		Screen.scoreTable[1] = 0;
		GameEngine.loadRecords();
		assertEquals(total, Screen.scoreTable[1]);
	}
}
