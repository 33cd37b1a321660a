/*
 * Runs an aim-and-power shooting minigame on a GameCanvas. init loads the sprites and the
 * difficulty settings, handleInput advances the state once per frame, and paint draws layers from
 * the same fields. Two state machines share those fields. moveState moves the position marker at
 * ballX/ballY and carries the arrow sprite. stage, which runs only once isStarted is true, takes
 * each shot through a key press, an angle check, the power meter, and then a hit, a miss flight or
 * a reset. A third counter, phase, slides the aiming marker in at playerX, swings three aim lines,
 * and slides the marker out again. The miss, hit and bonus counts feed computeScore when time runs
 * out.
 */
import javax.microedition.lcdui.Graphics;

public final class ArcheryGame extends GameCanvas {

    /**
     * 炮台子Sprite
     */
    private Sprite cannon;
    
    /**
     * 炮弹子Sprite
     */
    private Sprite ball;
    
    /**
     * 50分标志子Sprite
     */
    private Sprite marker;
    
    /**
     * 帧计数器
     */
    private int frameCount;
    
    /**
     * 当前阶段:
     * 0=标记从右往左滑入
     * 1=方向线摆动
     * 2=标记向右滑出后复位
     */
    private int phase;
    
    /**
     * 方向线1的终点坐标
     */
    private int aim1X;
    private int aim1Y;
    
    /**
     * Edges of the ball sprite's animation 9, read from Sprite.bounds in init. boxRight - boxLeft
     * spaces the marker sprite to the right of playerX in paint, and boxBottom - boxTop lifts the
     * marker's first position.
     */
    private int boxLeft;
    private int boxRight;
    private int boxTop;
    private int boxBottom;
    
    /**
     * 移动步长（像素/帧）
     */
    private int moveStep = 20;
    
    /**
     * 炮台角度
     */
    private int aimAngle;
    private boolean angleUp;
    
    /**
     * 方向线2角度
     */
    private int angle2;

    /**
     * Follows the same rule as angleUp, but for angle2. It is set to true when the line starts
     * trailing, once hitDelayA has run out.
     */
    private boolean angle2Up;
    
    /**
     * 方向线3角度
     */
    private int angle3;

    private boolean angle3Up;
    
    /**
     * Phase 1 swings the lines only while this is true. A key press in stage 0 clears it, which
     * freezes aimAngle for the angle test in stage 1.
     */
    private boolean aiming;
    
    /**
     * 最大角度上限
     */
    private int maxAngle = 140;
    
    /**
     * 当前标记X坐标
     */
    private int playerX;
    
    /**
     * 当前标记Y坐标
     */
    private int playerY;

    /**
     * 方向线原点X坐标
     */
    private int originX = 110;
    
    /**
     * 方向线原点Y坐标
     */
    private int originY = 22;
    
    /**
     * 方向线2贴近delay1° 跟着旋转
     */
    private int hitDelayA;

    /**
     * 方向线3贴近delay2° 跟着旋转
     */
    private int hitDelayB;
    
    /**
     * 显示方向线
     */
    private boolean showAim;
    
    /**
     * 方向线2终点X
     */
    private int aim2X;
    
    /**
     * 方向线2终点Y
     */
    private int aim2Y;

    /**
     * 方向线3终点X
     */
    private int aim3X;
    
    /**
     * 方向线3终点Y
     */
    private int aim3Y;
    
    /**
     * 方向线1颜色
     */
    private int aimColor1 = 0xff2609;

    /**
     * 方向线2颜色
     */
    private int aimColor2 = 0xceb092;
    
    /**
     * 方向线3颜色
     */
    private int aimColor3 = 0xc6c7a9;
    
    /**
     * 位置标记状态:
     * 0=从右往左
     * 1=停住
     * 2=向上移动
     * 3=向右移出
     * 4=向下落
     */
    private int moveState;
    
    /**
     * 位置标记坐标
     */
    private int ballX;
    private int ballY;
    
    /**
     * 飞行速度 = y轴飞行速度
     */
    private int fallSpeed = 5;
    
