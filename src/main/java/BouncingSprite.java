/**
 * 上下弹跳并带动一个物件的精灵
 */
final class BouncingSprite {

    /**
     * 位移幅度。
     */
    private int bounceHeight = 30;
    /**
     * 当前高度
     */
    private int height;
    /**
     * 当前X位置
     */
    private int originX = 50;
    /**
     * 纵向基线
     */
    private int groundY = GameEngine.screenHeight - bounceHeight;
    /**
     * 宽度
     */
    private int width = 10;
    /**
     * 顶峰高度
     */
    private int peakHeight = bounceHeight;
    /**
     * 速度
     */
    private int velocity = 1;

    /**
     * The constructor runs reset so the first tile exists and the speed limits match the current
     * level before tick is first called.
     */
    public BouncingSprite(int originX) {
	this.originX = originX;
	reset();
    }

    /**
     * 重置状态并生成新的物件
     */
    private void reset() {
	// These limits are static, so a reset of any instance rewrites them for every instance; levels
	// 4 and 5 double them, e.g. to 4 and -2, with a starting speed of 2.
	MAX_VELOCITY = 2;
	MAX_FALL_VELOCITY = -1;
	velocity = 1;// 初速度
	if (GameCanvas.getLevel() == 1) {
	} else if (GameCanvas.getLevel() == 2) {
	    velocity <<= 0;
	} else if (GameCanvas.getLevel() == 3) {
	    velocity <<= 0;
	} else if (GameCanvas.getLevel() == 4) {
	    MAX_VELOCITY <<= 1;
	    MAX_FALL_VELOCITY <<= 1;
	    velocity <<= 1;
	} else if (GameCanvas.getLevel() == 5) {
	    MAX_VELOCITY <<= 1;
	    MAX_FALL_VELOCITY <<= 1;
	    velocity <<= 1;
	}
	// This runs before height is set below, so it uses the height at reset time; from the
	// constructor or after a landing that is 0, giving groundY + peakHeight, which equals the
	// screen height.
	int y = groundY + peakHeight - height;
	// In this branch types are drawn again until one has a positive TileRow limit and a count
	// still below that limit; the else branch accepts any type.
	if (GameEngine.random(0, 10) <= 6) {
	    do {
		spriteType = GameEngine.random(0, 6);
	    } while (TileRow.limits[spriteType] <= 0 ||
		     TileRow.counts[spriteType] >= TileRow.limits[spriteType]);
	} else {
	    spriteType = GameEngine.random(0, 6);
	}
	height = bounceHeight;// 将当前高度置为最大幅度
	int o = spriteType;// 物件类型
	int vx = GameEngine.random(0, 255);
	int vyInitial = GameEngine.random(0, 255);
	GameEngine.random(0, 255);
	sprite = TileFactory.create(o, vx, vyInitial, originX
							    + (width / 2), y, 0);
	phase = 0;
    }

    private int spriteType;

    // 上升最大速度
    private static int MAX_VELOCITY = 2;
    // 下降速度上限
    private static int MAX_FALL_VELOCITY = -1;

    /**
     * 当前执行的状态阶段。
     */
    private int phase = 0;// 0上升；1下降

    /**
     * 滚动
     */
    public final void tick() {
	if (phase == 0) {
	    velocity++;
	    if (velocity > MAX_VELOCITY) {
		velocity = MAX_VELOCITY;
	    }
	    height += velocity;
	    // 同步物件的位置
	    if (sprite != null) {
		// Height is measured up from the baseline, so a larger height gives a smaller screen y.
		int y = groundY + peakHeight - height;
		sprite.setPosition(originX + (width / 2), y);
	    }
	    // 到达最高点后转为下降，并给物件设置新的速度
	    if (height > bounceHeight) {
		height = bounceHeight;
		velocity = -velocity;
		phase = 1;
		int sx = GameEngine.random(-10, -15);
		int sy = GameEngine.random(-30, -25);
		sprite.speedX = sx;
		sprite.fallSpeed = sy;
	    }
	} else if (phase == 1) {
	    velocity++;
	    // Any speed at or above MAX_FALL_VELOCITY is set to it, so within a tick or two of the
	    // peak the descent settles at that fixed step.
	    if (velocity >= MAX_FALL_VELOCITY) {
		velocity = MAX_FALL_VELOCITY;
	    }
	    height += velocity;
	    // 回到基线后重新开始
	    if (height < 0) {
		velocity = 1;
		height = 0;
		phase = 0;
		reset();
	    }
	}
    }

    private Tile sprite;
}
