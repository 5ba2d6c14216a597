package lorvobex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the tie-knot guide. It shows the knot list, and quitApp ends it for the list's
 * Quit command.
 */
public class MTie extends MIDlet {
  private static MTie instance;

  public MTie() {
    instance = this;
  }

  protected void startApp() {
    Display.getDisplay(this).setCurrent(new MtieDisplayable(this));
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public static void quitApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }
}
