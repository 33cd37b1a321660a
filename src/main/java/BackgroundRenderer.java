/*
 * Sets the clip back to the whole screen and fills the whole screen with one colour, both sized
 * from Screen.
 */
import javax.microedition.lcdui.Graphics;

public final class BackgroundRenderer {

	public static void draw(Graphics g) {
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public static void fillBackground(Graphics g, int rgb) {
		g.setColor(rgb);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	}
}
