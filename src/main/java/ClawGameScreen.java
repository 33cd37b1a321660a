/*
 * Runs a timed two-claw aiming game: init loads the sprites, measures the anchor and hand boxes
 * and picks difficulty from getMaxStars, after which each handleInput call steps the left and
 * right claw state machines once and paint draws the result. paint and handleInput share state
 * both ways: paint measures how far each aim line reaches and stores it in maxLength or
 * rightMaxLength, which the aim probe and extend step then use as the claw's reach. Hits, misses
 * and bonus strikes are counted as the claws run, and computeHitChance turns them into the score
 * once time runs out. When both claws aim near the ends of their sweeps at once they pause
 * together, and a key press launches a joint strike. release drops the sprites, so init must run
 * again before painting or input.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mini-game screen with two claws, left and right, each driven by its own state machine in
 * handleInput. States: 0 place, 1 slide in, 2 swing and aim, 3 extend, 4 retract, 5 closing
 * animation, 6 and 9 hold after a hit, 7 paused together, 8 joint bonus strike, 10 return.
 */
public final class ClawGameScreen extends GameCanvas
{
	private Sprite anchorSprite;           
	private Sprite leftHandSprite;         
	private Sprite rightHandSprite;        
	private Sprite hintSprite;             

	/**
	 * Left hand position; the left pivot is fixed at (18, 52) and extension moves the hand from
	 * there along angle.
	 */
	private int handX;              
	private int handY;              
	private int leftState;          

	/**
	 * Hold counter for states 6 and 9; it is set to 3, so each hold lasts four calls before the
	 * next state.
	 */
	private int leftTimer;          

	/**
	 * Aim-line segments are drawn only within this distance of the left pivot (18, 52); set per
	 * difficulty.
	 */
	private int hitRadius;          
	/**
	 * Set by the aim probe when a target lay on the ray; a hooked shot extends faster and shows
	 * icon 2 on a hit, while an unhooked one records a miss.
	 */
	private boolean hooked;         

	/**
	 * Left aim angle passed to GameEngine.cos and sin, kept between 35 and 110 by swingLeft.
	 */
	private int angle;                     
	private int angleStep;                 
	private int angleSpeed;                
	/**
	 * Counts the extend steps of an unhooked shot; reaching -1 on the fifth step spawns the miss
	 * icon and counts one miss.
	 */
	private int dropCountdown;             
	/**
	 * Inner-loop count per call while extending, and the distance pulled back per call while
	 * retracting; resetLeft sets it to 40.
	 */
	private int stepsPerFrame;               
	/**
	 * Distance of the hand from the pivot along angle; the position formula halves it.
	 */
	private int extension;                 
	private int maxLength;                 

	/**
	 * Right-claw counterparts of the left fields, pivoting at (minX, 52) and sweeping 70 to 145.
	 */
	private int rightX;             
	private int rightY;             
	private int rightState;         

	private int rightTimer;         

	private int rightHitRadius;     
	private boolean rightHooked;    

	private int rightAngle;                
	private int rightAngleStep;            
	private int rightAngleSpeed;           
	private int rightDropCountdown;        
	private int rightStepsPerFrame;          
	private int rightExtension;            
	private int rightMaxLength;            

	/**
	 * Right claw's x when placed in state 0; init sets it to the screen width, so the claw slides
	 * in from that edge.
	 */
	private int startX = 0;                

	/**
	 * Right pivot x, 18 in from the right edge to mirror the left pivot at x 18.
	 */
	private int minX;               
	/**
	 * Hand box size taken from animation 2, used for both claws' target tests and positioning.
	 */
	private int objWidth;           
	private int objHeight;          

	/**
	 * Receives the clipped point from hitTest.
	 */
	private int[] hitPoint = new int[2]; 

	/**
	 * Box of anchor animation 1 taken in init; hitTest stops the aim line where it enters this
	 * box.
	 */
	private int boundLeft;          
	private int boundRight;         
	private int boundTop;           
	private int boundBottom;        

	/**
	 * Height of animation 6, used to place the aim marker above the hand.
	 */
	private int anchorHeight;       
	private boolean hintVisible;    
	/**
	 * Reloaded from cooldownTime whenever the hint is shown or hidden, and decremented in the
	 * pause check; claws in state 7 swing only once it is negative.
	 */
	private int cooldown;           
	private int cooldownTime;       
	/**
	 * Tallies read by computeHitChance; each hit short of targetCount costs 15.
	 */
	private int missCount;          
	private int bonusCount;         
	private int hitCount;           
	private int targetCount;        

