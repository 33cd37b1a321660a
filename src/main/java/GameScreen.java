/*
 * Runs a timed key game on a 3x3 grid: handleInput picks an unused step group, spawns one
 * shrinking target ring per step into a pool of nine slots, and judges a key press by how far that
 * ring has shrunk. Each judgement is written into hitMarks by markHit, and a second state machine
 * walks those marks in step order, moving a cursor to each key spot and then raising or lowering a
 * gauge. Gauge values are kept in 1/1024-pixel units, and paint draws them as a colour gradient or
 * as a flash while the gauge falls. init must run before handleInput and paint. The round ends on
 * timeout or a full gauge, and calculateScore then turns misses and precise hits into the score.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景：目标按步骤在九宫格键位上出现，按下对应按键命中目标。
 */
public final class GameScreen extends GameCanvas {

    /**
     * 背景图片
     */
    private Sprite background;

    /**
     * 进度条
     */
    private Sprite gauge;

    private int barWidth = 8; // 宽度
    private int barColor = 0xff0000; // 颜色. 默认：0xff0000（红色）
    /**
     * In paint only blue changes per row: red stays at startRed and green drops only after blue
     * passes 255, so the target values serve only to size the step.
     */
    private int startRed = 33, startGreen = 255, startBlue = 33; // 起始颜色的R/G/B值
    private int targetRed = 33, targetGreen = 33, targetBlue = 255; // 目标颜色的R/G/B值
    /**
     * 当前填充高度
     */
    private int fillLevel;

    /**
     * 当前进度条的状态。0没有增加或减少;1增加;2减少
     */
    private int state;

    /**
     * 进度条待改变的幅度（递增、递减）
     */
    private int pendingDelta;

    /**
     * 进度条最大填充量
     */
    private int maxOffset;

    /**
     * 跳动的平面
     */
    private Sprite marker;

    /**
     * 箭头（平面）
     */
    private Sprite pointer;

    /**
     * 目标图标
     */
    private Sprite indicator;

    /**
     * 目标距离每帧减少的量
     */
    private int scrollStep = 1;

    /**
     * 目标消失延迟帧数
     */
    private int cooldownFrames = 10;
    /**
     * 目标槽（目标队列）
     * <ul>
     * <li>IDX_STATE 状态索引</li>
     * <li>IDX_DISTANCE 距离索引</li>
     * <li>IDX_ORDER 目标列表中的编号索引</li>
     * <li>IDX_X X轴索引</li>
     * <li>IDX_Y Y轴索引</li>
     * <li>IDX_TYPE 目标类型索引</li>
     * <li>IDX_COOLDOWN 消失延迟时间索引</li>
     * <li>IDX_MISS_MARK 未中标记索引</li>
     * <li>IDX_PRESSED 按下标记索引</li>
     * </ul>
     * 每个表项可以看作是一个对象，它们之间没有必然的顺序。
     */
    private int[][] slots = new int[9][SLOT_SIZE];
    /**
     * 状态索引。0正在移动1已命中
     */
    private static int IDX_STATE = 1;
    /**
     * 距离索引
     */
    private static int IDX_DISTANCE = 2;
    /**
     * 目标列表中的编号索引
     */
    private static int IDX_ORDER = 3;
    /**
     * X轴索引
     */
    private static int IDX_X = 4;
    /**
     * Y轴索引
     */
    private static int IDX_Y = 5;
    /**
     * 目标类型索引
     */
    private static int IDX_TYPE = 6;
    /**
     * 消失延迟时间索引
     */
    private static int IDX_COOLDOWN = 7;
    /**
     * 未中标记索引
     */
    private static int IDX_MISS_MARK = 8;
    /**
     * 按下标记索引: 1 按下, -1 超时
     */
    private static int IDX_PRESSED = 9;
    /**
     * 槽内数据的数量（一个槽内存储多少条数据）
     */
    private static int SLOT_SIZE = 10;

