import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * The game's text faces, each over a system font, and the text wrapping the menus use.
 */
public final class Fonts {

	public static Fonts titleFont = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	public static Fonts textFont = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	public static Fonts numberFont = new Fonts(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
	public static Fonts hintFont = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	public static Fonts nameFont = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
	public static Fonts small = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	public static Fonts body = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

	private final Font font;

	private Fonts(Font font) {
		this.font = font;
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int getWidth(char[] text) {
		return font.charsWidth(text, 0, text.length);
	}

	public void load(String text) {
	}

	public void drawString(Graphics g, String s, int x, int y) {
		drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(0x202020);
		g.drawString(s, x, y, anchor);
	}

	public void drawText(Graphics g, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
		char[] text = s.toCharArray();
		draw(g, text, 0, text.length, x, y, clipX, clipY, clipW, clipH, anchor);
	}

	public void draw(Graphics g, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
		drawText(g, s, x, y, clipX, clipY, clipW, clipH, anchor);
	}

	public void draw(Graphics g, char[] text, int x, int y, int anchor) {
		draw(g, text, 0, text.length, x, y, 0, 0, Screen.screenWidth, Screen.screenHeight, anchor);
	}

	/**
	 * Draws len chars from off, clipped to the given rectangle.
	 */
	public void draw(Graphics g, char[] text, int off, int len, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(clipX, clipY, clipW, clipH);
		g.setFont(font);
		g.setColor(0x202020);
		g.drawChars(text, off, Math.max(0, len), x, y, anchor);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Breaks text at '\n' and where a line would pass width, at the last space when there is
	 * one. Returns {buffer, line starts, line lengths, line widths}. A leading VT or FF marker
	 * stays inside its line and adds no width.
	 */
	public char[][] wrap(String s, int width) {
		char[] buffer = (s + "\n").toCharArray();
		int[] starts = new int[buffer.length];
		int[] ends = new int[buffer.length];
		int lines = 0;
		int start = 0;
		while (start < buffer.length - 1 || lines == 0) {
			int end = start;
			int lastSpace = -1;
			int lineWidth = 0;
			while (buffer[end] != '\n') {
				char c = buffer[end];
				int w = (c == '\u000b' || c == '\u000c') && end == start ? 0 : font.charWidth(c);
				if (lineWidth + w > width && end > start) {
					break;
				}
				if (c == ' ') {
					lastSpace = end;
				}
				lineWidth += w;
				end++;
			}
			int next = end + 1;
			if (buffer[end] != '\n') {
				if (buffer[end] != ' ' && lastSpace > start) {
					end = lastSpace;
				}
				next = buffer[end] == ' ' ? end + 1 : end;
			}
			starts[lines] = start;
			ends[lines] = end;
			lines++;
			start = next;
		}
		char[][] result = { buffer, new char[lines], new char[lines], new char[lines] };
		for (int i = 0; i < lines; i++) {
			int off = starts[i];
			int len = ends[i] - off;
			result[1][i] = (char) off;
			result[2][i] = (char) len;
			int marker = len > 0 && (buffer[off] == '\u000b' || buffer[off] == '\u000c') ? 1 : 0;
			result[3][i] = (char) font.charsWidth(buffer, off + marker, len - marker);
		}
		return result;
	}
}
