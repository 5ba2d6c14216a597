/**
 * Repaints the canvas about every 100 ms and acts on the flags the canvas raises, until
 * stopRequested is set.
 */
class GameLoop extends Thread{

	TaxiGameCanvas gameCanvas;
	boolean stopRequested;
	private final MoonTaxi game;

	public GameLoop(MoonTaxi moonTaxi, TaxiGameCanvas canvas){
		
		game = moonTaxi;
		gameCanvas = canvas;
		stopRequested = false;
	}

	public final void run(){
		for(;;){
			gameCanvas.repaint();
			
			// Checked after the repaint, so one last frame is drawn before the thread ends.
			if(stopRequested){
				return;
			}
			try{
				Thread.sleep(100);
			}catch(Exception e){
				
			}
			// Only one branch runs per tick, and each clears eventPending so an event is
			// handled once.
			if(MoonTaxi.getGame(game).eventPending){
			
			
				if(MoonTaxi.getGame(game).gameOver){
					MoonTaxi.getGame(game).eventPending = false;
					MoonTaxi.getGame(game).gameOver = false;
					// Continue is withdrawn before lives are checked.
					MoonTaxi.mainForm.removeCommand(MoonTaxi.getContinueCommand(game));
					if(MoonTaxi.getGame(game).lives<0){
						//no lives left
						//reset stuff and pop back 
						//to the main menu
						//with a removed continue option
						MoonTaxi.getGame(game).selectedPad = -1;
						MoonTaxi.getGame(game).hidden = false;
						MoonTaxi.getGame(game).lives = 3;
						MoonTaxi.getGame(game).level = 1;
						game.playing = false;
						MoonTaxi.display.setCurrent(game.mainForm);
					}
				}else if(MoonTaxi.getGame(game).hidden){
					//all levels are finished
					//reset stuff and pop back
					//to the main menu
					//with a removed continue option
					MoonTaxi.getGame(game).eventPending = false;
					MoonTaxi.getGame(game).gameOver = false;
					MoonTaxi.mainForm.removeCommand(MoonTaxi.getContinueCommand(game));
					MoonTaxi.getGame(game).selectedPad = -1;
					MoonTaxi.getGame(game).hidden = false;
					MoonTaxi.getGame(game).lives = 3;
					MoonTaxi.getGame(game).level = 1;
					game.playing = false;
					MoonTaxi.display.setCurrent(game.mainForm);
				}else if(!MoonTaxi.getGame(game).levelWon){
				//show the options menu
				MoonTaxi.getGame(game).eventPending = false;
				MoonTaxi.display.setCurrent(game.optionsList);
			}else if(MoonTaxi.getGame(game).levelWon){
				//load the next level, or finish after the last one
				MoonTaxi.getGame(game).eventPending = false;
				MoonTaxi.getGame(game).levelWon = false;
				// Past maxLevel, hidden is set and the next tick takes the hidden branch back to
				// the main menu.
				if(MoonTaxi.getGame(game).level<= MoonTaxi.getGame(game).maxLevel){
					MoonTaxi.getGame(game).mapColumn = 6;
					new LevelLoader(game).start();
				}else {
					MoonTaxi.getGame(game).hidden = true;
				}
			}
			
		}
			
		}

	}

}
