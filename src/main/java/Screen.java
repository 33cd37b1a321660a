import javax.microedition.lcdui.Canvas;

/*
 * The front end's settings and shared values.
 */
public final class Screen {

	public static int screenWidth;
	public static int screenHeight;
	public static Canvas canvas;
	public static boolean dirtyFlag = true;
	/**
	 * True when a saved record was found at boot.
	 */
	public static boolean hasSave;
	/**
	 * Best session total for each level-select entry.
	 */
	public static int[] scoreTable = new int[2];
	public static int[] stateTable = new int[16];
	public static String tierCode = "0";
	public static String modeCode = "0";
	public static boolean extendedMenu;
	public static String versionName;
	/**
	 * A server is configured (the JAD's Server-URL); credits and score messages go only then.
	 */
	public static boolean networkReady;
	public static int connectCount;
	public static int credits;
	public static String pendingText;
	public static String pendingTitle;
	public static String altText;
	public static String lastValue;
	public static String exitUrl;
	public static String rankKey;
	public static String scoreData;
	public static boolean showHint;

	public static void resize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Reads the application properties: the version and the message server.
	 */
	public static void readAppProperties() {
		versionName = GameEngine.midlet.readProperty("MIDlet-Version", "");
		MessageSender.url = GameEngine.midlet.readProperty("Server-URL", null);
		networkReady = MessageSender.url != null;
		connectCount = networkReady ? 1 : 0;
	}

	public static void resetScores() {
		scoreTable = new int[2];
		stateTable = new int[16];
	}

	/**
	 * Loads the saved records over the reset values.
	 */
	public static void loadRecords() {
		hasSave = GameEngine.loadRecords();
	}

	/**
	 * Leaving the settings saves the records: the tutorial flags and the best scores.
	 */
	public static void saveRecords() {
		GameEngine.saveRecords();
	}
}
