import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
    extends MIDlet implements Runnable {
  public int state = 0;
  private GameScreen screen = null;
  private Thread setup = null;
  public int bloodType = -1;
  
  public static Display display;
  
  
  protected final void startApp() {
    // Setup runs once; after a pause, startApp finds its thread set and starts no second one.
    if (setup == null) {
      setup = new Thread(this);
      setup.start();
    }
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }

  public final void run() {
    // Blood colour comes from the JAD/manifest property "blood"
    String s = getAppProperty("blood");
    // Any value other than "red" or "green" leaves bloodType unchanged, so it stays -1 like a
    // missing property.
    if (s == null)
      bloodType = -1;
    else if (s.equals("red"))
      bloodType = 1;
    else if (s.equals("green"))
      bloodType = 2;

    display = Display.getDisplay(this);
    screen = new GameScreen();
    display.setCurrent(screen);
    // The screen gets its midlet link only after it is already current on the display.
    screen.midlet = this;
    screen.startGame();
  }
}
