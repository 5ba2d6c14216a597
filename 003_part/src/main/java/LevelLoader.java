import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;


/**
 * Loads a level or a saved game on its own thread with a progress form, then switches to the game
 * canvas.
 */
class LevelLoader extends Thread{



private final MoonTaxi game;
	
	private Gauge progressGauge;
	private Form loadingForm;



	public LevelLoader(MoonTaxi moonTaxi){
	
		game =moonTaxi;
		
		System.gc();
		
		// restore the settings of a saved game
		if(MoonTaxi.getGame(game).savedGameExists){
			// Settings are restored before the gauge is built, so its label shows the saved level
			// number.
			MoonTaxi.getGame(game).loadSettings();
			}
			
		//set up loading form
		loadingForm = new Form("Please wait");
		progressGauge = new Gauge("Loading Level "+MoonTaxi.getGame(game).level,  false, 100, 0);
		loadingForm.append(progressGauge);
		System.gc();
		
			
		
		}



	public final void run(){
		//show the loading form
		MoonTaxi.display.setCurrent(loadingForm);
		try{
			//load images and buffers
			if(!game.loaded){
				// this is only done the first time a level is loaded
				MoonTaxi.getGame(game).initBuffers();
				
			
				
				progressGauge.setValue(10);
				MoonTaxi.getGame(game).loadImages();
				
				MoonTaxi.getGame(game).loadTileImages();
				

				
			
				// Set only after all three loads finish, so a throw leaves it false and the next
				// loader tries them again.
				game.loaded = true;
				}
			
		
		// reset variables for new level
		MoonTaxi.getGame(game).levelReady = false;
		
		
		

		//load the saved game or the new level 
		progressGauge.setValue(30);
		if(MoonTaxi.getGame(game).savedGameExists){
			MoonTaxi.getGame(game).loadGame(progressGauge);
		}
		
		// A second check instead of else, so the flag is read again after loadGame.
		if(!MoonTaxi.getGame(game).savedGameExists){
			MoonTaxi.getGame(game).loadLevel(progressGauge);
		}
		
		// the saved game could not be loaded from storage
		if(MoonTaxi.getGame(game).storageError && MoonTaxi.getGame(game).savedGameExists){
			// Cleared so the failed saved game is not offered again; the canvas is not shown on
			// this path.
			MoonTaxi.getGame(game).savedGameExists = false;
			game.showError(2);
			}else{
			
			
		progressGauge.setValue(80);
		
		
		// give the player a full set of lives
		// if none are left
		if(MoonTaxi.getGame(game).lives<0){
			// Lives below zero mean none left; zero still counts as a playable life.
			MoonTaxi.getGame(game).lives = 3;
			}

		
			System.gc();
		
		// reset the game state when not continuing a saved game
		if(!MoonTaxi.getGame(game).savedGameExists){
			MoonTaxi.getGame(game).resetGame(); 
			}
		
		progressGauge.setValue(100);
		
		// set variables for play
		MoonTaxi.getGame(game).savedGameExists = false;
		MoonTaxi.getGame(game).levelReady = false;
		
		MoonTaxi.getGame(game).started = true;
		
		MoonTaxi.getGame(game).resetLevelView();	

		
		// reset the variables for the start of a level
		
		
		MoonTaxi.getGame(game).levelCountdown = 0;
		MoonTaxi.getGame(game).levelFinished = false;
		
		
		//show the game canvas
			MoonTaxi.display.setCurrent(MoonTaxi.getGame(game));
			System.gc();
			
			MoonTaxi.getGame(game).active = true;
			}
		}catch(Exception e){
			}
		
		System.gc();
		
		}
	}