	/**
	 * Divisor applied to the left swing step; it is 1 except at difficulty 5, where updateWind
	 * redraws it with random(1, 3) whenever leftWindTimer runs out.
	 */
	private int leftWindTimer;      
	private int leftWind;           

	private int rightWindTimer;     
	private int rightWind;          

	public final boolean init()
	{
		GameCanvas.initActivity(16);

		anchorSprite = new Sprite();
		anchorSprite.load(52, 0);
		anchorSprite.setAnimation(1, 0, false);
		anchorSprite.computeBounds();

		// Sprite.bounds is read right after each computeBounds, before the next call refills it:
		// first the anchor box from animation 1, then the height of animation 6.
		boundLeft = Sprite.bounds[0];
		boundRight = Sprite.bounds[2];
		boundTop = Sprite.bounds[1];
		boundBottom = Sprite.bounds[3];

		anchorSprite.setAnimation(6, 0, false);
		anchorSprite.computeBounds();

		anchorHeight = Sprite.bounds[3] - Sprite.bounds[1];

		leftHandSprite = new Sprite();
		leftHandSprite.load(52, 0);

		rightHandSprite = new Sprite();
		rightHandSprite.load(52, 0);
		rightHandSprite.setAnimation(2, 0, false);
		rightHandSprite.computeBounds();
		// The right hand's animation 2 box sizes the hand for both sides.
		objWidth = Sprite.bounds[2] - Sprite.bounds[0];
		objHeight = Sprite.bounds[3] - Sprite.bounds[1];

		hintSprite = new Sprite();
		hintSprite.load(52, 0);
		hintSprite.setAnimation(7, 0, true);

		startX = GameEngine.screenWidth;

		minX = GameEngine.screenWidth - 18;

		missCount = 0;
		hitCount = 0;
		bonusCount = 0;

		// Higher star levels ask for more hits, swing faster, shrink the drawn aim radius and
		// shorten the pause cooldown; only level 5 adds wind.
		switch (GameCanvas.getMaxStars())
		{
			case 1:                        
			case 2:
				targetCount = 8;
				angleSpeed = 2;
				rightAngleSpeed = 2;
				hitRadius = 60;
				rightHitRadius = 60;
				leftWind = 1;
				rightWind = 1;
				cooldownTime = 15;
				break;

			case 3:                        
			case 4:                        
				targetCount = 10;
				angleSpeed = 3;
				rightAngleSpeed = 3;
				hitRadius = 50;
				rightHitRadius = 50;
				leftWind = 1;
				rightWind = 1;
				cooldownTime = 10;
				break;

			case 5:                        
				targetCount = 10;
				angleSpeed = 6;
				rightAngleSpeed = 6;
				hitRadius = 45;
				rightHitRadius = 45;
				leftWind = 1;
				rightWind = 1;
				// Zero timers make the following updateWind call draw random winds and durations
				// at once.
				leftWindTimer = 0;
				rightWindTimer = 0;
				cooldownTime = 10;
				updateWind();
				break;
		}

		GameEngine.loadEffects(5);
		GameEngine.loadHud(5);

		// Both claws start in state 0; hiding the hint also loads cooldown.
		resetLeft();
		resetRight();
		setHintVisible(false);

		return false;
	}

	private void resetLeft()
	{
		leftHandSprite.reset();
		stepsPerFrame = 40;
		leftState = 0;
	}

	private void resetRight()
	{
		rightHandSprite.reset();
		rightStepsPerFrame = 40;
		rightState = 0;
	}

