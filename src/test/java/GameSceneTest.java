import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 9: fire makes the body lunge and throw one piece, which falls and lands; a press with
 * nothing left knocks a part off, a miss. A round that ends clean counts for the score.
 */
public class GameSceneTest {

	private static void pressWhenReady(GameCanvas game) {
		Emulator.untilField(game, "phase", 2);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(1);
	}

	@Test
	public void throwsEachPieceThenAPressWithNoneLeftMisses() {
		Emulator.toMainMenu();
		GameCanvas game = Emulator.play(9);
		assertTrue(game instanceof GameScene);
		Emulator.untilField(game, "phase", 2);
		int pieces = Emulator.field(game, "activeCount");
		assertTrue(pieces >= 2);
		for (int i = pieces - 1; i >= 0; i--) {
			pressWhenReady(game);
			assertEquals(i, Emulator.field(game, "activeCount"));
		}
		assertEquals(0, Emulator.field(game, "missCount"));
		pressWhenReady(game);
		Emulator.untilField(game, "missCount", 1);
		Emulator.untilField(game, "phase", 0);
		assertEquals(0, GameEngine.getRoundsDone());

		// A round with every piece thrown and no press after ends clean.
		Emulator.untilField(game, "phase", 2);
		while (Emulator.field(game, "activeCount") > 0) {
			pressWhenReady(game);
		}
		Emulator.untilField(game, "phase", 6);
		assertEquals(1, GameEngine.getRoundsDone());
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