    /**
     * 位置标记 左侧偏移量
     */
    private int xOffset;
    
    /**
     * 力度 (10-60)
     */
    private int power;
    
    /**
     * 力度指针是否上升状态
     */
    private boolean powerRising;
    
    /**
     * 显示力度指针 (50分线上)
     */
    private boolean powerVisible;
    
    /**
     * 力度指针 坐标
     */
    private int powerX;
    private int powerY;
    
    /**
     * 显示桥
     */
    private boolean arrowVisible;
    
    /**
     * 桥 坐标
     */
    private int arrowX;
    private int arrowY;
    
    /**
     * 桥 搭在炮弹上的偏移坐标
     */
    private int arrowDX = 15;
    private int arrowDY = -15;
    
    /**
     * 桥 搭上去的速度
     */
    private int arrowSpeed = 5;
    
    /**
     * 桥 运动位置填充数组
     */
    private int[] arrowPos = new int[2];
    
    /**
     * 桥 运动状态
     * 0=移动到炮弹上方准备
     * 1=移动
     * 2=移动结束 准备击发
     */
    private int arrowState;
    
    /**
     * 桥 击发等待计数器
     * (多少帧后 射出)
     */
    private int arrowWait;
    
    /**
     * 桥 击发等待时间
     */
    private int arrowWaitMax = 5;

    /**
     * 隐藏 炮弹（准备打出的)
     */
    private boolean hidden;
    
    /**
     * 阶段 用于具体实现:
     * 0=等待按键
     * 1=根据角度判定
     * 2=力度指针摆动 等待按键
     * 3=沿路径飞向力度点
     * 4=射出飞行
     * 5=落地后弹开
     * 6=复位
     * 7=命中后等待
     * 8=炮弹隐藏 等待
     * 9=桥移向炮弹
     */
    private int stage;
    
    /**
     * 重置桥(发射点回原点)标记
     */
    private boolean ready;
    
    /**
     * 桥实际位置
     */
    private int projX;
    private int projY;
    
    /**
     * 炮弹帧
     * 左边界
     * 下沿
     * 上沿
     */
    private int leftBound;
    /**
     * extentDown is the shot frame's lower edge, used in the ground test at y 112 in stage 4.
     * extentUp is its upper edge, used in the fall-out test at y 250 in stage 5.
     */
    private int extentDown;
    private int extentUp;
    
    /**
     * 桥 初速度 垂直状态
     */
    private int velX;
    /**
     * On landing these are set to -5 and -8. velY then grows by gravity 2 each frame, so the
     * vertical steps are -8, -6, -4, -2, 0, 2 and so on: the shot rises for four frames and then
     * falls.
     */
    private int velY;
    /**
     * 桥 受重力下落速率
     * 用于stage = 5
     */
    private int gravity;
    /**
     * Distance from (100, 25) along aimAngle during a missed shot. It starts at 15 and grows by 20
     * each frame, so the shot sits at radius 15, 35, 55 and so on.
     */
    private int launchPower;
    
    /**
     * 桥 延迟启动计数
     */
    private int stageDelay;
    
    /**
     * 正在发射
     */
    private boolean flying;
    
    /**
     * 未中 计数前的延迟帧数
     */
    private int missDelay;
    
    /**
     * 未中 待计数标记
     */
    private boolean missPending;
    
    /**
     * 箭桥 移动动画状态标记
     * true = 移动
     * false = 结束(未开始)
     * 用于stage 8 9 中
     */
    private boolean arrowAnimating;
    
    /**
     * 直线运动参数 交换数组
     * x=pathBuf[0] y=pathBuf[1]
     * 用于运动函数 GameEngine.stepPath();
     */
    private int[] pathBuf = new int[2];
    
    /**
     * 未中计数
     */
    private int missCount;
    
    /**
     * 中50分线 计数
     */
    private int bonus;
    
    /**
     * 总目标 计数
     */
    private int targetCount;
    
    /**
     * 成功击中目标 计数
     */
    private int successCount;
    
