/*
 * Saves the current game behind a "Please wait" progress form, then resets lives to 3 and level to
 * 1. It returns to mainForm, or shows error 1 when storageError is set or the save throws.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

class SaveThread extends Thread{







private final MoonTaxi game;
	private Form loadingForm;
	private Gauge progressGauge;


	public SaveThread(MoonTaxi moonTaxi){
	
		game =  moonTaxi;
		
		
			
		loadingForm = new Form("Please wait");
		progressGauge = new Gauge("Saving Data ", false, 100, 0);
		loadingForm.append(progressGauge);
		System.gc();
		
			
		
		}



	public final void run(){
		
		MoonTaxi.display.setCurrent(loadingForm);
		
		try{
		Thread.sleep(50);	
		progressGauge.setValue(10);
		MoonTaxi.getGame(game).saveGame(progressGauge);
		
		// reset lives and level
		MoonTaxi.getGame(game).lives = 3;
		MoonTaxi.getGame(game).level = 1;
		
		progressGauge.setValue(100);
		// Error 1 also takes back the Continue command that saveAndReturnToMenu added.
		if(MoonTaxi.getGame(game).storageError){
			game.showError(1);
		}else{
			MoonTaxi.display.setCurrent(game.mainForm);
		}
		}catch(Exception e){
			// Play relies on the reset, so it is made here too.
			MoonTaxi.getGame(game).lives = 3;
			MoonTaxi.getGame(game).level = 1;
			game.showError(1);
			}
		System.gc();
			
	}
}
