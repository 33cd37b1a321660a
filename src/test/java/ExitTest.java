/*
 * Drives the row reached by UP through its prompt in state 33, where the first prompt row returns
 * to state 22 and the second reaches state 42, after which resuming runs exactly one more frame.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitAsksNoReturnsYesEndsTheMidlet() {
		Emulator.toMainMenu();
		// UP from the first row wraps to the last.
		Emulator.press(Emulator.UP);
		assertEquals(Strings.get(570360237), MenuView.getSelectedItem());
		Emulator.press(Emulator.FIRE);
		assertEquals(33, GameState.currentState);
		assertEquals(Strings.get(570360230), MenuView.getSelectedItem());
		Emulator.press(Emulator.FIRE);
		assertEquals(22, GameState.currentState);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(42, GameState.currentState);
		// The loop runs one frame more, ends the MIDlet and stops.
		int frames = GameEngine.frameCount;
		GameEngine.resumeGame();
		Timer.pause(500);
		assertEquals(frames + 1, GameEngine.frameCount);
	}
}
