/*
 * Runs a catch-and-stack minigame. Each frame, handleInput swings a launcher around a point on the
 * right edge, and at 180 degrees it throws the loaded bubble with random velocity and gravity. A
 * grabber arm at a player-moved anchor reaches out by itself when a bubble comes within 15 px,
 * then retracts. A caught bubble rides along the bottom and drops onto a stack. paint reads the
 * scene state and records the launcher and arm tip positions that handleInput uses on the next
 * frame. The round ends after five stacked bubbles or a timeout, and init must run before either
 * method.
 */
import javax.microedition.lcdui.Graphics;

public final class GameplayScene extends GameCanvas {

  private Sprite background;

  private EffectLayer hud;

  /**
   * Size of the bubble pool: acquireBubble returns null once all 20 slots are active.
   */
  private static int maxBubbles = 20;

  private GridBubble[] bubbles = new GridBubble[maxBubbles];

  private int launchX;

  private int launchY;

  /**
   * The launcher swings around the middle of the right screen edge.
   */
  private int centerX = GameEngine.screenWidth;

  private int centerY = GameEngine.screenHeight / 2;

  /**
   * paint uses half of this as the radius, so the launcher sits up to 40 px from the pivot.
   */
  private int armLength = 80;

  private int angle;

  /**
   * Added to angle on every frame; it is halved after each throw and doubled after each full
   * sweep, so every cycle starts at the same speed.
   */
  private int angleStep;

  /**
   * angle sweeps from 90 up past 360. Reaching pivotAngle throws the bubble, and going past
   * maxAngle loads the next one.
   */
  private int startAngle = 90;

  private int maxAngle = 360;

  private int pivotAngle = 180;

  private int missCount = 0;

  /**
   * Each bubble that leaves the screen costs 15 points in calcScore.
   */
  private int escapedCount = 0;

  private Sprite launcher;

  private Projectile flyingBubble;

  private boolean bubbleThrown = false;

  private int tipX;

  private int tipY;

  private int anchorX = 20;

  private int anchorY = GameEngine.screenHeight / 2 - 50;

  /**
   * Signed arm length: positive when reaching right and negative when reaching left, capped at 30
   * either way.
   */
  private int pullDistance = 0;

  private int pullAngle;

  private int pullStep = 20;

  private int recoilStep = 20;

  /**
   * Grabber state: 0 searching and movable, 1 extending, 2 retracting.
   */
  private int phase = 0;

  private Sprite anchorSprite;

  private Projectile targetBubble;

  private boolean targetLocked = false;

  private boolean reachRight = false;

  private int projX;

  private int projY;

  private int projStep = 10;

  private int projLimit;

  /**
   * Caught bubble transport: 0 idle, 1 sliding right along y 115, 2 dropping down to the stack.
   */
  private int projState;

  private Projectile shotBubble;

  private int bubbleSpeed = 2;

  /**
   * Ranges passed to randomInt for a thrown bubble's velocities; negative vertical values throw it
   * upward.
   */
  private int vyMax = -10;

  private int vyMin = -13;

  private int vxMax = -4;

  private int vxMin = -8;

  private int stackedCount;

  private int frameCount;

  private int colorIndex;

  private int colorCount = 5;

  /**
   * Vertical velocity of the previous throw, used to keep consecutive throws from looking alike.
   */
  private int lastDy = 0;

  private static int minDeflect = 4;

  /**
   * Static, so it keeps values across scenes; -1 marks an empty slot, and init resets it.
   */
  public static int[] landedColors = new int[6];

  private static int landedCount;