    /**
     * 射线 摆动速度
     */
    private int angleSpeed;
    /**
     * 力度指针 摇晃速度
     */
    private int powerSpeed;
    
    /**
     * 射线 长度
     */
    private int scale;

    /**
     * 重置桥子Sprite(复位运动参数)并准备
     */
    private void resetShot() {
        // Puts the shot back at (100, 25), the aim centre, and waits for a key in stage 0. ready
        // makes paint draw the shot under the slope.
        projX = 100;
        projY = 25;
        stage = 0;
        ready = true;
    }
    
    /**
     * 绘制炮台子Sprite方向线下的炮弹
     */
    private void drawBall(Graphics g) {
        // hidden is checked before everything else, so while resetBall or stage 7 has set it, no
        // case below can draw the shot.
        if (hidden) {
            return;
        }
        
        //第一阶段 在放了炮弹在炮台上
        if (phase == 0) {
            // While the marker slides in (phase 0), the shot rides on it at playerX/playerY
            // instead of at its own projX/projY.
            if (GameCanvas.isResultShown()) {
                return;
            }
            cannon.setPosition(playerX, playerY);
            cannon.setAnimation(6, 0, false);
            cannon.draw(g);
            return;
        }
        //第二阶段 判断stage
        switch (stage) {
            // Stages 8 and 9 fall through to the default draw only while arrowAnimating is true.
            // It is cleared once the arrow reaches the position marker.
            case 8:
            case 9:
                if (!arrowAnimating) {
                    return;
                }
            default:
                //绘制炮弹
                cannon.setPosition(projX, projY);
                cannon.setAnimation(6, 0, false);
                cannon.draw(g);
                return;
        }
    }
    
    /**
     * 重置第一阶段运动状态
     */
    private void resetRound() {
        aimAngle = 80; // 第一射线 起始角度
        hitDelayA = 8; // 第二射线 时差
        hitDelayB = 16; // 第三射线 时差
        angleUp = true; // 第一射线 正在增大
        showAim = false; //绘制方向线标记
        
        // Starting leftBound past the right edge keeps the shot frame off-screen. Phase 0 then
        // moves it left by moveStep each frame until playerX <= 100 + leftBound.
        playerX = GameEngine.screenWidth + leftBound;
        playerY = 25; //标记 起始Y
        phase = 0;
        updateAim(); //计算 三射线坐标
    }
    
    /**
     * 复位炮弹 阶段0
     */
    private void startRound() {
        // resetRound alone leaves aiming unchanged and startRound also sets it. Phase 2 calls only
        // resetRound; phase 0 sets aiming again when the marker arrives.
        resetRound();
        aiming = true; //开始摆动方向线
    }
    
    /**
     * 更新三个方向线终点坐标
     */
    private void updateAim() {
        //方向线1角度 坐标
        aim1X = 100 + (GameEngine.cos(aimAngle) * scale >> 10);
        aim1Y = 25 + (GameEngine.sin(aimAngle) * scale >> 10);
        
        //方向线2角度 坐标
        aim2X = 100 + (GameEngine.cos(angle2) * scale >> 10);
        aim2Y = 25 + (GameEngine.sin(angle2) * scale >> 10);
        
        //方向线3角度 坐标
        aim3X = 100 + (GameEngine.cos(angle3) * scale >> 10);
        aim3Y = 25 + (GameEngine.sin(angle3) * scale >> 10);
    }
    
