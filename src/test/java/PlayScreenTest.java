import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 14: a direction key launches the player; a direction key while moving turns it, the last
 * one pressed keeps steering; leaving the area freezes the player and counts a miss.
 */
public class PlayScreenTest {

	@Test
	public void aDirectionLaunchesTurnsAndLeavingTheAreaMisses() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(14);
		assertTrue(game instanceof PlayScreen);
		Emulator.untilField(game, "state", Emulator.field(game, "S_ARM"));
		Emulator.press(Emulator.LEFT);
		assertEquals(Emulator.field(game, "S_MOVE"), Emulator.field(game, "state"));
		assertTrue(Emulator.field(game, "velX") < 0);
		assertEquals(0, Emulator.field(game, "velY"));
		Emulator.press(Emulator.UP);
		assertTrue(Emulator.field(game, "velY") < 0);
		assertEquals(0, Emulator.field(game, "velX"));
		Emulator.untilField(game, "misses", 1);
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
