import com.siemens.mp.game.Light;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows each image centred on black for delay ms, then the next, and finally nextDisplay.
 */
public class SplashCanvas extends Canvas {



	Display display;
	Displayable nextDisplay;
	Image[] images;
	int delay;
	int index;
	/** The timer of the scheduled advance; its task cancels it, so its thread ends. */
	Timer timer;
	/** The image whose advance is scheduled, so a repaint of the same image schedules no other. */
	int scheduled = -1;


	public SplashCanvas(Image[] images, int delay, Display display, Displayable nextDisplay) {
		this.images=images;
		this.display=display;
		this.nextDisplay=nextDisplay;
		this.delay=delay;
		// Turn the backlight on
		Light.setLightOn();
		

	}

	public final void paint(Graphics g) {
		// The first paint of each image schedules a one-shot advance, and the task's repaint then
		// schedules the next one.
		if (scheduled != index) {
			scheduled = index;
			timer = new Timer();
			timer.schedule(new SplashTimerTask(this), delay);
		}
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.drawImage(images[index], getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
		
	}

	

}
