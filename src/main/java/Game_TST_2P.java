/*
 * Registers the MIDlet with GameEngine and builds the game display once, in the constructor. When
 * the platform starts or resumes the app, startApp puts that display back on screen and resumes
 * play. pauseApp pauses the game. readProperty reads application properties with a fallback value.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game_TST_2P extends MIDlet implements Runnable {

  private static GameDisplay gameScreen;

  private static Displayable currentDisplay;

  public Game_TST_2P() {
    GameEngine.midlet = this;
    currentDisplay = gameScreen = GameEngine.createDisplay();
  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {
    GameEngine.pauseGame(true);
  }

  public void startApp() {
    if (currentDisplay != null) {
      if (GameEngine.display.getCurrent() != currentDisplay) {
        GameEngine.display.setCurrent(currentDisplay);
      }
    }
    if (currentDisplay == gameScreen) {
      GameEngine.resumeGame();
    }
  }

  public void run() {
    // Adds one to runCount for each frame painted.
    GameEngine.runCount++;
    GameEngine.pending[0] = null;
  }

  public final String readProperty(String key, String defaultValue) {
    String value;
    // A missing property returns defaultValue untouched, while a present one comes back with
    // surrounding whitespace trimmed.
    if ((value = getAppProperty(key)) == null) {
      return defaultValue;
    }
    return value.trim();
  }

}
