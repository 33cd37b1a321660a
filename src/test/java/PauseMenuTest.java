/*
 * Plays row 10 and drives its pause menu, which back or pauseGame(true) opens as state 32. The
 * choose helper presses down until a row's text begins with the wanted string, then fires it. Each
 * opening of the menu is followed by ten frames before the next choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * The pause menu over a running minigame: opened by the back key or by the MIDlet being
 * paused; Resume, Help, the sound row, Restart and Quit.
 */
public class PauseMenuTest {

	private static void pause() {
		Emulator.press(Emulator.BACK);
		assertEquals(32, GameState.currentState);
		assertTrue(GameState.gamePaused);
		Emulator.frames(10);
	}

	private static void choose(int rowId) {
		for (int i = 0; i < 10 && MenuView.getSelectedItem().indexOf(Strings.get(rowId)) != 0; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void pauseMenuRowsWork() {
		Emulator.toMainMenu();
		Emulator.play(10);
		pause();
		choose(570360174);
		assertEquals(28, GameState.currentState);
		Emulator.press(Emulator.BACK);
		assertEquals(32, GameState.currentState);
		Emulator.frames(10);
		boolean sound = SessionState.soundOn;
		choose(570360173);
		assertEquals(!sound, SessionState.soundOn);
		assertEquals(32, GameState.currentState);
		choose(570360130);
		assertEquals(101, GameState.currentState);
		assertFalse(GameState.gamePaused);
		assertFalse(MenuView.active);
		// The remaining time must shrink over five frames, so play runs again after this row.
		long left = GameCanvas.getRemainingTime();
		Emulator.frames(5);
		assertTrue(GameCanvas.getRemainingTime() < left);

		// Pausing the MIDlet opens the same menu on the next frame.
		GameEngine.pauseGame(true);
		Emulator.frames(1);
		assertEquals(32, GameState.currentState);
		Emulator.frames(10);
		choose(570360151);
		assertEquals(33, GameState.currentState);
		Emulator.press(Emulator.FIRE);
		assertEquals(32, GameState.currentState);
		Emulator.frames(10);
		// On the prompt, the first row returns to the pause menu; the second, reached by one down,
		// ends the game at state 51 with no active game.
		choose(570360151);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(51, GameState.currentState);
		assertNull(GameEngine.activeGame);

		Emulator.press(Emulator.BACK);
		Emulator.play(10);
		pause();
		choose(570360078);
		assertEquals(33, GameState.currentState);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(22, GameState.currentState);
		assertNull(GameEngine.activeGame);
	}
}
