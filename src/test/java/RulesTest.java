import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The rules the game rests on: text wrapping, random ranges, paths, timers and the scoring of a
 * row.
 */
public class RulesTest {

	@BeforeClass
	public static void device() {
		Emulator.start();
	}

	@Test
	public void wrapSplitsLinesAndKeepsMarkers() {
		char[][] lines = Fonts.small.wrap("\u000bab\ncd\n", 1000);
		assertEquals(2, lines[1].length);
		assertEquals('\u000b', lines[0][lines[1][0]]);
		assertEquals(3, lines[2][0]);
		assertEquals(Fonts.small.stringWidth("ab"), lines[3][0]);
		assertEquals("cd", new String(lines[0], lines[1][1], lines[2][1]));
		int width = Fonts.small.stringWidth("aaa bbb");
		lines = Fonts.small.wrap("aaa bbb ccc", width);
		assertEquals(2, lines[1].length);
		assertEquals("aaa bbb", new String(lines[0], lines[1][0], lines[2][0]));
		assertEquals(1, Fonts.small.wrap("", 50)[1].length);
	}

	@Test
	public void randomStaysBelowHiAndEmptyRangesGiveLo() {
		for (int i = 0; i < 200; i++) {
			int r = GameEngine.random(0, 3);
			assertTrue(r >= 0 && r < 3);
		}
		assertEquals(5, GameEngine.random(5, 5));
	}

	@Test
	public void pathsStepAndStayArrived() {
		int[] pos = new int[2];
		GameEngine.startPath(0, 0, 30, 40, 20);
		assertFalse(GameEngine.stepPath(pos));
		assertArrayEquals(new int[] { 12, 16 }, pos);
		assertFalse(GameEngine.stepPath(pos));
		assertTrue(GameEngine.stepPath(pos));
		assertArrayEquals(new int[] { 30, 40 }, pos);
		assertTrue(GameEngine.stepPath(pos));
	}

	@Test
	public void timersRunOnceOrRepeat() {
		Timer2.start(2, 100);
		assertFalse(Timer2.tick(2, 60));
		assertTrue(Timer2.tick(2, 60));
		assertFalse(Timer2.tick(2, 200));
		Timer2.restart(3, 100);
		assertTrue(Timer2.tick(3, 100));
		assertTrue(Timer2.tick(3, 100));
	}

	@Test
	public void aTwoStageRowSharesItsScoreAndGradesStars() {
		assertEquals(0, GameCanvas.setScore(95));
		assertEquals(2, GameCanvas.setScore(75));
		assertEquals(1, GameCanvas.setScore(59));
		GameCanvas.scoringMode = 1;
		GameState.difficulty = 1;
		GameCanvas.startActivity(1);
		GameCanvas.initActivity(1);
		GameCanvas.getMaxStars();
		GameCanvas.setScore(80);
		assertTrue(GameCanvas.nextStage(true));
		assertEquals(11, GameCanvas.currentStage);
		GameCanvas.setScore(60);
		assertFalse(GameCanvas.nextStage(true));
		assertEquals(70, GameCanvas.totalScore);
		assertEquals(2, Emulator.read(GameCanvas.class, null, "earnedStars"));
		GameCanvas.scoringMode = 0;
		assertFalse(GameCanvas.nextStage(true));
		assertEquals(0, Emulator.read(GameCanvas.class, null, "starCount"));
		assertEquals(0, Emulator.read(GameCanvas.class, null, "earnedStars"));
	}
}
