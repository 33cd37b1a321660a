/*
 * Runs a timed memory round on a grid whose size is drawn at random from a difficulty table. The
 * method that returns true loads assets and picks the table, time limit and tone range from
 * GameCanvas.getMaxStars(). The per-tick method drives a three-state cycle: state 0 sets up a new
 * grid, state 1 handles preview and answer input and animates a shrinking colour bar, and state 2
 * returns to state 0. Painting reads the same static state and starts the bar the first time a
 * preview frame is drawn. The void release method releases everything loaded here.
 */
import javax.microedition.lcdui.Graphics;

public final class MemoryGame extends GameCanvas {
    /**
     * Round phase shared by the tick and paint code: 0 means a new grid is needed, 1 means a round
     * is in play, and 2 means go back to 0 on the next tick.
     */
    private static int state;
    private int paintCount;
    private SpriteLayer headerLayer;
    private SpriteLayer boardLayer;
    private SpriteLayer overlayLayer;
    private int barMaxWidth;
    /**
     * Current bar width in fixed point with 10 fractional bits, so the pixel width is
     * barWidthFixed >> 10.
     */
    private int barWidthFixed;
    private int barShrinkStep;
    private int colorFadeStep;
    private int barRed;
    private int barGreen;
    private int barBlue;
    /**
     * Goes true on the first preview frame painted, once the bar is set up, and false again when
     * state 0 builds a new grid, so each round starts its own bar.
     */
    public static boolean barActive;
    private int startRed;
    private int startGreen;
    private int startBlue;
    private int endRed;
    private int endGreen;
    public static int cellWidth;
    public static int cellHeight;
    public static int gridPadding;
    public static int gridOffset;
    public static boolean selectionActive;
    public static int startValue;
    public static int warningTime;
    public static int lastRow;
    public static int randomTone;
    private static int lowRangeStart;
    private static int lowRangeEnd;
    private static int highRangeStart;
    private static int highRangeEnd;
    private static int[][] layoutEasy;
    private static int[][] layoutMedium;
    private static int[][] layoutHard;
    private static int[][] currentLayout;
    /**
     * One flag per layout entry, where 1 marks a grid shape already used, so shapes do not repeat
     * until all have been shown.
     */
    private static int[] layoutUsed;
    private static int matchCount;
    public static int mistakeCount;

    public MemoryGame() {
        // Bar colour runs from RGB (36, 239, 21) toward red 255 and then toward green 66; blue
        // keeps its start value.
        this.startRed = 36;
        this.startGreen = 239;
        this.startBlue = 21;
        this.endRed = 255;
        this.endGreen = 66;
    }

    /**
     * Initialises the scene rather than testing for an end, and always returns true. Difficulty 1
     * uses the easy table and a limit of 100, difficulties 2 and 3 use the medium table with
     * limits of 80 and 60, and difficulties 4 and 5 use the hard table with limits of 35 and 32.
     * Each difficulty also draws randomTone from its own range.
     */
    public final boolean init() {
        GameCanvas.initActivity(11);
        state = 0;
        matchCount = 0;
        mistakeCount = 0;
        switch (GameCanvas.getMaxStars()) {
            case 1:
                currentLayout = layoutEasy;
                GameBoard.timeLimit = 100;
                randomTone = GameEngine.randomRange(lowRangeStart, lowRangeEnd);
                break;
            case 2:
                currentLayout = layoutMedium;
                GameBoard.timeLimit = 80;
                randomTone = GameEngine.randomRange(lowRangeEnd, highRangeStart);
                break;
            case 3:
                currentLayout = layoutMedium;
                GameBoard.timeLimit = 60;
                randomTone = GameEngine.randomRange(lowRangeEnd, highRangeStart);
                break;
            case 4:
                currentLayout = layoutHard;
                GameBoard.timeLimit = 35;
                randomTone = GameEngine.randomRange(highRangeStart, highRangeEnd);
                break;
            case 5:
                currentLayout = layoutHard;
                GameBoard.timeLimit = 32;
                randomTone = GameEngine.randomRange(highRangeStart, highRangeEnd);
                break;
        }
        // Sized from the chosen table, so it must follow the switch.
        layoutUsed = new int[currentLayout.length];
        GameCanvas.playClickSound();
        GameEngine.setTimeLimit(GameBoard.timeLimit);
        GameBoard.init();
        this.headerLayer = new SpriteLayer();
        this.headerLayer.load(50, 0);
        this.boardLayer = new SpriteLayer();
        this.boardLayer.load(50, 0);
        this.boardLayer.setFrame(2, 0, true);
        this.overlayLayer = new SpriteLayer();
        this.overlayLayer.load(50, 0);
        this.overlayLayer.setFrame(12, 0, true);
        this.headerLayer.setFrame(16, 0, true);
        // barMaxWidth reads SpriteLayer.bounds right after prepare on header frame 16, so the
        // order of these two lines matters. The bar is 8 pixels narrower than those bounds.
        this.headerLayer.prepare();
        this.barMaxWidth = SpriteLayer.bounds[2] - SpriteLayer.bounds[0] - 8;
        GameEngine.loadResource(50, GameEngine.resourceMode);
        return true;
    }

