/*
 * Boots once to the main menu; each test then moves through it with presses and must leave it at
 * state 22 again, which the after-hook checks. The choose helper presses down until the wanted row
 * is selected and gives up after ten. The soft-key test paints into two off-screen images of the
 * screen's size and compares their pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The front end from the start to every menu screen, driven by key events through the
 * engine's frames. Each test starts and ends at the main menu.
 */
public class MenuTest {

	@BeforeClass
	public static void boot() {
		Emulator.toMainMenu();
	}

	@After
	public void backAtMainMenu() {
		assertEquals(22, GameState.currentState);
	}

	private static void choose(int rowId) {
		for (int i = 0; i < 10 && !Strings.get(rowId).equals(MenuView.getSelectedItem()); i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(Strings.get(rowId), MenuView.getSelectedItem());
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void upAndDownMoveTheSelection() {
		assertEquals(Strings.get(570360267), MenuView.getSelectedItem());
		Emulator.press(Emulator.DOWN);
		assertEquals(Strings.get(570360209), MenuView.getSelectedItem());
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		// Two ups from the second row pass the first and wrap to the last.
		assertEquals(Strings.get(570360237), MenuView.getSelectedItem());
		// This down wraps back to the first row for the next test.
		Emulator.press(Emulator.DOWN);
	}

	@Test
	public void theSoftKeyLabelsAreDrawnOverTheFrame() {
		int[] labels = pixels(false);
		int[] frame = pixels(true);
		int dark = 0;
		for (int i = 0; i < labels.length; i++) {
			// Each pixel of this colour in the labels must be unchanged in the full frame;
			// counting them keeps the test from passing on an image with none.
			if (labels[i] == 0xff202020) {
				assertEquals(labels[i], frame[i]);
				dark++;
			}
		}
		assertTrue(dark > 0);
	}

	private static int[] pixels(boolean frame) {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
		if (frame) {
			GameEngine.paintFrame(image.getGraphics());
		} else {
			GameState.drawSoftKeys(image.getGraphics());
		}
		int[] rgb = new int[GameEngine.screenWidth * GameEngine.screenHeight];
		image.getRGB(rgb, 0, GameEngine.screenWidth, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		return rgb;
	}

	@Test
	public void settingsToggleSoundAndCycleDifficulty() {
		choose(570360209);
		assertEquals(27, GameState.currentState);
		boolean sound = SessionState.soundOn;
		Emulator.press(Emulator.FIRE);
		assertEquals(!sound, SessionState.soundOn);
		Emulator.press(Emulator.DOWN);
		assertEquals(3, MenuView.getSelectedIndex());
		// Each fire steps difficulty through 1, 2, 0, so three fires bring it back to where it
		// started, and both fields agree at every step.
		int[] cycle = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.FIRE);
			assertEquals(cycle[i], GameState.difficulty);
			assertEquals(cycle[i], SessionState.difficulty);
		}
		Emulator.press(Emulator.BACK);
	}

	@Test
	public void helpAndAboutOpenAndReturn() {
		choose(570360179);
		assertEquals(28, GameState.currentState);
		Emulator.press(Emulator.BACK);
		assertEquals(22, GameState.currentState);
		choose(570360071);
		assertEquals(29, GameState.currentState);
		assertEquals("1.0.0", Screen.versionName);
		Emulator.press(Emulator.BACK);
	}
}