    /**
     * 坐标表：每种目标的位置，按类型依次存放 x、y。
     */
    private static int[] TYPE_POSITIONS = {50, 72, 68, 72,
	    86, 72, 50, 90, 68, 90, 86, 90, 50, 107, 68, 107, 86, 107};

    /**
     * 跳动指针在各键位上的落点，按类型依次存放 x、y。
     */
    private static int[] TARGET_POSITIONS = {56, 43, 67, 43, 78, 43, 56, 52,
	    67, 52, 78, 52, 56, 65, 67, 65, 78, 65};

    /**
     * 目标从此处开始移动。
     */
    private int startDistance = 50;
    /**
     * 大于此距离为远距离。
     */
    private int nearDistance = 40;
    /**
     * 大于此距离为中距离。
     */
    private int midDistance = 30;

    /**
     * 简单模式的步骤（按键顺序）
     */
    private final static int[][] EASY_PATTERNS = {
	    {0, 4, 8}, // 左上、中中、右下
	    {2, 4, 6}, // 右上、中中、左下
	    {3, 4, 5}, // 左中、中中、右中
	    {1, 4, 7}, // 中上、中中、中下
	    {0, 4, 6}, // 左上、中中、左下
	    {2, 4, 8}, // 右上、中中、右下
	    {0, 1, 4}, // 左上、中上、中中
	    {1, 3, 7, 5}}; // 中上、左中、中下、右中

    /**
     * 困难模式的步骤（按键顺序）
     */
    private final static int[][] HARD_PATTERNS = {
	    {0, 4, 8}, // 左上、中中、右下
	    {2, 4, 6}, // 右上、中中、左下
	    {0, 1, 2, 4}, // 左上、中上、右上、中中
	    {8, 7, 6, 4}, // 右下、中下、左下、中中
	    {1, 3, 7, 5}, // 中上、左中、中下、右中
	    {1, 5, 7, 3}, // 中上、右中、中下、左中
	    {0, 3, 4, 5}, // 左上、左中、中中、右中
	    {4, 1, 0, 3}, // 中中、中上、左上、左中
	    {7, 4, 1, 3} // 中下、中中、中上、左中
    };

    /**
     * 步骤列表
     */
    private int[][] currentPatterns;
    /**
     * 箭头精灵的宽度。
     */
    private int gaugeSpan;
    /**
     * 标记步骤列表内每个表项是否已经被使用过了
     */
    private int[] usedPatterns;
    /**
     * 存放当前步骤列表 步骤值的命中状态：<br>
     * 0 未判定；1 失误；2 普通命中；3 精准命中；4 用于标记步骤所指向的内容结束
     */
    private int[] hitMarks = new int[10];

    /**
     * 初始延迟周期（启动时的延迟）。
     */
    private int initialDelay = 5;
    /**
     * 步骤间隔延迟周期。
     */
    private int stepDelay = 5;
    /**
     * 正在执行的步骤索引
     */
    private int stepIndex;

    /**
     * 当前使用的步骤组索引
     */
    private int patternIndex;

