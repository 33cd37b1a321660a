/*
 * Runs one small timed scene: a body sprite slides in from the right, a random number of pieces
 * spawn at its position, and each press of key 16 makes it lunge and throw one piece, which falls
 * under gravity and plays a landing animation. init() must run first; it picks difficulty
 * values from getMaxStars(), builds the sprites and sets state 0. handleInput() is the per-frame update
 * that drives state and the phase sub-state, while paint() draws from the same fields: posX/posY
 * for the body, drawX/drawY for a part that can fall away, and the pieceData table. Pressing with
 * nothing left to throw makes that part fall off-screen and counts a miss; computeScore() turns
 * misses and GameEngine.getRoundsDone() into the result.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends GameCanvas {
    /**
     * インスタンス：スプライト
     */
    private Sprite player, hook, ball, title2;

    /**
     * 整数値：ゲーム状態, 描画X座標, 描画Y座標
     */
    private int state, posX, posY, drawX, drawY;

    /**
     * 整数値：座標補正値, 初期座標, 移動量, 速度, タイマー, 境界値
     */
    private int baseOffset, startX, startY = 31, minX = 100, hookBaseY = 31,
            scrollSpeed = 20, jumpDx = 30, jumpDy = 20, fallVelX, fallVelY,
            phaseTimer, phase, sparkVelX = -6, sparkVelY = 10, sparkGravity = 2,
            minSpread = 20, maxSpread = 40, activeCount, rightBound, bottomBound;
    /**
     * One row per slot: [0] is 1 when active or -1 when free, [1] is 0 waiting, 1 flying or 2
     * landed, [2] and [3] are x and y, [4] and [5] the velocity, [6] and [7] the acceleration, and
     * [8] the index into pieces.
     */
    private int[][] pieceData = new int[6][9];

    /**
     * Created the first time phase 0 finishes and reused in later rounds; slot i shows frame i +
     * 4.
     */
    private Sprite[] pieces = new Sprite[6];
    /**
     * hookX takes minX (100) because minX is declared and initialized earlier; hookY works out to
     * 31 + 30 = 61.
     */
    private final int hookX = minX, hookY = hookBaseY + 30;
    /**
     * Counts calls to handleInput(); paint() uses it to blink frame 15 during the fall.
     */
    private int frameCount;
    /**
     * Lower and upper piece counts for one round, set per level in init().
     */
    private int minPieces;
    private int maxPieces;
    /**
     * Rounds in which the loose part fell off-screen; each costs 20 points in computeScore().
     */
    private int missCount;
    /**
     * Compared with GameEngine.getRoundsDone() in computeScore() to add or subtract points.
     */
    private int targetRounds;
    /**
     * Loaded into phaseTimer; phase 1 ends only when the timer drops below zero, so the wait lasts
     * respawnDelay + 1 frames.
     */
    private int respawnDelay;

    /**
     * Sets up the scene and always returns false. Higher levels give more pieces and shorter
     * respawn delays; a level outside 1 to 5 leaves these four values unchanged.
     */
    public final boolean init() {
        missCount = 0;
        switch (getMaxStars()) {
            case 1:
                minPieces = 2;
                maxPieces = 3;
                targetRounds = 3;
                respawnDelay = 30;
                break;
            case 2:
                minPieces = 2;
                maxPieces = 4;
                targetRounds = 3;
                respawnDelay = 20;
                break;
            case 3:
                minPieces = 3;
                maxPieces = 5;
                targetRounds = 4;
                respawnDelay = 20;
                break;
            case 4:
                minPieces = 3;
                maxPieces = 5;
                targetRounds = 4;
                respawnDelay = 10;
                break;
            case 5:
                minPieces = 3;
                maxPieces = 6;
                targetRounds = 5;
                respawnDelay = 5;
                break;
        }

        initActivity(9);

        player = new Sprite();
        player.load(47, 1);
        player.setFrame(3, 0, false);
        player.reset();
        // Read right after player.reset() with frame 3 set; baseOffset places the start spot in
        // resetPositions(), while rightBound and bottomBound are added to drawX and drawY in phase 4
        // to test the edges.
        baseOffset = -Sprite.bounds[0];
        rightBound = Sprite.bounds[2];
        bottomBound = Sprite.bounds[3];

        hook = new Sprite();
        hook.load(47, 1);
        hook.setFrame(12, 0, true);
        // The hook sits at (100, 61) and is drawn only from phase 2 on while pieces remain.
        hook.setPosition(hookX, hookY);

        ball = new Sprite();
        ball.load(47, 1);

        title2 = new Sprite();
        title2.load(47, 1);
        title2.setFrame(11, 0, false);
        title2.reset();
        title2.setPosition(21, 80);
        GameEngine.begin();
        // State 0 makes the next handleInput() call resetPositions() and clear the piece table
        // before play starts.
        state = 0;
        return false;
    }

    /**
     * Puts the body and the loose part together at screen center plus baseOffset, y 31; used on
     * the first frame and at the end of every round, so a part that fell returns with the body.
     */
    private void resetPositions() {
        startX = GameEngine.screenCenter + baseOffset;
        posX = (startX);
        posY = startY;
        drawX = (startX);
        drawY = startY;
    }

    /**
     * Draw order sets the layering; in state 0 only background frame 0 and drawActivity() appear.
     */
    public final void paint(Graphics g) {
        player.setPosition(0, 0);
        player.setFrame(0, 0, false);
        player.draw(g);

        switch (state) {
            case 0:
                break;
            default:
                // Pieces go behind the body, except in phase 1, when they are drawn over frames 1
                // and 3.
                if (phase != 1) {
                    drawPieces(g);
                }
                player.setFrame(1, 0, false);
                player.setPosition(posX, posY);
                player.draw(g);
                player.setFrame(3, 0, false);
                player.setPosition(drawX, drawY);
                player.draw(g);

                if (phase == 1) {
                    drawPieces(g);
                }
                player.setFrame(2, 0, false);
                player.setPosition(posX, posY);
                player.draw(g);

                if (phase != 1) {
                    player.setFrame(10, 0, false);
                    player.setPosition(drawX, drawY);
                    player.draw(g);
                }
                // frameCount % 6 < 3 shows frame 15 for three frames, then hides it for three,
                // while the part falls.
                if (phase == 4 && frameCount % 6 < 3) {
                    player.setFrame(15, 0, false);
                    player.setPosition(posX, posY);
                    player.draw(g);
                }
                if (phase >= 2 && activeCount >= 1) {
                    hook.draw(g);
                }
                ball.draw(g);
                break;
        }
        // Drawn last, so the scene layer covers everything above.
        drawActivity(g);
    }

    /**
     * Per-frame update. Play logic runs only while isStarted() is true and isTimeOut() is
     * false; the result is 101 except when the result screen is left.
     */
    public final int handleInput(int delta) {
        updateActivity(delta);
        frameCount++;

        if (isStarted()) {
            if (isTimeOut()) {
                if (!isResultShown()) {
                    showResult(setScore(computeScore()));
                }
                // && binds tighter than ||, so this reads (timer started and key 16 down) or time
                // up.
                if (isEndTriggered() && GameEngine.isKeyDown(16) || isEndDelayOver()) {
                    computeScore();
                    return stateAfterStage(nextStage(true));
                }
                return 101;
            } else {
                switch (state) {
                    case 0: {
                        this.resetPositions();
                        // Frees every slot so drawPieces() and the piece loop skip them until phase
                        // 0 fills the table.
                        for (int i = 0; i < this.pieceData.length; ++i) {
                            this.pieceData[i][0] = -1;
                        }
                        state = 1;
                        break;
                    }
                    case 1: {
                        hook.update(delta);

                        switch (phase) {
                            case 0: {
                                // Slides 20 px per frame; from a start of 180 it passes 160, 140,
                                // 120, 100 and hits 80 on the fifth frame, which is clamped to
                                // 100.
                                posX = (posX - scrollSpeed);
                                drawX = (drawX - scrollSpeed);
                                if (posX < (minX)) {
                                    posX = (minX);
                                    drawX = (minX);
                                    phaseTimer = respawnDelay;
                                    for (int i = 0; i < pieces.length; ++i) {
                                        if (pieces[i] == null) {
                                            pieces[i] = new Sprite();
                                        }
                                        pieces[i].load(47, 1);
                                        pieces[i].setFrame(i + 4, 0, false);
                                    }
                                    // The first n slots become waiting pieces at the body's
                                    // position; the rest are freed, and activeCount holds n.
                                    int index = 0;
                                    int n = GameEngine.randomInt(minPieces, maxPieces + 1);
                                    activeCount = n;
                                    for (int j = 0; j < pieceData.length; ++j) {
                                        if (n > 0) {
                                            pieceData[j][0] = 1;
                                            pieceData[j][1] = 0;
                                            pieceData[j][2] = posX;
                                            pieceData[j][3] = posY;
                                            pieceData[j][4] = sparkVelX;
                                            pieceData[j][5] = sparkVelY;
                                            pieceData[j][6] = 0;
                                            pieceData[j][7] = sparkGravity;
                                            pieceData[j][8] = index;
                                            ++index;
                                            --n;
                                        } else {
                                            pieceData[j][0] = -1;
                                        }
                                    }
                                    phase = 1;
                                }
                                break;
                            }
                            case 1: {
                                // With respawnDelay 20 the timer runs 19 down to -1, so phase 2
                                // begins on the 21st frame.
                                if (--phaseTimer < 0) {
                                    GameEngine.playHit();
                                    phase = 2;
                                }
                                break;
                            }
                            case 2: {
                                // After the last throw, phase 3 set phaseTimer to 15; with no
                                // press for 16 frames the round fails and slides out through phase
                                // 6 without adding a miss.
                                if (activeCount < 1) {
                                    --phaseTimer;
                                    if (phaseTimer < 0) {
                                        GameEngine.playFail();
                                        phase = 6;
                                    }
                                }
                                // The lunge moves the body 30 left and 20 down for one frame;
                                // phase 3 moves it back.
                                if (GameEngine.isKeyDown(16)) {
                                    GameEngine.playHit();
                                    posX = (posX - jumpDx);
                                    posY = (posY + jumpDy);
                                    drawX = posX;
                                    drawY = posY;
                                    phase = 3;
                                    if (activeCount > 0) {
                                        // 未発射の破片をランダムに一つ選んで発射する
                                        while (true) {
                                            int r = GameEngine.randomInt(0, pieceData.length);
                                            if (pieceData[r][0] == 1 && pieceData[r][1] == 0) {
                                                pieces[pieceData[r][8]].setFrame(14, 0, false);
                                                pieceData[r][1] = 1;
                                                // The thrown piece's start is moved left by
                                                // randomInt(20, 40) before it begins flying.
                                                pieceData[r][2] = pieceData[r][2] - GameEngine.randomInt(minSpread, maxSpread);
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // A press with pieces left uses one and returns to phase 2;
                                // reaching zero starts the 15-frame count checked in phase 2.
                                if (activeCount > 0) {
                                    --activeCount;
                                    if (activeCount < 1) {
                                        phaseTimer = 15;
                                    }
                                    posX = (posX + jumpDx);
                                    posY = (posY - jumpDy);
                                    drawX = posX;
                                    drawY = posY;
                                    phase = 2;
                                } else {
                                    // A press with none left: the body returns, but the loose part
                                    // starts falling at (-12, 30).
                                    fallVelX = -12;
                                    fallVelY = 30;
                                    phase = 4;
                                    posX = (posX + jumpDx);
                                    posY = (posY - jumpDy);
                                    drawX = (drawX + fallVelX);
                                    drawY = (drawY + fallVelY);
                                }
                                break;
                            }
                            case 4: {
                                drawX = (drawX + fallVelX);
                                drawY = (drawY + fallVelY);
                                // Gravity adds 6 per frame; a bounce at fallVelY 48 becomes -24,
                                // as integer division truncates.
                                fallVelY = fallVelY + 6;
                                if (drawY + bottomBound > 112) {
                                    // Puts the part's bottom at 113 and shows frame 16 there as
                                    // the impact mark.
                                    drawY = 112 - bottomBound + 1;
                                    ball.setPosition(drawX, drawY);
                                    ball.setFrame(16, 0, false);
                                    fallVelY = -fallVelY / 2;
                                }
                                // The miss is counted once drawX + rightBound drops below 0 as the
                                // part drifts left 12 px per frame.
                                if (drawX + rightBound < 0) {
                                    ++missCount;
                                    phase = 5;
                                }
                                break;
                            }
                            case 5: {
                                // Only the body slides back; resetPositions() then returns the
                                // fallen part with it.
                                posX = posX + scrollSpeed;
                                if (posX > startX) {
                                    this.resetPositions();
                                    phase = 0;
                                }
                                break;
                            }
                            case 6: {
                                // Nothing fell, so body and part slide back together.
                                posX = posX + scrollSpeed;
                                drawX = drawX + scrollSpeed;
                                if (posX > startX) {
                                    this.resetPositions();
                                    phase = 0;
                                }
                                break;
                            }
                        }
                        // Flying pieces add velocity to position, then acceleration to velocity.
                        // From y 31 with vy 10 and ay 2: 41, 53, 67, 83, 101, 121, clamped to 112
                        // on the sixth frame, where landing frame 13 starts.
                        for (int i = 0; i < this.pieceData.length; ++i) {
                            if (this.pieceData[i][0] == 1) {
                                switch (this.pieceData[i][1]) {
                                    case 1: {
                                        this.pieceData[i][2] += this.pieceData[i][4];
                                        this.pieceData[i][3] += this.pieceData[i][5];
                                        this.pieceData[i][4] += this.pieceData[i][6];
                                        this.pieceData[i][5] += this.pieceData[i][7];
                                        if (this.pieceData[i][3] >= 112) {
                                            this.pieceData[i][3] = 112;
                                            this.pieceData[i][1] = 2;
                                            this.pieces[this.pieceData[i][8]].setFrame(13, 0, false);
                                            break;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        // Plays the landing animation, then frees the slot so it
                                        // is no longer drawn.
                                        this.pieces[this.pieceData[i][8]].update(delta);
                                        if (this.pieces[this.pieceData[i][8]].isAnimationEnded()) {
                                            this.pieceData[i][0] = -1;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        ball.update(delta);
                        // The impact mark hides once its animation ends.
                        if (ball.isAnimationEnded()) {
                            ball.hide();
                        }
                        break;
                    }
                }
            }
        }
        return 101;
    }

    public final void release() {
        // Releases bank 47, set 1, loaded through load(47, 1), and drops the sprite
        // references.
        GameEngine.unloadBank(47, 1);
        player = null;
        hook = null;
        ball = null;
        title2 = null;
    }

    public final void update(int volumeKey) {
        // Passes the key straight to GameEngine.setVolume().
        GameEngine.setVolume(volumeKey);
    }

    private void drawPieces(Graphics g) {
        for (int i = 0; i < this.pieceData.length; ++i) {
            // Shows pieces that were thrown or landed; waiting pieces appear only in phase 1.
            if (this.pieceData[i][0] == 1 && (this.pieceData[i][1] != 0 || this.phase == 1)) {
                pieces[pieceData[i][8]].setPosition(pieceData[i][2], pieceData[i][3]);
                pieces[pieceData[i][8]].draw(g);
            }
        }
    }

    /**
     * Example: targetRounds 4, one miss, roundsDone 2 gives 80 - 2 * 20 = 40; roundsDone 7 gives
     * 80 + (3 << 1) = 86, since subtraction binds before the shift. The sum then goes through
     * clampScore().
     */
    private int computeScore() {
        int roundsDone = GameEngine.getRoundsDone();
        int score = 100 - missCount * 20;
        int diff;
        if ((diff = this.targetRounds - roundsDone) > 0) {
            score -= diff * 20;
        } else if (diff < 0) {
            score += roundsDone - this.targetRounds << 1;
        }
        getMaxStars();
        return clampScore(score);
    }

}
