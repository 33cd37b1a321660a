/*
 * A menu panel: a Sprite under the menu's names.
 */
public final class MenuWidget extends Sprite {

	public void init(int rid, int set) {
		load(rid, set);
	}

	public void configure(int anim, int transform, boolean loop) {
		setAnimation(anim, transform, loop);
	}

	public void layout() {
		computeBounds();
	}
}