  public final boolean init() {
    GameCanvas.initActivity(1);
    // Base sweep speed depends on difficulty. For example, 5 stars gives 6*3 = 18 degrees per
    // frame, so the bubble is thrown after 5 frames (90 to 180).
    angleStep = 6;
    switch (GameCanvas.getMaxStars()) {
      case 3 -> angleStep <<= 1;
      case 4 -> angleStep <<= 1;
      case 5 -> angleStep *= 3;
    }
    stackedCount = 0;
    // The first nextColor call advances colorIndex to 2, so the first bubble gets animation 6.
    colorIndex = 1;
    anchorX = 20;
    anchorY = 66;
    missCount = 0;
    escapedCount = 0;
    background = new Sprite();
    background.load(36, 1);
    background.setLocation(0, 0);
    for (int i = 0; i < bubbles.length; i++) {
      Sprite s = new Sprite();
      s.load(36, 0);
      s.setLocation(0, 0);
      bubbles[i] = new GridBubble(s);
    }
    angle = startAngle;
    launcher = new Sprite();
    launcher.load(36, 0);
    launcher.setLocation(0, 0);
    bubbleThrown = false;
    // The pool was just refilled with new bubbles, so this takes bubbles[0].
    flyingBubble = acquireBubble();
    int color = nextColor();
    flyingBubble.sprite.setAnimation(color, 0, false);
    ((GridBubble) flyingBubble).color = color;
    flyingBubble.frame = color;
    flyingBubble.posX = launchX;
    flyingBubble.posY = launchY;
    flyingBubble.state = 1;
    pullDistance = 0;
    tipX = anchorX;
    tipY = anchorY;
    pullDistance = 0;
    pullAngle = 0;
    phase = 0;
    anchorSprite = new Sprite();
    anchorSprite.load(36, 0);
    hud = new EffectLayer(36, 0, 27, 4, 2);
    // The landed stack is static, so it must be cleared here or the previous round's colors would
    // remain.
    for (int i = 0; i < landedColors.length; i++) {
      landedColors[i] = -1;
    }
    landedCount = 0;
    GameEngine.begin();
    return true;
  }

  public final void paint(Graphics g) {
    // Draw the two background layers
    background.setAnimation(0, 0, false);
    background.draw(g);
    background.setAnimation(1, 0, false);
    background.draw(g);

    // Update launcher position based on aim angle
    if (!GameCanvas.isResultShown()) {
      // The shift by 10 treats the cos/sin results as fixed-point values scaled by 1024.
      int lX = centerX
          + (GameEngine.cos(angle) * armLength / 2 >> 10);
      int lY = centerY
          + (GameEngine.sin(angle) * armLength / 2 >> 10);
      launcher.setLocation(lX, lY);
      // handleInput reads these coordinates to place and throw bubbles, so throws use the position
      // from the last paint.
      launchX = lX;
      launchY = lY;

      // Snap loaded bubble to launcher top
      if (angle < pivotAngle && flyingBubble != null) {
        flyingBubble.posX = launchX;
        flyingBubble.posY = launchY - 15;
      }

      // Swap launcher frame depending on which side
      if (angle < pivotAngle) {
        launcher.setAnimation(24, 0, false);
      } else {
        launcher.setAnimation(26, 0, false);
      }
      launcher.draw(g);
    }

    // Back layer of the launcher sprite at the shot position
    if (projState != 0) {
      launcher.setLocation(projX, projY);
      launcher.setAnimation(24, 0, false);
      launcher.draw(g);
    }

    // Draw all active bubbles
    for (int i = 0; i < bubbles.length; i++) {
      if (bubbles[i].active) {
        bubbles[i].paint(g);
      }
    }

    // Front layer of the launcher while it holds a bubble
    if (!bubbleThrown && flyingBubble != null) {
      if (angle <= pivotAngle) {
        launcher.setLocation(launchX, launchY);
        launcher.setAnimation(25, 0, false);
        launcher.draw(g);
      }
    }

    // Front layer of the launcher sprite at the shot position
    if (projState != 0) {
      launcher.setLocation(projX, projY);
      launcher.setAnimation(25, 0, false);
      launcher.draw(g);
    }

    // Draw the grabber arm around the anchor
    if (!GameCanvas.isResultShown()) {
      // Uses the same fixed-point polar math as the launcher. A negative pullDistance extends the
      // arm the other way, and the resulting tip is what the hit test in handleInput measures
      // against.
      int arX = anchorX
          + (GameEngine.cos(pullAngle) * pullDistance / 2 >> 10);
      int arY = anchorY
          + (GameEngine.sin(pullAngle) * pullDistance / 2 >> 10);
      anchorSprite.setLocation(arX, arY);
      tipX = arX;
      tipY = arY;

      if (phase != 2) {
        anchorSprite.setAnimation(22, 0, false);
      } else {
        // Animation 23 is only set when it is not already playing, so its frames are not restarted
        // on every paint.
        if (anchorSprite.currentAnimation != 23) {
          anchorSprite.setAnimation(23, 0, false);
        }
      }
      anchorSprite.draw(g);
    }

    hud.draw(g);
    GameCanvas.drawOverlay(g);
    GameCanvas.drawActivity(g);
  }

