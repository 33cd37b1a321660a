import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * The engine: the display, the frame loop, key state for the minigames, random numbers, fixed
 * point trig, paths, the image cache, sound cues, the result effect and the records.
 */
public final class GameEngine {

	/**
	 * Milliseconds a frame.
	 */
	public static final int FRAME_TIME = 66;

	public static Game_TST_2P midlet;
	public static Display display;
	public static GameDisplay canvas;
	/**
	 * Set while a frame waits for its paint; Game_TST_2P.run clears it.
	 */
	public static Object[] pending = new Object[1];
	public static int runCount;
	public static int frameCount;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenCenter;
	/**
	 * How the memory game's sheet is loaded: its set.
	 */
	public static int resourceMode;

	public static GameCanvas activeGame;
	public static int altVersion;
	public static boolean keyboardMode;
	public static boolean alwaysShowTutorial;
	public static Image tileImage;
	public static int[] tutorialSeen = new int[20];
	public static int tutorialSeenValue = 1;

	private static Thread loop;
	private static volatile boolean suspended;
	private static boolean pauseRequest;
	private static int lastDirection;
	private static final int DIRECTIONS = 32 | 64 | 128 | 256;
	private static Random rnd = new Random();
	private static Hashtable images = new Hashtable();
	private static Sprite resultEffect;
	private static String spriteText;
	private static Sprite textSprite;
	private static int textX;
	private static int textY;
	private static int lowWidth;
	private static int lowHeight;
	private static final int ICON_LIFE = 12;
	/**
	 * Floating icons and impacts: x, y, dx, dy, kind, frames left, sheet.
	 */
	private static int[][] icons = new int[8][7];
	private static Sprite iconSprite = new Sprite();
	/**
	 * Targets of the HUD layer: group, centre x, centre y; TARGET_SIZE square.
	 */
	private static int[][] targets = new int[0][];
	private static final int TARGET_SIZE = 16;
	private static int steppedFrame = -1;
	/**
	 * The straight path: x0, y0, x1, y1, step, length, travelled.
	 */
	private static int[] path = new int[7];
	private static int roundsDone;
	/**
	 * Sound cues of the minigames; their sounds are missing.
	 */
	private static final int CUE_HIT = 1;
	private static final int CUE_FAIL = 2;
	private static final int CUE_NORMAL = 3;
	private static final int CUE_BONUS = 4;

	public static GameDisplay createDisplay() {
		display = Display.getDisplay(midlet);
		canvas = new GameDisplay();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		screenCenter = screenWidth / 2;
		Screen.canvas = canvas;
		Screen.resize(screenWidth, screenHeight);
		return canvas;
	}

	// ---------------------------------------------------------------- the loop

	/**
	 * Lets the loop run, starting it the first time.
	 */
	public static void resumeGame() {
		suspended = false;
		if (loop == null) {
			loop = new Thread() {
				public void run() {
					runLoop();
				}
			};
			loop.start();
		}
	}

	/**
	 * Holds the loop; during play the pause menu opens when it runs again.
	 */
	public static void pauseGame(boolean pause) {
		if (pause && GameState.currentState >= 100) {
			pauseRequest = true;
		}
		suspended = pause;
	}

	public static boolean takePauseRequest() {
		boolean request = pauseRequest;
		pauseRequest = false;
		return request;
	}