    public final boolean init() {
        // 设置帧间隔
        GameCanvas.initActivity(10);

        /**
         * 创建主炮台对象 并指定从哪个模块加载资源
         */
        cannon = new Sprite();
        // All three sprites load with the same (46, 1) pair that release later passes to
        // GameEngine.unload.
        cannon.load(46, 1);
        /**
         * 创建标记对象 同模块加载资源
         */
        ball = new Sprite();
        ball.load(46, 1);
        ball.setAnimation(9, 0, false);
        // updateBounds writes the shared static Sprite.bounds, so each read below gets the bounds
        // of the animation set just before it. The order of setAnimation, updateBounds and the
        // reads matters.
        ball.updateBounds();
        /**
         * 计算碰撞箱边缘(考虑Sprite左上角为原点且是负值)
         */
        boxLeft = -Sprite.bounds[0];
        boxRight = Sprite.bounds[2];
        boxTop = Sprite.bounds[1];
        boxBottom = Sprite.bounds[3];

        cannon.setAnimation(1, 0, false);
        cannon.updateBounds();

        cannon.setAnimation(3, 0, false);
        cannon.updateBounds();

        // These are the bounds of animation 3, the frame paint draws at ballX/ballY. xOffset is
        // used in the moveState 0 and 3 edge tests.
        xOffset = -Sprite.bounds[0];
        
        //炮弹帧
        cannon.setAnimation(6, 0, false);
        cannon.updateBounds();
        
        //炮弹 上下沿 左边界
        extentDown = Sprite.bounds[3];
        extentUp = Sprite.bounds[1];
        leftBound = -Sprite.bounds[0];
        
        //50分线 标记
        marker = new Sprite();
        marker.load(46, 1);
        marker.setAnimation(13, 0, true);
        //计算位置 移动到边界右侧
        marker.setPosition(playerX + (boxRight - boxLeft) + (boxRight - boxLeft >> 1), playerY - (boxBottom - boxTop));

        //初始化计数器
        missCount = 0;
        bonus = 0;
        
        //根据难度(1-5) 设置难度参数
        switch(GameCanvas.getMaxStars())
        {
			case 5:
			{
				targetCount = 6;
				angleSpeed = 5;
				powerSpeed = 4;
				scale = 35;
				break;			
			}
			
			case 4:
			{
				targetCount = 5;
				angleSpeed = 4;
				powerSpeed = 4;
				scale = 40;
				break;		
			}
			
			case 3:
			{
				targetCount = 5;
				angleSpeed = 4;
				powerSpeed = 3;
				scale = 60;
				break;		
			}
			
			case 2:
			{
				targetCount = 4;
				angleSpeed = 3;
				powerSpeed = 3;
				scale = 80;
				break;		
			}
			
			case 1:
			{
				targetCount = 3;
				angleSpeed = 3;
				powerSpeed = 2;
				scale = 108;
				break;			
			}
        }
        
        // Together, the calls below put the aiming marker past the right edge, hold the position
        // marker at (64, 98) in moveState 1, and set stage 0.
        GameCanvas.playClickSound();
        //复位第一阶段参数
        startRound();
        //复位标记位置参数
        resetBall();
        //复位发射参数
        resetShot();
        //清空按键缓存
        GameEngine.clearKeys();

        return false;
    }