  /**
   * Runs once per frame in a fixed order: transport, end check, bubble motion, anchor keys,
   * grabber, then launcher. Returns 101 to keep the round running, otherwise the state from
   * stateAfterStage.
   */
  public final int handleInput(int keys) {
    frameCount++;

    GameCanvas.updateActivity(keys);

    if (GameCanvas.isStarted()) {
      hud.tick(keys);

      // Move the shot bubble to the stack
      if (projState != 0) {
        switch (projState) {
          case 1:
            projX += projStep;
            if (projX >= projLimit) {
              projX = projLimit;
              projState = 2;

              // Spawn an effect at the stack position
              if (stackedCount >= 5) {
                // Each stacked bubble sits 15 pixels further left: after five bubbles the effect
                // appears at x 10.
                int px = 85 - 15 * stackedCount;
                hud.spawnWin(px, 95, 70, 20, 10, 0, 0, false);
              }
            }
            // Past x 20 the bubble switches to the frame three after its color.
            if (shotBubble.frame != ((GridBubble) shotBubble).color + 3
                && shotBubble.posX > 20) {
              shotBubble.frame = ((GridBubble) shotBubble).color + 3;
            }

            // Carry the shot bubble along
            shotBubble.posX = projX;
            shotBubble.posY = projY - 15;
            break;

          case 2:
            projY += projStep;
            // On landing, the color goes into the first empty slot scanning down from index 4, so
            // index 5 is never written here.
            if (projY > GameEngine.screenHeight - 40) {
              projState = 0;
              if (shotBubble.frame != ((GridBubble) shotBubble).color + 3) {
                shotBubble.frame = ((GridBubble) shotBubble).color + 3;
              }
              int c = shotBubble.frame;
              // Push color to landed stack
              for (int i = landedColors.length - 2; i >= 0; i--) {
                if (landedColors[i] == -1) {
                  landedColors[i] = c;
                  landedCount++;
                  break;
                }
              }
              stackedCount++;
            }
            break;
        }
      }

      // Check if level complete (5 bubbles stacked)
      if (stackedCount >= 5 || GameCanvas.isTimeOut()) {
        if (!GameCanvas.isResultShown()) {
          GameCanvas.showResult(GameCanvas.setScore(calcScore()));
        }

        // Wait for confirmation before leaving the round
        if (!(GameCanvas.isEndTriggered() && GameEngine.isKeyDown(16)) && !GameCanvas.isEndDelayOver()) {
          return 101;
        }

        // The score was already stored by setScore above, so these calcScore results are not used.
        // Only whether any color landed chooses the nextStage argument.
        if (landedCount > 0) {
          calcScore();
          return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
        }
        calcScore();

        return GameCanvas.stateAfterStage(GameCanvas.nextStage(false));
      }

      // Update active bubbles and count those that leave the screen
      for (int i = 0; i < bubbles.length; i++) {
        if (bubbles[i].active) {
          bubbles[i].update(keys);
          bubbles[i].sprite.update();
          // sw comes from the static Sprite.bounds as left by this bubble's sprite.update. A
          // bubble is deactivated as it leaves, so each one is counted once.
          int sw = Sprite.bounds[2]
              - Sprite.bounds[0] + 1;
          if (bubbles[i].posY > 112 || bubbles[i].posX < -sw) {
            bubbles[i].active = false;
            escapedCount++;
          }
        }
      }

      // Move anchor tip up/down (when not pulling)
      if (phase == 0) {
        if (GameEngine.isKeyDown(128)) {
          anchorY += 8;
          if (anchorY + 15 > 114) {
            anchorY = 99;
          }
        } else if (GameEngine.isKeyDown(256)) {
          anchorY -= 8;
          if (anchorY - 15 < 24) {
            anchorY = 39;
          }
        }
      }
      boolean hit;
      GridBubble closest;

      switch (phase) {
        case 0:
          // Find the first active bubble within 15px of the anchor
          int[] distOut = {0};
          closest = null;
          // Takes the first active bubble in pool order within 15 px, not necessarily the nearest
          // one.
          for (int i = 0; i < bubbles.length; i++) {
            if (bubbles[i].active) {
              int d = GameEngine.sqrt((anchorX - bubbles[i].posX) * (anchorX - bubbles[i].posX)
                  + (anchorY - bubbles[i].posY) * (anchorY - bubbles[i].posY));
              if (d < 15) {
                distOut[0] = d;
                closest = bubbles[i];
                break;
              }
            }
          }
          targetBubble = closest;
          if (targetBubble != null) {
            // Calculate pull direction angle
            if (distOut[0] != 0) {
              // The vertical offset, scaled by 1024 and divided by the distance, goes to arcTan. A
              // distance of 0 skips the division.
              pullAngle = GameEngine.arcTan(
                  (anchorY - targetBubble.posY << 10) / distOut[0]);
            } else {
              pullAngle = 0;
            }
            // Mark bubble as being grabbed
            targetBubble.state = 1;
            targetLocked = true;

            // Pick pull direction based on bubble position
            if (targetBubble.posX >= anchorX) {
              reachRight = true;
              pullAngle = -pullAngle;
            } else {
              reachRight = false;
            }
            pullDistance = 0;
            phase = 1;
            GameEngine.begin();
            break;
          }
          // No bubble in reach
          pullAngle = 0;
          reachRight = true;
          break;

        case 1:   // Phase 1: extend the arm toward the target bubble
        case 2:   // Phase 2: retract the arm
          if (phase == 1) {
            // Extends by 20 per frame: 20, then 40 is capped at 30 and starts the retract on the
            // second frame.
            if (reachRight) {
              pullDistance += pullStep;
              if (pullDistance > 30) {
                pullDistance = 30;
                phase = 2;
              }
            } else {
              pullDistance -= pullStep;
              if (Math.abs(pullDistance) > 30) {
                pullDistance = -30;
                phase = 2;
              }
            }
            // Check if tip reached the bubble
            if (targetBubble != null) {
              // The tip coordinates come from the last paint, and the bubble must be within 10 px
              // of the tip.
              hit = false;
              if (targetBubble != null
                  && targetBubble.active
                  && GameEngine.sqrt(
                  (tipX - targetBubble.posX) * (tipX - targetBubble.posX)
                      + (tipY - targetBubble.posY) * (tipY - targetBubble.posY)) < 10) {
                hit = true;
              }
              // A hit starts the retract at once, even before the arm reaches its cap.
              if (hit) {
                // Snap bubble to tip
                targetBubble.posX = tipX;
                targetBubble.posY = tipY;
                phase = 2;
                hud.spawnHit(tipX, tipY, 6, 0, 20, 10, 20, true);
              } else if (phase == 2) {
                // The arm reached its cap without touching the bubble: it is let go, uncaught.
                targetBubble.state = 0;
                targetBubble = null;
              }
            }
          } else {
            // Retract the arm
            if (reachRight) {
              pullDistance -= recoilStep;
            } else {
              pullDistance += recoilStep;
            }
            if (reachRight && pullDistance < 0 || !reachRight && pullDistance > 0) {
              // Retracted: send the caught bubble to the stack
              if (targetLocked && targetBubble != null) {
                targetBubble.sprite.stop();
                pullDistance = 0;
                if (targetBubble != null) {
                  shotBubble = targetBubble;
                  projX = 0;
                  projY = 115;
                  projState = 1;
                  // Each stacked bubble stops further left
                  projLimit = 85 - 15 * stackedCount;
                  targetBubble = null;
                }
              }
              // Reset anchor to idle
              tipX = anchorX;
              tipY = anchorY;
              pullAngle = 0;
              phase = 0;
              targetLocked = false;
              break;
            }
          }
          // While retracting, the caught bubble follows the tip.
          if (phase == 2 && targetBubble != null) {
            targetBubble.posX = tipX;
            targetBubble.posY = tipY;
          }
          break;
      }

      // Rotate the launcher angle each frame
      angle += angleStep;
      if (angle > maxAngle) {
        // Full circle completed
        angle = startAngle;
        // Doubling restores the step halved at the throw.
        angleStep <<= 1;
        bubbleThrown = false;
        flyingBubble = acquireBubble();
        flyingBubble.posX = launchX;
        flyingBubble.posY = launchY - 15;
        int c = nextColor();
        ((GridBubble) flyingBubble).color = c;
        flyingBubble.sprite.setAnimation(c, 0, false);
        flyingBubble.frame = c;
        flyingBubble.state = 1;
      } else {
        // Before the pivot, or once thrown, nothing more happens this frame.
        if (angle < pivotAngle || bubbleThrown) {
          return 101;
        }
        if (flyingBubble != null) {
          flyingBubble.posX = launchX;
          flyingBubble.posY = launchY - 15;
          flyingBubble.velocityX = GameEngine.randomInt(vxMin, vxMax);
          flyingBubble.velocityY = GameEngine.randomInt(vyMin, vyMax);
          // Keep the vertical speed apart from the previous throw
          int dy = Math.abs(lastDy - flyingBubble.velocityY);
          if (lastDy < 0 && dy < minDeflect) {
            flyingBubble.velocityY = vyMax - Math.abs(
                (flyingBubble.velocityY - minDeflect) % (vyMax - vyMin));
          }
          flyingBubble.gravity = bubbleSpeed;
          // State 0 is the same value the grabber gives a bubble it lets go.
          flyingBubble.state = 0;
          flyingBubble.reset();
          missCount++;
        }
        bubbleThrown = true;
        angleStep /= 2;
        // Clearing flyingBubble stops paint from snapping it to the launcher and drawing the front
        // layer, until the next sweep loads a bubble.
        lastDy = flyingBubble.velocityY;
        flyingBubble = null;
      }
    }
    return 101;
  }

