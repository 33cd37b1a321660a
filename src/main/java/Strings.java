/*
 * Text by id. The string resource is missing from this tree, so every id gives a placeholder
 * built from the id itself: distinct per id and never null, so menus that route by equals still
 * tell their rows apart.
 */
import java.io.InputStream;

public final class Strings {

	/**
	 * Language rows of the first screen (state 53), and the labels it lists.
	 */
	public static String[] languages = new String[6];
	public static String[] menuLabels = new String[6];
	public static int langIndex;
	public static boolean loading;
	private static String language;
	private static int[] index;

	static {
		for (int i = 0; i < 6; i++) {
			languages[i] = "" + i;
			menuLabels[i] = "<" + i + ">";
		}
	}

	public static String get(int id) {
		return "#" + id;
	}

	public static void setLanguage(String lang) {
		language = lang;
	}

	public static void reset() {
		index = null;
		loading = false;
	}

	public static void setIndex(int[] ids) {
		index = ids;
	}

	/**
	 * A table of ints by resource id. The tables are in the missing resources, whose format
	 * this tree does not show, so every table is empty.
	 */
	public static int[] loadIntArray(int id) {
		return new int[0];
	}

	/**
	 * The resource stored under id, or null when it is missing.
	 */
	public static InputStream openStream(int id) {
		return Strings.class.getResourceAsStream("/" + id);
	}

	public static void unload(int id) {
	}
}
