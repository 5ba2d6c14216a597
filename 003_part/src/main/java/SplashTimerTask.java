import java.util.TimerTask;

class SplashTimerTask extends TimerTask {



	private final SplashCanvas splashCanvas;



	public SplashTimerTask(SplashCanvas canvas) {
		
		splashCanvas = canvas;
	   


	}



	/**
	 * Timer task to show the next splash image, or the next
	 * displayable after the last image
	 * */
	public final void run() {
		splashCanvas.timer.cancel();
		// On the last image it hands over to nextDisplay, so index never passes the array end.
		if (splashCanvas.index == splashCanvas.images.length - 1) {
			splashCanvas.display.setCurrent(splashCanvas.nextDisplay);
			// The splash shows again on resume, and its next paint schedules the hand-over again.
			splashCanvas.scheduled = -1;
		} else {
			splashCanvas.index++;
			splashCanvas.repaint();
		}

	}

}
