/*
 * Fires from state 53 into state 55 and sends two raw key codes that set the extended-menu flag
 * and both codes, then reaches the main menu and opens three rows in turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/*
 * The codes that state 55 reads from the last key switch the extended menu and the tiers; the
 * text screens they open show their headers.
 */
public class HiddenCodeTest {

	@Test
	public void codesSwitchTheExtendedMenuAndTiers() {
		Emulator.hold();
		Emulator.until(53);
		Emulator.press(Emulator.FIRE);
		Emulator.until(55);
		Emulator.press(13791);
		assertTrue(Screen.extendedMenu);
		assertEquals("1", Screen.modeCode);
		Emulator.press(13793);
		assertEquals("1", Screen.tierCode);
		Emulator.press(Emulator.FIRE);
		Emulator.until(9);
		Emulator.press(Emulator.FIRE);
		Emulator.until(14);
		Emulator.frames(10);
		Emulator.press(Emulator.FIRE);
		Emulator.until(22);
		// Per row: the text expected to be selected, the state its fire reaches, and the text
		// whose upper-case form is the opened screen's title.
		int[][] rows = { { 570360214, 34, 570360214 }, { 570360298, 35, 570360317 }, { 570360212, 39, 570360212 } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(Strings.get(rows[i][0]), MenuView.getSelectedItem());
			Emulator.press(Emulator.FIRE);
			assertEquals(rows[i][1], GameState.currentState);
			assertEquals(Strings.get(rows[i][2]).toUpperCase(), new String((char[]) Emulator.read(MenuView.class, null, "title")));
			Emulator.press(Emulator.BACK);
			assertEquals(22, GameState.currentState);
			// The downs grow with i, so each return by back leaves the selection on the first row.
			for (int j = 0; j <= i; j++) {
				Emulator.press(Emulator.DOWN);
			}
		}
	}
}