    /**
     * Per-tick step. It returns 0 while play continues, 101 while the result is shown, and an
     * offset from the next stage once the player confirms or time runs out.
     */
    public final int handleInput(int delta) {
        GameCanvas.updateActivity(delta);
        GameCanvas.refreshDisplay();
        GameEngine.tick();
        GameEngine.advanceTime(delta);
        this.boardLayer.update(delta);
        this.overlayLayer.update(delta);
        GameBoard.update();
        if (GameCanvas.isStarted()) {
            switch (state) {
                case 0:
                    // A new grid is only built when at least 2000 units of time remain.
                    if (GameCanvas.getRemainingTime() >= 2000L) {
                        int rand = 0;
				for (int i = 0; i < layoutUsed.length; i++) {
					if (layoutUsed[i] == 0) {
						rand++;
					}
				}

				// When every shape has been used, the flags are cleared. Without this the do-while
				// below would never find a zero and would loop forever.
				if (rand == 0) {
					for (int i = 0; i < layoutUsed.length; i++) {
						layoutUsed[i] = 0;
					}
				}
				do {
					rand = GameEngine.randomRange(0, currentLayout.length);
				} while (layoutUsed[rand] != 0);

				layoutUsed[rand] = 1;
				lastRow = currentLayout[rand][0];
				GameBoard.rows = (currentLayout[rand][0]);
				GameBoard.columns = (currentLayout[rand][1]);
				// Sizes are one more than the stored value. For the entry {1, 2}, rows is 1 and
				// columns is 2, so width is (2 + 1) * 7 = 21 and height is (1 + 1) * 5 = 10.
				GameBoard.width = ((currentLayout[rand][1] + 1) * cellWidth);
				GameBoard.height = ((currentLayout[rand][0] + 1) * cellHeight);
				GameBoard.buildGrid();
                        GameBoard.getRenderer().configure(122880, GameBoard.tileImage, GameBoard.width, GameBoard.height, -4096, -13312, 1024, GameBoard.rows, GameBoard.columns, 0, 0);
				GameBoard.start();
				GameEngine.clearKeys();
				GameBoard.visible = true;
				barActive = false;
                        GameBoard.awaitingInput = true;
				// After the round ends, this counts down once per tick: 20 goes down to -1 over 21
				// ticks, and then state 2 begins.
				GameBoard.countdown = (20);
				state = 1;
				selectionActive = true;
                        switch (GameCanvas.getMaxStars()) {
                            case 1:
                                randomTone = GameEngine.randomRange(lowRangeStart, lowRangeEnd);
                                break;
                            case 2:
                                randomTone = GameEngine.randomRange(lowRangeEnd, highRangeStart);
                                break;
                            case 3:
                                randomTone = GameEngine.randomRange(lowRangeEnd, highRangeStart);
                                break;
                            case 4:
                                randomTone = GameEngine.randomRange(highRangeStart, highRangeEnd);
                                break;
                            case 5:
                                randomTone = GameEngine.randomRange(highRangeStart, highRangeEnd);
                                break;
                        }
                    }
                    break;
                case 1:
                    if (!GameCanvas.isResultShown()) {
                        // Key 16 during the preview calls revealNext once per press.
                        if (GameBoard.awaitingInput && GameBoard.previewing && GameEngine.isKeyPressed(16)) {
                            GameBoard.revealNext();
                            GameEngine.clearKeys();
                        } else if (GameBoard.awaitingInput && GameEngine.isKeyPressed(16) && GameBoard.itemCount > 0) {
                            for (int i = 0; i < GameBoard.cells.length; i++) {
                                if (GameBoard.cells[i] != null && GameBoard.cells[i].selected) {
                                    // Cell positions are fixed point with 10 fractional bits, so x
                                    // >> 10 gives pixels. The icon is centred on the first
                                    // selected cell only.
                                    GameCanvas.drawIcon((GameBoard.cells[i].x >> 10) + GameBoard.cells[i].width / 2, (GameBoard.cells[i].y >> 10) + GameBoard.cells[i].height / 2, 1);
                                    break;
                                }
                            }
						// Calls revealNext once for each cell of the grid. For a 1 by 2 entry this
						// is (1 + 1) * (2 + 1) = 6 calls.
						for (int i = 0; i < (GameBoard.rows + 1) * (GameBoard.columns + 1); i++) {
							GameBoard.revealNext();
						}
						GameBoard.endRound();
                            GameBoard.awaitingInput = false;
                            GameBoard.previewing = false;
						matchCount++;
                        } else if (!GameBoard.awaitingInput && GameBoard.itemCount > 0 && --GameBoard.countdown < 0) {
						state = 2;
					}
                        if (GameBoard.isComplete()) {
                            state = 2;
                        }
                    }
                    
                    // The bar shrinks by barShrinkStep on each tick. Red rises first, and any
                    // amount past endRed is taken off green. For example, with red at 250 and a
                    // step of 10, red becomes 255 and green drops by 5. After that, green falls
                    // until it is clamped at endGreen.
                    if (barActive && !GameCanvas.isResultShown()) {
				this.barWidthFixed -= this.barShrinkStep;
				if (this.barRed < this.endRed) {
					this.barRed += this.colorFadeStep;
					if (this.barRed > this.endRed) {
						this.barGreen -= (this.barRed - this.endRed);
						this.barRed = (this.endRed);
					}
				} else if (this.barGreen > this.endGreen) {
					this.barGreen -= this.colorFadeStep;
					if (this.barGreen < this.endGreen) {
						this.barGreen = (this.endGreen);
					}
				}
			}
                    break;
                case 2:
                    state = 0;
                    break;
            }
            if (GameCanvas.isTimeOut()) {
                if (!GameCanvas.isResultShown()) {
                    // The result is shown from the rank that setScore makes of computeScore's score.
                    GameCanvas.showResult(GameCanvas.setScore(computeScore()));
                }
                if (GameCanvas.isEndTriggered() && GameEngine.isKeyPressed(16) || GameCanvas.isEndDelayOver()) {
				computeScore();
				return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
			}
			return 101;
            }
        }
        return 0;
    }

