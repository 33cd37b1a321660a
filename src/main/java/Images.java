/*
 * Image data by id. The art is missing from this tree: an id with no resource gives a blank
 * placeholder image of a fixed size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Images {

	public static Image load(int id) {
		try {
			return Image.createImage("/" + id + ".png");
		} catch (Exception e) {
			Image image = Image.createImage(64, 40);
			Graphics g = image.getGraphics();
			g.setColor(0x808080);
			g.drawRect(0, 0, 63, 39);
			return image;
		}
	}
}
