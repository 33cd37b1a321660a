/*
 * A menu panel: a Sprite under the menu's names.
 */
public final class MenuWidget extends Sprite {

	public void init(int r, int s) {
		load(r, s);
	}

	public void setType(int r, int s) {
		load(r, s);
	}

	public void configure(int anim, int transform, boolean loop) {
		setAnimation(anim, transform, loop);
	}

	public void layout() {
		computeBounds();
	}

	public boolean isEnabled() {
		return isFinished();
	}
}
