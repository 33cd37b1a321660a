import javax.microedition.lcdui.Graphics;

final class TileRow {

  /** Row position X */
  private static int x;

  /** Row position Y */
  private static int y;

  public static Tile[] tiles = new Tile[15];

  /** Per-type max count */
  public static int[] limits = {1, 1, 1, 1, 1, 1};

  /** Per-type placed count */
  public static int[] counts = {0, 0, 0, 0, 0, 0};

  public static void draw(Graphics g) {
    // The row is centered on x using the height table entry, while moveLeft and moveRight clamp
    // with the width entry.
    GameData.tileSprite.setLocation(x - GameData.heights[0] / 2, y);
    GameData.tileSprite.setAnimation(1, 0, false);
    GameData.tileSprite.draw(g);

    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i] != null) {
        tiles[i].draw(g);
      }
    }
  }

  public static void moveLeft() {
    x -= 5;
    if (x - GameData.widths[0] / 2 < 0) {
      // Hitting the left edge places the row two pixels past the edge instead of exactly on it.
      x = GameData.widths[0] / 2 + 2;
    }
  }

  public static void moveRight() {
    x += 5;
    if (x > GameEngine.screenWidth - GameData.widths[0] / 2) {
      x = GameEngine.screenWidth - GameData.widths[0] / 2;
    }
  }

  public static int getX() {
    return x;
  }

  public static int getLeft() {
    return x - GameData.heights[0] / 2;
  }

  public static int getY() {
    return y;
  }

  /**
   * Add a tile to the row. When its type is already at the limit, the last tile in the row
   * and the new tile both fall off.
   */
  public static boolean add(Tile tile) {
    int type = tile.type;

    // Counts and limits have six entries, so a tile of type 6 would index past them here.
    if (TileRow.counts[type] < limits[type]) {
      // Type not yet at limit — find empty slot
      for (int i = 0; i < tiles.length; i++) {
        if (tiles[i] == null) {
          TileRow.counts[type]++;
          tiles[i] = tile;
          return true;
        }
      }
    } else {
      // Type at limit — drop the last tile together with the new one
      for (int i = tiles.length - 1; i >= 0; i--) {
        if (tiles[i] != null) {
          // Dropping the last occupied tile frees its type's count and returns it to world
          // coordinates so it falls from where it was drawn.
          TileRow.counts[tiles[i].type]--;

          tiles[i].hit = true;
          tiles[i].settled = true;
          tiles[i].attached = false;
          tiles[i].fallSpeed = GameEngine.randomInt(GameData.fallMin, GameData.fallMax);
          tiles[i].setPosition(tiles[i].baseX + x, tiles[i].baseY + y);

          tile.hit = true;
          tile.settled = true;
          tile.fallSpeed = GameEngine.randomInt(GameData.fallMin, GameData.fallMax);

          tiles[i] = null;
          GameData.dropCount++;
          return false;
        }
      }
      // With an empty row only the new tile falls.
      tile.hit = true;
      tile.settled = true;
      tile.fallSpeed = GameEngine.randomInt(GameData.fallMin, GameData.fallMax);
      GameData.dropCount++;
    }
    return false;
  }

  /**
   * Append tile at end of row. Returns false if full.
   */
  public static boolean append(Tile tile) {
    // Unlike add, append ignores type limits and leaves counts unchanged.
    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i] == null) {
        tiles[i] = tile;
        return true;
      }
    }
    return false;
  }

  /**
   * Get the last occupied tile in row (or null).
   */
  public static Tile last() {
    for (int i = tiles.length - 1; i >= 0; i--) {
      if (tiles[i] != null) {
        return tiles[i];
      }
    }
    return null;
  }

  public static void clear() {
    GameEngine.releaseImage(37, 0);
    GameEngine.releaseImage(37, 1);
    if (tiles != null) {
      for (int i = 0; i < tiles.length; i++) {
        tiles[i] = null;
      }
    }
  }

  public static void reset() {
    // Counts are not reset here, so limits stay consumed across resets unless cleared elsewhere.
    for (int i = 0; i < tiles.length; i++) {
      tiles[i] = null;
    }
    x = 64;
    y = 105;
  }

  public static boolean isComplete() {
    for (int i = 0; i < counts.length; i++) {
      if (counts[i] != limits[i]) {
        return false;
      }
    }
    return true;
  }

  public static int remaining() {
    int total = 0;
    for (int i = 0; i < counts.length; i++) {
      total += limits[i] - counts[i];
    }
    return total;
  }
}