    /**
     * State 1 falls through into the default branch, so the board is drawn under the shared HUD
     * and bar layers. Other states draw only the shared part.
     */
    public final void paint(Graphics graphics) {
        this.paintCount++;
        this.headerLayer.setPosition(0, 0);
        this.headerLayer.setFrame(0, 0, false);
        this.headerLayer.paint(graphics);
        if (!GameCanvas.isResultShown() && GameBoard.previewing) {
            this.headerLayer.setFrame(1, 0, false);
            this.headerLayer.paint(graphics);
        }
        this.headerLayer.setPosition(0, 0);
        this.headerLayer.setFrame(3, 0, false);
        this.headerLayer.paint(graphics);
        this.boardLayer.setPosition(0, 0);
        this.boardLayer.paint(graphics);
        switch (state) {
            case 1:
                if (!GameCanvas.isResultShown()) {
                    GameEngine.paintCursor(graphics);
                }
                GameBoard.paint(graphics, this.headerLayer);
            default:
                GameEngine.paintEffects(graphics);
                this.headerLayer.setPosition(0, 0);
                this.headerLayer.setFrame(3, 0, false);
                this.headerLayer.paint(graphics);
                this.boardLayer.setPosition(0, 0);
                this.boardLayer.paint(graphics);
                if (!GameCanvas.isResultShown() && GameBoard.previewing) {
                    this.overlayLayer.setPosition(100, 100);
                    this.overlayLayer.paint(graphics);
                    // Sets up the bar on the first preview frame of a round. The width step
                    // spreads barMaxWidth over GameBoard.previewTime ticks. For example, a width
                    // of 100 and a preview time of 50 give 102400 / 50 = 2048, which is 2 pixels
                    // per tick. The colour step splits the total colour distance of 21 + 173 + 219
                    // = 413 over the same number of ticks.
                    if (!barActive) {
                        this.barRed = this.startRed;
                        this.barGreen = this.startGreen;
                        this.barBlue = this.startBlue;
                        barActive = true;
                        // bar width is kept in fixed point with 10 fractional bits
                        this.barShrinkStep = (this.barMaxWidth << 10) / GameBoard.previewTime;
                        this.colorFadeStep = (Math.abs(0 - this.startBlue) + Math.abs(this.endGreen - this.startGreen) + Math.abs(this.endRed - this.startRed)) / GameBoard.previewTime;
                        this.barWidthFixed = (this.barMaxWidth << 10);
                    }
                    if (barActive) {
                        graphics.setColor(this.barRed, this.barGreen, this.barBlue);
                        // The bar is 10 pixels high with its left edge at x = 34, and its width
                        // follows the shrinking fixed-point value.
                        graphics.fillRect(34, 7, this.barWidthFixed >> 10, 10);
                        this.headerLayer.setPosition(34, 12);
                        this.headerLayer.setFrame(16, 0, false);
                        this.headerLayer.paint(graphics);
                    }
                }
                GameCanvas.drawOverlay(graphics);
                GameCanvas.drawActivity(graphics);
        }
    }

