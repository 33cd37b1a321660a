import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 1: the launcher throws bubbles, the anchor grabs those in reach and sends them to the
 * stack; with bubbles stacked the row goes on to its second stage, GameScreen2, whose lanes
 * carry the stacked kinds, and then shows the result of both.
 */
public class GameplaySceneTest {

	@Test
	public void grabbedBubblesStackAndTheSecondStageFollows() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(1);
		assertTrue(game instanceof GameplayScene);
		Emulator.untilField(game, "landedCount", 1);
		int landed = GameplayScene.landedColors[4];
		assertTrue(landed == 5 || landed == 9 || landed == 13 || landed == 17 || landed == 21);
		Emulator.finish();
		assertEquals(46, GameState.currentState);
		assertTrue(Emulator.untilPlaying() instanceof GameScreen2);
		assertEquals(11, GameCanvas.currentStage);
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
