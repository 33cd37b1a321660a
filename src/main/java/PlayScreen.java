/*
 * Runs one level of a grid-collection game as a frame-driven state machine. init loads
 * sprites and the per-level speeds, then each update advances one of six states and paint draws
 * whatever that state shows. The player slides across a rectangular area in the last chosen
 * direction and collects targets that appear in random grid cells after a delay. Leaving the area
 * freezes the player and counts a miss, while collecting all eight clears the round and animates
 * the player to the next waypoint; after seven rounds the level ends and a score is computed.
 * targetX/targetY are shared by the entry, celebration and turn-pointer animations, so each state
 * repositions them before use.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends GameCanvas {
    /**
     * Per-update displacement added to posX/posY in S_MOVE; only one axis is nonzero at a time,
     * because every place that sets one axis zeroes the other.
     */
    private int velX,velY;
    private int state;
    /**
     * timer counts down the frozen pause; frames is incremented once per paint call.
     */
    private int timer,frames;

    // Level state
    private int targetCount=7,remaining,completed=0,misses=0;
    /**
     * Once levelDone is set, update goes to the end-of-level handling and paint stops drawing the
     * playfield. armed is reset only in init, so only the first entry of a level waits in
     * S_ARM for a direction key.
     */
    private boolean levelDone,armed;

    // Enemy spawn enums
    private static final int NO_ENEMY_SPAWNED=-1,ENEMY_NOT_ACTIVE=0;

    // Game states
    private static final int S_MOVE=0,S_CLEAR=1,S_FROZEN=2,S_REENTER=3,S_ARM=4,S_WINNER=5;

    // Enemy spawn data indices
    private int yIndex=1;
    /**
     * Together with column 0 for x and yIndex for y, these index each targets row: color, active
     * flag (0 means off), hit radius, and spawn delay (-1 means no spawn is pending). columnCount
     * sizes each row.
     */
    private int colorIndex=2;
    private int activeIndex=3;
    private int radiusIndex=4;
    private int timerIndex=5;
    private int columnCount=6;

    // Enemy spawn constraints
    private int shotKind=1;
    /**
     * Passed to spawnEnemy as the two bounds given to GameEngine.randomInt for the spawn delay, counted
     * in updates; the extra target spawned at remaining 5 uses 4 and 6 instead.
     */
    private int shotSize=3;

    // Entry sequence
    private int entryPhase;

    // Celebration sequence
    private int shotPhase;

    // Celebration path data
    private int[] waypoints={17,96,33,99,17,110,33,115,17,124,33,131,17,138};
    /**
     * pathLength is the straight distance from the player to its waypoint, and pathProgress is how
     * far along it the player has moved so far.
     */
    private int pathLength,pathProgress;
    /**
     * 1 when the pointer starts below its waypoint, which selects 180+angle instead of 180-angle
     * as the travel direction.
     */
    private int sweepDir;
    /**
     * shownPoints is how many waypoint markers paint draws; it grows by one per cleared round.
     */
    private int angle,startX,startY,shownPoints;

    // Area geometry
    private int areaX=50,areaY=67;
    private int areaWidth=174,areaHeight=120;
    private int cellSize=25;
    /**
     * Integer division drops partial cells: 174/25 gives 6 columns and 120/25 gives 4 rows, so
     * cellCount is 24 and spawn cells cover only the top-left 150 by 100 of the area.
     */
    private int cols=areaWidth/cellSize;
    private int rows=areaHeight/cellSize;
    private int cellCount=cols*rows;
    /**
     * Cell indices that one spawnEnemy call must avoid: slot 0 gets the player's cell, and the
     * other slots start at NO_ENEMY_SPAWNED.
     */
    private int[] occupiedCells=new int[2];

    // Player geometry
    private int radius=16;
    /**
     * Area center, (137,127) with the values above; the player lands here on each entry.
     */
    private int centerX=areaX+areaWidth/2;
    private int centerY=areaY+areaHeight/2;
    private int posX,posY;
    private int speed;
    /**
     * speed starts at minSpeed each round and rises by one whenever speedAccum, which grows by
     * speedStep per collection in 1024ths, passes 1024.
     */
    private int levelMinSpeed=3,levelMaxSpeed=6,minSpeed,maxSpeed,speedStep,speedAccum=0;
    /**
     * Budget of follow-up spawns for the current round, reset to 8 on each entry.
     */
    private int remainingShots;

    // Cursor geometry
    private int direction;
    /**
     * Evaluated at construction, when posX and posY are still 0.
     */
    private int targetX=posX,targetY=posY;
    private int currentDir;
    private int offsetX,offsetY;
    /**
     * After each turn effectTimer counts down from effectDuration. The pointer follows the player
     * for the first four updates and is drawn until the timer reaches zero.
     */
    private int effectTimer;
    private int effectDuration=10;

    // Image IDs
    private static final int IMG_ENEMY=9;
    private static final int IMG_STATIC=17;

    // Images
    private Sprite playerSprite,shipSprite,bulletSprite;
    /**
     * Ten target slots; each row index matches the sprite at the same index in sprites.
     */
    private int[][] targets=new int[10][this.columnCount];
    private Sprite[] sprites=new Sprite[10];
    private EffectLayer effects;

    // === Score state ===
    private int baseTime;
    private int moves;

    // === Lifecycle ===

    public final boolean init() {
        initActivity(14);

        moves=0;
        // Levels outside 1 to 5 keep whatever speed and baseTime values the fields already hold.
        switch(getMaxStars()){
            case 1:
                levelMinSpeed=2;
                levelMaxSpeed=4;
                baseTime=2;
                break;
            case 2:
                levelMinSpeed=3;
                levelMaxSpeed=5;
                baseTime=2;
                break;
            case 3:
                levelMinSpeed=3;
                levelMaxSpeed=6;
                baseTime=3;
                break;
            case 4:
                levelMinSpeed=4;
                levelMaxSpeed=7;
                baseTime=3;
                break;
            case 5:
                levelMinSpeed=5;
                levelMaxSpeed=7;
                baseTime=4;
                break;
        }

        // playerSprite draws the background, waypoint markers, pointer and frozen overlay;
        // shipSprite draws the player; bulletSprite is drawn only in S_ARM.
        playerSprite=new Sprite();
        playerSprite.load(45,1);
        shipSprite=new Sprite();
        shipSprite.load(45,0);
        bulletSprite=new Sprite();
        bulletSprite.load(45,0);
        bulletSprite.setFrame(IMG_ENEMY,0,true);
        bulletSprite.setPosition(this.centerX,this.centerY);

        // completed and misses drive both the end-of-level check and the waypoint index, so they
        // must restart at zero.
        completed=0;
        misses=0;
        shownPoints=0;
        levelDone=false;
        armed=false;
        effects=new EffectLayer(45,0,16,4,2);

        for(int i=0;i<sprites.length;i++){
            sprites[i]=new Sprite();
            sprites[i].load(45,0);
        }

        minSpeed=levelMinSpeed;
        maxSpeed=levelMaxSpeed;
        setState(S_REENTER);
        return true;
    }

    /**
     * Resets per-round data for S_REENTER, or the celebration phase for any other state, then
     * clears every target slot so nothing stays active or pending from the previous round.
     */
    private void setState(int newState) {
        if (newState == S_REENTER) {
            entryPhase=0;
            this.targetX = -100;
            // No direction code equals -1, so the first setTarget call after an entry always takes
            // effect.
            currentDir=-1;
            // Puts the player far past the right edge, so the cannon drawn in entry phase 1 stays
            // off screen until that phase moves the player to the center.
            posX=GameEngine.screenWidth<<1;
            posY=centerY;

            remaining=8;
            remainingShots=8;
            speed=minSpeed;
            // Level 3 example: (6144-3072)/8 = 384, so the third collection brings speedAccum to
            // 1152, which passes 1024 and raises speed from 3 to 4.
            speedStep=((maxSpeed<<10)-(minSpeed<<10))/8;
        } else {
            shotPhase=0;
            this.targetX = -100;
        }

        for(int i=0;i<targets.length;i++){
            targets[i][activeIndex]=ENEMY_NOT_ACTIVE;
            targets[i][timerIndex]=NO_ENEMY_SPAWNED;
            targets[i][radiusIndex]=radius;
        }
        // Drops any pending key 16, the key that is checked for a retry once the level ends.
        GameEngine.clearKey(16);
        state=newState;
    }

    /**
     * Returns 0 while playing, 101 while the end screen waits, or the value of stateAfterStage once
     * the player retries or skips.
     */
    public final int handleInput(int deltaMs) {
        GameCanvas.updateActivity(deltaMs);
        effects.update(deltaMs);
        // Screen timing and effects advance before the active check, so they keep running while
        // the screen is inactive.
        if(!GameCanvas.isStarted())return 0;
        if(levelDone||GameCanvas.isTimeOut()){
            // isResultShown guards this so the score is stored only once, on the first update after the
            // level ends.
            if(!GameCanvas.isResultShown())GameCanvas.showResult(GameCanvas.setScore(computeScore()));
            if((isEndTriggered()&&GameEngine.isKeyPressed(16))||GameCanvas.isEndDelayOver())return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
            return 101;
        }
        switch(state){
            case S_MOVE:{
                shipSprite.update(deltaMs);
                // Held keys are checked in the order up, down, left, right and are cleared once
                // used. If none is held, the last key pressed is used and is not cleared.
                if(GameEngine.isKeyPressed(256)){
                    moveUp();
                    GameEngine.clearKey(256);
                }else{
                    if(GameEngine.isKeyPressed(128)){
                        moveDown();
                        GameEngine.clearKey(128);
                    }else{
                        if(GameEngine.isKeyPressed(64)){
                            moveLeft();
                            GameEngine.clearKey(64);
                        }else{
                            if(GameEngine.isKeyPressed(32)){
                                moveRight();
                                GameEngine.clearKey(32);
                            }else{
                                switch(GameEngine.lastKey()){
                                    default:
                                        break;
                                    case 32:
                                        moveRight();
                                        break;
                                    case 64:
                                        moveLeft();
                                        break;
                                    case 128:
                                        moveDown();
                                        break;
                                    case 256:
                                        moveUp();
                                        break;
                                }
                            }
                        }
                    }
                }
                // Velocity is applied after the key handling, so a turn takes effect on the same
                // update.
                posX+=velX;
                posY+=velY;
                // The post-decrement takes effectTimer from 10 to 9 on the first update after a
                // turn. 10-9=1 up to 10-6=4 passes the test, so the pointer tracks the player for
                // four updates and then stays where it is.
                if(effectTimer-- >0&&effectDuration-effectTimer<=4){
                    this.targetX = posX + offsetX;
                    this.targetY = posY + offsetY;
                }

                for(int i=0;i<sprites.length;i++)sprites[i].update(deltaMs);

                for(int i=0;i<targets.length;i++){
                    // Pending delays fall by one per update, and reaching -1 activates the slot.
                    // Slots already at -1 are left alone.
                    if(targets[i][this.timerIndex]!=NO_ENEMY_SPAWNED){
                        targets[i][timerIndex]--;
                        if(targets[i][timerIndex]==NO_ENEMY_SPAWNED)targets[i][activeIndex]=1;
                    }
                    // A target is collected only when it is active, its sprite animation has
                    // finished, and the player's center lies within radius (16) of the target,
                    // measured with GameEngine.sqrt of the squared distance.
                    if(targets[i][activeIndex]==ENEMY_NOT_ACTIVE)continue;
                    if(!sprites[i].isFinished())continue;
                    if(GameEngine.sqrt((targets[i][0]-this.posX)*(targets[i][0]-this.posX)+(targets[i][this.yIndex]-this.posY)*(targets[i][yIndex]-posY))>radius)continue;
                    targets[i][this.activeIndex] = ENEMY_NOT_ACTIVE;
                    targets[i][this.timerIndex] = NO_ENEMY_SPAWNED;

                    // The slot is cleared before this check, so once remaining hits zero any
                    // further hits only remove targets and do not count.
                    if(isLevelDone())continue;
                    remaining--;
                    speedAccum+=speedStep;
                    if(speedAccum>1024){
                        speed++;
                        speedAccum=0;
                    }
                    // Caps speed at the level maximum however many collections have added to it.
                    if(speed>levelMaxSpeed)speed=levelMaxSpeed;
                    if(remainingShots>1){
                        // When remaining drops to 5, two targets spawn at once, so two can be out
                        // together for part of the round. Otherwise each collection replaces
                        // itself with one new target while the budget lasts.
                        if(remaining==5){
                            spawnEnemy(shotKind,shotSize);
                            spawnEnemy(shotKind+shotSize,shotSize<<1);
                            remainingShots-=2;
                        }else{
                            spawnEnemy(shotKind,shotSize);
                            remainingShots--;
                        }
                    }
                }

                // The bounds are inclusive, so a position exactly on an edge is still inside. The
                // break skips the S_CLEAR check below, so leaving the area on the same update as
                // the last collection counts as a miss.
                if(state!=S_FROZEN&&(posX<this.areaX||posX>this.areaX+areaWidth||posY<this.areaY||posY>areaY+areaHeight)){
                    state=S_FROZEN;
                    timer=10;
                    break;
                }
                if(isLevelDone())state=S_CLEAR;
                break;
            }
            case S_CLEAR:
                // setState resets the targets and shotPhase. The round then counts toward
                // completed and moves, which computeScore compares with baseTime.
                setState(S_WINNER);
                completed++;
                moves++;
                state=S_WINNER;
                break;
            case S_FROZEN:
                // timer starts at 10 and is decremented before the test, so the pause lasts 11
                // updates.
                timer--;
                if(timer<0){
                    setState(S_REENTER);
                    misses++;
                    completed++;
                    // completed counts misses as well as clears, so seven rounds end the level
                    // whatever their outcome.
                    if(completed >= targetCount)levelDone=true;
                }
                break;
            case S_REENTER:{
                switch(entryPhase){
                    default:
                        break;
                    case 0:
                        targetX=GameEngine.screenWidth;
                        targetY=centerY;
                        entryPhase=1;
                        break;
                    case 1:
                        // The pointer moves left 10 per update from the right edge until it
                        // reaches centerX (137); the player is then placed at the center.
                        targetX-=10;
                        if(targetX<=this.centerX){
                            targetX=centerX;
                            entryPhase=2;
                            posX=targetX;
                            posY=targetY;
                        }
                        break;
                    case 2:
                        // The pointer then moves back to the right edge while the player waits at
                        // the center.
                        targetX+=10;
                        if(targetX>=GameEngine.screenWidth){
                            // Only the first entry of a level waits for a direction key; later
                            // entries launch horizontally, left or right depending on
                            // GameEngine.randomInt(0,2).
                            if(!armed){
                                state=S_ARM;
                                break;
                            }
                            velY=0;
                            velX=GameEngine.randomInt(0,2)==0?-speed:speed;
                            spawnEnemy(shotKind,shotSize);
                            state=S_MOVE;
                        }
                }
                break;
            }
            case S_ARM:
                bulletSprite.update(deltaMs);
                boolean fired=false;
                // Keys are checked in the order left, right, up, down, each either held or last
                // pressed. The first match sets the launch velocity and clears that key.
                if(!GameEngine.isKeyPressed(64)&&GameEngine.lastKey()!=64){
                    if(!GameEngine.isKeyPressed(32)&&GameEngine.lastKey()!=32){
                        if(!GameEngine.isKeyPressed(256)&&GameEngine.lastKey()!=256){
                            if(GameEngine.isKeyPressed(128)||GameEngine.lastKey()==128){
                                velY=speed;
                                velX=0;
                                GameEngine.clearKey(128);
                                fired=true;
                            }
                        }else{
                            velY=-speed;
                            velX=0;
                            GameEngine.clearKey(256);
                            fired=true;
                        }
                    }else{
                        velX=speed;
                        velY=0;
                        GameEngine.clearKey(32);
                        fired=true;
                    }
                }else{
                    velX=-speed;
                    velY=0;
                    GameEngine.clearKey(64);
                    fired=true;
                }
                if(fired){
                    // The round's first target spawns only after launch, so the player's starting
                    // cell is the one excluded.
                    spawnEnemy(shotKind,shotSize);
                    state=S_MOVE;
                    armed=true;
                }
                break;
            case S_WINNER:
                switch(shotPhase){
                    case 0:
                        // The celebration starts with the pointer at the top of the screen
                        // directly above the player, then drops it 10 per update to the player's
                        // height.
                        targetX = posX;
                        targetY = 0;
                        shotPhase=1;
                        break;
                    case 1:
                        targetY += 10;
                        if(targetY > posY){
                            targetY = posY;
                            shotPhase=2;
                            // completed minus misses is the number of cleared rounds, so the index
                            // counts clears only. For example, the first clear with no misses
                            // gives pi 0 and waypoint (17,96). Seven pairs cover seven clears.
                            int pi=completed-misses-1;
                            int ex=waypoints[pi<<1],ey=waypoints[(pi<<1)+1];
                            int dx=Math.abs(targetX-ex),dy=Math.abs(targetY-ey);
                            if(targetY>ey){sweepDir=1;}else{sweepDir=0;}
                            pathLength=GameEngine.sqrt(dx*dx+dy*dy);
                            // dy/dx, the path's slope, is passed to GameEngine.arcTan in 1024ths;
                            // the waypoints lie left of the area, so dx is never 0.
                            angle=GameEngine.arcTan((dy<<10)/dx);
                            startX=posX;
                            startY=posY;
                            pathProgress=0;
                        }
                        break;
                    default:
                        break;
                    case 2:
                    {
                        // The player advances 10 per update along the chosen direction. The
                        // cos/sin results are multiplied by the distance and shifted right by 10
                        // to remove their 1024 scaling.
                        pathProgress+=10;
                        int trigA=sweepDir==1?180+angle:180-angle;
                        targetX=startX+(GameEngine.cos(trigA)*pathProgress>>10);
                        targetY=startY+(GameEngine.sin(trigA)*pathProgress>>10);
                        posX=targetX;
                        posY=targetY;
                        shotPhase=2;
                        int pi=completed-misses-1;
                        int ex=waypoints[pi<<1],ey=waypoints[(pi<<1)+1];
                        // Once the distance is covered, the player is snapped exactly onto the
                        // waypoint so that rounding along the path does not leave it short, and a
                        // marker is added there.
                        if(pathProgress>=pathLength){
                            posX=ex;
                            posY=ey;
                            targetX=ex;
                            targetY=ey;
                            shownPoints++;
                            shotPhase=3;
                            effects.burst(10,80,32,73,6,10,20,true);
                        }
                        break;
                    }
                    case 3:
                        // The pointer slides left off screen, then the next round starts or the
                        // level ends.
                        targetX -= 10;
                        if(targetX < 0){
                            if(completed<targetCount)setState(S_REENTER);
                            else{levelDone=true;}
                        }
                        break;
                }
                break;
        }
        return 0;
    }

    /**
     * Draws the background, then the waypoint markers earned so far, then the state-specific
     * playfield, and finally the effects and the screen overlay on top.
     */
    public final void paint(Graphics g) {
        frames++;
        playerSprite.setFrame(0,0,false);
        playerSprite.setPosition(0,0);
        playerSprite.paint(g);
        int pi=0;
        playerSprite.setFrame(IMG_STATIC,0,false);
        // Markers are drawn at the first shownPoints coordinate pairs of waypoints, stepping two
        // entries per marker.
        for(int i=0;i<shownPoints;i++){
            playerSprite.setPosition(waypoints[pi],waypoints[pi+1]);
            playerSprite.paint(g);
            pi+=2;
        }
        // After the level ends, only the background, markers, effects and overlay are drawn.
        if(!levelDone){
        switch(state){
            case S_MOVE:
            case S_CLEAR:
            case S_FROZEN:
            case S_ARM:
                for(int i=0;i<targets.length;i++){
                    if(targets[i][activeIndex]==ENEMY_NOT_ACTIVE)continue;
                    sprites[i].setPosition(targets[i][0],targets[i][yIndex]);
                    sprites[i].paint(g);
                }
                paintCannon(g);
                if(state==S_ARM)bulletSprite.paint(g);
                if(effectTimer>0){
                    // Cursor frame follows the current movement direction
                    int cursorFrame=0;
                    if(velX>0)cursorFrame=14;
                    else if(velX<0)cursorFrame=13;
                    else if(velY<0)cursorFrame=11;
                    else if(velY>0)cursorFrame=12;
                    paintPointer(g,cursorFrame);
                }
                break;
            case S_REENTER:
                if(entryPhase>0)paintCannon(g);
                // The pointer uses frame 11 while it returns to the right edge and frame 15 before
                // that.
                paintPointer(g,entryPhase!=2?15:11);
                break;
            case S_WINNER:
                if(shotPhase==1)paintCannon(g);
                // The pointer uses frame 11 during the drop and the exit slide, and frame 15
                // otherwise.
                paintPointer(g,shotPhase!=3&&shotPhase!=1?15:11);
                break;
        }
        }
        effects.paint(g);
        GameCanvas.drawOverlay(g);
        GameCanvas.drawActivity(g);
    }

    /**
     * The sprite references are nulled, but the sprites array itself stays allocated.
     */
    public final void release() {
        effects.release();
        GameEngine.unloadImage(45,0);
        GameEngine.unloadImage(45,1);
        playerSprite=null;
        shipSprite=null;
        bulletSprite=null;
        if(sprites!=null){
            for(int i=0;i<sprites.length;i++)sprites[i]=null;
        }
    }

    /**
     * Hands the raw key to GameEngine, which isKeyPressed, lastKey and clearKey then read.
     */
    public final void update(int key) {GameEngine.sendKey(key);}

    // === Movement ===

    private void moveLeft() {velX=-speed;velY=0;direction=0;setTarget(posX,posY,direction);}
    /**
     * Each direction setter sets velocity on one axis at the current speed and passes a direction
     * code (0 left, 1 right, 2 up, 3 down) that setTarget uses to place the pointer.
     */
    private void moveRight() {velX=speed;velY=0;direction=1;setTarget(posX,posY,direction);}
    private void moveUp() {velX=0;velY=-speed;direction=2;setTarget(posX,posY,direction);}
    private void moveDown() {velX=0;velY=speed;direction=3;setTarget(posX,posY,direction);}

    /**
     * Frames 1 to 4 are used while moving vertically and frames 5 to 8 while moving horizontally,
     * with one frame per two remaining targets. For example, remaining 6 while moving sideways
     * gives frame 6; remaining 0 gives -1, which keeps the current frame.
     */
    private void paintCannon(Graphics g) {
        int cannonFrame=-1;
        if(velX==0){
            switch(remaining){
                case 1: case 2: cannonFrame=4; break;
                case 3: case 4: cannonFrame=3; break;
                case 5: case 6: cannonFrame=2; break;
                case 7: case 8: cannonFrame=1; break;
            }
        }else{
            switch(remaining){
                case 1: case 2: cannonFrame=8; break;
                case 3: case 4: cannonFrame=7; break;
                case 5: case 6: cannonFrame=6; break;
                case 7: case 8: cannonFrame=5; break;
            }
        }
        // While frozen, timer%5<=3 shows the player on four of every five updates, with frame 18
        // drawn over it, which makes it blink.
        if(state!=S_FROZEN||(state==S_FROZEN&&timer%5<=3)){
            // setFrame is called only when the chosen frame differs from the current one.
            if(cannonFrame!=-1&&cannonFrame!=shipSprite.currentAnimation)shipSprite.setFrame(cannonFrame,0,true);
            shipSprite.setPosition(posX,posY);
            shipSprite.paint(g);
        }
        if(state==S_FROZEN&&timer%5<=3){
            playerSprite.setFrame(18,0,false);
            playerSprite.setPosition(posX,posY);
            playerSprite.paint(g);
        }
    }

    private void paintPointer(Graphics g,int frame) {
        playerSprite.setFrame(frame,0,false);
        playerSprite.setPosition(targetX,targetY);
        playerSprite.paint(g);
    }

    // === Cursor ===

    private void setTarget(int curX,int curY,int dir) {
        // Repeating the current direction does nothing, so holding a key does not restart the
        // pointer effect. Otherwise the pointer starts at the player shifted radius/4 (4) against
        // the movement; for example, moving right puts it 4 to the left.
        if(currentDir==dir)return;
        currentDir=dir;
        this.targetX = curX;
        this.targetY = curY;
        switch(dir){
            case 0:
                offsetX=radius/4;
                offsetY=0;
                break;
            case 1:
                offsetX=-radius/4;
                offsetY=0;
                break;
            case 2:
                offsetY=radius/4;
                offsetX=0;
                break;
            case 3:
                offsetY=-radius/4;
                offsetX=0;
                break;
        }
        effectTimer=effectDuration;
    }

    // === Enemy spawn ===

    private void spawnEnemy(int kind,int size) {
        // The player's cell is computed as the row times cols plus the column, taken from posX and
        // posY within the area divided by cellSize.
        int posRow=((posY-areaY)/cellSize)*cols;
        int col=(posX-areaX)/cellSize;
        int occupiedIdx=posRow+col;
        // The exclusion list is rebuilt on every call, so only the player's cell is excluded.
        for(int i=0;i<occupiedCells.length;i++){
            if(i==0){
                occupiedCells[i]=occupiedIdx;
            }else{
                occupiedCells[i]=NO_ENEMY_SPAWNED;
            }
        }
        // The first slot with no pending delay that is also inactive receives the spawn. If every
        // slot is busy, the method returns without spawning.
        for(int i=0;i<targets.length;i++){
            if(targets[i][timerIndex]==NO_ENEMY_SPAWNED&&targets[i][activeIndex]==ENEMY_NOT_ACTIVE){
                targets[i][timerIndex]=GameEngine.randomInt(kind,size);
                sprites[i].setFrame(10,0,false);
                int spawnPos;
                boolean overlapping;
                // Random cells are drawn until one matches none of the recorded cells.
                do{
                    spawnPos=GameEngine.randomInt(0,cellCount-1);
                    overlapping=false;
                    for(int j=0;j<occupiedCells.length;j++){
                        if(occupiedCells[j]==NO_ENEMY_SPAWNED)continue;
                        if(occupiedCells[j]==spawnPos){
                            overlapping=true;
                            break;
                        }
                    }
                }while(overlapping);
                for(int j=0;j<occupiedCells.length;j++){
                    if(occupiedCells[j]==NO_ENEMY_SPAWNED){
                        occupiedCells[j]=spawnPos;
                        break;
                    }
                }
                // The target goes to the cell center. For example, spawnPos 13 is column 1, row 2,
                // giving (87,129).
                targets[i][0]=areaX+spawnPos%cols*cellSize+cellSize/2;
                targets[i][yIndex]=areaY+spawnPos/cols*cellSize+cellSize/2;
                targets[i][colorIndex]=GameEngine.randomInt(0,0xFFFF00);
                return;
            }
        }
    }

    // === Level state ===

    private boolean isLevelDone() {
        return (remaining <= 0);
    }

    // === Score ===

    private int computeScore() {
        // The number of rounds past baseTime adds 5 points each, each round short of baseTime
        // subtracts 35, and each miss subtracts 5. For example, level 1 with 1 cleared round and
        // no misses gives 100-35 = 65.
        int delta=moves-baseTime;
        int extraMoves=0,optimalBonus=0;
        if(delta>0)extraMoves=delta;
        else if(delta<0)optimalBonus=-delta;
        int raw=100;
        switch(getMaxStars()){
        // Every level uses the same formula; any other level scores 100 before clamping.
        default:break;case 1:raw=100-misses*5+extraMoves*5-optimalBonus*35;break;
        case 2:raw=100-misses*5+extraMoves*5-optimalBonus*35;break;
        case 3:raw=100-misses*5+extraMoves*5-optimalBonus*35;break;
        case 4:raw=100-misses*5+extraMoves*5-optimalBonus*35;break;
        case 5:raw=100-misses*5+extraMoves*5-optimalBonus*35;break;
        }
        return clampScore(raw);
    }
}
