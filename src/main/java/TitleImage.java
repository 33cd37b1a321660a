/*
 * The backdrop drawn behind text screens opened over the game.
 */
public final class TitleImage {

	public static Sprite image = new Sprite();

	static {
		image.load(5, 0);
	}
}