	public final void paint(Graphics g)
	{
		int i;
		int x;
		int y;

		// Background layers 0 and then 1 are drawn first each frame, so everything later sits on
		// top.
		anchorSprite.setPosition(0, 0);
		anchorSprite.setAnimation(0, 0, false);
		anchorSprite.paint(g);

		anchorSprite.setPosition(0, 0);
		anchorSprite.setAnimation(1, 0, false);
		anchorSprite.paint(g);

		switch (leftState)
		{
			case 2:
				if (!GameCanvas.isResultShown())
				{
					// Sample step: 60 samples span twice the screen height before the formula
					// halves it; for a height of 320 the step is 10, and dist runs 10, 20 and on
					// up to 610 if nothing clips.
					i = (GameEngine.screenHeight << 1) / 60;
					int lastX = handX;
					int lastY = handY;
					int dist = i;
					for (int k = 0; k < 60; k++)
					{
						g.setColor(16711680);
						// Sample point is cos times dist, halved, then shifted right by 10; with a
						// cos value of 512 and dist 100 that is 25600 >> 10 = 25 pixels.
						x = handX + (GameEngine.cos(angle) * dist / 2 >> 10);
						y = handY + (GameEngine.sin(angle) * dist / 2 >> 10);
						// Only even samples are tested and drawn, each as a 3-pixel-wide segment
						// from the previous sample, which makes the line dashed; the loop stops at
						// the first even sample that hitTest clips, leaving dist there.
						if (k % 2 == 0)
						{
							if (hitTest(x, y, hitPoint))
							{
								break;
							}
							// Samples farther than hitRadius from the pivot are not drawn, but the
							// loop keeps measuring, so the reach can exceed the visible line.
							if (GameEngine.sqrt((x - 18) * (x - 18) + (y - 52) * (y - 52)) < hitRadius)
							{
								g.drawLine(lastX - 1, lastY, x - 1, y);
								g.drawLine(lastX, lastY, x, y);
								g.drawLine(lastX + 1, lastY, x + 1, y);
							}
						}
						lastX = x;
						lastY = y;
						dist += i;
					}
					// Records how far the line reached; the extend and retract steps in handleInput
					// read this as the claw's reach.
					maxLength = dist;
					// Marker sprite (animation 6) sits above the hand, offset by half the hand
					// height and half its own height.
					anchorSprite.setPosition(handX, handY - objHeight / 2 - anchorHeight / 2);
					anchorSprite.setAnimation(6, 0, false);
					anchorSprite.paint(g);
				}
				break;
		}

		leftHandSprite.setPosition(handX, handY);
		leftHandSprite.paint(g);
		// While the hand plays animation 4, background layer 1 is painted again over it.
		if (leftHandSprite.currentAnimation == 4)
		{
			anchorSprite.setPosition(0, 0);
			anchorSprite.setAnimation(1, 0, false);
			anchorSprite.paint(g);
		}

		// Right side mirrors the left with pivot minX, rightHitRadius and marker animation 5.
		switch (rightState)
		{
			case 2:
				if (!GameCanvas.isResultShown())
				{
					i = (GameEngine.screenHeight << 1) / 60;
					int lastX = rightX;
					int lastY = rightY;
					int dist = i;
					for (int k = 0; k < 60; k++)
					{
						g.setColor(16711680);
						x = rightX + (GameEngine.cos(rightAngle) * dist / 2 >> 10);
						y = rightY + (GameEngine.sin(rightAngle) * dist / 2 >> 10);
						if (k % 2 == 0)
						{
							boolean hit = hitTest(x, y, hitPoint);
							if (hit)
							{
								break;
							}
							if (GameEngine.sqrt((x - minX) * (x - minX) + (y - 52) * (y - 52)) < rightHitRadius)
							{
								g.drawLine(lastX - 1, lastY, x - 1, y);
								g.drawLine(lastX, lastY, x, y);
								g.drawLine(lastX + 1, lastY, x + 1, y);
							}
							if (hit)
							{
								break;
							}
						}
						lastX = x;
						lastY = y;
						dist += i;
					}
					rightMaxLength = dist;
					anchorSprite.setPosition(rightX, rightY - objHeight / 2 - anchorHeight / 2);
					anchorSprite.setAnimation(5, 0, false);
					anchorSprite.paint(g);
				}
				break;
		}

		rightHandSprite.setPosition(rightX, rightY);
		rightHandSprite.paint(g);
		if (rightHandSprite.currentAnimation == 4)
		{
			anchorSprite.setPosition(0, 0);
			anchorSprite.setAnimation(1, 0, false);
			anchorSprite.paint(g);
		}

		// Hint is centred horizontally at y 52 and hidden once the result is up.
		if (hintVisible && !GameCanvas.isResultShown())
		{
			hintSprite.setPosition(GameEngine.screenWidth / 2, 52);
			hintSprite.paint(g);
		}

		// Effects, HUD and activity overlay go last so they cover the playfield.
		GameEngine.paintEffects(g);
		GameEngine.paintHud(g);
		GameCanvas.drawActivity(g);
	}

