import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The memory game's board: a grid of (rows + 1) x (columns + 1) cells, some of them targets. A
 * preview shows the targets one by one (fire shows the next at once) over previewTime ticks;
 * then the player moves the selection with the direction keys and picks cells with fire. A
 * target picked is found; any other cell picked is a mistake. The round is complete when every
 * target is found.
 */
public final class GameBoard {

	/**
	 * A cell: x, y of its top left corner in 1024ths of a pixel, its size in pixels.
	 */
	public static final class Cell {
		public int x;
		public int y;
		public int width;
		public int height;
		public boolean selected;
		boolean target;
		boolean shown;
		boolean found;
		boolean wrong;
	}

	public static int rows;
	public static int columns;
	public static int width;
	public static int height;
	public static Cell[] cells;
	/**
	 * Targets not found yet.
	 */
	public static int itemCount;
	public static boolean previewing;
	/**
	 * Ticks the preview lasts.
	 */
	public static int previewTime;
	public static boolean awaitingInput;
	public static int countdown;
	public static boolean visible;
	public static int timeLimit;
	public static Image tileImage;

	private static final GameBoard renderer = new GameBoard();
	private static int previewTicks;
	private static int shownCount;
	private static int selection;

	/**
	 * Clears the board before a game.
	 */
	public static void init() {
		cells = null;
		itemCount = 0;
		previewing = false;
		awaitingInput = false;
		visible = false;
		previewTime = Math.max(1, timeLimit);
	}

	/**
	 * Makes the cells of the current rows and columns.
	 */
	public static void buildGrid() {
		cells = new Cell[(rows + 1) * (columns + 1)];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new Cell();
		}
	}

	public static GameBoard getRenderer() {
		return renderer;
	}

	/**
	 * Lays the cells out: the grid fills areaWidth (1024ths of a pixel) at most, keeps the
	 * cells' width to height ratio of gridWidth to gridHeight, and is centred on the screen moved
	 * by offsetX, offsetY (1024ths); scale multiplies the cell size (1024 is one).
	 */
	public void configure(int areaWidth, Image tiles, int gridWidth, int gridHeight, int offsetX, int offsetY, int scale, int gridRows, int gridColumns, int gapX, int gapY) {
		int cellWidth = (areaWidth >> 10) / (gridColumns + 1) * scale >> 10;
		int cellHeight = Math.min(cellWidth * gridHeight * (gridColumns + 1) / gridWidth / (gridRows + 1),
				(GameEngine.screenHeight - 40) / (gridRows + 1));
		int left = (GameEngine.screenWidth - cellWidth * (gridColumns + 1)) / 2 + (offsetX >> 10);
		int top = (GameEngine.screenHeight - cellHeight * (gridRows + 1)) / 2 - (offsetY >> 10);
		for (int i = 0; i < cells.length; i++) {
			cells[i].x = left + i % (gridColumns + 1) * (cellWidth + gapX) << 10;
			cells[i].y = top + i / (gridColumns + 1) * (cellHeight + gapY) << 10;
			cells[i].width = cellWidth;
			cells[i].height = cellHeight;
		}
	}

	/**
	 * Starts a round: picks the targets, a third of the cells (at least one), and the preview.
	 */
	public static void start() {
		itemCount = Math.max(1, cells.length / 3);
		for (int placed = 0; placed < itemCount;) {
			Cell cell = cells[GameEngine.random(0, cells.length)];
			if (!cell.target) {
				cell.target = true;
				placed++;
			}
		}
		previewing = true;
		previewTicks = 0;
		shownCount = 0;
		select(0);
		revealNext();
	}

	/**
	 * One tick: the preview runs on, or the selection moves and fire picks; nothing once the
	 * result shows.
	 */
	public static void update() {
		if (cells == null || !awaitingInput || GameCanvas.isResultShown()) {
			return;
		}
		if (previewing) {
			previewTicks++;
			if (previewTicks * itemCount >= previewTime * shownCount) {
				revealNext();
			}
			if (previewTicks >= previewTime) {
				previewing = false;
				for (int i = 0; i < cells.length; i++) {
					cells[i].shown = false;
				}
			}
			return;
		}
		int across = columns + 1;
		if (GameEngine.isKeyPressed(64)) {
			select(selection % across == 0 ? selection + across - 1 : selection - 1);
		} else if (GameEngine.isKeyPressed(32)) {
			select(selection % across == across - 1 ? selection - across + 1 : selection + 1);
		} else if (GameEngine.isKeyPressed(256)) {
			select((selection - across + cells.length) % cells.length);
		} else if (GameEngine.isKeyPressed(128)) {
			select((selection + across) % cells.length);
		} else if (GameEngine.isKeyPressed(16)) {
			Cell cell = cells[selection];
			if (cell.found || cell.wrong) {
				// Fire on an opened cell is left to the game: it gives the round up.
				return;
			}
			if (cell.target) {
				cell.found = true;
				itemCount--;
			} else {
				cell.wrong = true;
				MemoryGame.mistakeCount++;
			}
			GameEngine.clearKeys();
		}
	}

	private static void select(int index) {
		for (int i = 0; i < cells.length; i++) {
			cells[i].selected = i == index;
		}
		selection = index;
	}

	/**
	 * Shows the next target not shown yet; nothing when all are.
	 */
	public static void revealNext() {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].target && !cells[i].shown && !cells[i].found) {
				cells[i].shown = true;
				shownCount++;
				return;
			}
		}
	}

	/**
	 * Ends the round showing the answer; no more input.
	 */
	public static void endRound() {
		awaitingInput = false;
		previewing = false;
	}

	public static boolean isComplete() {
		return cells != null && !previewing && itemCount == 0;
	}

	/**
	 * Draws the cells: targets shown or found in green, mistakes in red, the selection framed.
	 */
	public static void paint(Graphics g, SpriteLayer layer) {
		if (cells == null || !visible) {
			return;
		}
		for (int i = 0; i < cells.length; i++) {
			Cell cell = cells[i];
			int x = cell.x >> 10;
			int y = cell.y >> 10;
			g.setColor(cell.shown || cell.found ? 0x44d8bd : cell.wrong ? 0xd44412 : 0xb9f0e6);
			g.fillRect(x + 1, y + 1, cell.width - 2, cell.height - 2);
			g.setColor(cell.selected && !previewing ? 0x1030c0 : 0x808080);
			g.drawRect(x, y, cell.width - 1, cell.height - 1);
		}
	}

	public static void release() {
		cells = null;
		previewing = false;
		awaitingInput = false;
		visible = false;
	}
}