    /**
     * Teardown: it frees the scene, its resources and the board, then drops the
     * three layers. The init method must run again before any more ticks or painting.
     */
    public final void release() {
        GameCanvas.finishStage();
        GameEngine.freeResource(50, 0);
        GameBoard.release();
        GameEngine.stopAll();
        GameEngine.releaseAll();
        this.headerLayer = null;
        this.boardLayer = null;
        this.overlayLayer = null;
    }

    public final void update(int keyCode) {
        GameEngine.keyPressed(keyCode);
    }

    /**
     * Score starts at 100, loses 15 per match and 25 per mistake, and is then clamped. For
     * example, 2 matches and 1 mistake give 100 - 30 - 25 = 45. The getMaxStars result is not
     * used.
     */
    private static int computeScore() {
        int score = 100 - matchCount * 15 - mistakeCount * 25;
        GameCanvas.getMaxStars();
        return GameCanvas.clampScore(score);
    }

    static {
        gridPadding = 4;
        // Derived from gridPadding, so it must be set after it, giving -4.
        gridOffset = -gridPadding;
        cellWidth = 7;
        cellHeight = 5;
        startValue = 42;
        warningTime = 91;
        lastRow = 3;
        lowRangeStart = -10240;
        lowRangeEnd = -8192;
        highRangeStart = 2048;
        highRangeEnd = 8192;
        // Each pair is {rows, columns} before the +1 that is applied when a grid is built.
        layoutEasy = new int[][]{{0, 1}, {1, 0}, {0, 2}, {2, 0}, {1, 1}, {2, 1}};
        layoutMedium = new int[][]{{0, 3}, {3, 0}, {1, 2}, {2, 1}, {1, 3}};
        layoutHard = new int[][]{{3, 1}, {2, 2}, {3, 2}, {2, 3}, {3, 3}};
    }
}
