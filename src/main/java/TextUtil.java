import java.util.Vector;

public final class TextUtil {

	public static String[] toArray(Vector items) {
		String[] array = new String[items.size()];
		items.copyInto(array);
		return array;
	}

	/**
	 * Replaces every from in s; a null to counts as empty.
	 */
	public static String replace(String s, String from, String to) {
		if (s == null) {
			return "";
		}
		if (to == null) {
			to = "";
		}
		StringBuffer out = new StringBuffer();
		int start = 0;
		int at;
		while ((at = s.indexOf(from, start)) != -1) {
			out.append(s.substring(start, at)).append(to);
			start = at + from.length();
		}
		return out.append(s.substring(start)).toString();
	}

	/**
	 * Fills %0s, %1s and so on with the arguments.
	 */
	public static String format(String s, String[] args) {
		for (int i = 0; i < args.length; i++) {
			s = replace(s, "%" + i + "s", args[i]);
		}
		return s;
	}
}
