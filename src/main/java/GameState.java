/*
 * Runs the game's front end as a numeric state machine: boot loading, splash animation, main menu,
 * settings, yes/no dialogs, pause menu, level select and language/options screens, while states
 * 100 and above are handed to MinigameRunner. update is called once per frame with the elapsed
 * time. It sets the input mode for the current state, reads keys, runs that state's logic, picks a
 * nextState and finally calls changeState, which cleans up the old state, may redirect the
 * request, then sets up the new one. paint draws whatever currentState needs and then MenuView on
 * top. A ten-slot stack of return states lets state 1 act as "go back". All fields are static and
 * shared, so loadBaseSprite, initPanels and state 21 must have run before the states that read
 * their results.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameState {

	/**
	 * Cleared to false when the splash state 13 ends and its sprites are released.
	 */
	public static boolean ready = true;

	/**
	 * Indexed by selectedIndex (0 or 1) in the level-select paint, in parallel with buttonSheetIds,
	 * buttonSheetSets, buttonAnimations and Screen.scoreTable.
	 */
	public static final int[] labelIds = {
		570360251,
		570360086
	};

	/**
	 * Passed to buttonPanel.init for the entry chosen by selectedIndex in state 51.
	 */
	private static int[] buttonSheetIds = {
		64,
		66
	};

	private static int[] buttonSheetSets = {
		0,
		0
	};

	public static final int[] buttonAnimations = {
		3,
		0
	};

	/**
	 * Drawn in state 51 with no null check, so it must be assigned before that state is painted.
	 */
	public static TextImage logo;

	/**
	 * Reset to 0 at the start of each update; any nonzero value left at the end of update is
	 * passed to changeState.
	 */
	public static int nextState;
	public static int frameCount = 0;

	/**
	 * RGB components that drawLoadingScreen interpolates per channel down the screen toward
	 * gradientEnd.
	 */
	private static final int[] gradientStart = {
		0xf9,
		0xe1,
		0x9a
	};

	private static final int[] gradientEnd = {
		0x70,
		0xd3,
		0xb7
	};

	/**
	 * Starts at 2, the first boot step; update moves 2 to 3 directly without going through
	 * changeState.
	 */
	public static int currentState = 2;

	/**
	 * When true, state 28 returns to the pause menu 32 instead of the main menu, and a dialog in
	 * state 33 is painted over the minigame.
	 */
	public static boolean gamePaused = false;

	/**
	 * Result of the last dialog: true when the chosen item was the second option label. States 7
	 * and 8 also copy it into SessionState.soundOn.
	 */
	private static boolean confirmed;
	/**
	 * Next state after a dialog answer of yes; cancelState is the state after no. cancelState
	 * defaults to 1 so cancelling pops the stack, and both are reset when state 33 is left.
	 */
	private static int confirmState;
	private static int cancelState = 1;
	/**
	 * Shown by state 33 as "title|text". update also compares it with fixed strings to decide
	 * extra effects of a confirmed answer.
	 */
	private static String dialogText;
	/**
	 * Becomes cancelState when state 36 is redirected into a dialog.
	 */
	private static int altState;
	private static String formatArg;
	/**
	 * Scratch vector for menu rows. The builders call removeAllElements on it, so state 21 must
	 * have created it first.
	 */
	private static Vector menuItems;
	/**
	 * Return states, at most 10 deep with no bound check. Entries from pushCurrentState carry
	 * MenuView.mode in the high 16 bits, and many setups reset stackTop to 0 to drop the history.
	 */
	private static int[] stateStack = new int[10];
	private static int stackTop = 0;
	/**
	 * MenuView.mode at the time of each push; a pop writes it back into MenuView.selectedIndex.
	 */
	private static int[] stackFlags = new int[10];
	private static String[] menuLines;
	private static String[] optionLabels;
	private static String[] pauseMenuLines;
	/**
	 * Milliseconds carried between frames while coins drain in MinigameRunner states.
	 */
	private static int timeAccumulator;
	/**
	 * Reset to baseX and baseY every frame; only state 9 moves them away.
	 */
	private static int spriteX;
	private static int spriteY;
	/**
	 * Half of screen width plus sprite width. State 9 slides the sprite from the right edge by
	 * this amount.
	 */
	private static int slideDistance;
	/**
	 * Empty space above the centred sprite. It is both baseY and the highest bounce offset.
	 */
	private static int bounceHeight;
	/**
	 * Milliseconds in states 9 and 13, but a frame index in state 10.
	 */
	private static int animStep;
	private static int baseX;
	private static int baseY;
	private static TextImage baseSprite;
	private static TextImage frameSprite;
	/**
	 * Filled by loadFrames, then replaced in state 9 by two left crops of baseSprite plus the full
	 * sprite.
	 */
	private static TextImage[] frames;
	private static int loadedCount;
	private static MenuWidget menuPanel = null;
	private static MenuWidget warningPanel = null;
	private static MenuWidget buttonPanel = null;
	private static MenuWidget effectPanel = null;
	public static final int[] focusIds = {
		7,
		8,
		9
	};
	/**
	 * Level choice in state 51, only ever 0 or 1.
	 */
	public static int selectedIndex = 0;
	/**
	 * Set by state 51 setup when any of the checked stateTable entries is zero; it enables the
	 * warning panel.
	 */
	private static boolean hasWarning;
	/**
	 * 0 or 1 in the state 55 options list; 1 turns sound on.
	 */
	private static int yesNoSelection;
	/**
	 * Mirrors SessionState.difficulty whenever the settings screen cycles it.
	 */
	public static int difficulty = 0;
	/**
	 * Row in the language list, 0 to 5 with wraparound, used to index Strings.languages.
	 */
	public static int selectedLanguage;

	/**
	 * Works in three phases: cleanup keyed on the old currentState, redirects that may replace the
	 * requested state, then setup keyed on the final state. States 100 and above go to MinigameRunner
	 * with an empty stack; all others run setup and mark the screen dirty. currentState is written
	 * last, so setup code can still read the previous state, as 22 and 32 do.
	 */
	public static void changeState(int state) {
		switch (currentState) {
			case 27:
				Screen.saveRecords();
				break;
			// Leaving a dialog restores the defaults, so the next dialog cancels by popping the
			// stack unless its caller sets cancelState again.
			case 33:
				dialogText = null;
				confirmState = 0;
				cancelState = 1;
				break;
		}

		switch (state) {
			case 1: {
				// pop the saved state; the low 16 bits hold the state id
				int saved = stateStack[--stackTop];
				MenuView.selectedIndex = stackFlags[stackTop];
				// The popped state then runs the setup below like a fresh request, so returning to
				// 22, for example, rebuilds the main menu.
				nextState = state = saved & 0xffff;
				break;
			}
			// With a save present, the sound question is skipped: sound goes off and the splash
			// starts. Otherwise the request becomes a dialog whose answers lead to 7 or 8, which
			// copy the answer into soundOn.
			case 6:
				if(Screen.hasSave)
				{
					SessionState.soundOn = false;
					state = 9;
					break;
				}
				optionLabels = new String[2];
				optionLabels[0] = Strings.get(570360230);
				optionLabels[1] = Strings.get(570360240);
				confirmState = 7;
				cancelState = 8;
				dialogText = Strings.get(570360122);
				state = 33;
				break;
			case 36:
				// Only tier "2" turns this into a dialog; any other tier falls through to the
				// plain message setup of state 36.
				if ("2".equals(Screen.tierCode)) {
					formatArg = Screen.pendingText;
					dialogText = Screen.pendingTitle;
					confirmState = 41;
					cancelState = altState;
					state = 33;
				}
				break;
			case 40:
				if ("2".equals(Screen.tierCode)) {
					formatArg = Screen.altText;
					dialogText = Strings.get(0);
					confirmState = 41;
					state = 33;
				}
				break;
		}
		// MinigameRunner owns these states and does not return through this stack, so the stack is
		// cleared.
		if (state >= 100) {
			stackTop = 0;
			currentState = state;
			MinigameRunner.enterState(state);
		}
		else {
			switch (state) {
				case 5:
					Loader.start(0, 53);
					break;
				// Example with a screen 176x208 and a sprite 100x60: slideDistance = (176+100)>>1 = 138
				// (the addition binds before the shift), baseX = 38, bounceHeight = baseY = 74.
				case 9: {
					MenuView.active = false;
					int baseHeight = baseSprite.getHeight();
					// frame steps: 22, 28, full width
					frames = new TextImage[3];
					// Frames 0 and 1 show only the leftmost 22 and 28 pixels, so state 10 reveals
					// the sprite in widening steps.
					frames[0] = new TextImage(baseSprite, 0, 0, 22, baseHeight);
					frames[1] = new TextImage(baseSprite, 0, 0, 28, baseHeight);
					frames[2] = baseSprite;
					animStep = 0;
					slideDistance = Screen.screenWidth + baseSprite.getWidth() >> 1;
					bounceHeight = (Screen.screenHeight - baseHeight) / 2;
					baseX = (Screen.screenWidth - baseSprite.getWidth()) / 2;
					baseY = bounceHeight;
					break;
				}
				// Timer slot 1 ticks every 250 here. Each tick in update advances animStep, which
				// now counts frames rather than milliseconds.
				case 10:
					animStep = 0;
					spriteX = baseX;
					spriteY = baseY;
					Timer2.restart(1, 250);
					break;
				// Holds the full sprite until timer slot 1 fires after 800 or a key is pressed.
				case 11:
					frameSprite = baseSprite;
					Timer2.start(1, 800);
					break;
				case 12:
					MenuView.showProgress(Strings.get(570360093), null);
					// Text is centred below the sprite, at sprite bottom plus title font height
					// plus 10 pixels.
					MenuView.setBounds(Screen.screenWidth / 2, baseY + baseSprite.getHeight() + Fonts.titleFont.getHeight() + 10, baseSprite.getWidth(), 10, 16);
					Loader.start(1, 13);
					break;
				case 13:
					animStep = 0;
					MenuView.active = false;
					Timer2.start(1, 1000);
					break;
				case 14:
					MenuView.showPrompt(frameSprite, 3000);
					MenuView.setBounds(Screen.screenWidth / 2, Screen.screenHeight / 2, 0, 0, 240);
					break;
				// Builds the menus once per session reset. menuLines is the main menu and
				// pauseMenuLines the pause menu used by state 32. update picks actions by comparing
				// the selected text with these same Strings ids, so any row added here needs a
				// matching branch there.
				case 21: {
					SessionState.reset();

					menuItems = new Vector(20);

					// The normal menu has one play row. The extended menu has two play rows, which
					// update maps to states 34/41 and 35.
					if (!Screen.extendedMenu) {
						menuItems.addElement(Strings.get(570360267));
					}
					else {
						menuItems.addElement(Strings.get(570360214));
						menuItems.addElement(Strings.get(570360298));
					}

					if (Screen.tierCode.equals("2") || Screen.tierCode.equals("1")) {
						menuItems.addElement(Strings.get(570360212));
					}

					menuItems.addElement(Strings.get(570360209));
					menuItems.addElement(Strings.get(570360179));
					menuItems.addElement(Strings.get(570360071));
					menuItems.addElement(Strings.get(570360237));

					menuLines = TextUtil.toArray(menuItems);

					menuItems = new Vector(5);

					menuItems.addElement(Strings.get(570360130));
					menuItems.addElement(Strings.get(570360151));
					menuItems.addElement(Strings.get(570360173) + "    " + (SessionState.soundOn ? Strings.get(570360218) : Strings.get(570360077)));
					menuItems.addElement(Strings.get(570360174));
					menuItems.addElement(Strings.get(570360078));

					TextUtil.toArray(menuItems);

					menuItems = new Vector(5);
					menuItems.addElement(Strings.get(570360130));
					menuItems.addElement(Strings.get(570360110));
					menuItems.addElement(Strings.get(570360173) + "    " + (SessionState.soundOn ? Strings.get(570360218) : Strings.get(570360077)));
					menuItems.addElement(Strings.get(570360174));
					menuItems.addElement(Strings.get(570360078));

					pauseMenuLines = TextUtil.toArray(menuItems);
					break;
				}
				// Main menu: clears the return stack and formatArg. The sound event is skipped
				// when arriving from settings (27) or level select (51).
				case 22:
					gamePaused = false;
					MenuView.showMenu(menuLines, null, null);
					MenuView.setBounds(Screen.screenWidth / 2, 102, 0, 0, 432);

					formatArg = null;
					stackTop = 0;
					if (SessionState.soundOn && currentState != 27 && currentState != 51) {
						SessionState.sendEvent(738656565, true);
					}
					effectPanel.configure(23, 0, false);
					break;
				// Settings: 22 is pushed so a stack pop returns to the main menu.
				case 27:
					stackTop = 0;
					pushState(22);
					MenuView.showMenu(buildSettingsMenu(), null, null);
					MenuView.setBounds(Screen.screenWidth / 2, 96, 0, 0, 432);
					MenuView.moveSelection(1);
					break;
				case 28:
					MenuView.showMessage(Strings.get(570360308), null, null);
					MenuView.upperCase(Strings.get(570360174), 120, 50);
					MenuView.setBounds(20, 30, 96, 105, 5);
					// The return target depends on where help was opened: the pause menu when
					// gamePaused is set, the main menu otherwise.
					if (gamePaused) {
						pushState(32);
					}
					else {
						pushState(22);
					}
					break;
				case 29:
					MenuView.showMessage("Get Cookin'\n" +
							"\n" +
							"v" + Screen.versionName + "\n\n" +
							"Sample Studio\n\n" +
							Strings.get(570360169) + "\n" +
							Strings.get(570360180) + "\n" +
							Strings.get(570360120), null, null);
					MenuView.upperCase(Strings.get(570360071), 120, 50);
					stackTop = 0;
					pushState(22);
					MenuView.setBounds(20, 30, 96, 105, 5);
					break;
				case 30:
					// Decrements the credit counter and sends it as one byte. The cast keeps only
					// the low 8 bits, so counts above 127 go out negative. update then moves 30 to
					// 100.
					if (Screen.networkReady && Screen.connectCount > 0) {
						Screen.credits--;
						MessageSender.send(2, 1, new byte[]{(byte) Screen.credits});
					}
					stackTop = 0;
					InputState.inputDelay = 0;
					break;
				case 32:
					// Setup only runs when entering from another state. Re-requesting 32 after a
					// sound toggle keeps the menu, and update refreshes the rows with setItems.
					if (currentState != 32) {
						MenuView.clearPendingIndex();
						MenuView.showMenu(pauseMenuLines, null, null);
						MenuView.setBounds(Screen.screenWidth / 2, 56, 0, 0, 432);
						SessionState.reset();
						MenuView.setItems(buildPauseMenu());
					}
					break;
				case 33: {
					// dialog text is "title|text"
					String title = dialogText;
					String text = null;
					int sep;
					// Example: "A|B" shows title "A" and text "B". Without a '|' the whole string
					// is the title and the text is null.
					if (dialogText != null && (sep = dialogText.indexOf('|')) != -1) {
						title = dialogText.substring(0, sep);
						text = dialogText.substring(sep + 1);
					}
					MenuView.showMenu(optionLabels, title, text);
					MenuView.setBounds(Screen.screenWidth / 2, 95, 0, 0, 432);
					break;
				}
				case 34:
				case 37:
				case 38:
					// Info screens: 38 returns to 42, while 34 and 37 return to the main menu.
					// Header and message depend on modeCode.
					stackTop = 0;
					if (state == 38) {
						pushState(42);
					}
					else {
						pushState(22);
					}

					gamePaused = false;

					if (state == 34) {
						MenuView.upperCase(Strings.get(570360214), 120, 50);
					}
					else {
						MenuView.upperCase(Strings.get(570360295), 120, 50);
					}

					if (Screen.modeCode.equals("2")) {
						MenuView.showMessage(Strings.get(570360105), null, null);
						MenuView.setBounds(20, 30, 96, 105, 5);
					}
					else {
						MenuView.showMessage(Strings.get(570360250), null, null);
						MenuView.setBounds(20, 30, 96, 105, 5);
					}
					break;
				case 35:
					MenuView.showMessage(Strings.get(570360286), null, null);
					MenuView.upperCase(Strings.get(570360317), 120, 50);
					stackTop = 0;
					pushState(22);
					MenuView.setBounds(20, 30, 96, 105, 5);
					break;
				case 36: {
					// Score text uses '|' as its line break and gets Screen.pendingText filled in
					// by TextUtil.format.
					String text = TextUtil.replace(Screen.scoreData, "|", "\n");
					text = TextUtil.format(text, new String[]{Screen.pendingText});
					MenuView.showMessage(text, null, null);
					MenuView.setBounds(Screen.screenWidth / 2, Screen.screenHeight / 2, 0, 0, 240);
					stackTop = 0;
					break;
				}
				case 39:
					MenuView.upperCase(Strings.get(570360212), 120, 50);
					MenuView.showMessage(Strings.get(570360197), null, null);
					stackTop = 0;
					pushState(22);
					MenuView.setBounds(20, 30, 96, 105, 5);
					break;
				case 40: {
					String text = TextUtil.replace(Strings.get(0), "|", "\n");
					// The "%0s" placeholder takes formatArg, which the state 40 redirect or the
					// main menu branch set just before.
					text = TextUtil.replace(text, "%0s", formatArg);
					MenuView.showMessage(text, null, null);
					MenuView.setBounds(Screen.screenWidth / 2, Screen.screenHeight / 2, 0, 0, 240);
					break;
				}
				case 41:
				case 42:
					MenuView.active = false;
					stackTop = 0;
					break;
				case 46:
					stackTop = 0;
					SessionState.reset();
					break;
				case 51:
					MenuView.active = false;
					stackTop = 0;
					pushState(22);
					hasWarning = false;
					// Entry 0 is skipped, so only stateTable[5], [10] and [15] are checked.
					for (int i = 0; i < 4; i++) {
						if (Screen.stateTable[i * 5] == 0 && i != 0) {
							hasWarning = true;
							break;
						}
					}
					break;
			}
			// Every non-MinigameRunner transition forces both the menu and the screen to redraw.
			MenuView.dirty = true;
			Screen.dirtyFlag = true;
		}
		currentState = state;
	}

	/**
	 * Per-frame driver. Order matters: input mode first, then key reads and effect panel, then
	 * menu actions, then per-state logic, then key repeat and touch updates, then the transition,
	 * and last MenuView.update. A state chosen late in the frame wins over one chosen earlier.
	 */
	public static void update(int elapsed) {
		switch (currentState) {
			case 14:
			case 27:
			case 35:
			case 54:
			case 100:
			case 101:
				InputState.setMode(3);
				break;
			case 22:
			case 53:
			case 55:
				InputState.setMode(1);
				break;
			case 28:
			case 29:
			case 39:
				InputState.setMode(2);
				break;
			case 32:
			case 33:
			case 45:
			case 47:
			case 48:
			case 49:
			case 51:
			case 52:
				// Dialogs whose cancel leads to 45 or 8 use input mode 1; all others use mode 3.
				if (cancelState == 45 || cancelState == 8) {
					InputState.setMode(1);
				} else {
					InputState.setMode(3);
				}
				break;
			case 34:
			case 37:
			case 38:
				if (Screen.modeCode.equals("2")) {
					InputState.setMode(3);
				} else {
					InputState.setMode(2);
				}
				break;
			default:
				InputState.setMode(0);
				break;
		}
		frameCount++;
		// 1 when any key is pressed this frame; the splash states use it to skip ahead.
		int keyDown = InputState.pressed != 0 ? 1 : 0;
		boolean backPressed = InputState.isDown(8388608);
		// The mask in backPressed only pops the stack. Any of these three masks activates the
		// selected menu item through the switches below.
		boolean selectPressed = InputState.isDown(16777216) || InputState.isDown(32768) || InputState.isDown(16);
		if (effectPanel != null) {
			effectPanel.update(elapsed);
		}
		nextState = 0;
		spriteX = baseX;
		spriteY = baseY;
		// Coins drain one per 500 accumulated ms, and time only accumulates while coins remain.
		// Example: two frames of 300 give 600, so one coin goes and 100 carries over.
		if (currentState >= 100) {
			if (InputState.coins > 0 && (timeAccumulator += elapsed) > 500) {
				timeAccumulator -= 500;
				InputState.coins--;
			}
			nextState = MinigameRunner.nextState(elapsed);
		}
		else {
			// Requiring a non-empty stack keeps changeState's pop in range. A menu action handled
			// below in the same frame overrides this request.
			if (backPressed && stackTop > 0) {
				nextState = 1;
				if (currentState == 32 && SessionState.soundOn) {
					SessionState.sendEvent(738656595, true);
				}
			}
			if (selectPressed) {
				String choice = MenuView.getSelectedItem();
				switch (currentState) {
					// Items matched by 570360195 or 570360128 do nothing here. Every other item
					// picks a target state, and an unrecognised item opens a dialog.
					case 22:
						if (!choice.equals(Strings.get(570360195))
							&& !choice.equals(Strings.get(570360128))) {
						if (choice.equals(Strings.get(570360298))) {
							nextState = 35;
						}
						else if (choice.equals(Strings.get(570360214))) {
							if (Screen.modeCode.equals("2")) {
								formatArg = Screen.lastValue;
								nextState = 41;
							} else {
								nextState = 34;
							}
						}
						else if (choice.equals(Strings.get(570360212))) {
							if (Screen.tierCode.equals("2")) {
								formatArg = Screen.altText;
								nextState = 41;
							} else {
								nextState = 39;
							}
						}
						else if (choice.equals(Strings.get(570360267))) {
							nextState = 51;
							MenuView.active = false;
						}
						else if (choice.equals(Strings.get(570360266))) {
							nextState = 43;
						}
						else if (choice.equals(Strings.get(570360119))) {
							nextState = 24;
						}
						else if (choice.equals(Strings.get(570360209))) {
							nextState = 27;
						}
						else if (choice.equals(Strings.get(570360179))) {
							nextState = 28;
						}
						else if (choice.equals(Strings.get(570360071))) {
							nextState = 29;
						}
						else if (choice.equals(Strings.get(0))) {
							nextState = 40;
						}
						else if (Screen.networkReady && choice.equals(Screen.rankKey)) {
							altState = 1;
							nextState = 36;
						}
						else if (choice.equals(Strings.get(570360288))) {
							nextState = 38;
						}
						else {
							// Unmatched items push the current state so the dialog's default
							// cancel (1) comes back here; yes leads to 42.
							pushCurrentState();
							dialogText = Strings.get(570360231);
							confirmState = 42;
							nextState = 33;
						}
						}
						break;
					case 32:
						if (!choice.equals(Strings.get(570360110)) && !choice.equals(Strings.get(570360173))) {
							// Resume: leaves for MinigameRunner state 101 and clears InputState.pressed
							// so the same press is not read again there.
							if (choice.equals(Strings.get(570360130))) {
								nextState = 101;
								SessionState.sendEvent(MusicTracks.ids[MusicTracks.current], true);
								if (SessionState.soundOn) {
									SessionState.sendEvent(738656595, true);
								} else {
									SessionState.reset();
								}
								InputState.pressed = 0;
								MenuView.active = false;
							} else if (choice.equals(Strings.get(570360151))) {
								dialogText = Strings.get(570360156);
								cancelState = 1;
								confirmState = 46;
								pushCurrentState();
								nextState = 33;
							} else if (choice.equals(Strings.get(570360209))) {
								nextState = 27;
							} else if (choice.equals(Strings.get(570360174))) {
								nextState = 28;
							} else if (choice.equals(Strings.get(570360090))) {
								nextState = 43;
							} else if (choice.equals(Strings.get(570360078))) {
								dialogText = Strings.get(570360232);
								cancelState = 1;
								confirmState = Screen.extendedMenu ? 37
										: 22;
								pushCurrentState();
								nextState = 33;
							} else if (choice.indexOf(Strings.get(570360173)) > -1) {
								SessionState.soundOn = !SessionState.soundOn;
								if (SessionState.soundOn) {
									SessionState.sendEvent(738656529, false);
								}
								nextState = 32;
							} else if (choice.equals(Strings.get(570360288))) {
								nextState = 38;
							} else {
								nextState = 101;
							}
						}
						// After any pause action the rows are rebuilt, which picks up a new sound
						// value, unless TouchState.stage is 7, where they are cleared.
						// clearKeys(-1) then drops all held keys.
						if (TouchState.stage == 7)
							MenuView.setItems(null);
						else
							MenuView.setItems(buildPauseMenu());
						InputState.clearKeys(-1);
						break;
					// Starts level 0 directly through state 46 with TouchState.mode 1, without
					// going through level select.
					case 35:
						selectedIndex = 0;
						SessionState.reset();
						nextState = 46;
						TouchState.mode = 1;
						TouchState.selectLevel(selectedIndex);
						break;
					case 37:
					case 38:
						if (Screen.modeCode.equals("2")) {
							formatArg = Screen.lastValue;
							nextState = 41;
						}
						break;
				}

				switch (currentState) {
					case 24:
						nextState = 22;
						break;
					case 27:
						// Settings rows are label, value, label, value, so only rows 1 (sound) and
						// 3 (difficulty) react.
						if (MenuView.getSelectedIndex() == 1) {
							SessionState.soundOn = !SessionState.soundOn;
							if (!SessionState.soundOn) {
								SessionState.reset();
							}
							else {
								SessionState.sendEvent(738656565, true);
							}
						}
						else if (MenuView.getSelectedIndex() == 3) {
							// Cycles 0, 1, 2 and back to 0; any out-of-range value also resets to
							// 0.
							switch (SessionState.difficulty) {
								case 0:
									SessionState.difficulty = 1;
									difficulty = 1;
									break;
								case 1:
									SessionState.difficulty = 2;
									difficulty = 2;
									break;
								default:
									SessionState.difficulty = 0;
									difficulty = 0;
									break;
							}
						}
						MenuView.setItems(buildSettingsMenu());
						break;
					case 33:
						// The answer is yes only when the selected text equals the second option
						// label. That decides between confirmState and cancelState before the
						// per-dialog side effects below.
						confirmed = Strings.get(570360240).equals(MenuView.getSelectedItem());
						nextState = confirmed ? confirmState : cancelState;
						if (Strings.get(570360232).equals(dialogText) && confirmed) {
							MenuView.active = false;
							Loader.start(2, 37);
						}
						else if (Strings.get(570360156).equals(dialogText) && confirmed) {
							// Confirming this dialog with TouchState.mode 1 overrides the target
							// with level select 51 and sends a different message depending on
							// extendedMenu; other modes send 100.
							if (TouchState.mode == 1) {
								nextState = 51;
								MenuView.active = false;
								if (Screen.extendedMenu) {
									Loader.start(2, 22);
								} else {
									Loader.start(2, 51);
								}
							} else {
								Loader.start(3, 100);
							}
						}
						else if ((!Strings.get(570360220).equals(dialogText) || !confirmed)
								&& (Strings.get(570360220).equals(dialogText) || nextState != 45)
								&& (!Strings.get(570360316).equals(dialogText) || !confirmed)
								&& Strings.get(570360122).equals(dialogText)) {
							if (confirmed) {
								SessionState.soundOn = true;
							} else {
								SessionState.soundOn = false;
							}
						}
						if (confirmed) {
							switch (confirmState) {
								case 22:
									Loader.start(2, 22);
									MenuView.active = false;
									break;
							}
						}
						break;
					case 36:
						nextState = 42;
						break;
				}
			}
			switch (currentState) {
				case 2:
					// Moving on without changeState leaves one frame, painted as loading dots,
					// before the heavy load in state 3.
					currentState = 3;
					break;
				case 3:
					try {
						// Reads fixed-count records in this order: one blob (short length, then
						// bytes), 7 shorts, 63 tile lists (byte count, then ids), 71
						// short/byte/byte records, 24 int/short/short points, and 15 paths (short
						// length, then x/y short pairs). A negative count or a short stream throws
						// into the empty catch, which leaves later tables unassigned while boot
						// continues.
						DataInputStream stream = new DataInputStream(Strings.openStream(50332159));
						GameData.blobs = new byte[1][];
						for (int blobIndex = 0; blobIndex < 1; blobIndex++) {
							int blobSize = stream.readShort();
							GameData.blobs[blobIndex] = new byte[blobSize];
							stream.readFully(GameData.blobs[blobIndex]);
						}
						GameData.sizes = new short[7];
						for (int sizeIndex = 0; sizeIndex < 7; sizeIndex++) {
							GameData.sizes[sizeIndex] = stream.readShort();
						}
						GameData.tileIds = new byte[63][];
						GameData.tileSets = new TextImage[63][];
						for (int i = 0; i < 63; i++) {
							byte count = stream.readByte();
							GameData.tileIds[i] = new byte[count];
							GameData.tileSets[i] = new TextImage[count];
							for (int j = 0; j < count; j++) {
								GameData.tileIds[i][j] = stream.readByte();
							}
						}
						GameData.offsets = new short[71];
						GameData.flagsA = new byte[71];
						GameData.flagsB = new byte[71];
						for (int i = 0; i < 71; i++) {
							GameData.offsets[i] = stream.readShort();
							GameData.flagsA[i] = stream.readByte();
							GameData.flagsB[i] = stream.readByte();
						}
						GameData.points = new int[24];
						GameData.pointX = new short[24];
						GameData.pointY = new short[24];
						for (int i = 0; i < 24; i++) {
							GameData.points[i] = stream.readInt();
							GameData.pointX[i] = stream.readShort();
							GameData.pointY[i] = stream.readShort();
						}
						GameData.counts = new short[15];
						GameData.pathX = new short[15][];
						GameData.pathY = new short[15][];
						for (short pathIndex = 0; pathIndex < 15; pathIndex++) {
							short pathLength = stream.readShort();
							GameData.counts[pathIndex] = pathLength;
							GameData.pathX[pathIndex] = new short[pathLength];
							GameData.pathY[pathIndex] = new short[pathLength];
							for (int i = 0; i < pathLength; i++) {
								GameData.pathX[pathIndex][i] = stream.readShort();
								GameData.pathY[pathIndex][i] = stream.readShort();
							}
						}
						// These 71-slot tables are only allocated here; their entries stay null or
						// zero until filled elsewhere.
						GameData.visited = new boolean[71];
						GameData.timings = new short[71];
						GameData.codes = new byte[71][];
						GameData.grids = new short[71][][];
						GameData.gridsInt = new int[71][][];
						GameData.levels = new short[71];
						GameData.tiles = new byte[71][];
						GameData.tileGrids = new short[71][][];
						GameData.tileGridsInt = new int[71][][];
						GameData.heights = new short[71];
						GameData.extraA = new short[71][];
						GameData.extraB = new short[71][][];
						GameData.extraC = new int[71][][];
						GameData.extraD = new byte[71];
						GameData.flagRows = new boolean[71][];
						GameData.extraE = new int[71][][];
						GameData.extraF = new byte[71][];
						stream.close();
					}
					catch (Exception e) {}
					// Boot continues whether or not the load succeeded: it sizes the screen from
					// the canvas, loads assets, resets scores and moves to state 5.
					Screen.resize(Screen.canvas.getWidth(), Screen.canvas.getHeight());
					Strings.reset();
					Screen.readAppProperties();
					Screen.resetScores();
					Screen.loadRecords();
					MenuView.setMode(0);
					Strings.langIndex = 0;
					nextState = 5;
					break;
				case 5:
					// State 5 only pumps Loader. No transition out of it is made in this
					// method.
					Loader.process();
					break;
				case 7:
				case 8:
					SessionState.soundOn = confirmed;
					nextState = 9;
					break;
				case 9:
					// Each frame adds at most 200 ms, so a stalled frame cannot skip the bounce.
					animStep += Math.min(elapsed, 200);
					if (keyDown != 0) {
						nextState = 12;
					}
					else if (animStep > 1500) {
						nextState = 10;
					}
					else {
						// phase runs -250..249 in every 500 ms, and 62500 is 250 squared, so
						// spriteY goes bounceHeight to 0 and back, three bounces in all. Example
						// with bounceHeight 74: phase -250 gives 74 and phase 0 gives 0. x slides
						// from screenWidth to screenWidth - slideDistance, which is 176 to 38 in the
						// earlier example and equals baseX.
						int phase = animStep % 500 - 250;
						spriteY = bounceHeight * (phase * phase) / 62500;
						spriteX = Screen.screenWidth - slideDistance + slideDistance * (1500 - animStep) / 1500;
						frameSprite = frames[0];
					}
					break;
				case 10:
					if (keyDown != 0) {
						nextState = 12;
					}
					else {
						// animStep counts frames here: one per timer tick, moving to 11 once past
						// the last frame.
						if (Timer2.tick(1, elapsed)) {
							animStep++;
						}
						if (animStep < frames.length) {
							frameSprite = frames[animStep];
						}
						else {
							nextState = 11;
						}
					}
					break;
				case 11:
					if (keyDown != 0 || Timer2.tick(1, elapsed)) {
						nextState = 12;
					}
					break;
				case 12:
					if (!Loader.process()) {
						// Progress is shown as a percentage of 10 steps, so a count of 4 gives 40.
						MenuView.progress = Loader.count * 100 / 10;
					}
					break;
				case 13:
					// animStep grows while waiting and drives the cover bands drawn by paint. A
					// key or the timer ends the splash: sprite references are dropped, ready is
					// cleared and message 14 is sent.
					if (keyDown == 0 && !Timer2.tick(1, elapsed)) {
						animStep += elapsed;
					}
					else {
						baseSprite = null;
						frameSprite = null;
						for (int i = 0; i < frames.length; i++) {
							frames[i] = null;
						}
						ready = false;
						Loader.start(2, 14);
					}
					break;
				case 21:
					nextState = 22;
					break;
				case 30:
					nextState = 100;
					break;
				case 41:
					Screen.exitUrl = formatArg;
					nextState = 42;
					break;
				case 46:
					Loader.process();
					break;
				case 51:
					if (warningPanel != null) {
						warningPanel.update(elapsed);
					}
					// Ignored while masks 128 or 256 are down. Masks 32 and 64 both flip between
					// the two choices, and an activate key starts the chosen level through state
					// 46.
					if (!InputState.isDown(128) && !InputState.isDown(256)) {
						if (InputState.isDown(32)) {
							selectedIndex = (selectedIndex + 1) % 2;
						}
						else if (InputState.isDown(64)) {
							selectedIndex = (selectedIndex + 1) % 2;
						}
						else if (InputState.isDown(16) || InputState.isDown(32768) || InputState.isDown(16777216)) {
							SessionState.reset();
							nextState = 46;
							TouchState.mode = 1;
							TouchState.selectLevel(selectedIndex);
						}
					}
					break;
				case 53:
					if (InputState.isDown(256)) {
						// Adding 6 before subtracting keeps the modulo non-negative, so row 0
						// wraps to 5.
						selectedLanguage = (6 + selectedLanguage - 1) % 6;
					}
					else if (InputState.isDown(128)) {
						selectedLanguage = (selectedLanguage + 1) % 6;
					}
					else if (InputState.isDown(16) || InputState.isDown(16777216)) {
						Strings.setLanguage(Strings.languages[selectedLanguage]);
						nextState = 55;
					}
					break;
				case 55:
					// Specific lastKey values switch menu and tier flags before the normal yes/no
					// handling.
					if (InputState.lastKey == 13791) {
						Screen.extendedMenu = true;
						Screen.modeCode = "1";
					}
					else if (InputState.lastKey == 13792) {
						Screen.extendedMenu = true;
						Screen.modeCode = "2";
					}
					else if (InputState.lastKey == 13793) {
						Screen.tierCode = "1";
					}
					else if (InputState.lastKey == 13794) {
						Screen.tierCode = "2";
					}
					if (InputState.isDown(256)) {
						yesNoSelection = (2 + yesNoSelection - 1) % 2;
					}
					else if (InputState.isDown(128)) {
						yesNoSelection = (yesNoSelection + 1) % 2;
					}
					else if (InputState.isDown(16) || InputState.isDown(16777216)) {
						InputState.clearKeys(16777216);
						// Activation sets sound from the choice, prepares the dialog option labels
						// for later dialogs, and starts the splash at state 9.
						if (yesNoSelection == 1) {
							SessionState.soundOn = true;
							SessionState.sendEvent(0, false);
						}
						else {
							SessionState.soundOn = false;
						}
						optionLabels = new String[]{
								Strings.get(570360230),
								Strings.get(570360240)
						};
						nextState = 9;
					}
					break;
			}
		}
		if (InputState.keyRepeat != null) {
			InputState.keyRepeat.update(elapsed);
		}
		if (InputState.touchSensor != null) {
			InputState.touchSensor.update(elapsed);
		}
		// The transition runs after all of this frame's logic, so the new state's setup sees the
		// final nextState.
		if (nextState != 0) {
			changeState(nextState);
		}
		MenuView.update(elapsed);
	}

	/**
	 * Loading screen for state 46. It draws a black frame, a gradient, a white bar, one button per
	 * Loader.count and a caption. barHeight is the inclusive height of MenuWidget.bounds after
	 * layout.
	 */
	private static void drawLoadingScreen(Graphics graphics) {
		if (buttonPanel == null) {
			buttonPanel = new MenuWidget();
		}
		buttonPanel.init(63, 0);
		buttonPanel.configure(1, 0, false);
		buttonPanel.layout();
		int barHeight = MenuWidget.bounds[3] - MenuWidget.bounds[1] + 1;
		graphics.setColor(0);
		graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(0xffffff);
		graphics.fillRect(3, 3, Screen.screenWidth - 6, Screen.screenHeight - 6);
		for (int y = 10; y < Screen.screenHeight - 10; y++) {
			// Each channel goes linearly from start to end down the screen, using truncating
			// division. Example with height 200 at y 100: red is 249 + (-137*100/200) = 249 - 68 =
			// 181.
			graphics.setColor(
				gradientStart[0] + (gradientEnd[0] - gradientStart[0]) * y / Screen.screenHeight,
				gradientStart[1] + (gradientEnd[1] - gradientStart[1]) * y / Screen.screenHeight,
				gradientStart[2] + (gradientEnd[2] - gradientStart[2]) * y / Screen.screenHeight);
			graphics.fillRect(10, y, Screen.screenWidth - 20, 1);
		}
		graphics.setColor(0xffffff);
		// The bar is twice the widget height and centred on y 174.
		graphics.fillRect(3, 174 - barHeight, Screen.screenWidth - 6, barHeight << 1);
		// Buttons are spaced a tenth of the usable width, 16 pixels on a 176-wide screen, starting
		// at x 14.
		int spacing = (Screen.screenWidth - 14) / 10;
		for (int i = 0; i < Loader.count; i++) {
			buttonPanel.setPosition(14 + spacing * i, 132);
			buttonPanel.paint(graphics);
		}
		Fonts.textFont.drawText(graphics, Strings.get(570360093), Screen.screenWidth / 2, 70, 0, 0, Screen.screenWidth, Screen.screenHeight, Graphics.HCENTER | Graphics.TOP);
	}

	public static void paint(Graphics graphics) {
		// MinigameRunner states, the pause menu and a dialog opened while gamePaused is set keep the
		// minigame visible behind MenuView.
		if (currentState >= 100 || currentState == 32 || (currentState == 33 && gamePaused)) {
			MinigameRunner.paintCurrent(graphics);
		}
		else
		{
			switch (currentState) {
				case 2:
				case 3:
				case 5: {
					BackgroundRenderer.draw(graphics);
					BackgroundRenderer.fillBackground(graphics, 0x5e5576);
					graphics.setColor(0xffffff);
					String dots = ".";
					// Shows Loader.count + 1 dots.
					for (int i = 0; i < Loader.count; i++) {
						dots += ".";
					}
					graphics.drawString(dots, Screen.screenWidth / 2, Screen.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
					break;
				}
				case 9:
				case 10:
				case 11:
					BackgroundRenderer.fillBackground(graphics, 0x5e5576);
					// Splash states keep Screen.dirtyFlag set so the screen is redrawn every
					// frame.
					Screen.dirtyFlag = true;
					if (frameSprite != null) {
						frameSprite.draw(graphics, spriteX, spriteY);
					}
					break;
				case 12:
					BackgroundRenderer.fillBackground(graphics, 0x5e5576);
					Screen.dirtyFlag = true;
					baseSprite.draw(graphics, baseX, baseY);
					break;
				case 13: {
					BackgroundRenderer.fillBackground(graphics, 0x5e5576);
					Screen.dirtyFlag = true;
					graphics.setColor(0x5e5576);
					baseSprite.draw(graphics, baseX, baseY);
					// Band thickness grows with animStep, and the bands use the background colour,
					// so they cover the sprite. Example with sprite height 60 and animStep 500:
					// (60*500<<2)/1000/10/3 + 1 = 5 lines in each of 10 bands.
					int lines = (baseSprite.getHeight() * animStep << 2) / 1000 / 10 / 3 + 1;
					for (int row = 0; row < 10; row++) {
						int rowWidth = baseSprite.getWidth();
						int rowY = spriteY + baseSprite.getHeight() * row / 10;
						for (int k = 0; k < lines; k++) {
							graphics.drawLine(spriteX, rowY + k, spriteX + rowWidth, rowY + k);
						}
					}
					break;
				}
				case 33:
				case 48:
				case 52:
					// State 33 draws nothing itself because MenuView shows the dialog; 48 and 52
					// draw menuPanel first.
					if (currentState != 33) {
						menuPanel.setPosition(0, 0);
						menuPanel.configure(0, 0, true);
						menuPanel.paint(graphics);
					}
					break;
				case 46:
					drawLoadingScreen(graphics);
					MenuView.active = false;
					break;
				case 51: {
					graphics.setColor(0x6caab7);
					graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
					logo.drawAnchored(graphics, Screen.screenWidth >> 1, 5, 17, 0);
					menuPanel.setPosition(0, 0);
					menuPanel.configure(25, 0, true);
					menuPanel.paint(graphics);
					menuPanel.layout();
					if (hasWarning) {
						warningPanel.setPosition(Screen.screenWidth / 2, 38);
						warningPanel.paint(graphics);
					}
					// selectedIndex picks the button image, animation, title and score shown for the
					// level choice.
					buttonPanel.init(buttonSheetIds[selectedIndex], buttonSheetSets[selectedIndex]);
					buttonPanel.configure(buttonAnimations[selectedIndex], 0, true);
					buttonPanel.setPosition(Screen.screenWidth >> 1, 45);
					buttonPanel.paint(graphics);
					String title = Strings.get(labelIds[selectedIndex]);
					Fonts.textFont.load(title);
					Fonts.titleFont.drawText(graphics, title, Screen.screenWidth >> 1, 58, 0, 0, Screen.screenWidth, Screen.screenHeight, Graphics.HCENTER | Graphics.TOP);
					Fonts.textFont.drawText(graphics, Strings.get(570360213), Screen.screenWidth >> 1, 78, 0, 0, Screen.screenWidth, Screen.screenHeight, Graphics.HCENTER | Graphics.TOP);
					Fonts.numberFont.drawText(graphics, "" + Screen.scoreTable[selectedIndex], Screen.screenWidth >> 1, 118, 0, 0, Screen.screenWidth, Screen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				}
				case 53:
					drawLanguageList(graphics);
					break;
				case 55:
					drawSoundQuestion(graphics);
					break;
			}
		}
		MenuView.paint(graphics);
	}

	/**
	 * Packs MenuView.mode into the high 16 bits and the state into the low 16; the pop in
	 * changeState keeps only the low half. There is no check against the 10 slots.
	 */
	public static void pushCurrentState() {
		stateStack[stackTop] = (MenuView.mode << 16) | (currentState);
		stackFlags[stackTop] = MenuView.mode;
		stackTop++;
	}

	/**
	 * Stores the raw state id; the mode is kept only in stackFlags.
	 */
	private static void pushState(int state) {
		stateStack[stackTop] = state;
		stackFlags[stackTop] = MenuView.mode;
		stackTop++;
	}

	/**
	 * Rows are sound label, sound value, difficulty label, difficulty value, matching indices 1
	 * and 3 in update. The difficulty value is null when it is outside 0..2.
	 */
	private static String[] buildSettingsMenu() {
		String difficultyLabel = null;
		menuItems.removeAllElements();
		menuItems.addElement(Strings.get(570360083));
		menuItems.addElement((SessionState.soundOn ? Strings.get(570360218)
				: Strings.get(570360077)));
		switch (SessionState.difficulty) {
			case 0:
				difficultyLabel = Strings.get(570360138);
				break;
			case 1:
				difficultyLabel = Strings.get(570360087);
				break;
			case 2:
				difficultyLabel = Strings.get(570360264);
				break;
		}
		menuItems.addElement(Strings.get(570360215));
		menuItems.addElement(difficultyLabel);
		return TextUtil.toArray(menuItems);
	}

	/**
	 * Same rows as pauseMenuLines in state 21. The sound row carries its current value, which is why
	 * it is rebuilt after every toggle.
	 */
	private static String[] buildPauseMenu() {
		menuItems.removeAllElements();
		menuItems.addElement(Strings.get(570360130));
		menuItems.addElement(Strings.get(570360151));
		menuItems.addElement(Strings.get(570360173) + "    " + (SessionState.soundOn ? Strings.get(570360218) : Strings.get(570360077)));
		menuItems.addElement(Strings.get(570360174));
		menuItems.addElement(Strings.get(570360078));
		return TextUtil.toArray(menuItems);
	}

	/**
	 * Must run before state 9, which crops and measures baseSprite. The raw text resource is
	 * unloaded once the sprite has been made.
	 */
	public static void loadBaseSprite() {
		Strings.setIndex(Strings.loadIntArray(621740291));
		baseSprite = new TextImage(Images.load(570884556));
		Strings.unload(570884556);
	}

	/**
	 * State 22 needs effectPanel, states 33/48/51/52 need menuPanel, and state 51 needs
	 * warningPanel; none of these uses checks for null.
	 */
	public static void initPanels() {
		menuPanel = new MenuWidget();
		menuPanel.init(5, 0);
		(buttonPanel = new MenuWidget()).init(5, 0);
		warningPanel = new MenuWidget();
		warningPanel.init(5, 0);
		warningPanel.configure(14, 0, true);
		effectPanel = new MenuWidget();
		effectPanel.init(5, 0);
		effectPanel.configure(23, 0, false);
	}

	/**
	 * Fills frames from an id list while Strings.loading is set, with loadedCount tracking
	 * progress. State 9 later replaces this array with its own three frames.
	 */
	public static void loadFrames() {
		int[] ids = Strings.loadIntArray(621740290);
		int[] frameIds = Strings.loadIntArray(621740293);
		loadedCount = 0;
		Strings.setIndex(ids);
		Strings.loading = true;
		frames = new TextImage[frameIds.length];
		for (int i = 0; i < frameIds.length; i++) {
			frames[i] = new TextImage(Images.load(frameIds[i]));
			loadedCount++;
		}
		Strings.loading = false;
		Strings.get(570360134);
	}

	/**
	 * Centres the list vertically: height = n*h + (n-1)*gap. Example with 6 labels, font 12 and
	 * screen 208: gap 5, height 97, top 56. The selectedLanguage row gets a white bar.
	 */
	private static void drawLanguageList(Graphics graphics) {
		BackgroundRenderer.fillBackground(graphics, 0x5e5576);
		int gap = Screen.screenHeight / 40;
		int listHeight = Strings.menuLabels.length * Fonts.textFont.getHeight() + (Strings.menuLabels.length - 1) * gap;
		int listTop = Screen.screenHeight / 2 - listHeight / 2;
		for (int i = 0; i < Strings.menuLabels.length; i++) {
			int itemY = listTop + i * (gap + Fonts.textFont.getHeight());
			if (i == selectedLanguage) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, itemY, Screen.screenWidth, Fonts.textFont.getHeight());
			}
			Fonts.textFont.drawString(graphics, Strings.menuLabels[i], Screen.screenWidth / 2, itemY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * The left label is empty unless modeCode is "2", and the right label changes in state 38.
	 * swapSoftKeys swaps which side each label is drawn on.
	 */
	public static void drawSoftKeys(Graphics graphics) {
		String leftLabel = "";
		if (Screen.modeCode.equals("2")) {
			leftLabel = Strings.get(570360258);
		}
		String rightLabel;
		if (currentState == 38) {
			rightLabel = Strings.get(570360237);
		}
		else {
			rightLabel = Strings.get(570360196);
		}
		Fonts.textFont.drawString(graphics,
				InputState.swapSoftKeys ? rightLabel : leftLabel, 0, Screen.screenHeight,
				Graphics.BOTTOM | Graphics.LEFT);
		Fonts.textFont.drawString(graphics,
				InputState.swapSoftKeys ? leftLabel : rightLabel, Screen.screenWidth,
				Screen.screenHeight,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Three fixed rows, the question and then the two answers, centred like drawLanguageList with
	 * height 3h + 2*gap. yesNoSelection picks which answer is highlighted.
	 */
	private static void drawSoundQuestion(Graphics graphics) {
		BackgroundRenderer.fillBackground(graphics, 0x5e5576);
		int gap = Screen.screenHeight / 40;
		int listHeight = 3 * Fonts.textFont.getHeight() + (gap << 1);
		int listTop = Screen.screenHeight / 2 - listHeight / 2;
		for (int i = 0; i < 3; i++) {
			int itemY = listTop + i * (gap + Fonts.textFont.getHeight());
			switch (i) {
				case 0:
					Fonts.textFont.drawString(graphics, Strings.get(570360122), Screen.screenWidth / 2, itemY, Graphics.HCENTER | Graphics.TOP);
					break;
				case 1:
					if (yesNoSelection == 0) {
						graphics.setColor(0xffffff);
						graphics.fillRect(0, itemY, Screen.screenWidth, Fonts.textFont.getHeight());
					}
					Fonts.textFont.drawString(graphics, Strings.get(570360230), Screen.screenWidth / 2, itemY, Graphics.HCENTER | Graphics.TOP);
					break;
				default:
					if (yesNoSelection == 1) {
						graphics.setColor(0xffffff);
						graphics.fillRect(0, itemY, Screen.screenWidth, Fonts.textFont.getHeight());
					}
					Fonts.textFont.drawString(graphics, Strings.get(570360240), Screen.screenWidth / 2, itemY, Graphics.HCENTER | Graphics.TOP);
					break;
			}
		}
	}
}