    public final void paint(Graphics g) {
           //地面
           cannon.setAnimation(0,0,false);
           cannon.setPosition(0,0);
           cannon.draw(g);

           //方向线
           if (showAim && !GameCanvas.isResultShown()) {
               if (hitDelayB <= 0) {
                   g.setColor(aimColor3);
                   g.drawLine(originX - 1, originY, aim3X - 1, aim3Y);
                   g.drawLine(originX, originY, aim3X, aim3Y);
                   g.drawLine(originX + 1, originY, aim3X + 1, aim3Y);
               }
               if (hitDelayA <= 0) {
                   g.setColor(aimColor2);
                   g.drawLine(originX - 1, originY, aim2X - 1, aim2Y);
                   g.drawLine(originX, originY, aim2X, aim2Y);
                   g.drawLine(originX + 1, originY, aim2X + 1, aim2Y);
               }
               g.setColor(aimColor1);
               g.drawLine(originX - 1, originY, aim1X - 1, aim1Y);
               g.drawLine(originX, originY, aim1X, aim1Y);
               g.drawLine(originX + 1, originY, aim1X + 1, aim1Y);
           }

           //标记
           if (!GameCanvas.isResultShown()) {
               ball.setPosition(playerX, playerY);
               // Animation 11, set when a shot starts, is left running; any other animation is
               // forced back to 9.
               if (ball.currentAnimation != 11) {
                   ball.setAnimation(9, 0, false);
               }
               ball.draw(g);
           }

           //位置标记
           cannon.setPosition(ballX, ballY);
           cannon.setAnimation(3, 0, false);
           cannon.draw(g);

           //力度指针 50分线上
           if (powerVisible) {
               // The meter draws its base at the position marker and its needle at (powerX,
               // powerY), which updatePowerMarker moves.
               cannon.setPosition(ballX, ballY);
               cannon.setAnimation(4, 0, false);
               cannon.draw(g);

               cannon.setPosition(powerX, powerY);
               cannon.setAnimation(5, 0, false);
               cannon.draw(g);
           }

           //绘制炮弹
           if (ready && !GameCanvas.isResultShown()) {
               drawBall(g);
           }

           //绘制嵌入的桥(发射点)
           if (arrowVisible) {
               //桥 移动到炮弹上和重置坐标 叠加
               switch (moveState)
               {				
        			 default:
        			 {
        				 cannon.setPosition(arrowX, arrowY);
        			       break;
        			 }
        			 
        			 case 3:
        			 case 2:
        			 {
                         cannon.setPosition(ballX, ballY);
                         break;
        			 }
               }
               
               cannon.setAnimation(7, 0, false);
               cannon.draw(g);
           }

           //隐藏炮弹
           if (hidden) {
               cannon.setPosition(ballX, ballY);
               cannon.setAnimation(8, 0, false);
               cannon.draw(g);
           }

           //50分线 动画
           if (!GameCanvas.isResultShown() && ball.currentAnimation != 11) {
               ball.setPosition(playerX, playerY);
               ball.setAnimation(10, 0, false);
               ball.draw(g);
               marker.setPosition(playerX + (boxRight - boxLeft), playerY);
               marker.draw(g);
           }

           //斜坡
           cannon.setAnimation(2, 0, false);
           cannon.setPosition(0, 0);
           cannon.draw(g);

           //绘制炮弹
           if (!ready) {
               drawBall(g);
           }

           GameCanvas.drawOverlay(g);
           GameCanvas.drawActivity(g);
    }