	private void setHintVisible(boolean visible)
	{
		hintVisible = visible;
		// Showing and hiding both restart the cooldown; with the decrement in handleInput, a pause
		// lasts at least cooldownTime + 1 calls.
		cooldown = cooldownTime; 
	}

	public final int handleInput(int ticks)
	{
		// Activity and engine updates run first on each call, ahead of the claw logic.
		GameCanvas.updateActivity(ticks);
		GameEngine.update(ticks);
		GameEngine.updateEngine();

		if (GameCanvas.isStarted())
		{
			// After time-out the claws freeze: the result is shown once with the computed score,
			// then the screen waits for key 16 after the end trigger, or for the end delay.
			if (GameCanvas.isTimeOut())
			{
				if (!GameCanvas.isResultShown())
				{
					GameCanvas.showResult(GameCanvas.setScore(computeHitChance()));
				}

				if ((GameCanvas.isEndTriggered() && GameEngine.isKeyPressed(16)) || GameCanvas.isEndDelayOver())
				{
					int chance = computeHitChance();
					return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
				}
				else
				{
					// 101 keeps this screen current; stateAfterStage gives the following screen only
					// after the player confirms with key 16 or skips.
					return 101;
				}
			}

			// Left claw machine: pivot at (18, 52), fires on key 64, tests against target id 33.
			switch (leftState)
			{
				case 0:
					leftHandSprite.setAnimation(2, 0, false);
					handX = 0;
					handY = 52;
					leftState = 1;
					break;

				// Slides in 10 per call and snaps to 18: x goes to 10, then 20, which is clamped
				// to 18 on the second call.
				case 1:
					handX += 10;
					if (handX > 18)
					{
						handX = 18;
						resetAngle();
						leftState = 2;
					}
					break;

				case 2:
					swingLeft();
					if (GameEngine.isKeyPressed(64))
					{
						// Before launching, probes the ray in 10-unit steps up to the reach paint
						// last stored, with a hand-sized box at each point; a target found sets
						// hooked and replaces the angle with 67, otherwise a 4-step miss countdown
						// starts.
						extension = 0;
						int dist = 0;
						int stepDist = 0;
						boolean foundHit = false;
						while (stepDist < maxLength)
						{
							int cx = 18 + (GameEngine.cos(angle) * dist / 2 >> 10);
							int cy = 52 + (GameEngine.sin(angle) * dist / 2 >> 10);
							dist += 10;
							if (GameEngine.hitsTarget(33, cx - objWidth / 2, cx + objWidth / 2, cy - objHeight / 2, cy + objHeight / 2))
							{
								foundHit = true;
								break;
							}
							stepDist += 10;
						}
						if (foundHit)
						{
							hooked = true;
							angle = 67;
						}
						else
						{
							hooked = false;
							dropCountdown = 4;
						}
						leftState = 3;
					}
					break;

				case 3:
					// Up to stepsPerFrame steps per call. When hooked, step k adds k, so 40
					// uninterrupted steps add 0 + 1 + ... + 39 = 780; when unhooked, each step
					// adds 1. The countdown reaches -1 on the fifth unhooked step, so a shot that
					// has not hit within four steps records one miss, and a later hit still
					// counts.
					for (int k = 0; k < stepsPerFrame; k++)
					{
						if (hooked)
						{
							extension += k;
						}
						else
						{
							extension++;
							dropCountdown--;
							if (dropCountdown == -1)
							{
								GameEngine.spawnIcon(handX, handY, 0, -12, 0);
								missCount++;
							}
						}
						// A hand-sized box at the current hand position touching target 33 ends
						// the extension: hit animation 3, a four-call hold in state 6 and one hit
						// counted.
						if (GameEngine.hitsTarget(33, handX - objWidth / 2, handX + objWidth / 2, handY - objHeight / 2, handY + objHeight / 2))
						{
							leftHandSprite.setAnimation(3, leftHandSprite.transform, false);
							leftTimer = 3;
							GameEngine.spawnImpact(handX, handY, 52, 0);
							if (hooked)
							{
								GameEngine.spawnIcon(handX, handY, 0, -12, 2);
							}
							hitCount++;
							leftState = 6;
							break;
						}
						// Past the reach measured in paint, minus hand height, the claw turns
						// back from there.
						if (extension + objHeight > maxLength)
						{
							extension = maxLength - objHeight;
							leftState = 4;
						}
						// Once animation 3 shows, the hand stays where it hit. Example: extension
						// 400 with a cos value of 512 gives 512 * 400 / 2 >> 10 = 100, so handX =
						// 118.
						if (leftHandSprite.currentAnimation != 3)
						{
							handX = 18 + (GameEngine.cos(angle) * extension / 2 >> 10);
							handY = 52 + (GameEngine.sin(angle) * extension / 2 >> 10);
						}
					}
					break;

				case 4:
					// Pulls back stepsPerFrame per call; at the pivot, a hand still on animation 2
					// goes back to aiming with a fresh angle, while any other animation plays
					// closing animation 4 in state 5.
					extension -= stepsPerFrame;
					if (extension < 0)
					{
						if (leftHandSprite.currentAnimation == 2)
						{
							extension = 0;
							resetAngle();
							leftState = 2;
						}
						else
						{
							leftHandSprite.setAnimation(4, leftHandSprite.transform, false);
							leftState = 5;
						}
					}
					handX = 18 + (GameEngine.cos(angle) * extension / 2 >> 10);
					handY = 52 + (GameEngine.sin(angle) * extension / 2 >> 10);
					break;

				case 5:
					// Plays the closing animation to its end, then resetLeft sends the claw back
					// to state 0 to slide in again from x 0.
					leftHandSprite.update(ticks);
					if (leftHandSprite.isAnimationDone())
					{
						resetLeft();
					}
					break;

				case 6:
					// Timer 3 counts down to -1, so the hold lasts four calls.
					leftTimer--;
					if (leftTimer < 0)
					{
						leftState = 4;
					}
					break;

				case 7:
					// Paused together with the right claw; it swings again only after cooldown
					// goes negative, which lets the pause check below release it.
					if (cooldown < 0)
					{
						swingLeft();
					}
					break;

				case 8:
					// Joint strike: moves 20 per call toward the screen centre and stops half a
					// hand width short; only this side adds bonusCount and 2 hits.
					handX += 20;
					if (handX > GameEngine.screenWidth / 2 - objWidth / 2)
					{
						handX = GameEngine.screenWidth / 2 - objWidth / 2;
						leftHandSprite.setAnimation(3, leftHandSprite.transform, false);
						GameEngine.spawnIcon(GameEngine.screenWidth / 2, handY, 0, -12, 2);
						bonusCount++;
						hitCount += 2;
						GameEngine.spawnImpact(GameEngine.screenWidth / 2, handY, 52, 0);
						leftTimer = 3;
						leftState = 9;
					}
					break;

				case 9:
					leftTimer--;
					if (leftTimer < 0)
					{
						leftState = 10;
					}
					break;

				case 10:
					// Returns 10 per call to the pivot, then closes via state 5.
					handX -= 10;
					if (handX < 18)
					{
						handX = 18;
						leftHandSprite.setAnimation(4, leftHandSprite.transform, false);
						leftState = 5;
					}
					break;
			}

			// Mirror of the left machine: pivot minX, key 32, target 92, angle 111 when hooked,
			// effect variant 1, sliding in from the right and sweeping 70 to 145.
			switch (rightState)
			{
				case 0:
					rightHandSprite.setAnimation(2, 2, false);
					rightX = startX;
					rightY = 52;
					rightState = 1;
					break;

				case 1:
					rightX -= 10;
					if (rightX < minX)
					{
						rightX = minX;
						resetRightAngle();
						rightState = 2;
					}
					break;

				case 2:
					swingRight();
					if (GameEngine.isKeyPressed(32))
					{
						rightExtension = 0;
						int dist = 0;
						int stepDist = 0;
						boolean foundHit = false;
						while (stepDist < rightMaxLength)
						{
							int cx = minX + (GameEngine.cos(rightAngle) * dist / 2 >> 10);
							int cy = 52 + (GameEngine.sin(rightAngle) * dist / 2 >> 10);
							dist += 10;
							if (GameEngine.hitsTarget(92, cx - objWidth / 2, cx + objWidth / 2, cy - objHeight / 2, cy + objHeight / 2))
							{
								foundHit = true;
								break;
							}
							stepDist += 10;
						}
						if (foundHit)
						{
							rightHooked = true;
							rightAngle = 111;
						}
						else
						{
							rightHooked = false;
							rightDropCountdown = 4;
						}
						rightState = 3;
					}
					break;

				case 3:
					for (int k = 0; k < rightStepsPerFrame; k++)
					{
						if (rightHooked)
						{
							rightExtension += k;
						}
						else
						{
							rightExtension++;
							rightDropCountdown--;
							if (rightDropCountdown == -1)
							{
								GameEngine.spawnIcon(rightX, rightY, 0, -12, 0);
								missCount++;
							}
						}
						if (GameEngine.hitsTarget(92, rightX - objWidth / 2, rightX + objWidth / 2, rightY - objHeight / 2, rightY + objHeight / 2))
						{
							rightHandSprite.setAnimation(3, rightHandSprite.transform, false);
							GameEngine.spawnImpact(rightX, rightY, 52, 1);
							if (rightHooked)
							{
								GameEngine.spawnIcon(rightX, rightY, 0, -12, 2);
							}
							hitCount++;
							rightTimer = 3;
							rightState = 6;
							break;
						}
						if (rightExtension + objHeight > rightMaxLength)
						{
							rightExtension = rightMaxLength - objHeight;
							rightState = 4;
						}
						if (rightHandSprite.currentAnimation != 3)
						{
							rightX = minX + (GameEngine.cos(rightAngle) * rightExtension / 2 >> 10);
							rightY = 52 + (GameEngine.sin(rightAngle) * rightExtension / 2 >> 10);
						}
					}
					break;

				case 4:
					rightExtension -= rightStepsPerFrame;
					if (rightExtension < 0)
					{
						if (rightHandSprite.currentAnimation == 2)
						{
							rightExtension = 0;
							resetRightAngle();
							rightState = 2;
						}
						else
						{
							rightHandSprite.setAnimation(4, rightHandSprite.transform, false);
							rightState = 5;
						}
					}
					rightX = minX + (GameEngine.cos(rightAngle) * rightExtension / 2 >> 10);
					rightY = 52 + (GameEngine.sin(rightAngle) * rightExtension / 2 >> 10);
					break;

				case 5:
					rightHandSprite.update(ticks);
					if (rightHandSprite.isAnimationDone())
					{
						resetRight();
					}
					break;

				case 6:
					rightTimer--;
					if (rightTimer < 0)
					{
						rightState = 4;
					}
					break;

				case 7:
					if (cooldown < 0)
					{
						swingRight();
					}
					break;

				case 8:
					rightX -= 20;
					if (rightX < GameEngine.screenWidth / 2 + objWidth / 2)
					{
						// Stops half a hand width right of centre and counts nothing; the left
						// claw's strike scores for both.
						rightX = GameEngine.screenWidth / 2 + objWidth / 2;
						rightHandSprite.setAnimation(3, rightHandSprite.transform, false);
						GameEngine.spawnImpact(GameEngine.screenWidth / 2, rightY, 52, 1);
						rightTimer = 3;
						rightState = 9;
					}
					break;

				case 9:
					rightTimer--;
					if (rightTimer < 0)
					{
						rightState = 10;
					}
					break;

				case 10:
					// Subtracting -10 moves the claw right, back toward minX.
					rightX -= -10;
					if (rightX > minX)
					{
						rightX = minX;
						rightHandSprite.setAnimation(4, rightHandSprite.transform, false);
						rightState = 5;
					}
					break;
			}

			// Both claws aiming near the ends of their sweeps (left under 38 of 35 to 110, right
			// over 142 of 70 to 145) pauses both in state 7 and shows the hint.
			if (angle < 38 && rightAngle > 142 && rightState == 2 && leftState == 2)
			{
				rightState = 7;
				leftState = 7;
				setHintVisible(true);
			}
			else if (--cooldown < 0 && (angle > 38 || rightAngle < 142) && rightState == 7 && leftState == 7)
			{
				// Reached only after the pause condition above fails, because --cooldown sits in
				// the else branch; once cooldown is negative and either claw has swung out of its
				// zone, both resume aiming.
				rightState = 2;
				leftState = 2;
				setHintVisible(false);
			}

			// While the hint shows, key 16 turns the pause into the joint strike with state 8 for
			// both claws, even before the cooldown ends.
			if (hintVisible)
			{
				hintSprite.update(ticks);
				if (GameEngine.isKeyPressed(16))
				{
					leftState = 8;
					rightState = 8;
					setHintVisible(false);
				}
			}

			// Wind changes only at difficulty 5; updateWind returns at once otherwise.
			updateWind();
		}

		return 101;
	}

