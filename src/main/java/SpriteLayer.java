/*
 * A layer of the memory game's art: a Sprite under the layer's names.
 */
public final class SpriteLayer extends Sprite {

	public void prepare() {
		computeBounds();
	}
}
