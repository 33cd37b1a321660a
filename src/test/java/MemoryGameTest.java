import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * Row 11: the preview shows the targets one by one; then the direction keys move the
 * selection and fire picks: a target is found, another cell is a mistake, and with every
 * target found the next grid comes.
 */
public class MemoryGameTest {

	private static int selected() {
		for (int i = 0; i < GameBoard.cells.length; i++) {
			if (GameBoard.cells[i].selected) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves the selection down, then right, to a cell that is (or is not) a target not opened
	 * yet, and picks it.
	 */
	private static void pick(boolean target) {
		int wanted = 0;
		while (GameBoard.cells[wanted].target != target || GameBoard.cells[wanted].found || GameBoard.cells[wanted].wrong) {
			wanted++;
		}
		int across = GameBoard.columns + 1;
		while (selected() / across != wanted / across) {
			Emulator.press(Emulator.DOWN);
		}
		while (selected() != wanted) {
			Emulator.press(Emulator.RIGHT);
		}
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void picksFindTargetsOrCountMistakesAndACompleteGridIsReplaced() {
		Emulator.toMainMenu();
		GameState.difficulty = 2;
		GameCanvas game = Emulator.play(11);
		assertTrue(game instanceof MemoryGame);
		Emulator.frames(2);
		assertTrue(GameBoard.previewing);
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < 200 && GameBoard.previewing; i++) {
			Emulator.frames(1);
		}
		assertFalse(GameBoard.previewing);
		Object[] grid = GameBoard.cells;
		int targets = GameBoard.itemCount;
		pick(false);
		assertEquals(1, MemoryGame.mistakeCount);
		assertEquals(targets, GameBoard.itemCount);
		pick(true);
		assertEquals(targets - 1, GameBoard.itemCount);
		while (GameBoard.itemCount > 0) {
			pick(true);
		}
		Emulator.frames(3);
		assertTrue(GameBoard.cells != grid);
		Emulator.finish();
		assertEquals(106, GameState.currentState);
	}
}
