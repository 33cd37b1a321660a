/*
 * Holds an Image and draws it either at a top-left point or, through drawRegion, whole with an
 * anchor and a transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A drawable image: whole, or a crop of another one clamped to its size.
 */
public final class TextImage {

	private final Image image;

	public TextImage(Image data) {
		image = data;
	}

	public TextImage(TextImage src, int x, int y, int w, int h) {
		// The origin is clamped inside the source first, then the size to what remains, at least
		// 1: x 70 on a 64-wide source gives x 63 and w 1.
		x = Math.max(0, Math.min(x, src.getWidth() - 1));
		y = Math.max(0, Math.min(y, src.getHeight() - 1));
		w = Math.max(1, Math.min(w, src.getWidth() - x));
		h = Math.max(1, Math.min(h, src.getHeight() - y));
		image = Image.createImage(src.image, x, y, w, h, 0);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void draw(Graphics g, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The transform covers the whole image, and the anchor places the transformed result.
	 */
	public void draw(Graphics g, int x, int y, int anchor, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}

	public void drawAnchored(Graphics g, int x, int y, int anchor, int transform) {
		draw(g, x, y, anchor, transform);
	}
}
