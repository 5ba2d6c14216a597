/*
 * Variant MIDlet with the same screens as Siji but its own display, canvas and alert fields; its
 * help text pairs GREEN with 5 and leaves out the undo key.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SijiDemo extends Siji {
   private Display display;
   private MyCanvas canvas;
   private Alert alert = new Alert("Siji v1.1");

   /**
    * The implicit super() runs Siji's constructor first, so another MyCanvas, also reading the
    * save file, is built before this one; only this one is shown.
    */
   public SijiDemo() {
      display = Display.getDisplay(this);
      canvas = new MyCanvas(this);
   }

   protected void startApp() {
      display.setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public void exitMIDlet() {
      destroyApp(true);
      notifyDestroyed();
   }


   public void showInfo() {
      alert.setString("2/8 : Up/Down\n4/6 : Left/Right\n5/GREEN: Select/Put\n1/7 : Prev.Level\n3/9 : Next Level\n* : Saved Solution\n# : Next Solusion");
      display.setCurrent(alert);
   }

   public void showAbout() {
      alert.setString("Siji MIDP version by Sample Author\n\nSiji is a game to destroy all object but the last ones\n\nPlease enjoy,\nSalam, Sample Author\nJakarta-Indonesia");
      display.setCurrent(alert);
   }
}