  /**
   * Frees both images of sheet 36 and empties the pool, so init must run again before paint or
   * handleInput.
   */
  public final void release() {
    GameEngine.releaseImage(36, 0);
    GameEngine.releaseImage(36, 1);
    for (int i = 0; i < bubbles.length; i++) {
      bubbles[i] = null;
    }
    hud.release();
  }

  public final void update(int soundId) {
    GameEngine.playSound(soundId);
  }

  /**
   * Marks and returns the first inactive slot; returns null when all slots are in use.
   */
  private Projectile acquireBubble() {
    for (int i = 0; i < bubbles.length; i++) {
      if (!bubbles[i].active) {
        bubbles[i].active = true;
        return bubbles[i];
      }
    }
    return null;
  }

  /**
   * Cycles through five colors whose animations are 4 apart, which leaves room for the color+3
   * frame used after a catch. Example: colorIndex 5 wraps to 1 and returns 2.
   */
  private int nextColor() {
    colorIndex++;
    if (colorIndex > colorCount) {
      colorIndex = 1;
    }
    switch (colorIndex) {
      case 1:
        return 2;
      case 2:
        return 6;
      case 3:
        return 10;
      case 4:
        return 14;
      case 5:
        return 18;
      default:
        return 2;
    }
  }

  /**
   * Example: 3 stars, 2 escaped and a timeout gives 100 - 30 - 30 = 40 before clampScore. A
   * getMaxStars value outside 1 to 5 keeps 100.
   */
  private int calcScore() {
    int base = 100;
    int escaped = escapedCount;
    switch (GameCanvas.getMaxStars()) {
      case 1:
      case 2:
        // Every getMaxStars value starts at 100 and loses 15 per escaped bubble; isTimeOut
        // subtracts 20, 30 or 50 more.
        base = 100 - (escaped * 15);
        if (GameCanvas.isTimeOut()) {
          base -= 20;
        }
        break;

      case 3:
      case 4:
        base = 100 - (escaped * 15);
        if (GameCanvas.isTimeOut()) {
          base -= 30;
        }
        break;

      case 5:
        base = 100 - (escaped * 15);
        if (GameCanvas.isTimeOut()) {
          base -= 50;
        }
        break;
    }
    return GameCanvas.clampScore(base);
  }
}
