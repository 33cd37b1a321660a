import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 4: a head shows on a lane and the lane's key (keypad 7, 8, 9) hits it; four hits launch
 * the lane. Heads left alone are lost. Fire starts the shots at a targeted lane; after four its
 * marker is set, and launching a marked lane earns a bonus.
 */
public class GameScreen2Test {

	@Test
	public void fourHitsLaunchALaneAndIgnoredHeadsAreLost() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(4);
		assertTrue(game instanceof GameScreen2);
		int[][] lanes = (int[][]) Emulator.read(GameScreen2.class, game, "laneData");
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

	@Test
	public void aLaunchedLaneEarnsABonusByItsOwnMarker() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(4);
		int[][] lanes = (int[][]) Emulator.read(GameScreen2.class, game, "laneData");
		for (int i = 0; i < 3000 && !GameCanvas.isTimeOut(); i++) {
			if (Emulator.field(game, "aimPhase") == 1 && Emulator.field(game, "shotStep") == 1) {
				Emulator.press(Emulator.FIRE);
			}
			int bonus = Emulator.field(game, "bonusCount");
			// The targeted lane is left alone, and the other lanes are launched, by their fourth
			// hit, only while its marker is set.
			int target = Emulator.field(game, "targetLane");
			for (int lane = 0; lane < lanes.length; lane++) {
				if (lanes[lane][3] == 4 && lane != target && (lanes[lane][7] < 3 || lanes[target][14] == 1)) {
					GameEngine.keyPressed('7' + lane);
					GameEngine.keyReleased('7' + lane);
				}
				// This frame ends the launch of the lane.
				if (lanes[lane][3] == 6 && lanes[lane][5] == 0 && lanes[lane][14] == 1) {
					bonus++;
				}
			}
			Emulator.frames(1);
			assertEquals(bonus, Emulator.field(game, "bonusCount"));
		}
		Emulator.finish();
	}
}