    public final boolean init() {
	GameCanvas.initActivity(8);
	GameEngine.reset();

	// --- HUD
	hud = new EffectLayer(44, 1, 24, 4, 2);

	// --- 创建模式
	if (GameCanvas.getMaxStars() < 4) {
	    // Ratings below 4 use the easy groups, and 4 and above use the hard groups.
	    this.currentPatterns = EASY_PATTERNS;
	} else {
	    this.currentPatterns = HARD_PATTERNS;
	}

	// --- 重置计数
	missCount = bonusCount = 0;
	// One flag per group, where 1 means the group was already chosen in the current cycle.
	usedPatterns = new int[currentPatterns.length];
	for (int i = 0; i < usedPatterns.length; i++) {
	    usedPatterns[i] = 0;
	}
	// These override the field initialisers, so the colour bands in paint and the judging in
	// handleInput both use 55/45/35.
	startDistance = 55;
	nearDistance = 45;
	midDistance = 35;
	// scoreDivisor sets how many judged steps it takes to move the gauge its full span, and
	// scrollStep sets how fast rings shrink; e.g. at 5 stars a ring starting at 55 loses 2 per
	// frame, and a gauge of 56320 moves 3754 units per step.
	switch (GameCanvas.getMaxStars()) {
	case 1:
	    scoreDivisor = 9;
	    scrollStep = 1;
	    break;
	case 2:
	    scoreDivisor = 9;
	    scrollStep = 1;
	    break;
	case 3:
	    scoreDivisor = 12;
	    scrollStep = 2;
	    break;
	case 4:
	    scoreDivisor = 12;
	    scrollStep = 2;
	    break;
	case 5:
	    scoreDivisor = 15;
	    scrollStep = 2;
	    break;
	default:
	    break;
	}

	// --- 背景图片
	background = new Sprite();
	background.load(44, 1);
	background.setFrame(0, 0, true);

	// --- 进度条
	gauge = new Sprite();
	gauge.load(44, 1);
	gauge.setFrame(1, 0, true);
	gauge.setPosition(15, 70);
	gauge.computeBounds();
	// 判断进度条结束的标准
	maxOffset = Sprite.bounds[3] - Sprite.bounds[1] - 5;
	// fillLevel, pendingDelta and maxOffset are in 1/1024-pixel units, and paint shifts right by
	// 10. Example: a gauge 60 pixels high gives (60 - 5) << 10 = 56320.
	maxOffset <<= 10; // 绘制时会右移10位，这里提前左移。

	// --- 平面
	marker = new Sprite();
	marker.load(44, 1);
	marker.setFrame(21, 0, false);
	marker.setPosition(homeX, homeY);

	// --- 箭头
	pointer = new Sprite();
	pointer.load(44, 1);
	pointer.setFrame(20, 0, false);
	pointer.computeBounds();

	// Sprite.bounds is shared static state filled by the preceding computeBounds call, so it is
	// read right after that call; half this width sizes the end-of-gauge effect.
	gaugeSpan = Sprite.bounds[2] - Sprite.bounds[0];

	// --- 目标图标
	indicator = new Sprite();
	indicator.load(44, 1);

	// --- 表达开始
	fillLevel = state = 0;
	// The cursor's home is the pointer spot of type 4, the centre key.
	homeX = TARGET_POSITIONS[8];
	homeY = TARGET_POSITIONS[9];
	cursorX = homeX;
	cursorY = homeY;

	// subState 1 waits for the first judgement, and itemIndex walks the current group's hitMarks
	// from the start.
	subState = 1;
	finished = false;
	itemIndex = 0;

	// Column 0 is the in-use flag: -1 means free and 1 means occupied.
	for (int i = 0; i < slots.length; i++) {
	    slots[i][0] = -1;
	    slots[i][IDX_STATE] = 0;
	}
	spawnedCount = 0;
	phase = 0;

	GameCanvas.playClickSound();
	return false;
    }

