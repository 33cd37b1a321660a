/*
 * Music tracks: ids holds each track's sound id, current the track playing, which the pause
 * menu resumes.
 */
public final class MusicTracks {

	public static int[] ids = new int[26];
	public static int current;

	static {
		for (int i = 0; i < ids.length; i++) {
			ids[i] = 738656512 + i;
		}
	}
}