    public final int handleInput(int dt) {
           //dt为时间间隔
           GameCanvas.updateActivity(dt);
           frameCount++;
           GameCanvas.refreshDisplay();

           // This switch runs every frame, even before isStarted is true.
           switch (moveState) {
               case 0: // 从右往左
                   ballX -= moveStep;
                   //到达左侧位置 进入下落状态
                   if (ballX <= 64 + xOffset) {
                       ballX = 64;
                       moveState = 4;
                   }
                   break;
               case 1: //停住
                   // The meter bounces between 10 and 60. With powerSpeed 3, 58 becomes 61, is
                   // clamped to 60 and turns downward.
                   if (powerVisible) {
                       if (powerRising) {
                           power += powerSpeed;
                           if (power > 60) {
                               power = 60;
                               powerRising = false;
                           }
                       } else {
                           power -= powerSpeed;
                           if (power < 10) {
                               power = 10;
                               powerRising = true;
                           }
                       }
                       updatePowerMarker();
                   }
                   //桥 从炮弹射出
                   if (arrowVisible) {
                       switch (arrowState)
                       {
                           //移动到炮弹 准备射击
                           case 0:
						   			// Starts a straight move from the arrow to the position marker
						   			// at arrowSpeed. The code treats a true return from stepPath
						   			// as arrival.
						   			GameEngine.startPath(arrowX, arrowY, ballX, ballY, arrowSpeed);
						   			
						   			arrowState = 1;
						   			break;
                           
						   case 1:
							   		//到达
							   		if (GameEngine.stepPath(arrowPos))
							   		{
							   			arrowAnimating = false;
							   			arrowWait = arrowWaitMax;
							   			arrowState = 2;
							   		}
							   		
							   		// arrowPos is copied on the arrival frame too, so the arrow
							   		// ends on the last point stepPath wrote.
							   		arrowX = arrowPos[0];
							   		arrowY = arrowPos[1];
							   		break;
							   		
						   case 2:
							   		//开始击发
							   		if (--arrowWait < 0)
							   		{
							   			arrowAnimating = false;
							   			moveState = 2;
							   			arrowState = 3;
							   			
							   			GameEngine.endPath();
							   		}
                               
						   		break;
                       }               
                   }
                   break;
               case 2: // 向上移动
                   ballY -= fallSpeed;
                   // ballY is 98 when this state starts, so the first step to 93 already meets the
                   // test. It is set to 100 and state 3 starts on the same frame.
                   if (ballY <= 100) {
                       ballY = 100;
                       moveState = 3;
                   }
                   break;
               case 3: // 向右移出
                   ballX += moveStep;
                   // The exit waits while the result is shown. On exit, resetBall clears the power
                   // meter and arrow and hides the shot. Then x, y and the state are overwritten
                   // so the marker re-enters from the right at y 100.
                   if (ballX >= GameEngine.screenWidth + xOffset 
                           && !GameCanvas.isResultShown()) {
                       resetBall();
                       ballX = GameEngine.screenWidth + xOffset;
                       ballY = 100;
                       moveState = 0;
                   }
                   break;
               case 4: // 向下落
                   ballY += fallSpeed;
                   if (ballY >= 98) {
                       ballY = 98;
                       moveState = 1;
                       // Landing ends the cycle: phase 2 slides the aiming marker out, and the end
                       // of phase 2 calls resetRound and resetShot.
                       showAim = false;
                       phase = 2;
                   }
                   break;
           }
           
           if (GameCanvas.isStarted()) {
               //桥 运动阶段
               switch (stage) {
                   case 0: // 等待按键
                       // The empty branch skips the key check while the result is shown.
                       if (GameCanvas.isResultShown());
                       else {
                           if (GameEngine.isKeyPressed(16)) {
                               aiming = false;
                               showAim = false;
                               stage = 1;
                           }
                       }
                       break;
                   case 1: // 根据角度判定
                       // Only a frozen aimAngle from 100 to 124 inclusive leads to the power
                       // meter. Any other angle sends the shot flying along the aim line as a
                       // miss.
                       if (aimAngle < 100 || aimAngle > 124) {
                           launchPower = 15;
                           flying = true;
                           ball.setAnimation(11, 0, false);
                           missDelay = 4;
                           missPending = true;
                           stage = 4;
                           // Clearing ready moves the shot's drawing after the slope layer in
                           // paint.
                           ready = false;
                           hidden = false;
                       } else {
                           powerRising = true;
                           powerVisible = true;
                           power = 10;
                           updatePowerMarker();
                           
                           hidden = false;
                           stage = 2;
                       }
                       break;
                   case 2: // 力度指针摆动 等待按键
                       if (GameEngine.isKeyPressed(16)) {
                           ball.setAnimation(11, 0, false);
                           powerVisible = false;
                           // The shot travels in a straight line to the needle at speed 20. The
                           // two stepPath calls advance it two steps at once on the key frame.
                           GameEngine.startPath(projX, projY, powerX, powerY, 20);

                           GameEngine.stepPath(pathBuf);
                           GameEngine.stepPath(pathBuf);
                           projX = pathBuf[0];
                           projY = pathBuf[1];
                           stage = 3;
                       }
                       break;
                   case 3: // 沿路径飞向力度点
                       if (GameEngine.stepPath(pathBuf)) {
                           // Power from 30 to 50 inclusive earns a bonus and hit effect 2. Other
                           // values still count as a hit, with effect 1. Both cases add to
                           // successCount.
                           if (power < 30 || power > 50) {
                               GameCanvas.drawIcon(projX, 
                                          projY, 1);
                           } else {
                               GameCanvas.drawIcon(projX, 
                                          projY, 2);
                               bonus++;
                           }
                           successCount++;
                           powerVisible = false;
                           stageDelay = 5;
                           stage = 7;
                       }
                       projX = pathBuf[0];
                       projY = pathBuf[1];
                       break;
                   case 4: // 射出飞行
                       // A missed shot moves outward along aimAngle from (100, 25), the same
                       // centre as the aim lines.
                       projX = 100 + (GameEngine.cos(aimAngle) 
                           * launchPower >> 10);
                       projY = 25 + (GameEngine.sin(aimAngle) 
                           * launchPower >> 10);
                       launchPower += 20;
                       // The miss is counted on the fifth flight frame, when missDelay 4 drops
                       // below zero. It shows hit effect 0, and each counted shot costs 20 points
                       // in computeScore.
                       if (missPending && --missDelay < 0) {
                           GameCanvas.drawIcon(projX, 
                                      projY, 0);
                           missCount++;
                           missPending = false;
                       }
                       // When the shot's bottom reaches the ground at y 112, y is clamped there
                       // and x is recomputed on the aim line at that y: x = (y - 25) * cos / sin +
                       // 100. The shot then bounces left and up.
                       if (flying && projY + extentDown >= 112) {
                           projY = 112 - extentDown;
                           projX = (projY - 25) * GameEngine.cos(aimAngle) 
                                          / GameEngine.sin(aimAngle) + 100;
                           flying = false;
                           velX = -5;
                           velY = -8;
                           gravity = 2;
                           stage = 5;
                       }
                       // A shot that flies past either side edge ends here without a bounce.
                       if (projX < 0 || projX > GameEngine.screenWidth) {
                           stage = 6;
                       }
                       break;
                   case 5: // 落地后弹开
                       projX += velX;
                       projY += velY;
                       velY += gravity;
                       // The shot falls until its top edge passes y 250, then stage 6 resets it.
                       if (projY + extentUp >= 250) {
                           stage = 6;
                       }
                       break;
			   case 6: // 复位
                       // A miss restarts only the aim: the marker slides back in (phase 0) and
                       // stage returns to 0, while the position marker is left as it is.
                       resetShot();
                       startRound();
                       break;
                   case 7: // 命中后等待
                       // Each wait counts from 5 down below zero, which takes six frames. Once
                       // hidden, the shot is drawn by paint as animation 8 at the position marker.
                       if (--stageDelay < 0) {
                           hidden = true;
                           stageDelay = 5;
                           stage = 8;
                           arrowAnimating = true;
                       }
                       break;
                   case 8: // 隐藏炮弹 等待
                       if (--stageDelay < 0) {
                           arrowVisible = true;
                           // The arrow appears 15 right of and 15 above the position marker, and
                           // moveState 1 then moves it onto the marker. Stage 9 has no case here:
                           // it lasts until phase 2 ends and resetShot sets stage 0.
                           arrowX = ballX + arrowDX;
                           arrowY = ballY + arrowDY;
                           arrowState = 0;
                           stage = 9;
                       }
                       break;
               }
               
               marker.animate(dt);
               ball.animate(dt);
               // When the animation 11 run finishes, the ball returns to animation 9, which also
               // lets paint draw the marker strip again.
               if (ball.currentAnimation == 11 && ball.isFinished()) {
                   ball.setAnimation(9, 0, false);
               }

               switch (phase) {
                   case 0: //第一阶段
                       playerX -= moveStep;
                       // Arrival snaps playerX to 100 and starts the swing; showAim makes paint
                       // draw the lines.
                       if (playerX <= 100 + leftBound) {
                           playerX = 100;
                           aiming = true;
                           phase = 1;
                           showAim = true;
                       }
                       break;
                   case 1: // 第二阶段 方向线摇摆
                       if (aiming) {
                           // Each line bounces between 80 and maxAngle 140, moving angleSpeed per
                           // frame.
                           if (angleUp) {
                               aimAngle += angleSpeed;
                               if (aimAngle > maxAngle) {
                                   aimAngle = maxAngle;
                                   angleUp = false;
                               }
                           } else {
                               aimAngle -= angleSpeed;
                               if (aimAngle < 80) {
                                   aimAngle = 80;
                                   angleUp = true;
                               }
                           }
                           if (angle2Up) {
                               angle2 += angleSpeed;
                               if (angle2 > maxAngle) {
                                   angle2 = maxAngle;
                                   angle2Up = false;
                               }
                           } else {
                               angle2 -= angleSpeed;
                               if (angle2 < 80) {
                                   angle2 = 80;
                                   angle2Up = true;
                               }
                           }
                           if (angle3Up) {
                               angle3 += angleSpeed;
                               if (angle3 > maxAngle) {
                                   angle3 = maxAngle;
                                   angle3Up = false;
                               }
                           } else {
                               angle3 -= angleSpeed;
                               if (angle3 < 80) {
                                   angle3 = 80;
                                   angle3Up = true;
                               }
                           }
                           if (hitDelayA > 0) {
                               hitDelayA -= angleSpeed;
                               if (hitDelayA <= 0) {
                                   angle2 = aimAngle - 8;
                                   angle2Up = true;
                               }
                           }
                           if (hitDelayB > 0) {
                               hitDelayB -= angleSpeed;
                               if (hitDelayB <= 0) {
                                   angle3 = aimAngle - 16;
                                   angle3Up = true;
                               }
                           }
                           updateAim();
                       }
                       break;
                   case 2: // 第三阶段 标记向右移出后复位
                       playerX += moveStep;
                       // Past the right edge the round restarts in phase 0, with the shot back in
                       // stage 0. aiming is not set here; phase 0 sets it on arrival.
                       if (playerX >= GameEngine.screenWidth + leftBound) {
                           resetRound();
                           resetShot();
                       }
                       break;

               }

               // While the game is ending and not yet over, the ranked score is refreshed every
               // frame. Leaving needs key 16 once isEndTriggered allows it, or isEndDelayOver.
               if (GameCanvas.isTimeOut()) {
                   if (!GameCanvas.isResultShown()) {
                       GameCanvas.showResult(GameCanvas.setScore(computeScore()));
                   }
                   if (GameCanvas.isEndTriggered() && GameEngine.isKeyDown(16) || GameCanvas.isEndDelayOver()) {
                       computeScore();
                       return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
                   } else {
                       return 101;
                   }
               }
           }

           // 101 is returned on every frame that does not leave the stage.
           return 101;
    }

