/*
 * Boots the emulator to state 53 and checks that, over half a second, both engine counters advance
 * and the screen has a size.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest {

	@Test
	public void theMidletRunsFramesInTheEmulator() {
		Emulator.start();
		Emulator.waitFor(() -> GameState.currentState == 53);
		int frames = GameEngine.frameCount;
		int paints = GameEngine.runCount;
		Timer.pause(500);
		assertTrue(GameEngine.frameCount > frames + 3);
		assertTrue(GameEngine.runCount > paints + 3);
		assertTrue(GameEngine.screenWidth > 0 && GameEngine.screenHeight > 0);
	}
}
