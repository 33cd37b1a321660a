import javax.microedition.lcdui.Graphics;

/*
 * An animated sprite over a sheet (rid, set). The art is missing from this tree, so every sheet
 * is a blank placeholder: each animation has FRAMES frames of a small box, drawn as its outline,
 * and a non-looping animation ends after FRAMES * FRAME_TIME ms.
 */
public class Sprite {

	/**
	 * Box of the current frame, {left, top, right, bottom}, filled by computeBounds.
	 */
	public static int[] bounds = new int[4];

	private static final int FRAMES = 4;
	private static final int FRAME_TIME = 100;

	public int rid = -1;
	public int set;
	/**
	 * Current animation id; -1 is none.
	 */
	public int currentAnimation = -1;
	/**
	 * MIDP transform of the current animation.
	 */
	public int transform;
	public int x;
	public int y;
	private boolean looping;
	private int time;
	private int frameIndex;
	private boolean hidden;
	private boolean stopped;

	/**
	 * Loads a sheet; the selected animation is kept.
	 */
	public void load(int rid, int set) {
		this.rid = rid;
		this.set = set;
		GameEngine.loadImage(rid, set);
	}

	/**
	 * Selects an animation with a MIDP transform, from its first frame.
	 */
	public void setAnimation(int anim, int transform, boolean loop) {
		currentAnimation = anim;
		this.transform = transform;
		looping = loop;
		time = 0;
		frameIndex = 0;
		hidden = false;
		stopped = false;
	}

	public void setFrame(int anim, int transform, boolean loop) {
		setAnimation(anim, transform, loop);
	}

	public void setFrame(int index) {
		frameIndex = index % FRAMES;
	}

	public void setFrameIndex(int index) {
		setFrame(index);
	}

	public void setPosition(int px, int py) {
		x = px;
		y = py;
	}

	public void setLocation(int px, int py) {
		setPosition(px, py);
	}

	/**
	 * Advances the animation by ms.
	 */
	public void update(int ms) {
		if (stopped || currentAnimation < 0) {
			return;
		}
		time += ms;
		frameIndex = time / FRAME_TIME;
		frameIndex = looping ? frameIndex % FRAMES : Math.min(frameIndex, FRAMES - 1);
	}

	public void animate(int ms) {
		update(ms);
	}

	/**
	 * Advances one frame of the engine's loop and refreshes the bounds.
	 */
	public void update() {
		update(GameEngine.FRAME_TIME);
		computeBounds();
	}

	public boolean isFinished() {
		return currentAnimation < 0 || !looping && time >= FRAMES * FRAME_TIME;
	}

	public boolean isAnimationDone() {
		return isFinished();
	}

	public boolean isAnimationEnded() {
		return isFinished();
	}

	public void computeBounds() {
		int w = boxWidth();
		int h = boxHeight();
		bounds[0] = x - w / 2;
		bounds[1] = y - h / 2;
		bounds[2] = bounds[0] + w - 1;
		bounds[3] = bounds[1] + h - 1;
	}

	public void updateBounds() {
		computeBounds();
	}

	/**
	 * Restarts the animation and fills the bounds.
	 */
	public void reset() {
		time = 0;
		frameIndex = 0;
		computeBounds();
	}

	public void hide() {
		hidden = true;
	}

	public void stop() {
		stopped = true;
	}

	public void paint(Graphics g) {
		if (hidden || rid < 0 || currentAnimation < 0) {
			return;
		}
		computeBounds();
		g.setColor(0x808080);
		g.drawRect(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
	}

	public void draw(Graphics g) {
		paint(g);
	}

	/**
	 * Placeholder frame sizes: 16 x 16, larger where the game measures its art.
	 */
	private int boxWidth() {
		if (rid == 5 && set == 0 && currentAnimation == 1) {
			return 120;
		}
		return 16;
	}

	private int boxHeight() {
		if (rid == 41 && (currentAnimation == 11 || currentAnimation == 12)) {
			return 56;
		}
		if (rid == 44 && set == 1 && currentAnimation == 1) {
			return 60;
		}
		return 16;
	}
}
