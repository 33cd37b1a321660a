import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 4: a head shows on a lane and the lane's key (keypad 7, 8, 9) hits it; four hits launch
 * the lane. Heads left alone are lost.
 */
public class GameScreen2Test {

	@Test
	public void fourHitsLaunchALaneAndIgnoredHeadsAreLost() throws Exception {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(4);
		assertTrue(game instanceof GameScreen2);
		java.lang.reflect.Field f = GameScreen2.class.getDeclaredField("laneData");
		f.setAccessible(true);
		int[][] lanes = (int[][]) f.get(game);
		for (int i = 0; i < 2000 && Emulator.field(game, "destroyedCount") == 0; i++) {
			for (int lane = 0; lane < lanes.length; lane++) {
				if (lanes[lane][3] == 4) {
					GameEngine.keyPressed('7' + lane);
					GameEngine.keyReleased('7' + lane);
				}
			}
			Emulator.frames(1);
		}
		assertEquals(1, Emulator.field(game, "destroyedCount"));
		assertEquals(0, Emulator.field(game, "lostCount"));
		for (int i = 0; i < 2000 && Emulator.field(game, "lostCount") == 0; i++) {
			Emulator.frames(1);
		}
		assertTrue(Emulator.field(game, "lostCount") > 0);
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