	private void resetAngle()
	{
		// Starts anywhere in the left sweep, moving toward 35; the right side starts moving upward
		// instead.
		angle = GameEngine.random(35, 110);
		angleStep = -angleSpeed;
	}

	private void swingLeft()
	{
		// Wind divides the step with integer division: angleSpeed 6 with wind 2 moves 3 per call,
		// and with wind 3 moves 2; at either end the angle is clamped and the direction flips.
		angle += angleStep / leftWind;
		if (angleStep > 0)
		{
			if (angle > 110)
			{
				angle = 110;
				angleStep = -angleSpeed;
			}
		}
		else if (angleStep != 0 && angleStep < 0 && angle < 35)
		{
			angle = 35;
			angleStep = angleSpeed;
		}
	}

	// Clips the point to the anchor bounds or the floor line; true if it was clipped
	private boolean hitTest(int px, int py, int[] outPoint)
	{
		if (px >= boundLeft && px <= boundRight && py >= boundTop && py <= boundBottom)
		{
			// Inside the anchor box, hitSide picks the edge to snap to (1 left, 2 right, 3 top, 4
			// bottom); any other result keeps the point unchanged.
			switch (GameEngine.hitSide(px, py, 1, boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop))
			{
				case 1: 
					px = boundLeft;
					break;
				case 2: 
					px = boundRight;
					break;
				case 3: 
					py = boundTop;
					break;
				case 4: 
					py = boundBottom;
					break;
			}
			outPoint[0] = px;
			outPoint[1] = py;
			return true;
		}
		// Points at or below y 112 are pinned to y 112; outPoint is written only when true is
		// returned.
		if (py >= 112)
		{
			outPoint[0] = px;
			outPoint[1] = 112;
			return true;
		}
		return false;
	}

