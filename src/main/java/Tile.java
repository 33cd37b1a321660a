/*
 * Represents one tile that is either fixed to the movable row or free with its own position. When
 * attached, draw places it at its offset from the row position given by TileRow.getX and getY, and
 * shaking adds a side-to-side jitter. The animation is chosen from the type. collides tests the
 * last drawn position against a rectangle and reports a hit only once per tile. Sizes come from
 * the GameData tables, offset by one because index 0 belongs to the row itself.
 */
import javax.microedition.lcdui.Graphics;

final class Tile {

  int x;

  int y;

  /**
   * Offsets from the row position, used only while attached.
   */
  public int baseX;

  public int baseY;

  int index;

  int speedX;

  int fallSpeed;

  int type;

  boolean hit = false;

  boolean settled = false;

  boolean attached = false;

  boolean shaking;

  /**
   * Counted down by draw for attached tiles; its parity picks the shake side.
   */
  int shakeTicks;

  boolean removed;

  public final void setPosition(int px, int py) {
    x = px;
    y = py;
  }

  public Tile(int type, int px, int py) {
    this.type = type;
    setPosition(px, py);
    speedX = 0;
    fallSpeed = 0;
    hit = false;
    settled = false;
    shaking = false;
    removed = false;
  }

  public final void draw(Graphics g) {
    int drawX;
    int drawY;

    // Attached tiles overwrite x and y with their drawn row position, so collides tests where the
    // tile appears.
    if (attached && !removed) {
      // Follow tile row position when holding tile
      drawX = baseX + TileRow.getX();
      drawY = baseY + TileRow.getY();
      x = drawX;

      // Example: shakeTicks 1 moves x left by half a tileSize at 0, then at -1 ends the shake and
      // moves x right.
      if (shaking) {
        // Shake attached tile horizontally
        shakeTicks--;
        if (shakeTicks < 0) {
          shaking = false;
        }
        if (shakeTicks % 2 == 0) {
          x = drawX - GameData.tileSize / 2;
        } else {
          x = drawX + GameData.tileSize / 2;
        }
      }
      y = drawY;
    } else {
      drawX = x;
      drawY = y;
    }

    // Jitters the drawn position by a random tileSize/10 to tileSize/9 toward a side chosen by
    // parity.
    if (shaking) {
      if (shakeTicks % 2 == 0) {
        drawX += GameEngine.randomInt(GameData.tileSize / 10, GameData.tileSize / 9);
      } else {
        drawX -= GameEngine.randomInt(GameData.tileSize / 10, GameData.tileSize / 9);
      }
    }

    GameData.tileSprite.setLocation(drawX, drawY);
    int animFrame = 0;

    switch (Math.abs(0) % 360) {
      case 0:
        animFrame = 0;
        break;
      case 90:
        animFrame = 5;
        break;
      case 180:
        animFrame = 3;
        break;
      case 270:
        animFrame = 6;
        break;
    }

    // Types 0 to 6 use animation type + 2; any other type keeps whatever animation was last set on
    // the shared sprite.
    switch (type) {
      case 0:
        GameData.tileSprite.setAnimation(2, animFrame, false);
        break;
      case 1:
        GameData.tileSprite.setAnimation(3, animFrame, false);
        break;
      case 2:
        GameData.tileSprite.setAnimation(4, animFrame, false);
        break;
      case 3:
        GameData.tileSprite.setAnimation(5, animFrame, false);
        break;
      case 4:
        GameData.tileSprite.setAnimation(6, animFrame, false);
        break;
      case 5:
        GameData.tileSprite.setAnimation(7, animFrame, false);
        break;
      case 6:
        GameData.tileSprite.setAnimation(8, animFrame, false);
        break;
    }
    GameData.tileSprite.draw(g);
  }

  /**
   * AABB collision check against a rectangle. Returns true and marks the tile as hit if it
   * overlaps (gx,gy,gw,gh); a tile already hit never collides again.
   */
  public final boolean collides(int gx, int gy, int gw, int gh) {
    if (hit) {
      return false;
    }
    int left = x;
    int right = x + getWidth();
    int top = y;
    int bottom = y + getHeight();

    // Edges are inclusive, so a tile at x 10 with width 8 spans 10 to 18 and touches a rectangle
    // starting at gx 18.
    if (right >= gx && left <= gx + gw && bottom >= gy && top <= gy + gh) {
      hit = true;
      return true;
    }
    return false;
  }

  public final int getWidth() {
    // Index 0 of the table holds the row's own size, so tile types start at index 1.
    return GameData.widths[type + 1];
  }

  public final int getHeight() {
    return GameData.heights[type + 1];
  }
}
