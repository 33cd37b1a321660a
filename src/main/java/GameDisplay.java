import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The full-screen canvas: paints GameState and hands key events to the engine.
 */
public final class GameDisplay extends Canvas {

	public GameDisplay() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		GameEngine.paintFrame(g);
	}

	protected void keyPressed(int keyCode) {
		GameEngine.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		GameEngine.keyReleased(keyCode);
	}
}