	private void resetRightAngle()
	{
		// Starts anywhere in 70 to 145, moving upward.
		rightAngle = GameEngine.random(70, 145);
		rightAngleStep = rightAngleSpeed;
	}

	private void swingRight()
	{
		// Same integer-divided, clamped and reversing sweep as swingLeft, between 70 and 145.
		rightAngle += rightAngleStep / rightWind;
		if (rightAngleStep > 0)
		{
			if (rightAngle > 145)
			{
				rightAngle = 145;
				rightAngleStep = -rightAngleSpeed;
			}
		}
		else if (rightAngleStep != 0 && rightAngleStep < 0 && rightAngle < 70)
		{
			rightAngle = 70;
			rightAngleStep = rightAngleSpeed;
		}
	}

	public final void release()
	{
		// Unloads sprite set 52 and clears effects and HUD; the sprites are nulled, so init must
		// run again before paint or handleInput, which both use them.
		GameEngine.unloadSprites(52, 0);
		GameEngine.clearEffects();
		GameEngine.clearHud();
		anchorSprite = null;
		leftHandSprite = null;
		rightHandSprite = null;
		hintSprite = null;
	}

	public final void update(int keyCode)
	{
		// Passes a key release on to GameEngine; no claw state changes here.
		GameEngine.keyReleased(keyCode);
	}

