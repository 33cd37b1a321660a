import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 14, on its own play time: a direction key launches the player; a direction key while moving
 * turns it; leaving the area freezes the player and counts a miss, and the next round launches
 * sideways with no key held.
 */
public class PlayScreenTest {

	@Test
	public void aDirectionLaunchesTurnsAndLeavingTheAreaMisses() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(14);
		assertTrue(game instanceof PlayScreen);
		assertTrue(GameCanvas.getRemainingTime() <= 21000);
		Emulator.untilField(game, "state", Emulator.field(game, "S_ARM"));
		Emulator.press(Emulator.LEFT);
		assertEquals(Emulator.field(game, "S_MOVE"), Emulator.field(game, "state"));
		assertTrue(Emulator.field(game, "velX") < 0);
		assertEquals(0, Emulator.field(game, "velY"));
		Emulator.press(Emulator.UP);
		assertTrue(Emulator.field(game, "velY") < 0);
		assertEquals(0, Emulator.field(game, "velX"));
		Emulator.untilField(game, "misses", 1);
		Emulator.untilField(game, "state", Emulator.field(game, "S_MOVE"));
		Emulator.frames(1);
		assertEquals(0, Emulator.field(game, "velY"));
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
