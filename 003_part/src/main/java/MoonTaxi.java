/*
 * A MIDlet that builds the menus, creates the game canvas and its GameLoop thread, and handles
 * every command from the main form, the options list and the dialogs. The constructor loads
 * preferences and the high score into the canvas, starts the loop, loads the title images, builds
 * mainForm with commands that match the saved settings, and hands mainForm to the splash screen.
 * Play and Continue start a LevelLoader thread, and Quit & Save starts a SaveThread. The static
 * display, mainForm and optionsList are shared with those threads, which reach the private canvas
 * and Continue command through the two static accessors.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class MoonTaxi extends MIDlet implements CommandListener {
	/**
	 * Set once in the constructor and then used by GameLoop, LevelLoader and SaveThread to switch
	 * screens.
	 */
	public static Display display;
	private TaxiGameCanvas game;
	
	public static Form mainForm;
	
	public static Form dialogForm;
	public static Form creditsForm;
	public static Form errorForm;
	
	private GameLoop gameLoop;
	
	private SplashCanvas splashCanvas;
	
	private Command playCommand = new Command("Play", Command.BACK,1);
	/**
	 * On mainForm only at startup when tutorialDone is set, or after a save; GameLoop, showError
	 * and Continue itself remove it again.
	 */
	private Command continueCommand = new Command("Continue",Command.SCREEN,2);
	private Command soundOnCommand =new Command("Sound On",Command.SCREEN,4);
	private Command soundOffCommand =new Command("Sound Off",Command.SCREEN,4);
	private Command vibrateOnCommand =new Command("Vibrate On",Command.SCREEN,5);
	private Command vibrateOffCommand =new Command("Vibrate Off",Command.SCREEN,5);
	private Command topScoreCommand =new Command("Top Score",Command.SCREEN,6);
	private Command quitGameCommand =new Command("Quit Game",Command.SCREEN,9);
	
	private Command quitAndSaveCommand =new Command("Quit & Save",Command.SCREEN,1);
	private Command instructionsCommand =new Command("Instructions",Command.SCREEN,7);
	private Command quitCommand =new Command("Quit",Command.SCREEN,7);
	/**
	 * A separate object from quitCommand with the same label, so commandAction can tell them
	 * apart: this one returns to the canvas, the other to mainForm.
	 */
	private Command quitDuringPlayCommand =new Command("Quit",Command.SCREEN,7);
	private Command nextCommand =new Command("Next",Command.BACK,6);
	
	private Command pauseGameCommand =new Command("Pause Game",Command.SCREEN,7);
	private Command continueGameCommand =new Command("Continue",Command.SCREEN,2);
	
	private Command cancelCommand =new Command("Cancel",Command.CANCEL,1);
	
	private Command creditsCommand =new Command("Credits",Command.SCREEN,8);
	
	/**
	 * Item positions are fixed: 0 is Pause or Resume, 2 is the sound toggle and 3 the vibrate
	 * toggle, and these labels are rewritten in place at those indices.
	 */
	public static List optionsList;
	
	private Image titleImages[];
	private Image titleLogo;
	
	/**
	 * Chooses which quit command the help and option dialogs get; set by Play and Continue,
	 * cleared by saving and by GameLoop on game over.
	 */
	boolean playing = false;
	boolean loaded = false;
	
	/**
	 * Instructions page number: showControlsHelp resets it to 1 and each Next adds one.
	 */
	int helpPage = 1;
	StringItem helpItem;

	/**
	 * The MoonTaxi constructor
	 * 
	 * Game canvas, game loop and Splash Screen
	 * initialized here ONLY
	 * */
	public MoonTaxi() {
		
		// An IMPLICIT list reports a selection as List.SELECT_COMMAND, which commandAction handles
		// at the end.
		optionsList = new List("Options", List.IMPLICIT);
		optionsList.append("Pause", null);
		optionsList.append("Instructions", null);
		optionsList.append("Sound Off", null);
		optionsList.append("Vibrate Off", null);
		optionsList.append("Quit & Save", null);
		optionsList.addCommand(cancelCommand);
			
		optionsList.setCommandListener(this);
		
		
		
			
		

		
		// init game
		try {
			
			
			game = new TaxiGameCanvas(this);
			game.loadPreferences();
			game.loadHighScore();
			
			
			
			// Started here, so the loop repaints and watches for events for the whole life of the
			// MIDlet, even before any level is loaded.
			gameLoop = new GameLoop(this,game);
			gameLoop.start();
			
			
			game.levelReady = false;

			titleImages = new Image[2];
			titleImages[0] =Image.createImage("/Bluespherelogo.png");
			titleImages[1] =Image.createImage("/Title.png");
			
			titleLogo = Image.createImage("/Minititle.png");
		
		} catch (Exception e) {
			System.out.println("\n"+e.toString());
		}
		
			
		
		// set display to current display
		display = Display.getDisplay(this);
		System.gc();
		
		
		
		//opening startup form
		
		
		
		if(game.startupState==0){
			// The list labels default to the "on" state, so they are only rewritten below when a
			// setting is off.
			mainForm=new Form("Welcome to");
				mainForm.append(titleLogo);
				// add options
				mainForm.addCommand(playCommand);
				mainForm.addCommand(instructionsCommand);
				if(game.tutorialDone){
				mainForm.addCommand(continueCommand);
				}
				
				// Each setting gets the command that would switch it away from its current value;
				// with vibration off, mainForm gets Vibrate On and item 3 reads "Vibrate On".
				if(game.vibrationOn){
				mainForm.addCommand(vibrateOffCommand);
				}else{
				mainForm.addCommand(vibrateOnCommand);
				optionsList.set(3,"Vibrate On", null);
				}
				
				if(game.musicOn){
				mainForm.addCommand(soundOffCommand);
				}else{
				mainForm.addCommand(soundOnCommand);
				optionsList.set(2,"Sound On", null);
				}
				
				
				
		} 
		
		
		// These commands are added whatever the startup state or the saved settings are.
		mainForm.addCommand(topScoreCommand);
		
		
		mainForm.addCommand(creditsCommand);
		mainForm.addCommand(quitGameCommand);
		mainForm.setCommandListener(this);
		

	
		
		// each splash image is shown for 2.5 seconds
		splashCanvas = new SplashCanvas(titleImages, 2500, display, mainForm);

	}

	/**
	 * Mandatory function from MIDP Midlet
	 * */
	public final void startApp() {
		// The splash shows the two title images in order, and its timer task then switches to
		// mainForm.
		display.setCurrent(splashCanvas);
	}

	/**
	 * Mandatory function from MIDP Midlet
	 * */
	public final void pauseApp() {
	}

	
	/**
	 * Mandatory function from MIDP Midlet
	 * */
	public final void destroyApp(boolean unconditional) {
	}
	

	/**
	 * Function to handle CommandListener,
	 * */
	public final void commandAction(Command command, Displayable s) {
		
		
		
		
		// Each command is matched by identity against the fields, one independent test per
		// command.
		if (command == nextCommand){
			//display the next instructions page to the user
			
				helpPage++;
				dialogForm= new Form("Instructions");
				
				if(helpPage == 2)helpItem = new StringItem("" ,"Instructions"+"\n "+"\nFerry the men from one landing pad to another using as little fuel as possible.");
				if(helpPage == 3)helpItem = new StringItem("" ,"Instructions"+"\n "+"\nPads are numbered 1 to 3 from left to right.");
			
				
					if(playing){
					dialogForm.addCommand(quitDuringPlayCommand);
					}else{
					dialogForm.addCommand(quitCommand);
					}
					// Next appears only below page 3, so page 3 is the last; from page 1 one Next
					// gives page 2 and a second gives page 3.
					if(helpPage<3)dialogForm.addCommand(nextCommand);
				dialogForm.append(helpItem);
				dialogForm.setCommandListener(this);
				display.setCurrent(dialogForm);
				System.gc();	
		}
		
		// destroyApp is empty, so notifyDestroyed is what ends the MIDlet.
		if (command == quitGameCommand){
			// exit
			destroyApp(false);
				notifyDestroyed();
			
		}
		
		if (command == quitAndSaveCommand){
			// save a game instance and then return to the menu form 
			saveAndReturnToMenu();
		}
		
		if (command == playCommand){
			playing = true;
			
			// Only the score and fare are reset here; lives and level start from the values left
			// by GameLoop or SaveThread.
			game.score = 0;
			game.fare = 0;
			System.gc();
			     
				
			// The LevelLoader constructor runs on this thread; the loading itself runs on the new
			// thread behind a progress form.
			new LevelLoader(this).start();
			
		}
		
		if (command == quitCommand){
				display.setCurrent(mainForm);
				System.gc();
				
		}
		if (command == quitDuringPlayCommand){
				// Returns to the canvas without touching running, so a paused game stays paused.
				display.setCurrent(game);
				System.gc();		
		}
		
		
	
		if (command == instructionsCommand){
			showControlsHelp();
		}
		
		if (command == creditsCommand){
			creditsForm= new Form("Credits");
			helpItem = new StringItem("" ,"(c) 2002 \n" +
										"Acme\n" +
										"Pixel\n" +
										"Works Co.\n"+
										" \n"+
										"All Rights\n"+
										"Reserved.\n"+
										" \n"+
										"Written & \n"+
										"Developed by\n"+
										"Alex\n"+
										"Example.\n"+
										" \n"+
										"Graphics by\n"+
										"Sam Sample.");
			creditsForm.append(helpItem);
			creditsForm.addCommand(quitCommand);
			creditsForm.setCommandListener(this);
			
		
		display.setCurrent(creditsForm);
		System.gc();	
		}
		
		if (command == topScoreCommand){
			dialogForm= new Form("Top Score");
			helpItem = new StringItem("" ,""+game.highScoreText);
			dialogForm.append(helpItem);
			dialogForm.addCommand(quitCommand);
			dialogForm.setCommandListener(this);
		
		display.setCurrent(dialogForm);
		System.gc();	
		}
		
		
		
		if (command == vibrateOnCommand){
			turnVibrationOn();
		}
		if (command == vibrateOffCommand){
			turnVibrationOff();
		}
		
		if (command == soundOnCommand){
			turnSoundOn();
		}
		if (command == soundOffCommand){
			turnSoundOff();
		}
		
		
		

		
		
		if (command == continueCommand){
			// continue the saved game
			playing = true;
			// savedGameExists makes LevelLoader restore the save instead of loading a fresh level;
			// Continue stays off mainForm until the next save adds it again.
			game.savedGameExists = true;
			game.levelReady = false;
			mainForm.removeCommand(continueCommand);
			System.gc();
			new LevelLoader(this).start();
		}
		if (command == cancelCommand){
				display.setCurrent(game);
		}
		
		
		// Selections are matched by label text, not by index, so the relabelling done here and in
		// changeOption decides which branch runs the next time.
		if (command == List.SELECT_COMMAND) {	
				
				if (optionsList.getString(optionsList.getSelectedIndex()).equals("Pause")) {
				game.running = false;
				display.setCurrent(game);
				optionsList.set(0,"Resume", null);
				}else if (optionsList.getString(optionsList.getSelectedIndex()).equals("Resume")){
				game.running = true;	
				display.setCurrent(game);
				optionsList.set(0,"Pause", null);
				}
				
				if (optionsList.getString(optionsList.getSelectedIndex()).equals("Sound Off")){
				turnSoundOff();
				}else if (optionsList.getString(optionsList.getSelectedIndex()).equals("Sound On")){
				turnSoundOn();
				}

				
				if (optionsList.getString(optionsList.getSelectedIndex()).equals("Vibrate Off")){
				turnVibrationOff();
				}else if (optionsList.getString(optionsList.getSelectedIndex()).equals("Vibrate On")){	
				turnVibrationOn();
				}

				
				if (optionsList.getString(optionsList.getSelectedIndex()).equals("Instructions")) {
					showControlsHelp();
				}
				
				
				if (optionsList.getString(optionsList.getSelectedIndex()).equals("Quit & Save")) {
				// save and exit the current game instance
				saveAndReturnToMenu();
				}

		}
	}
	
	
	/**
	* Save a game instance and return back to the
	* idle screen
	* */
	public final void saveAndReturnToMenu(){
				// save and exit the current game instance
				playing = false;
				game.levelReady = false;
				// The save runs on its own thread, so Continue is added before saving ends;
				// showError removes it again if the save fails.
				new SaveThread(this).start();
				mainForm.addCommand(continueCommand);
				System.gc();
	}
	
	/**
	* Show a storage error message for the given code
	* */
	public final void showError(int code){
		// Code 1 is a save failure and code 2 a load failure; any other code gives a form with no
		// message.
		errorForm= new Form("Phone Error");
			if(code == 1)errorForm.append("This game cannot be saved because the phone has run out of memory.");
			if(code == 2)errorForm.append("This game cannot be loaded because the phone has run out of memory.");
			// The failed save or load leaves nothing to continue from.
			mainForm.removeCommand(continueCommand);		
			errorForm.addCommand(quitCommand);
			errorForm.setCommandListener(this);
			display.setCurrent(errorForm);
	}
	
	/**
	* Show some instructions on screen
	* */
	public final void showControlsHelp(){
				// Help always opens on the controls page, so the page 1 test below always holds
				// and Next is always added.
				helpPage = 1;
			
				dialogForm= new Form("Instructions");
				
				if(helpPage == 1)helpItem = new StringItem("" ,"Controls"+"\n "+"\n4 moves left, "+"\n6 moves right, "+"\n2 moves up, "+"\n5 toggles landing gear"+"\n "+"\nLanding Gear"+"\nmust be up to"+"\nmove left or"+"\nright.");
				
				
					if(playing){
					dialogForm.addCommand(quitDuringPlayCommand);
					}else{
					dialogForm.addCommand(quitCommand);
					}
					if(helpPage<2)dialogForm.addCommand(nextCommand);
				dialogForm.append(helpItem);
				dialogForm.setCommandListener(this);
				display.setCurrent(dialogForm);
				System.gc();
	}
	
	/**
	* Turn off sound for the current game instance
	* Preferences are saved to phone storage
	* */
	public final void turnSoundOff(){
	
		// The flag is set before changeOption, so the savePreferences call there runs after the
		// change.
		game.musicOn = false;
		// Swaps Sound Off for Sound On on mainForm and sets options item 2 to "Sound On".
		changeOption("Sound is now\nOFF",soundOffCommand,soundOnCommand,"Sound On",2);
	}
	
	/**
	* Turn on sound for the current game instance
	* Preferences are saved to phone storage
	* */
	public final void turnSoundOn(){
		game.musicOn = true;
		changeOption("Sound is now\nON",soundOnCommand,soundOffCommand,"Sound Off",2);
	}
	
	
	/**
	* Turn off vibration for the current game instance
	* Preferences are saved to phone storage
	* */
	public final void turnVibrationOff(){

		game.vibrationOn = false;
		changeOption("Vibrate is now\nOFF",vibrateOffCommand,vibrateOnCommand,"Vibrate On",3);
	}
	
	
	
	/**
	* Turn on vibration for the current game instance
	* Preferences are saved to phone storage
	* */
	public final void turnVibrationOn(){
		game.vibrationOn = true;
		changeOption("Vibrate is now\nON",vibrateOnCommand,vibrateOffCommand,"Vibrate Off",3);
	}
	/**
	* change an option and notify the user
	* */
	public final void changeOption(String info,Command addCommand, Command removeCommand, String removeMessage,int itemToReplace){
			
				// Shows a confirmation dialog, then swaps the commands on mainForm, relabels one
				// options item and saves the preferences.
				dialogForm= new Form("Options Changed");
				
				helpItem = new StringItem("" ,info);
			
				
					if(playing){
					dialogForm.addCommand(quitDuringPlayCommand);
					}else{
					dialogForm.addCommand(quitCommand);
					}
				dialogForm.append(helpItem);
				dialogForm.setCommandListener(this);
				display.setCurrent(dialogForm);
				System.gc();	
				// Going by the code, addCommand is the command taken off mainForm and
				// removeCommand is the one put on it.
				mainForm.removeCommand(addCommand);
				mainForm.addCommand(removeCommand);
				optionsList.set(itemToReplace,removeMessage, null);
				game.savePreferences();
				System.gc();
	}

	/**
	 * Lets GameLoop, LevelLoader and SaveThread reach the private canvas.
	 */
	static final TaxiGameCanvas getGame(MoonTaxi taxi) {
		return taxi.game;
	}

	static final Command getContinueCommand(MoonTaxi taxi) {
		return taxi.continueCommand;
	}
}