    /**
     * Draws in layers: the background, then the gauge fill and frame, effects, the cursor, live
     * targets, the overlay and the hud on top.
     */
    @Override
    public final void paint(Graphics g) {
	// --- 背景
	background.draw(g);

	// --- 进度条
	int barHeight = fillLevel >> 10; // 进度条已填充的当前高度
	if (state == 2 && frameCounter % 6 < 3) { // 闪烁3下，循环6次为一组
	    g.setColor(barColor);
	    g.fillRect(15 - barWidth / 2, 70 - barHeight, barWidth, barHeight);
	} else {
	    // When not flashing, the bar is drawn one pixel row at a time; the colour distance 0 + 222
	    // + 222 = 444 is spread over the bar height, e.g. at height 40 each row adds 11 to blue,
	    // which passes 255 at row 21, and the excess 9 is taken from green.
	    int totalDelta = Math.abs(startRed - targetRed)
		    + Math.abs(startGreen - targetGreen)
		    + Math.abs(startBlue - targetBlue);
	    int levelDelta = barHeight != 0 ? (totalDelta / barHeight) : 0;
	    int red = 0, green = 0, blue = 0;
	    for (int level = 0; level < barHeight; level++) {
		blue = startBlue; // 递增蓝色
		green = startGreen;
		red = startRed;
		int offset = 0;
		if ((blue += levelDelta * level) > 255) {
		    offset = blue - 255;
		    blue = 255;
		}
		if (offset > 0) {
		    green -= offset;
		}
		g.setColor(red, green, blue);
		g.fillRect(15 - barWidth / 2, 70 - level, barWidth, 1);
	    }
	}
	gauge.draw(g);

	// --- 场景
	GameEngine.paintEffects(g);
	// The cursor is hidden once the result is shown.
	if (!GameCanvas.isResultShown()) {
	    // 显示平面
	    marker.setPosition(cursorX, cursorY);
	    marker.draw(g);
	}

	// --- 存活目标
	if (!GameCanvas.isResultShown()) {
	    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
		if (slots[slotIndex][0] != -1) {
		    indicator.setPosition(0, 0);
		    int color;
		    // Moving targets show three circles of radius distance, distance - 1 and distance - 2,
		    // coloured by the same thresholds handleInput judges with: red above 45, yellow above
		    // 35, green otherwise.
		    switch (slots[slotIndex][IDX_STATE]) {
		    case 0: // 0正在移动
			// 判断颜色
			if (slots[slotIndex][IDX_DISTANCE] > nearDistance) {
			    color = 0xff0000; // 远距离
			} else if (slots[slotIndex][IDX_DISTANCE] > midDistance) {
			    color = 0xffff00; // 中距离
			} else {
			    color = 0x00ff00; // 近距离
			}
			GameEngine.drawCircle(g, slots[slotIndex][IDX_X],
				slots[slotIndex][IDX_Y],
				slots[slotIndex][IDX_DISTANCE], color);
			GameEngine.drawCircle(g, slots[slotIndex][IDX_X],
				slots[slotIndex][IDX_Y],
				slots[slotIndex][IDX_DISTANCE] - 1, color);
			GameEngine.drawCircle(g, slots[slotIndex][IDX_X],
				slots[slotIndex][IDX_Y],
				slots[slotIndex][IDX_DISTANCE] - 2, color);
			indicator
				.setFrame((slots[slotIndex][IDX_TYPE] * 2) + 2, 0, false);
			indicator.draw(g);
			break;
		    case 1: // 1已命中
			// 按下与超时的箭头不一样
			if (slots[slotIndex][IDX_PRESSED] == 1) {
			    indicator.setFrame((slots[slotIndex][IDX_TYPE] * 2) + 3, 0,
				    false);
			} else {
			    indicator.setFrame((slots[slotIndex][IDX_TYPE] * 2) + 2, 0,
				    false);
			}
			indicator.draw(g);
			// 未中标记为1时，叠加显示未中效果。
			if (slots[slotIndex][IDX_MISS_MARK] == 1) {
			    indicator.setPosition(slots[slotIndex][IDX_X] + 2,
				    slots[slotIndex][IDX_Y] + 1);
			    indicator.setFrame(23, 0, false);
			    indicator.draw(g);
			}
			break;
		    default:
			break;
		    }
		}
	    }
	}

	GameCanvas.drawOverlay(g);