	private void updateWind()
	{
		if (GameCanvas.getMaxStars() != 5)
		{
			return;
		}
		// Each side's timer counts down once per call; on expiry, a new divisor from random(1, 3)
		// and a new duration from random(10, 30) are drawn.
		leftWindTimer--;
		if (leftWindTimer < 0)
		{
			leftWind = GameEngine.random(1, 3);
			leftWindTimer = GameEngine.random(10, 30);
		}
		rightWindTimer--;
		if (rightWindTimer < 0)
		{
			rightWind = GameEngine.random(1, 3);
			rightWindTimer = GameEngine.random(10, 30);
		}
	}

	private int computeHitChance()
	{
		// Each miss costs 13 and each bonus adds 5; each target short of targetCount costs 15. For
		// example, 2 misses and 6 of 8 hits give 100 - 26 - 30 = 44 before clampScore.
		int chance = 100 - missCount * 13 + bonusCount * 5;
		// Hits beyond targetCount add nothing; a joint strike counts 2 hits as well as its bonus.
		if (targetCount - hitCount > 0)
		{
			chance -= (targetCount - hitCount) * 15;
		}
		GameCanvas.getMaxStars();
		// The clamped value is what handleInput passes to setScore.
		chance = GameCanvas.clampScore(chance);
		return chance;
	}
}
