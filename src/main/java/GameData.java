/*
 * Tables that boot (GameState state 3) reads from the data file.
 */
public final class GameData {

	/**
	 * Every field is a static array that stays null until it is assigned, since the class declares
	 * no initialiser; reading one before boot has filled it throws a NullPointerException.
	 */
	public static byte[][] blobs;
	public static short[] sizes;
	public static byte[][] tileIds;
	public static TextImage[][] tileSets;
	public static short[] offsets;
	public static byte[] flagsA;
	public static byte[] flagsB;
	public static int[] points;
	public static short[] pointX;
	public static short[] pointY;
	public static short[] counts;
	public static short[][] pathX;
	public static short[][] pathY;
	public static boolean[] visited;
	public static short[] timings;
	public static byte[][] codes;
	/**
	 * Java allocates each row of the three-level arrays on its own, so their row lengths need not
	 * match.
	 */
	public static short[][][] grids;
	public static int[][][] gridsInt;
	public static short[] levels;
	public static byte[][] tiles;
	public static short[][][] tileGrids;
	public static int[][][] tileGridsInt;
	public static short[] heights;
	public static short[][] extraA;
	public static short[][][] extraB;
	public static int[][][] extraC;
	public static byte[] extraD;
	public static boolean[][] flagRows;
	public static int[][][] extraE;
	public static byte[][] extraF;
}
