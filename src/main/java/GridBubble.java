import javax.microedition.lcdui.Graphics;

final class GridBubble extends Projectile {

	/**************************************************************************
	 * Data members															  *
	 **************************************************************************/
	/** 上一粗糙位置x,y*/
	private int xx, yy;

	/** 上上一粗糙位置x,y*/
	private int xxx, yyy;

	/** 线段上一次被记录时的时间戳*/
	private int zt;

	/** 两次记录之间的间隔帧数*/
	private int interval;

	public int color;

	/**************************************************************************
	 * Constructors															  *
	 **************************************************************************/
	public GridBubble(Sprite fly) {
		super(fly);
		interval = 2;
	}

	/**************************************************************************
	 * Methods																  *
	 **************************************************************************/

	public final void paint (Graphics g) {
		// The two trail images at earlier samples appear only after 10 updates, and not in state
		// 1. A value of -1 means no sample yet.
		if (padding > 10 && state != 1) {
			if (xxx != -1) {
				
				sprite.setPosition (xxx, yyy);
				sprite.setAnimation (frame + 2, 0, false);
				sprite.draw (g);
			}
			if (xx != -1) {
				
				sprite.setPosition (xx, yy);
				sprite.setAnimation (frame + 1, 0, false);
				sprite.draw (g);				
			}
		}
		super.paint (g);
	}

	public final void update(int dt) {
		//记录粗糙坐标
		padding++;
		// With interval 2 a position is sampled every third update, for example at padding 3, 6
		// and 9.
		if (padding - zt > interval) {
			// The older slot takes a value only after the newer one holds a real sample.
			if (xx != -1) {
				xxx = xx;
				yyy = yy;
			}
			xx = posX;
			yy = posY;
			zt = padding;
		}
		super.update(dt);
	}

	public final void reset() {
		// The -1 values mark both trail slots as empty.
		yyy = -1;
		xxx = -1;
		yy = -1;
		xx = -1;
		padding = 0;
		zt = padding;
	}
}