	// --- 特效层
	hud.draw(g);
	GameCanvas.drawActivity(g);
    }

    /**
     * 进度条单次变化量的除数
     */
    private int scoreDivisor;

    private int frameCounter;

    private int spawnedCount;

    /**
     * 生成阶段。<br>
     * 0:初始延迟;1:选择步骤组;2:依次生成目标;3:当前组已生成完
     */
    private int phase;
    /**
     * 延迟计数器
     */
    private int timer;

    /**
     * Advances one frame through the gauge animation, ring shrinking and judging, group spawning
     * and the cursor state machine; it returns 101 except on the frame the stage ends.
     */
    @Override
    public final int handleInput(int dt) {
	// frameCounter drives the flash timing in paint.
	frameCounter++; // 帧循环计数器
	GameCanvas.updateActivity(dt);
	GameCanvas.refreshDisplay();
	hud.update(dt);

	// --- 游戏
	if (GameCanvas.isStarted()) {
	    // 回合结束或进度条已满时
	    if (GameCanvas.isTimeOut() || Math.abs(fillLevel - maxOffset) < 1024) {
		// The gauge counts as full within one pixel (1024 units) of maxOffset, and it is snapped
		// to the limit so calculateScore sees it as full.
		if (Math.abs(fillLevel - maxOffset) < 1024) {
		    fillLevel = maxOffset;
		}

		// --- 显示
		if (!GameCanvas.isResultShown()) {
		    // 更新分数显示
		    GameCanvas.showResult(GameCanvas.setScore(calculateScore()));

		    // 进度条结束时的特效
		    if (fillLevel >= maxOffset) {
			hud.addEffect(cursorX, cursorY, 10, 0, gaugeSpan / 2, 3, 6,
				false);
		    }
		}

		// --- 输入
		if ((GameCanvas.isEndTriggered()
			&& GameEngine.wasKeyPressed(16))
			|| GameCanvas.isEndDelayOver()) {
		    calculateScore();
		    return GameCanvas.stateAfterStage(GameCanvas.nextStage(true));
		}

		// --- 逻辑
	    } else {
		// State 1 raises and state 2 lowers the gauge by at most 1024 units per frame from
		// pendingDelta; e.g. a pendingDelta of 3754 moves 1024, 1024, 1024 and then 682 over four
		// frames.
		switch (state) {
		case 1:
		    int rise = pendingDelta - 1024 >= 0 ? 1024 : pendingDelta;
		    if ((pendingDelta -= rise) >= 0) {
			if ((fillLevel += rise) > maxOffset) {
			    fillLevel = maxOffset;
			    state = 0;
			}
		    } else {
			state = 0;
			pendingDelta = 0;
		    }
		    break;
		case 2:
		    if (fillLevel <= 0) {
			pendingDelta = 0;
			state = 0;
			break;
		    }
		    int fall = pendingDelta - 1024 >= 0 ? 1024 : pendingDelta;
		    if ((pendingDelta -= fall) >= 0) {
			if ((fillLevel -= fall) <= 0) {
			    fillLevel = 0;
			    state = 0;
			}
		    } else {
			state = 0;
			pendingDelta = 0;
		    }
		    break;
		default:
		    break;
		}

		// --- 滚动
		for (int i = 0; i < slots.length; i++) {
		    // 目标不存在时跳过
		    if (slots[i][0] == -1) {
			continue;
		    }
		    // 如果是初始状态
		    if (slots[i][IDX_STATE] == 0) {
			// The ring shrinks before the key is checked, so a press is judged on the reduced
			// distance.
			slots[i][IDX_DISTANCE] -= scrollStep;
			switch (slots[i][IDX_TYPE]) {
			case 0:
			    if (GameEngine.isKeyPressed(524288)) { // 左上角
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 1:
			    if (GameEngine.isKeyPressed(256)) { // 上
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 2:
			    if (GameEngine.isKeyPressed(131072)) { // 右上角
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 3:
			    if (GameEngine.isKeyPressed(64)) { // 左
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 4:
			    if (GameEngine.isKeyPressed(32768)) { // 中
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 5:
			    if (GameEngine.isKeyPressed(32)) { // 右
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 6:
			    if (GameEngine.isKeyPressed(8192)) { // 左下角
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 7:
			    if (GameEngine.isKeyPressed(128)) { // 下
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			case 8:
			    if (GameEngine.isKeyPressed(2048)) { // 右下角
				slots[i][IDX_STATE] = 1;
			    }
			    break;
			default:
			    break;
			}
			// 如果已按下对应按键
			if (slots[i][IDX_STATE] == 1) {
			    // 按下时的距离不同，结果不一样
			    if (slots[i][IDX_DISTANCE] > nearDistance) {
				// 远距离
				GameCanvas.drawIcon(slots[i][IDX_X],
					slots[i][IDX_Y], 1);
				// A press with distance above nearDistance (45) is a miss, above midDistance (35)
				// a normal hit, and otherwise precise; e.g. starting at 55 with step 2, presses in
				// the first four frames miss.
				slots[i][IDX_MISS_MARK] = 1;
				markHit(slots[i][IDX_TYPE], 1); // 失误
			    } else if (slots[i][IDX_DISTANCE] > midDistance) {
				// 中距离
				GameCanvas.drawIcon(slots[i][IDX_X],
					slots[i][IDX_Y], 3);
				markHit(slots[i][IDX_TYPE], 2); // 普通命中
			    } else {
				// 近距离
				GameCanvas.drawIcon(slots[i][IDX_X],
					slots[i][IDX_Y], 2);
				markHit(slots[i][IDX_TYPE], 3); // 精准命中
			    }
			    // 设置消失延迟
			    slots[i][IDX_COOLDOWN] = cooldownFrames;
			} else {
			    // 如果接近死线（未命中就碰到边线），记为失误。
			    if (slots[i][IDX_DISTANCE] < 20) {
				// An unpressed ring times out below 20; with step 2 from 55 that happens on frame
				// 18 at distance 19, and it is recorded as a miss.
				GameCanvas.drawIcon(slots[i][IDX_X],
					slots[i][IDX_Y], 0);
				slots[i][IDX_MISS_MARK] = 1;
				// Direction -1 makes paint use the frame type * 2 + 2 instead of the pressed
				// frame type * 2 + 3.
				slots[i][IDX_PRESSED] = -1;
				slots[i][IDX_STATE] = 1;
				slots[i][IDX_COOLDOWN] = cooldownFrames;
				markHit(slots[i][IDX_TYPE], 1); // 失误
			    }
			}

			// 已命中的目标（不管其类型），等待一段时间后就自动清除
		    } else if (slots[i][IDX_STATE] == 1) {
			// 如果目标冷却完毕，就删除目标
			if ((--slots[i][IDX_COOLDOWN]) < 0) {
			    // 重置它
			    slots[i][IDX_DISTANCE] = 0;
			    // With cooldownFrames at 10, a judged target stays visible for 11 more frames
			    // before its slot is freed.
			    slots[i][0] = -1;
			}
		    }
		}

		// --- 创建
		switch (phase) {
		// Phase 0 only loads the delay; phase 1 picks a group when timer drops below zero, six
		// frames later for a delay of 5.
		case 0: // 初始延迟
		    timer = initialDelay;
		    phase = 1;
		    break;
		case 1: // 生成一组随机步骤
		    if ((--timer) < 0) {
			timer = stepDelay;
			phase = 2;
			// Once every pattern has been used the flags are cleared, as MemoryGame does, so the
			// do-while below always finds an unused one.
			int unused = 0;
			// Counts the groups whose flag is still 0.
			for (int i = 0; i < usedPatterns.length; i++) {
			    unused += 1 - usedPatterns[i];
			}
			if (unused == 0) {
			    usedPatterns = new int[currentPatterns.length];
			}
			// 随机选一组未使用过的步骤，并将它标记为已用过。
			do {
			    patternIndex = GameEngine.random(0,
				    currentPatterns.length);
			} while ((usedPatterns[patternIndex] == 1 ? 0 : 1) == 0);
			usedPatterns[patternIndex] = 1;
			// 确定当前使用的步骤值列表，并设置它的长度
			int listCount = currentPatterns[patternIndex].length;
			// 并重置命中记录列表中的元素值为未判定状态
			for (int i = 0; i < hitMarks.length; i++) {
			    // 在命中列表中设置步骤的结束标记
			    if (i == listCount) {
				// The steps get 0 and the entry right after the last step gets the end marker 4,
				// e.g. 0,0,0,4 for a three-step group.
				hitMarks[i] = 4;
				break;
			    }
			    hitMarks[i] = 0;
			}
			// 重置步骤列表指针，这个指针指向正在执行的步骤
			stepIndex = 0;
		    }
		    break;
		case 2: // 依次生成步骤
		    if ((--timer) < 0) {
			// 每个步骤之间的间隔重置
			timer = stepDelay;
			// 先得到当前正在执行的步骤的值
			int step = currentPatterns[patternIndex][stepIndex];

			// 放一个目标进槽内 -> 激活该槽
			for (int i = 0; i < slots.length; i++) {
			    // 目标不存在时，把它唤醒为开始移动状态。
			    if (slots[i][0] == -1) {
				// The first free slot is taken; if all nine are busy no target is placed for this
				// step, but stepIndex still advances.
				slots[i][0] = 1;
				slots[i][IDX_STATE] = 0;
				slots[i][IDX_DISTANCE] = startDistance;
				slots[i][IDX_ORDER] = spawnedCount;
				// The position comes from the type's x,y pair, e.g. type 4 gives 68, 90.
				slots[i][IDX_X] = TYPE_POSITIONS[step * 2];
				slots[i][IDX_Y] = TYPE_POSITIONS[step * 2 + 1];
				slots[i][IDX_TYPE] = step;
				// -1 means no overlay. It becomes 1 on a far press or a timeout, and paint then
				// draws frame 23 on top.
				slots[i][IDX_MISS_MARK] = -1;
				slots[i][IDX_PRESSED] = 1;
				spawnedCount++;
				break;
			    }
			}

			// 指向下一个要生成的目标的索引
			stepIndex++;
			// 如果所有要生成的目标数量已满，则当前组结束
			if (stepIndex >= currentPatterns[patternIndex].length) {
			    // Phase 3 stops spawning until subState 5 sends the generator back to phase 0.
			    phase = 3;
			}
		    }
		    break;
		default:
		    break;
		}

		// --- 目标->箭头状态机及跳动位置计算
		switch (subState) {
		case 1:
		    // The machine waits until the current step has been judged, or until itemIndex reaches
		    // the end marker 4.
		    if (hitMarks[itemIndex] != 0) {
			subState = 2;
		    }
		    break;
		case 2:
		    if (!finished) {
			// The move targets the current step's pointer spot, or home once the group is
			// finished; subState 3 then steps it each frame.
			GameEngine
				.startMove(cursorX,
					cursorY,
					TARGET_POSITIONS[currentPatterns[patternIndex][itemIndex] * 2],
					TARGET_POSITIONS[currentPatterns[patternIndex][itemIndex] * 2 + 1],
					5);
		    } else {
			GameEngine.startMove(cursorX, cursorY, homeX, homeY, 5);
		    }
		    subState = 3;
		    break;
		case 3:
		    // touchPos is copied into the cursor every frame, and the step's result is applied
		    // only once updateMove returns true.
		    if (GameEngine.updateMove(touchPos)) {
			if (finished) {
			    subState = 5;
			} else {
			    // A miss counts toward missCount and makes the gauge fall, a precise hit counts
			    // toward bonusCount, and normal and precise hits both make it rise.
			    if (hitMarks[itemIndex] == 1) {
				marker.setFrame(22, 0, false);// 失误惩罚
				pointer.setFrame(20, 0, false);
				isRising = false;
				missCount++;
				GameEngine.signalNormal();
			    } else if (hitMarks[itemIndex] == 3) {
				bonusCount++;
				GameEngine.signalBonus();
				marker.setFrame(21, 0, false);
				pointer.setFrame(20, 0, false);
				isRising = true;
			    } else {
				GameEngine.signalNormal();
				marker.setFrame(21, 0, false);
				pointer.setFrame(20, 0, false);
				isRising = true;
			    }
			    subState = 4;
			}
		    }
		    cursorX = touchPos[0];
		    cursorY = touchPos[1];
		    break;
		case 4:
		    marker.update(dt);
		    if (isRising) {
			pointer.update(dt);
		    }
		    // 跳动动画结束时，改变进度条
		    if (marker.isAnimationDone()) {
			itemIndex++;
			marker.setFrame(21, 0, false);
			pointer.setFrame(20, 0, false);
			if (isRising) {
			    // Each judged step queues the same amount, maxOffset / scoreDivisor, in either
			    // direction; e.g. 56320 / 15 gives 3754.
			    pendingDelta += maxOffset / scoreDivisor;
			    state = 1;
			} else {
			    pendingDelta += maxOffset / scoreDivisor;
			    state = 2;
			}

			if (!finished) {

			    // After the last step, the end marker in hitMarks lets subState 1 pass at once;
			    // subState 2 sends the cursor home and state 5 then resets for the next group.
			    if (itemIndex == currentPatterns[patternIndex].length) {
				finished = true;
			    }
			}
			subState = 1; // 目标位置循环索引指针指向下一个项
		    }
		    break;
		case 5:
		    // Back home: the marks are cleared and, if every step has spawned, the generator may
		    // pick a new group.
		    marker.setFrame(21, 0, false);
		    pointer.setFrame(20, 0, false);
		    subState = 1;
		    itemIndex = 0;
		    finished = false;
		    if (phase == 3) // 当前组已结束
		    {
			phase = 0;
		    }
		    for (int i = 0; i < hitMarks.length; i++) {
			hitMarks[i] = 0;
		    }
		    break;
		default:
		    break;
		}
	    }

	}
	return 101;
    }

    /**
     * 在命中列表中标记命中状态。
     * 
     * @param temp 目标类型
     * @param state 命中状态
     */
    private void markHit(int temp, int state) {
	// Records the result at the first step of the current group that has this key type; a type not
	// in the group records nothing.
	for (int i = 0; i < currentPatterns[patternIndex].length; i++) {
	    if (currentPatterns[patternIndex][i] == temp) {
		hitMarks[i] = state;
		break;
	    }
	}
    }

    private int subState; // 跳动指针状态

    private int homeX, homeY; // 当目标完结时，跳动指针的指向位置

    private int cursorX, cursorY; // 指示跳动指针的位置

    private int itemIndex; // 目标位置循环索引指针

    private boolean finished; // 命中目标是否是最后一个

    private boolean isRising; // 箭头上升还是下降

    private int[] touchPos = new int[2]; // 跳动指针移动后的位置

    private int missCount, bonusCount;

    private EffectLayer hud; // 特效层

    private int calculateScore() {
	// Scoring starts at 100 and drops 10 if the gauge isn't full; then each miss costs 10 and each
	// precise hit adds 1, e.g. a full gauge with 2 misses and 5 precise hits gives 85 before
	// clampScore.
	int points = 100;

	// 根据进度条和命中情况计算分数
	if (fillLevel < maxOffset) {
	    // 如果进度条没填满，相当于少了10%的分数。
	    points -= 10;
	}
	switch (GameCanvas.getMaxStars()) {
	case 1:
	    points = points - missCount * 10 + bonusCount;
	    break;
	case 2:
	    points = points - missCount * 10 + bonusCount;
	    break;
	case 3:
	    points = points - missCount * 10 + bonusCount;
	    break;
	case 4:
	    points = points - missCount * 10 + bonusCount;
	    break;
	case 5:
	    points = points - missCount * 10 + bonusCount;
	    break;
	default:
	    break;
	}

	return GameCanvas.clampScore(points);
    }

    public final void release() {
	GameEngine.unload(44, 1);
	GameCanvas.finishStage();

	hud.release();

	// The sprite fields become null here, so paint must not run after release.
	background = null;
	gauge = null;
	marker = null;
	pointer = null;
	indicator = null;
    }

    @Override
    public final void update(int temp) {
	GameEngine.setSoundLevel(temp);
    }
}
