/*
 * Runs a three-lane timed mini-game on a MIDP canvas. init sets up the sprites and the
 * per-lane records, handleInput advances one frame and returns the next screen code, paint draws the
 * current state, and release releases everything. Each lane cycles through a state machine in
 * laneData: it rises into place, waits, shows a head the player must hit with that lane's key,
 * flashes and degrades when ignored, or flies off after four hits, then drops away and respawns. A
 * separate aim sequence in aimPhase picks a random idle lane and fires up to four shots down it. The
 * static lost, destroyed and bonus counters feed getScore, so init must run before handleInput
 * or getScore.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameCanvas {
   private Sprite frame;
   /**
    * Incremented once per handleInput call and reset in init; nothing else here reads it.
    */
   private int frameCount;
   /**
    * Frames a head stays hittable in state 4; init replaces the initial 60 with 90, 60 or 30
    * depending on difficulty.
    */
   private static int maxWait = 60;
   /**
    * Counts lanes that fell off screen and were respawned; reset on setup.
    */
   private static int spawnedCount;
   /**
    * laneHeight, hitWidth and topOffset come from the bounds of lane 0's cap segment after
    * computeBounds, so they describe that sprite's box.
    */
   private static int laneHeight;
   private static int hitWidth;
   private static int topOffset;
   /**
    * Incremented for every bullet fired in the aim sequence, whether the player pressed fire or
    * the shot was automatic.
    */
   private static int shotsFired;
   // Per-lane state: slot 0 is x, 1 is y, 3 is the state and 5 its countdown.
   private int[][] laneData = new int[3][15];
   /**
    * Animation kind per lane and segment, chosen in applyStageSpeed; the last column always holds
    * the cap kind 11 or 12, and -1 marks an empty slot.
    */
   private int[][] tileKinds = new int[3][6];
   /**
    * Reused across respawns; the last index is the cap drawn at the lane position, and lower
    * indices are stacked beneath it.
    */
   private Sprite[][] segments = new Sprite[3][6];
   /**
    * One per lane, drawn and animated only while that lane is in state 4.
    */
   private Sprite[] heads = new Sprite[3];
   /**
    * Drawn twice per lane while that lane blinks in state 5.
    */
   private Sprite warning;
   /**
    * Preview shown at the aim point until the first shot at a target.
    */
   private Sprite bullet;
   private Sprite aim;
   /**
    * Shares sprite sheet 41; it spawns the burst when a hit lane reaches the top in state 6.
    */
   private EffectLayer effects;
   /**
    * Height of a head's box; paint draws the head two of these below the lane's y.
    */
   private int headOffset;
   private int aimX = 100;
   private int aimY = 150;
   /**
    * Advances by aimStep on each frame of the first aim window; aimStep is +10 or -10, chosen per
    * target.
    */
   private int aimAngle = 0;
   private int aimStep = 10;
   /**
    * 0 counts waitTicks down before picking a target, 1 runs the aim sequence against targetLane.
    */
   private int aimPhase;
   /**
    * Step within phase 1: 0 sets up the aim, 1 waits for the shot, 2 waits for the aim animation
    * to finish.
    */
   private int shotStep;
   private int waitTicks;
   /**
    * Sized to the lane count so every lane can be listed at once; only the first candidateCount
    * entries are valid.
    */
   private int[] candidates = new int[this.laneData.length];
   private int candidateCount;
   private int targetLane;
   /**
    * Shots already taken at the current target, from 0 to 4; after the first, later shots fire
    * automatically without input.
    */
   private int shotsTaken;
   /**
    * Frames the player has to fire the first shot before the sequence is abandoned.
    */
   private int bulletTicks = 40;
   /**
    * rowHeight and baseY place each shot; every further shot moves rowHeight pixels.
    */
   private int rowHeight = 30;
   private int baseY = 168;
   /**
    * Pool of four; bulletActive marks the slots in use, so at most four shots animate at once.
    */
   private Sprite[] bullets = new Sprite[4];
   private boolean[] bulletActive = new boolean[4];
   /**
    * These counters are static so the static getScore can read them; init resets them all.
    */
   private static int lostCount;
   private static int destroyedCount;
   private static int bonusCount;
   /**
    * Lanes the player is expected to destroy; getScore penalises any shortfall.
    */
   private static int targetCount;

   /**
    * Sets up a fresh round and always returns true.
    */
   public final boolean init() {
      // Clears the per-round counters; destroyedCount is cleared just below with the others.
      lostCount = bonusCount = shotsFired = this.frameCount = 0;
      GameCanvas.initActivity(4);
      GameCanvas.playClickSound();
      bonusCount = lostCount = destroyedCount = 0;
      // Rows 1–2 expect 4 destroyed lanes with a 90-frame head window, rows 3–4 expect 5 with 60
      // frames (90/3*2), and row 5 expects 5 with 30; any other value keeps the targetCount
      // already held and maxWait 90.
      maxWait = 90;
      switch(GameCanvas.getMaxStars()) {
         case 1:
            targetCount = 4;
            break;
         case 2:
            targetCount = 4;
            break;
         case 3:
            targetCount = 5;
            maxWait = 90 / 3 * 2;
            break;
         case 4:
            targetCount = 5;
            maxWait = 90 / 3 * 2;
            break;
         case 5:
            targetCount = 5;
            maxWait = 90 / 3;
            break;
         default:
            break;
      }

      this.frame = new Sprite();
      this.frame.load(41, 0);
      this.frame.setAnimation(0, 0, true);
      this.frame.setPosition(0, 0);
      this.warning = new Sprite();
      this.warning.load(41, 0);
      this.warning.setAnimation(30, 0, false);
      this.effects = new EffectLayer(41, 0, 31, 4, 3);
      spawnedCount = 0;

      // Gives each lane its starting record and builds its segment sprites; this must run before
      // lane 0's cap is measured below, or that sprite would be null.
      for(int lane = 0; lane < this.laneData.length; ++lane) {
         this.applyStageSpeed(lane);
      }

      for(int lane = 0; lane < this.heads.length; ++lane) {
         this.heads[lane] = new Sprite();
         this.heads[lane].load(41, 4);
         this.heads[lane].setAnimation(lane + 27, 0, true);
         this.heads[lane].computeBounds();
         // Recomputed after each head's computeBounds from the shared Sprite.bounds (entry 3 minus
         // entry 1, plus one), so the last head's value is the one kept.
         this.headOffset = Sprite.bounds[3] - Sprite.bounds[1] + 1;
      }

      // Ticks lane 0's cap only to refresh Sprite.bounds, from which hitWidth, laneHeight and
      // topOffset are read.
      this.segments[0][this.segments[0].length - 1].computeBounds();
      hitWidth = Sprite.bounds[2] - Sprite.bounds[0] + 1;
      laneHeight = Sprite.bounds[3] - Sprite.bounds[1] + 1;
      topOffset = Sprite.bounds[1];
      // The aim sequence starts idle, and its first target is picked after 60 frames.
      this.aimPhase = 0;
      this.waitTicks = 60;
      this.bullet = new Sprite();
      this.bullet.load(41, 0);
      this.bullet.setAnimation(26, 0, true);
      this.aim = new Sprite();
      this.aim.load(41, 0);

      // All four bullet slots start free.
      for(int slot = 0; slot < this.bullets.length; ++slot) {
         this.bullets[slot] = new Sprite();
         this.bullets[slot].load(41, 0);
         this.bulletActive[slot] = false;
      }

      GameEngine.begin();
      GameEngine.startSound(41, 0, 130);
      return true;
   }

   /**
    * Positions lane segments and heads as it draws them, so they always follow the latest laneData
    * coordinates.
    */
   public final void paint(Graphics g) {
      this.frame.paint(g);
      int segmentY = 0;

      // The cap (last index) is placed first at the lane's x,y and fixes segmentY; the other
      // segments then stack downward 12 pixels apart. With y 70 and topOffset 0, segmentY is 85,
      // index 0 sits at 85 and index 4 at 133.
      for(int lane = 0; lane < this.segments.length; ++lane) {
         for(int index = this.segments[lane].length - 1; index >= 0; --index) {
            if (index == this.segments[lane].length - 1) {
               this.segments[lane][index].setPosition(this.laneData[lane][0], this.laneData[lane][1]);
               segmentY = this.laneData[lane][1] + 15 + topOffset;
            } else {
               this.segments[lane][index].setPosition(this.laneData[lane][0], segmentY + index * 12);
            }

            this.segments[lane][index].paint(g);
         }

         // The head is visible only in state 4, drawn headOffset*2 below the lane's y.
         if (this.laneData[lane][3] == 4) {
            this.heads[lane].setPosition(this.laneData[lane][0], this.laneData[lane][1] + (this.headOffset << 1));
            this.heads[lane].paint(g);
         }
      }

      for(int lane = 0; lane < this.laneData.length; ++lane) {
         // Slot 13 is a blink counter that this test decrements on every paint for every lane, so
         // the blink runs at paint rate. State 5 sets it to 12; after the decrement, values 9–6
         // and 3–0 leave a remainder of 3 or less and show the marker, while 11, 10, 5 and 4 hide
         // it. It flashes twice and stops once the count reaches 0.
         if (this.laneData[lane][13]-- > 0 && this.laneData[lane][13] % 6 <= 3 && this.laneData[lane][3] == 5) {
            // Two markers 40 pixels apart on the lane's column, placed from the lane height and
            // topOffset.
            this.warning.setPosition(this.laneData[lane][0], 85 + topOffset + laneHeight / 2 - 20);
            this.warning.paint(g);
            this.warning.setPosition(this.laneData[lane][0], 85 + topOffset + laneHeight / 2 - 60);
            this.warning.paint(g);
         }
      }

      GameEngine.paint(g);
      // Bullets and the aim are not drawn once the game is over.
      if (!GameCanvas.isTimeOut()) {
         for(int slot = 0; slot < this.bullets.length; ++slot) {
            if (this.bulletActive[slot]) {
               this.bullets[slot].paint(g);
            }
         }

         // The aim appears only in phase 1 after setup (shotStep above 0); the bullet preview
         // shows with it only before the first shot.
         switch(this.aimPhase) {
            case 1:
               if (this.shotStep > 0) {
                  this.aim.setPosition(this.aimX, this.aimY);
                  this.aim.paint(g);
                  if (this.shotsTaken <= 0) {
                     this.bullet.setPosition(this.aimX, this.aimY);
                     this.bullet.paint(g);
                  }
               }
         }
      }

      this.effects.paint(g);
      GameCanvas.drawOverlay(g);
      GameCanvas.drawActivity(g);
   }

   /**
    * Returns 101 to stay on this screen. The simulation runs only while isStarted is true and
    * isTimeOut is false.
    */
   public final int handleInput(int elapsed) {
      ++this.frameCount;
      GameCanvas.updateActivity(elapsed);
      this.effects.update(elapsed);
      if (GameCanvas.isStarted()) {
         if (GameCanvas.isTimeOut()) {
            // showResult is issued on every frame while isResultShown is false, ranked from the current
            // score.
            if (!GameCanvas.isResultShown()) {
               GameCanvas.showResult(GameCanvas.setScore(getScore()));
            }

            // Leaves the screen when fire (mask 16) is held after the timer started, or when time
            // runs out; the return value comes from nextStage through stateAfterStage.
            if (GameCanvas.isEndTriggered() && GameEngine.isKeyDown(16) || GameCanvas.isEndDelayOver()) {
               getScore();
               return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
            } else {
               return 101;
            }
         } else {
            this.frame.update(elapsed);

            // Each lane in states 2–6 emits particles whenever its slot 9 cooldown drops below
            // zero, then re-rolls the cooldown.
            for(int lane = 0; lane < this.laneData.length; ++lane) {
               if (this.laneData[lane][3] == 2 || this.laneData[lane][3] == 3 || this.laneData[lane][3] == 4 || this.laneData[lane][3] == 5 || this.laneData[lane][3] == 6) {
                  --this.laneData[lane][9];
                  if (this.laneData[lane][9] < 0) {
                     int particle;
                     // Particles start up to a third of the lane height above y 84 and drift 10
                     // left or right at random.
                     int offset = GameEngine.randomInt(0, laneHeight / 3);
                     int drift = 0;
                     if (GameEngine.randomInt(0, 2) == 0) {
                        drift = -10;
                     } else {
                        drift = 10;
                     }

                     // The particle kind follows the lane state; in state 5 it follows the damage
                     // stage in slot 12: 0 gives 13, 2 or 3 give 17, 4 or 5 give 21, and anything
                     // else gives 1.
                     switch(this.laneData[lane][3]) {
                        case 3:
                           particle = 13;
                           break;
                        case 4:
                           particle = 17;
                           break;
                        case 5:
                           switch(this.laneData[lane][12]) {
                              case 0:
                                 particle = 13;
                                 break;
                              case 1:
                              default:
                                 particle = 1;
                                 break;
                              case 2:
                              case 3:
                                 particle = 17;
                                 break;
                              case 4:
                              case 5:
                                 particle = 21;
                           }
                           break;
                        default:
                           particle = 13;
                           break;
                     }

                     GameEngine.spawnParticles(this.laneData[lane][0], 84 - offset, 90, -5, drift, particle);
                     this.randomizeCooldown(lane);
                  }
               }

               // Per-lane state machine on slot 3.
               switch(this.laneData[lane][3]) {
                  // State 0 rises 15 pixels a frame until clamped at y 70, then waits in state 3.
                  case 0:
                     this.laneData[lane][1] -= 15;
                     if (this.laneData[lane][1] < 70) {
                        this.laneData[lane][1] = 70;
                        this.laneData[lane][5] = GameEngine.randomInt(30, 70);
                        this.laneData[lane][3] = 3;
                     }
                     break;
                  // State 1 falls 15 pixels a frame. Once y plus topOffset exceeds
                  // GameEngine.screenWidth, applyStageSpeed resets the lane, which is then parked
                  // 10 beyond that limit in state 0 so it rises back in.
                  case 1:
                     this.laneData[lane][1] += 15;
                     if (this.laneData[lane][1] + topOffset > GameEngine.screenWidth) {
                        ++spawnedCount;
                        this.applyStageSpeed(lane);
                        this.laneData[lane][1] = GameEngine.screenWidth - topOffset + 10;
                        this.laneData[lane][3] = 0;
                     }
                     break;
                  // State 2 plays the segment animations after a hit. When the cap's animation
                  // ends, each segment whose column is not -1 switches to the neighbouring
                  // animation (+1 when slot 2 is 0, -1 otherwise), slot 2 flips, and the lane
                  // waits again.
                  case 2:
                     for(int index = this.segments[lane].length - 1; index >= 0; --index) {
                        this.segments[lane][index].update(elapsed);
                     }

                     if (this.segments[lane][this.segments[lane].length - 1].isAnimationEnded()) {
                        this.laneData[lane][3] = 3;
                        this.laneData[lane][5] = GameEngine.randomInt(30, 70);

                        for(int index = 0; index < this.segments[lane].length; ++index) {
                           if (this.segments[lane][index].currentAnimation != -1) {
                              if (this.laneData[lane][2] == 0) {
                                 this.segments[lane][index].setAnimation(this.segments[lane][index].currentAnimation + 1, 0, false);
                              } else {
                                 this.segments[lane][index].setAnimation(this.segments[lane][index].currentAnimation - 1, 0, false);
                              }
                           }
                        }

                        if (this.laneData[lane][2] == 0) {
                           this.laneData[lane][2] = 1;
                        } else {
                           this.laneData[lane][2] = 0;
                        }

                        // Slot 7 counts hits; after the first hit the body frame becomes 2, after
                        // the third it becomes 3.
                        switch(this.laneData[lane][7]) {
                           case 1:
                              this.setBodySet(lane, 2);
                              break;
                           case 3:
                              this.setBodySet(lane, 3);
                              break;
                           default:
                              break;
                        }
                     }
                     break;
                  // State 3 waits out slot 5, then shows the head for maxWait frames.
                  case 3:
                     --this.laneData[lane][5];
                     if (this.laneData[lane][5] < 0) {
                        this.laneData[lane][5] = maxWait;
                        this.laneData[lane][3] = 4;
                     }
                     break;
                  // State 4 means the head is up. If its window runs out, lostCount rises and the
                  // lane degrades in state 5 from a stage set by its hits: 0 hits give 0, 1 or 2
                  // give 2, and 3 give 3.
                  case 4:
                     --this.laneData[lane][5];
                     this.heads[lane].update(elapsed);
                     if (this.laneData[lane][5] < 0) {
                        this.laneData[lane][3] = 5;
                        this.laneData[lane][8] = 1;
                        this.laneData[lane][5] = 4;
                        this.laneData[lane][13] = 12;
                        this.laneData[lane][12] = this.laneData[lane][7] == 0 ? 0 : (this.laneData[lane][7] == 1 ? 2 : (this.laneData[lane][7] == 2 ? 2 : (this.laneData[lane][7] == 3 ? 3 : 0)));
                        ++lostCount;
                        break;
                     }

                     // Each lane polls its own key mask: lane 0 uses 8192, lane 1 uses 4096 and
                     // lane 2 uses 2048.
                     int keyMask = 0;
                     switch(lane) {
                        case 0:
                           keyMask = 8192;
                           break;
                        case 1:
                           keyMask = 4096;
                           break;
                        case 2:
                           keyMask = 2048;
                     }

                     // A hit resets the engine timer and the next wait and counts in slot 7; the
                     // fourth hit sends the lane up in state 6 for 10 frames, while earlier hits
                     // replay the segment animation in state 2.
                     if (GameEngine.isKeyDown(keyMask)) {
                        GameEngine.begin();
                        this.laneData[lane][5] = GameEngine.randomInt(30, 70);
                        ++this.laneData[lane][7];
                        if (this.laneData[lane][7] > 3) {
                           this.laneData[lane][3] = 6;
                           this.laneData[lane][8] = 0;
                           this.laneData[lane][5] = 10;
                        } else {
                           this.laneData[lane][3] = 2;
                        }

                        this.heads[lane].setFrameIndex(0);
                     }
                     break;
                  // State 5 advances the damage stage every 5 frames (the countdown runs 4, 3, 2,
                  // 1, 0, -1): 0→2→3→4→5, each step changing the body frame, while stage 1 or an
                  // unknown value stays put. After stage 5 the lane falls in state 1 and lostCount
                  // is incremented again.
                  case 5:
                     --this.laneData[lane][5];
                     if (this.laneData[lane][5] < 0) {
                        boolean keepGoing = true;
                        switch(this.laneData[lane][12]) {
                           case 0:
                              this.setBodySet(lane, 2);
                              this.laneData[lane][12] = 2;
                              keepGoing = true;
                              break;
                           case 1:
                           default:
                              keepGoing = true;
                              break;
                           case 2:
                              this.setBodySet(lane, 3);
                              this.laneData[lane][12] = 3;
                              keepGoing = true;
                              break;
                           case 3:
                              this.setBodySet(lane, 4);
                              this.laneData[lane][12] = 4;
                              keepGoing = true;
                              break;
                           case 4:
                              this.setBodySet(lane, 5);
                              this.laneData[lane][12] = 5;
                              keepGoing = true;
                              break;
                           case 5:
                              keepGoing = false;
                        }

                        if (!keepGoing) {
                           this.laneData[lane][3] = 1;
                           ++lostCount;
                        } else {
                           this.laneData[lane][5] = 4;
                        }
                     }
                     break;
                  // State 6 rises 15 a frame to y 64, spawning an effect burst over the lane's box
                  // on every frame it is clamped there. After 10 frames it counts as destroyed,
                  // with a bonus when the lane's slot 14 is 1, then it falls.
                  case 6:
                     this.laneData[lane][1] -= 15;
                     if (this.laneData[lane][1] < 64) {
                        this.laneData[lane][1] = 64;
                        this.effects.spawn(this.laneData[lane][0] - hitWidth / 2, 64 + topOffset, hitWidth, laneHeight - 50, 10, 5, 10, true);
                     }

                     --this.laneData[lane][5];
                     if (this.laneData[lane][5] < 0) {
                        if (this.laneData[lane][14] == 1) {
                           ++bonusCount;
                        }

                        ++destroyedCount;
                        this.laneData[lane][3] = 1;
                     }
               }
            }

            // Input is cleared after the lanes have read their keys and before the engine updates.
            GameCanvas.refreshDisplay();
            GameEngine.updateEngine();

            // A slot is freed once its animation has ended, though it still gets this frame's
            // update.
            for(int slot = 0; slot < this.bullets.length; ++slot) {
               if (this.bulletActive[slot]) {
                  if (this.bullets[slot].isAnimationEnded()) {
                     this.bulletActive[slot] = false;
                  }

                  this.bullets[slot].update(elapsed);
               }
            }

            switch(this.aimPhase) {
               case 0:
                  // Every 60 frames, lists lanes not yet targeted (slot 10 is 0) and not in states
                  // 0, 1 or 5; with none, the count simply restarts.
                  if (--this.waitTicks < 0) {
                     this.waitTicks = 60;
                     this.candidateCount = 0;

                     for(int lane = 0; lane < this.laneData.length; ++lane) {
                        if (this.laneData[lane][10] == 0 && this.laneData[lane][3] != 5 && this.laneData[lane][3] != 0 && this.laneData[lane][3] != 1) {
                           this.candidates[this.candidateCount] = lane;
                           ++this.candidateCount;
                        }
                     }

                     if (this.candidateCount == 0) {
                        break;
                     }

                     // Picks one lane at random and marks it so it is not picked again until
                     // applyStageSpeed clears slot 10, then starts aiming with no shots taken.
                     this.targetLane = this.candidates[GameEngine.randomInt(0, this.candidateCount)];
                     this.laneData[this.targetLane][10] = 1;
                     this.aimPhase = 1;
                     this.shotStep = 0;
                     this.shotsTaken = 0;
                  }
                  break;
               case 1:
                  // If the target falls, rises, degrades or replays its animation, the sequence
                  // returns to waiting, but the shot step below still runs once this frame.
                  if (this.laneData[this.targetLane][3] == 5 || this.laneData[this.targetLane][3] == 0 || this.laneData[this.targetLane][3] == 1 || this.laneData[this.targetLane][3] == 2) {
                     this.waitTicks = 60;
                     this.aimPhase = 0;
                  }

                  switch(this.shotStep) {
                     // Setup picks a random angle, a random spin direction and 40 frames to fire;
                     // aimY is baseY minus rowHeight for each shot already taken, giving 168, 138,
                     // 108 and 78 for 0–3 shots.
                     case 0:
                        this.shotStep = 1;
                        this.aimAngle = GameEngine.randomInt(0, 360);
                        if (GameEngine.randomInt(0, 2) == 0) {
                           this.aimStep = 10;
                        } else {
                           this.aimStep = -10;
                        }

                        this.bulletTicks = 40;
                        this.aimX = this.laneData[this.targetLane][0];
                        this.aimY = this.baseY - this.rowHeight * this.shotsTaken;
                        this.aim.setAnimation(25, 0, false);
                        break;
                     // Before the first shot, the preview spins and the window counts down, and
                     // the sequence gives up when it lapses; that shot needs fire (mask 16), while
                     // later ones fire at once from the pool at the aim point.
                     case 1:
                        if (this.shotsTaken <= 0) {
                           this.bullet.update(elapsed);
                           this.aimAngle += this.aimStep;
                           --this.bulletTicks;
                           if (this.bulletTicks < 0) {
                              this.waitTicks = 60;
                              this.aimPhase = 0;
                           }
                        }

                        if (this.shotsTaken > 0) {
                           this.aim.setAnimation(25, 0, false);
                           this.spawnBullet(this.aimX, this.aimY);
                           this.shotStep = 2;
                           ++shotsFired;
                           GameEngine.begin();
                        } else if (GameEngine.isKeyDown(16)) {
                           this.aim.setAnimation(25, 0, false);
                           this.spawnBullet(this.aimX, this.aimY);
                           this.shotStep = 2;
                           ++shotsFired;
                           GameEngine.begin();
                        }
                        break;
                     // After each shot the aim animation plays out, then shotsTaken rises. Below
                     // four, setup runs again for the next row; at four the sequence ends, an icon
                     // is drawn at the last aim point, and the target's slot 14 is set, which a
                     // later destruction turns into a bonus.
                     case 2:
                        this.aim.update(elapsed);
                        int previousY = this.aimY;
                        if (this.aim.isAnimationEnded()) {
                           ++this.shotsTaken;
                           if (this.shotsTaken < 4) {
                              this.aimY = this.laneData[this.targetLane][1] + topOffset + this.rowHeight * this.shotsTaken;
                           } else {
                              this.aimY = -1000;
                           }

                           this.aim.setAnimation(25, 0, false);
                           if (this.shotsTaken < 4) {
                              this.shotStep = 0;
                           } else {
                              this.shotsTaken = 0;
                              this.aimPhase = 0;
                              GameCanvas.drawIcon(this.aimX, previousY, 2);
                              this.laneData[this.targetLane][14] = 1;
                           }
                        }
                     default:
                  }
            }
         }
      }

      return 101;
   }

   /**
    * Starts at 100, subtracts 20 per lost event and a shortfall penalty per missing lane (10 for
    * rows 1–2, 15 for 3–4, 20 for 5), adds 5 per bonus, then clamps. For example, rows 3, one
    * loss, 3 of 5 destroyed and one bonus give 100-20-30+5 = 55. Other row counts leave 100.
    */
   private static int getScore() {
      int score = 100;
      int missing = 0;
      switch(GameCanvas.getMaxStars()) {
         case 1:
            score -= lostCount * 20;
            if ((missing = targetCount - destroyedCount) > 0) {
               score -= missing * 10;
            }

            score += bonusCount * 5;
            break;
         case 2:
            score -= lostCount * 20;
            if ((missing = targetCount - destroyedCount) > 0) {
               score -= missing * 10;
            }

            score += bonusCount * 5;
            break;
         case 3:
            score -= lostCount * 20;
            if ((missing = targetCount - destroyedCount) > 0) {
               score -= missing * 15;
            }

            score += bonusCount * 5;
            break;
         case 4:
            score -= lostCount * 20;
            if ((missing = targetCount - destroyedCount) > 0) {
               score -= missing * 15;
            }

            score += bonusCount * 5;
            break;
         case 5:
            score -= lostCount * 20;
            if ((missing = targetCount - destroyedCount) > 0) {
               score -= missing * 20;
            }

            score += bonusCount * 5;
            break;
         default:
            break;
      }

      return GameCanvas.clampScore(score);
   }

   /**
    * Releases sheet 41 frames 0–5 and drops the sprites and lane arrays. laneData rows become null
    * and init does not recreate them, so this instance must not be set up, painted or
    * passed to handleInput again.
    */
   public final void release() {
      GameEngine.unloadSprite(41, 0);
      GameEngine.unloadSprite(41, 1);
      GameEngine.unloadSprite(41, 2);
      GameEngine.unloadSprite(41, 3);
      GameEngine.unloadSprite(41, 4);
      GameEngine.unloadSprite(41, 5);

      int index;
      for(index = 0; index < this.bullets.length; ++index) {
         this.bullets[index] = null;
      }

      GameCanvas.finishStage();

      for(index = 0; index < this.laneData.length; ++index) {
         this.laneData[index] = null;
      }

      for(index = 0; index < this.tileKinds.length; ++index) {
         this.tileKinds[index] = null;
      }

      for(int lane = 0; lane < this.segments.length; ++lane) {
         for(int segment = 0; segment < this.segments[lane].length; ++segment) {
            this.segments[lane][segment] = null;
         }
      }

      for(index = 0; index < this.heads.length; ++index) {
         this.heads[index] = null;
      }

      this.effects.release();
   }

   /**
    * Forwards every key code to GameEngine.setVolume; gameplay keys are polled in handleInput instead.
    */
   public final void update(int keyCode) {
      GameEngine.setVolume(keyCode);
   }

   /**
    * Resets one lane: x = 40 + 30·lane (40, 70, 100), y 70, waiting in state 3, no hits, not
    * targeted, body frame 0, blink and bonus slots at -1. Even lanes take direction 0 and odd
    * lanes direction 1.
    */
   private void applyStageSpeed(int lane) {
      this.randomizeCooldown(lane);
      this.laneData[lane][0] = 40 + lane * 30;
      this.laneData[lane][1] = 70;
      this.laneData[lane][3] = 3;
      this.laneData[lane][5] = GameEngine.randomInt(30, 70);
      this.laneData[lane][7] = 0;
      this.laneData[lane][10] = 0;
      this.laneData[lane][11] = 0;
      this.laneData[lane][13] = -1;
      this.laneData[lane][14] = -1;
      if (lane % 2 == 0) {
         this.laneData[lane][2] = 0;
      } else {
         this.laneData[lane][2] = 1;
      }

      // Builds kinds from GameplayScene.landedColors: 5→1, 9→9, 13→5, 17→7, 21→3, anything else -1
      // (empty); the last slot is the cap 11. Lanes with direction 1 use the next kind, so color
      // 13 in lane 1 gives 6 and its cap gives 12.
      for(int index = 0; index < this.tileKinds[lane].length; ++index) {
         int kind;
         if (index != this.tileKinds[lane].length - 1) {
            switch(GameplayScene.landedColors[index]) {
               case 5:
                  kind = 1;
                  break;
               case 9:
                  kind = 9;
                  break;
               case 13:
                  kind = 5;
                  break;
               case 17:
                  kind = 7;
                  break;
               case 21:
                  kind = 3;
                  break;
               default:
                  kind = -1;
            }
         } else {
            kind = 11;
         }

         if (this.laneData[lane][2] != 0 && kind != -1) {
            ++kind;
         }

         this.tileKinds[lane][index] = kind;
      }

      // Sprites are created once and reused; every respawn resets their frame and animation.
      for(int index = 0; index < this.segments[lane].length; ++index) {
         if (this.segments[lane][index] == null) {
            this.segments[lane][index] = new Sprite();
         }

         this.segments[lane][index].load(41, this.laneData[lane][11]);
         this.segments[lane][index].setAnimation(this.tileKinds[lane][index], 0, false);
      }

   }

   /**
    * Switches every body segment except the cap to set bodySet of sheet 41.
    */
   private void setBodySet(int lane, int bodySet) {
      for(int index = 0; index < this.segments[lane].length; ++index) {
         if (this.segments[lane] != null && index != this.tileKinds[lane].length - 1) {
            this.segments[lane][index].load(41, bodySet);
         }
      }

   }

   /**
    * Slot 9 particle cooldown, drawn from 10–20.
    */
   private void randomizeCooldown(int lane) {
      this.laneData[lane][9] = GameEngine.randomInt(10, 20);
   }

   /**
    * Takes the first free slot and starts animation 32 at x,y; when all four are busy, the shot is
    * silently dropped.
    */
   private void spawnBullet(int x, int y) {
      for(int slot = 0; slot < this.bullets.length; ++slot) {
         if (!this.bulletActive[slot]) {
            this.bullets[slot].setPosition(x, y);
            this.bulletActive[slot] = true;
            this.bullets[slot].setAnimation(32, 0, false);
            return;
         }
      }

   }
}