    public final void release() {
           // Unloads the same (46, 1) pair init loaded and drops two sprite references.
           GameEngine.unload(46, 1);
           GameCanvas.finishStage();
           cannon = null;
           ball = null;
    }

    public final void update(int value) {
           GameEngine.setSound(value);
    }

    private void resetBall() {
           // Puts the position marker at (64, 98), where states 0 and 4 end, and holds it there
           // with moveState 1. The shot, power meter and arrow are hidden.
           ballX = 64;
           ballY = 98;
           powerVisible = false;
           arrowVisible = false;
           moveState = 1;
           hidden = true;
    }

    private void updatePowerMarker() {
           // The needle sits along angle power from (39, 72), with the product of 40 shifted right
           // by 10 as in updateAim. Power from 10 to 60 sweeps the needle along an arc.
           powerX = 39 + (GameEngine.cos(power) * 40 >> 10);
           powerY = 72 + (GameEngine.sin(power) * 40 >> 10);
    }

    private int computeScore() {
           int penalty = 0;
           // The score starts at 100, loses 20 per miss and gains 1 per bonus. Each hit beyond
           // targetCount adds 2, and each hit short of it costs 20. For 1 miss, 2 bonuses and 3 of
           // 5 targets: 100 - 20 + 2 - 40 = 42, before clampScore.
           int score = 100 - missCount * 20 + bonus;
           int extra = 0;
           if (successCount - targetCount > 0) {
               extra = successCount - targetCount;
           }
           if (targetCount - successCount > 0) {
               penalty = targetCount - successCount;
           }
           GameCanvas.getMaxStars();
           return GameCanvas.clampScore(score + (extra << 1) - (penalty * 20));
    }
}
