/*
 * Shows the link game canvas and starts its thread when the MIDlet is constructed, and pauses the
 * game whenever the platform pauses the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  Display display = Display.getDisplay(this);
  LinkGameCanvas gameScreen = new LinkGameCanvas(this);

  public GameMIDlet() {
    display.setCurrent(gameScreen);
    gameScreen.startThread();

  }

  public void startApp() {}

  public void pauseApp() {
    gameScreen.pauseGame();
  }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }

}