	private static void runLoop() {
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			if (suspended) {
				last = now;
				Timer.pause(FRAME_TIME);
				continue;
			}
			step((int) (now - last));
			last = now;
			if (GameState.currentState == 42) {
				exit();
				return;
			}
			pending[0] = midlet;
			canvas.repaint();
			display.callSerially(midlet);
			while (pending[0] != null) {
				Timer.pause(2);
			}
			long spent = System.currentTimeMillis() - now;
			if (spent < FRAME_TIME) {
				Timer.pause(FRAME_TIME - spent);
			}
		}
	}

	/**
	 * One frame: this frame's keys, then GameState.
	 */
	public static void step(int elapsed) {
		InputState.poll();
		GameState.update(elapsed);
		frameCount++;
	}

	/**
	 * Paints a frame, then the soft-key labels over it; the art's backdrops are missing, so it
	 * starts blank.
	 */
	public static void paintFrame(Graphics g) {
		g.setColor(0xd8d8d8);
		g.fillRect(0, 0, screenWidth, screenHeight);
		GameState.paint(g);
		GameState.drawSoftKeys(g);
	}

	/**
	 * State 42 ends the MIDlet, after the link that state 41 left, if any.
	 */
	private static void exit() {
		if (Screen.exitUrl != null) {
			try {
				midlet.platformRequest(Screen.exitUrl);
			} catch (Exception e) {
			}
		}
		midlet.notifyDestroyed();
	}

	// ---------------------------------------------------------------- keys

	/**
	 * Mask of a key code: 16 fire, 32 right, 64 left, 128 down, 256 up, keypad 1 524288, 3
	 * 131072, 5 32768, 7 8192, 8 4096, 9 2048 (2, 4, 6 and 8 also the directions), left soft
	 * 16777216, right soft 8388608; 1 for any other key.
	 */
	public static int keyMask(int code) {
		switch (code) {
			case -1:
			case '2':
				return 256;
			case -2:
				return 128;
			case -3:
			case '4':
				return 64;
			case -4:
			case '6':
				return 32;
			case -5:
				return 16;
			case -6:
				return 16777216;
			case -7:
				return 8388608;
			case '1':
				return 524288;
			case '3':
				return 131072;
			case '5':
				return 32768;
			case '7':
				return 8192;
			case '8':
				return 4096 | 128;
			case '9':
				return 2048;
		}
		return 1;
	}

	/**
	 * A key event in: InputState keeps the key state that the front end and the minigames
	 * read.
	 */
	public static void keyPressed(int code) {
		int mask = keyMask(code);
		InputState.keyEvent(code, mask, true);
		if ((mask & DIRECTIONS) != 0) {
			lastDirection = mask & DIRECTIONS;
		}
	}

	public static void sendKey(int code) {
		keyPressed(code);
	}

	public static void keyReleased(int code) {
		InputState.keyEvent(code, keyMask(code), false);
	}

	/**
	 * A key of mask pressed this frame and not cleared since.
	 */
	public static boolean isKeyPressed(int mask) {
		return (InputState.pressed & mask) != 0;
	}

	/**
	 * A key of mask held or pressed this frame.
	 */
	public static boolean isKeyDown(int mask) {
		return ((InputState.pressed | InputState.held) & mask) != 0;
	}

	public static boolean wasKeyPressed(int mask) {
		return isKeyPressed(mask);
	}

	/**
	 * Mask of the last direction key pressed (32, 64, 128 or 256) while it is held; 0 once it is
	 * released and after clearKeys.
	 */
	public static int lastKey() {
		return lastDirection & InputState.held;
	}

	public static void clearKey(int mask) {
		InputState.pressed &= ~mask;
	}

	public static void clearKeys() {
		InputState.pressed = 0;
		lastDirection = 0;
	}

	public static void clearKeyPress() {
		clearKeys();
	}

	public static void resetInput() {
		clearKeys();
	}

	// ---------------------------------------------------------------- numbers

	/**
	 * A random int from lo up to hi, hi excluded; lo when the range is empty.
	 */
	public static int random(int lo, int hi) {
		return hi > lo ? lo + rnd.nextInt(hi - lo) : lo;
	}

	public static int randomInt(int lo, int hi) {
		return random(lo, hi);
	}

	public static int randomRange(int lo, int hi) {
		return random(lo, hi);
	}

	/**
	 * A point at a random speed and angle (degrees) into pos.
	 */
	public static void randomPoint(int minSpeed, int maxSpeed, int minAngle, int maxAngle, int[] pos) {
		int speed = random(minSpeed, maxSpeed);
		int angle = random(minAngle, maxAngle);
		pos[0] = cos(angle) * speed >> 10;
		pos[1] = sin(angle) * speed >> 10;
	}

	/**
	 * A random point in the box sx by sy into pos.
	 */
	public static void randomPointInBox(int sx, int sy, int[] pos) {
		pos[0] = random(0, sx);
		pos[1] = random(0, sy);
	}

	/**
	 * Cosine of degrees, 1024 fixed point.
	 */
	public static int cos(int degrees) {
		return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 1024 + 0.5);
	}

	/**
	 * Sine of degrees, 1024 fixed point, y down.
	 */
	public static int sin(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1024 + 0.5);
	}

	/**
	 * Degrees of an angle whose tangent is ratio / 1024.
	 */
	public static int arcTan(int ratio) {
		return (int) Math.floor(Math.toDegrees(Math.atan(ratio / 1024.0)) + 0.5);
	}

	/**
	 * Integer square root.
	 */
	public static int sqrt(int value) {
		return value <= 0 ? 0 : (int) Math.sqrt(value);
	}

	/**
	 * Starts a straight path from (x0, y0) to (x1, y1), step pixels a step.
	 */
	public static void startPath(int x0, int y0, int x1, int y1, int step) {
		path[0] = x0;
		path[1] = y0;
		path[2] = x1;
		path[3] = y1;
		path[4] = step;
		path[5] = sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
		path[6] = 0;
	}

	/**
	 * Moves one step along the path and puts the point into pos; true once at the end.
	 */
	public static boolean stepPath(int[] pos) {
		path[6] = Math.min(path[6] + path[4], path[5]);
		if (path[6] >= path[5]) {
			pos[0] = path[2];
			pos[1] = path[3];
			return true;
		}
		pos[0] = path[0] + (path[2] - path[0]) * path[6] / path[5];
		pos[1] = path[1] + (path[3] - path[1]) * path[6] / path[5];
		return false;
	}

	public static void startMove(int x0, int y0, int x1, int y1, int step) {
		startPath(x0, y0, x1, y1, step);
	}

	public static boolean updateMove(int[] pos) {
		return stepPath(pos);
	}

	public static void endPath() {
		path[6] = path[5];
	}

	/**
	 * End of the dial hand at degrees around (14, 13).
	 */
	public static void angleToPoint(int degrees, int[] point) {
		point[0] = 14 + (cos(degrees) * 10 >> 10);
		point[1] = 13 + (sin(degrees) * 10 >> 10);
	}

	// ---------------------------------------------------------------- images

	public static void loadImage(int rid, int set) {
		images.put(Integer.valueOf(rid << 8 | set), Boolean.TRUE);
	}

	public static void loadResource(int rid, int set) {
		loadImage(rid, set);
	}

	public static void unloadImage(int rid, int set) {
		images.remove(Integer.valueOf(rid << 8 | set));
	}

	public static void unload(int rid, int set) {
		unloadImage(rid, set);
	}

	public static void unloadSprites(int rid, int set) {
		unloadImage(rid, set);
	}

	public static void releaseImage(int rid, int set) {
		unloadImage(rid, set);
	}

	public static void unloadSprite(int rid, int set) {
		unloadImage(rid, set);
	}

	public static void freeResource(int rid, int set) {
		unloadImage(rid, set);
	}

	public static void unloadBank(int rid, int set) {
		unloadImage(rid, set);
	}

	// ---------------------------------------------------------------- text and drawing

	public static String getText(int id) {
		return Strings.get(id);
	}

	/**
	 * Puts text on a sprite, drawn by drawHints at the given offset from it.
	 */
	public static void setSpriteText(String text, int x, int y, Sprite sprite) {
		spriteText = text;
		textX = x;
		textY = y;
		textSprite = sprite;
	}

	public static void drawCircle(Graphics g, int x, int y, int r, int rgb) {
		g.setColor(rgb);
		g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
	}

	/**
	 * Fills the rectangle with copies of image; nothing without one.
	 */
	public static void drawTiled(Graphics g, int x, int y, int w, int h, Image image) {
		if (image == null) {
			return;
		}
		for (int ty = y; ty < y + h; ty += image.getHeight()) {
			for (int tx = x; tx < x + w; tx += image.getWidth()) {
				g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void initLowScoreBackground(int w, int h) {
		lowWidth = w;
		lowHeight = h;
	}

	public static void drawLowScoreBackground(Graphics g) {
		g.setColor(0x8c8c8c);
		g.fillRect(10, 10, lowWidth, lowHeight);
	}

	/**
	 * The control hints and the activity title, shown while the activity is not paused.
	 */
	public static void drawHints(Graphics g, int y) {
		if (GameCanvas.hintSprite != null) {
			GameCanvas.hintSprite.setPosition(screenWidth / 2, y);
			GameCanvas.hintSprite.paint(g);
			GameCanvas.controlSprite.setPosition(screenWidth / 2, y + 16);
			GameCanvas.controlSprite.paint(g);
		}
		if (textSprite != null && spriteText != null) {
			textSprite.paint(g);
			Fonts.nameFont.drawString(g, spriteText, textSprite.x + textX, textSprite.y + textY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The control hints need no set-up: drawHints places them where it draws them.
	 */
	public static void initControls() {
	}

	// ---------------------------------------------------------------- activity flow

	/**
	 * The player confirmed the start with fire.
	 */
	public static boolean isStartConfirmed() {
		return isKeyPressed(16);
	}

	/**
	 * A menu is over the game.
	 */
	public static boolean isPaused() {
		int state = GameState.currentState;
		return state == 28 || state == 32 || state == 33;
	}

	/**
	 * Starts the result effect of a grade kind on sprite.
	 */
	public static void showResultEffect(Sprite sprite, EffectLayer layer, int kind) {
		resultEffect = sprite;
		sprite.setAnimation(6 + kind, 0, false);
		sprite.setPosition(screenWidth / 2, screenHeight / 2);
	}

	public static boolean isActivityOver(int elapsed) {
		if (resultEffect == null) {
			return true;
		}
		resultEffect.update(elapsed);
		return resultEffect.isFinished();
	}

	public static void paintResultEffect(Graphics g) {
		if (resultEffect != null) {
			resultEffect.paint(g);
		}
	}

	public static void refreshDisplay() {
		Screen.dirtyFlag = true;
	}

	public static void finishStage() {
		resultEffect = null;
		clearKeys();
		clearEffects();
	}

	/**
	 * A floating icon of kind at x, y, moving a quarter of dx, dy a frame for ICON_LIFE frames.
	 */
	public static void spawnIcon(int x, int y, int dx, int dy, int kind) {
		addEffect(x, y, dx / 4, dy / 4, kind, 14);
	}

	/**
	 * A puff of sheet 41's animation kind from (x + drift, y), moving speed pixels a frame at
	 * angle degrees.
	 */
	public static void spawnParticles(int x, int y, int angle, int speed, int drift, int kind) {
		addEffect(x + drift, y, cos(angle) * speed >> 10, sin(angle) * speed >> 10, kind, 41);
	}

	/**
	 * A one-shot impact of sheet rid at x, y; side 1 is the right hand's.
	 */
	public static void spawnImpact(int x, int y, int rid, int side) {
		addEffect(x, y, 0, 0, side, rid);
	}

	private static void addEffect(int x, int y, int dx, int dy, int kind, int rid) {
		int slot = 0;
		for (int i = 0; i < icons.length; i++) {
			if (icons[i][5] < icons[slot][5]) {
				slot = i;
			}
		}
		int[] icon = icons[slot];
		icon[0] = x;
		icon[1] = y;
		icon[2] = dx;
		icon[3] = dy;
		icon[4] = kind;
		icon[5] = ICON_LIFE;
		icon[6] = rid;
	}

	/**
	 * The per-frame engine step, at most once a frame: moves the floating icons.
	 */
	public static void updateEngine() {
		if (steppedFrame == frameCount) {
			return;
		}
		steppedFrame = frameCount;
		for (int i = 0; i < icons.length; i++) {
			int[] icon = icons[i];
			if (icon[5] > 0) {
				icon[0] += icon[2];
				icon[1] += icon[3];
				icon[5]--;
			}
		}
	}

	/**
	 * The engine effects layer: the floating icons.
	 */
	public static void paintEffects(Graphics g) {
		for (int i = 0; i < icons.length; i++) {
			int[] icon = icons[i];
			if (icon[5] > 0) {
				iconSprite.rid = icon[6];
				iconSprite.setAnimation(icon[4], 0, false);
				iconSprite.setPosition(icon[0], icon[1]);
				iconSprite.paint(g);
			}
		}
	}

	public static void update(int elapsed) {
		updateEngine();
	}

	public static void tick() {
		updateEngine();
	}

	public static void advanceTime(int elapsed) {
		updateEngine();
	}

	/**
	 * The memory game's time limit, in ticks of its preview.
	 */
	public static void setTimeLimit(int limit) {
		GameBoard.timeLimit = limit;
	}

	/**
	 * The memory game's cursor: a frame around the selected cell, which the board then draws
	 * over, leaving the ring.
	 */
	public static void paintCursor(Graphics g) {
		for (int i = 0; GameBoard.cells != null && i < GameBoard.cells.length; i++) {
			GameBoard.Cell cell = GameBoard.cells[i];
			if (cell.selected && !GameBoard.previewing) {
				g.setColor(0x1030c0);
				g.fillRect((cell.x >> 10) - 2, (cell.y >> 10) - 2, cell.width + 4, cell.height + 4);
			}
		}
	}

	/**
	 * Ends what the engine runs for a game: effects, targets, the result effect and the keys.
	 */
	public static void releaseAll() {
		finishStage();
		clearHud();
	}

	/**
	 * The overlay layer without the targets: the effects.
	 */
	public static void paint(Graphics g) {
		paintEffects(g);
	}

	/**
	 * The overlay layer: the targets, then the effects over them.
	 */
	public static void paintOverlay(Graphics g) {
		for (int i = 0; i < targets.length; i++) {
			g.setColor(0xd44412);
			g.drawRect(targets[i][1] - TARGET_SIZE / 2, targets[i][2] - TARGET_SIZE / 2, TARGET_SIZE - 1, TARGET_SIZE - 1);
		}
		paintEffects(g);
	}

	public static void paintHud(Graphics g) {
		paintOverlay(g);
	}

	/**
	 * Sets up the effects layer: no effect is running.
	 */
	public static void loadEffects(int sheet) {
		clearEffects();
	}

	public static void clearEffects() {
		for (int i = 0; i < icons.length; i++) {
			icons[i][5] = 0;
		}
	}

	/**
	 * Sets up the HUD layer with the claw game's targets: group 33 on the line the left claw
	 * snaps to (67 degrees from its pivot at 18, 52), group 92 on the right claw's (111 degrees
	 * from screenWidth - 18, 52).
	 */
	public static void loadHud(int sheet) {
		targets = new int[][] { { 33, 18 + (cos(67) * 40 >> 10), 52 + (sin(67) * 40 >> 10) },
				{ 92, screenWidth - 18 + (cos(111) * 40 >> 10), 52 + (sin(111) * 40 >> 10) } };
	}

	public static void clearHud() {
		targets = new int[0][];
	}

	/**
	 * Whether the box overlaps a target of the group.
	 */
	public static boolean hitsTarget(int group, int left, int right, int top, int bottom) {
		for (int i = 0; i < targets.length; i++) {
			int[] t = targets[i];
			if (t[0] == group && left <= t[1] + TARGET_SIZE / 2 && right >= t[1] - TARGET_SIZE / 2
					&& top <= t[2] + TARGET_SIZE / 2 && bottom >= t[2] - TARGET_SIZE / 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The edge of the rectangle nearest to the point: 1 left, 2 right, 3 top, 4 bottom.
	 */
	public static int hitSide(int px, int py, int margin, int left, int top, int w, int h) {
		int[] distance = { px - left, left + w - px, py - top, top + h - py };
		int side = 0;
		for (int i = 1; i < 4; i++) {
			if (distance[i] < distance[side]) {
				side = i;
			}
		}
		return side + 1;
	}

	// ---------------------------------------------------------------- sound

	public static void playMusic(int track, int volume) {
		MusicTracks.current = track;
		SessionState.sendEvent(MusicTracks.ids[track], true);
	}

	public static void playSound(int id) {
		SessionState.sendEvent(id, false);
	}

	public static void signalNormal() {
		playSound(CUE_NORMAL);
	}

	public static void signalBonus() {
		playSound(CUE_BONUS);
	}

	public static void playHit() {
		playSound(CUE_HIT);
	}

	/**
	 * The cue of a round that ended; getRoundsDone counts them.
	 */
	public static void playFail() {
		roundsDone++;
		playSound(CUE_FAIL);
	}

	/**
	 * Game start: the rounds count starts again.
	 */
	public static void begin() {
		roundsDone = 0;
	}

	public static void reset() {
		begin();
	}

	/**
	 * Rounds ended since the game began.
	 */
	public static int getRoundsDone() {
		return roundsDone;
	}

	/**
	 * The sound resources are missing: a sound plays nothing.
	 */
	public static void startSound(int id, boolean loop) {
	}

	public static void setSound(int level) {
	}

	public static void setVolume(int level) {
		setSound(level);
	}

	public static void setSoundLevel(int level) {
		setSound(level);
	}

	public static void startSound(int id, int loop, int volume) {
		startSound(id, loop != 0);
	}

	public static void stopAll() {
	}

	// ---------------------------------------------------------------- records

	/**
	 * Saves the tutorials seen and the best scores.
	 */
	public static void saveRecords() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < tutorialSeen.length; i++) {
				out.writeInt(tutorialSeen[i]);
			}
			for (int i = 0; i < Screen.scoreTable.length; i++) {
				out.writeInt(Screen.scoreTable[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("records", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads what saveRecords saved; false when there is no record.
	 */
	public static boolean loadRecords() {
		try {
			RecordStore store = RecordStore.openRecordStore("records", true);
			boolean found = store.getNumRecords() > 0;
			if (found) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < tutorialSeen.length; i++) {
					tutorialSeen[i] = in.readInt();
				}
				for (int i = 0; i < Screen.scoreTable.length; i++) {
					Screen.scoreTable[i] = in.readInt();
				}
			}
			store.closeRecordStore();
			return found;
		} catch (Exception e) {
			return false;
		}
	}
}
