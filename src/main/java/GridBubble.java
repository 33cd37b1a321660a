/*
 * Draws a projectile with a two-step trail. update samples its position every third frame into
 * prev and older slots, and paint draws shifted frames at those spots behind the current one.
 */
import javax.microedition.lcdui.Graphics;

final class GridBubble extends Projectile {

	/**************************************************************************
	 * Data members															  *
	 **************************************************************************/
	/** 上一粗糙位置x,y*/
	private int prevX, prevY;

	/** 上上一粗糙位置x,y*/
	private int olderX, olderY;

	/** 线段上一次被记录时的时间戳*/
	private int lastSampleAge;

	/** 两次记录之间的间隔帧数*/
	private int interval;

	public int color;

	/**************************************************************************
	 * Constructors															  *
	 **************************************************************************/
	public GridBubble(Sprite sprite) {
		super(sprite);
		interval = 2;
	}

	/**************************************************************************
	 * Methods																  *
	 **************************************************************************/

	public final void paint (Graphics g) {
		// The trail shows only after 10 updates and not in state 1; -1 marks an empty slot. The
		// older copy uses frame + 2 and is drawn first, under the newer one.
		if (age > 10 && state != 1) {
			if (olderX != -1) {
				
				sprite.setPosition (olderX, olderY);
				sprite.setAnimation (frame + 2, 0, false);
				sprite.draw (g);
			}
			if (prevX != -1) {
				
				sprite.setPosition (prevX, prevY);
				sprite.setAnimation (frame + 1, 0, false);
				sprite.draw (g);				
			}
		}
		super.paint (g);
	}

	public final void update(int dt) {
		//记录粗糙坐标
		age++;
		// With interval 2 a position is sampled every third update, for example at age 3, 6
		// and 9.
		if (age - lastSampleAge > interval) {
			// older takes prev only when prev holds a sample, so the first sample fills prev
			// alone.
			if (prevX != -1) {
				olderX = prevX;
				olderY = prevY;
			}
			prevX = posX;
			prevY = posY;
			lastSampleAge = age;
		}
		super.update(dt);
	}

	/**
	 * Empties both slots to -1 and restarts the age and the sampling count, so a reused object
	 * shows no trail at first.
	 */
	public final void reset() {
		olderY = -1;
		olderX = -1;
		prevY = -1;
		prevX = -1;
		age = 0;
		lastSampleAge = age;
	}
}
