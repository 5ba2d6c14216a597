/*
 * Runs a taxi game in which the player flies between landing pads to carry passengers, on a
 * 100-pixel-wide canvas. Each paint call advances one frame: input, physics, sideways scrolling,
 * collisions and pad pickups, then it draws into an off-screen back buffer and a HUD buffer and
 * copies both to the screen. The level is a byte tile map read from a resource and shown through a
 * ring of twelve 10x200 strip images that scroll as the taxi's map column changes. Key callbacks
 * only set flags, which handleInput turns into thrust on the next frame. Saved game, preferences
 * and high score sit in numbered records of one record store, and initBuffers must run before
 * loadImages and any HUD drawing.
 */
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class TaxiGameCanvas
  extends Canvas
{
  /**
   * Selects the flight model: 0 uses thrust and gravity through climbSpeed and updateSpeed, 1
   * moves carY and rowOffset by one per frame while up or down is held, with up still needing fuel
   * above zero but spending none.
   */
  int mode = 0;
  RecordStore recordStore;
  boolean vibrationOn = true;
  boolean musicOn = true;
  /**
   * When true, paint draws nothing and advances nothing.
   */
  boolean hidden = false;
  boolean levelReady = false;
  boolean levelFinished = false;
  boolean storageError = false;
  boolean tutorialDone = false;
  boolean savedGameExists = false;
  boolean gameOver = false;
  boolean spareFlag6 = false;
  boolean eventPending = false;
  /**
   * MoonTaxi builds its main form while startupState is 0; GameLoop and LevelLoader set the rest.
   */
  int startupState = 0;
  int selectedPad;
  boolean started;
  boolean active;
  /**
   * Store with three records that loadPreferences creates in this order: 1 holds the high score as
   * ASCII digits, 2 the vibration and music flags, and 3 the saved game, whose first byte is 0
   * when none is stored.
   */
  String storeName = "recordsMT";
  /**
   * Parsed with Integer.parseInt at game over, so it must hold digits only; new high scores are
   * zero-padded to five characters.
   */
  String highScoreText = "00000";
  /**
   * Only updateTimerRecord reads this; 0 makes it write the current time back to its record.
   */
  int timerMode = 0;
  boolean upHeld = false;
  boolean downHeld = false;
  boolean leftHeld = false;
  boolean rightHeld = false;
  boolean actionAHeld = false;
  boolean spareFlag4 = false;
  boolean spareFlag5 = false;
  /**
   * Set by key 5 and cleared by handleInput rather than by keyReleased, so each press toggles the
   * gear exactly once.
   */
  boolean fireHeld = false;
  RandomSource random = new RandomSource();
  /**
   * Set when the taxi lands on a solid tile and cleared by a pickup or delivery; paint only runs
   * checkPadPickup while it is true and the taxi has not crashed.
   */
  boolean passengerPending = false;
  boolean gearDown = true;
  /**
   * Set by updateCollisions; paint turns it into one lost life and a 55-frame death sequence, and
   * resetGame clears it on respawn.
   */
  boolean crashed = false;
  boolean bonusAdded = false;
  /**
   * Kept within -20..20 by handleInput; in mode 0 carY moves by climbSpeed/3 per frame, so 20
   * climbs 6 pixels and -20 falls 6.
   */
  int climbSpeed = 0;
  int spareInt1 = 90;
  int level = 1;
  int maxLevel = 10;
  /**
   * Set to 990 at pickup and lowered by 1 per frame; the HUD shows its hundreds and tens digits
   * and a delivery scores fare/10.
   */
  int fare;
  /**
   * Counts frames for the steer decay in paint, which runs when it reaches 3 and resets it to 0.
   */
  int frameTick = 0;
  /**
   * handleInput only runs while this is 3; drawScene sets 2 during the death sequence so keys are
   * ignored, and paint sets 3 again on respawn.
   */
  int stage;
  /**
   * The taxi's map column. Strip column c shows map column mapColumn+c-4, and collisions use
   * columns mapColumn..mapColumn+2.
   */
  int mapColumn = 6;
  /**
   * Falls by 1 each time rowOffset passes 9 and rises by 1 when rowOffset drops below 0, so
   * climbing lowers it; mapRow-4 indexes the taxi's own map row.
   */
  int mapRow;
  /**
   * Position inside the current map row, 0..9 once paint has normalised it; it moves by the same
   * amount carY moves, except for any part clamped at 45.
   */
  int rowOffset;
  /**
   * Vertical offset that grows as the taxi climbs, held between -115 (the floor set in
   * updateSpeed) and 45 (the ceiling set in paint); strips and pads are drawn relative to it.
   */
  int carY;
  int spareInt4;
  /**
   * Sideways speed in -8..8; paint subtracts it from roadX each frame and moves it one step toward
   * 0 every third frame.
   */
  int steer;
  /**
   * -1 keeps the lives digit hidden; while shown it must stay 0..9 because it indexes digitImages,
   * and dropping below 0 in a crash ends the game.
   */
  int lives = -1;
  /**
   * Ranges 0..800: drawFuel clamps the top, and thrust only spends fuel while it is above 0.
   */
  int fuel = 800;
  int score;
  /**
   * 0 during play; drawLevelComplete runs it down from 30, and while it is positive paint skips
   * the game frame.
   */
  int levelCountdown = 0;
  /**
   * 55 starts the death sequence; drawScene lowers it each frame and paint respawns the taxi when
   * it reaches 1.
   */
  int deathTimer;
  int levelTitleTime;
  int spareInt2 = 0;
  /**
   * Running sum of steer over the frames; saved as three decimal digits.
   */
  int distance;
  int yDelta;
  int padCount;
  /**
   * Pixel offset of the strip ring, kept in -10..-1 by moveRight and moveLeft; it places the taxi
   * within its map column.
   */
  int roadX;
  /**
   * Ring slot of stripImages drawn at the left edge.
   */
  int scrollIndex;
  /**
   * 0 after left thrust and 1 after right; drawScene picks the taxi image from it.
   */
  int facing;
  int stripColumn;
  int stripRow;
  /**
   * Loop counters live in fields: loopIndex is used by initBuffers, drawPads and checkPadPickup,
   * counter by several others, so a method looping on one must not call another that reuses it.
   */
  int loopIndex;
  int rowY;
  int mapWidth;
  int mapHeight;
  int wheelFrame;
  int spareInt3;
  int drawSlot;
  int counter;
  /**
   * Delivered passengers in this level; it indexes padSequence pairs, and the level is complete
   * when it equals padSequence[0].
   */
  int passengersDone;
  /**
   * Each row holds source x, source y, width and height of one cell in explosionSheet; the
   * constructor fills rows 0..2.
   */
  int[][] explosionFrames;
  /**
   * Map column last drawn into each strip slot, so renderStrip can redraw a slot without
   * recomputing it.
   */
  private int[] slotColumns;
  private int[] slotFrames;
  int[][] tileCounts;
  /**
   * Frames until chooseNextPad picks the next passenger: 15 after resetGame or a delivery, then -1
   * once the pick has happened so it runs once.
   */
  int fareTimer = 0;
  /**
   * Frames the current message stays on screen; level completion waits until it is 0.
   */
  int messageTimer;
  String message = "";
  boolean spareFlag1 = true;
  boolean spareFlag2 = false;
  boolean levelWon = false;
  boolean loadedFlag = false;
  boolean spareFlag3 = false;
  /**
   * False pauses: paint skips the game frame and shows a paused label.
   */
  boolean running = true;
  /**
   * Set by every HUD draw method and by showNotify; paint copies hudBuffer to the screen only
   * while it is set.
   */
  boolean hudDirty = true;
  /**
   * The three boost flags are set by handleInput for a single frame; drawScene draws the matching
   * flame and clears them.
   */
  boolean boostBelow = false;
  boolean boostLeft = false;
  boolean boostRight = false;
  private CommandListener commandListener;
  private MoonTaxi app;
  int[][] padPositions;
  /**
   * [0] is the pickup pad or -1 when no passenger waits, [1] the drop-off pad or -1 after
   * delivery, and [2] the map x where the passenger is drawn.
   */
  int[] padTargets;
  int[][] sparkles;
  int[] padSequence;
  /**
   * Indexed [x][y], up to 100 columns by 20 rows; code 0 is empty, 3 is solid for collisions, and
   * any nonzero code indexes tileImages when drawn.
   */
  private byte[][] levelMap;
  private Image[] taxiImages;
  private Image[] tileImages;
  private Image[] digitImages;
  private Image explosionSheet;
  private Image wingLeftImage;
  private Image wingRightImage;
  private Graphics wingLeftGraphics;
  private Graphics wingRightGraphics;
  /**
   * Ring of twelve 10-pixel-wide strips, each holding one map column 200 pixels tall.
   */
  private Image[] stripImages;
  private Graphics[] stripGraphics;
  /**
   * 100x67 image holding the world view, copied to the screen at y -10.
   */
  private Image backBuffer;
  private Graphics backGraphics;
  private String scoreText;
  /**
   * Code of the last collision kind, written by updateCollisions and set to "NON" by resetGame.
   */
  private String lastEvent;
  private Graphics hudGraphics;
  /**
   * 100x13 image for lives, fare, fuel and score, copied to the screen at y 55.
   */
  private Image hudBuffer;
  private Image optionsImage;
  private Image gearImage;
  private Image boostBelowImage;
  private Image boostRightImage;
  private Image boostLeftImage;
  private Image passengerImage;
  Vibrator vibrator = new Vibrator();
  Melody descendingMelody;
  Melody ascendingMelody;
  Melody jingleMelody;
  
  public TaxiGameCanvas(MoonTaxi midlet)
  {
    try
    {
      // All three melodies are built on one composer, each read and then reset before the next; if
      // any call throws, the melodies not yet assigned stay null.
      MelodyComposer composer = new MelodyComposer();
      composer.setBPM(120);
      composer.appendNote(24, 4);
      composer.appendNote(26, 4);
      composer.appendNote(28, 4);
      composer.appendNote(29, 4);
      composer.appendNote(31, 4);
      this.ascendingMelody = composer.getMelody();
      composer.resetMelody();
      
      composer.setBPM(120);
      composer.appendNote(31, 4);
      composer.appendNote(29, 4);
      composer.appendNote(28, 4);
      composer.appendNote(26, 4);
      composer.appendNote(24, 4);
      this.descendingMelody = composer.getMelody();
      composer.resetMelody();
      
      composer.setBPM(120);
      composer.appendNote(24, 3);
      composer.appendNote(28, 4);
      composer.appendNote(29, 4);
      composer.appendNote(31, 4);
      composer.appendNote(36, 3);
      composer.appendNote(12, 3);
      this.jingleMelody = composer.getMelody();
    }
    catch (Exception e)
    {
      System.out.println("Unable to create Melody");
    }
    // 100 points with coordinates from random.randomBelow using bounds 400 and 200.
    this.sparkles = new int[100][2];
    for (int i = 0; i < 100; i++)
    {
      this.sparkles[i][0] = this.random.randomBelow(400);
      this.sparkles[i][1] = this.random.randomBelow(200);
    }
    this.app = midlet;
    // Three 15x6 cells at x 0 of the explosion sheet, stacked at y 0, 6 and 12.
    this.explosionFrames = new int[10][4];
    this.explosionFrames[0][0] = 0;
    this.explosionFrames[0][1] = 0;
    this.explosionFrames[0][2] = 15;
    this.explosionFrames[0][3] = 6;
    this.explosionFrames[1][0] = 0;
    this.explosionFrames[1][1] = 6;
    this.explosionFrames[1][2] = 15;
    this.explosionFrames[1][3] = 6;
    this.explosionFrames[2][0] = 0;
    this.explosionFrames[2][1] = 12;
    this.explosionFrames[2][2] = 15;
    this.explosionFrames[2][3] = 6;
    this.taxiImages = new Image[13];
    this.tileImages = new Image[100];
    this.digitImages = new Image[10];
    this.stripImages = new Image[12];
    this.stripGraphics = new Graphics[12];
    this.slotColumns = new int[12];
    this.slotFrames = new int[12];
    this.padSequence = new int[10];
    this.tileCounts = new int[10][10];
    this.levelMap = new byte[100][20];
    this.padPositions = new int[3][3];
    this.padTargets = new int[3];
    // The same pads configureLevel sets for levels 1 to 3.
    this.padPositions[0][0] = -40;
    this.padPositions[0][1] = 30;
    this.padPositions[0][2] = 70;
    this.padPositions[1][0] = -30;
    this.padPositions[1][1] = 160;
    this.padPositions[1][2] = 200;
    // Starting at 3 lets handleInput run from the first frame.
    this.stage = 3;
  }
  
  /**
   * Must run before loadImages, which draws onto hudGraphics, and before any HUD draw method or
   * strip rendering.
   */
  public final void initBuffers()
  {
    this.hudBuffer = Image.createImage(100, 13);
    this.hudGraphics = this.hudBuffer.getGraphics();
    this.backBuffer = Image.createImage(100, 67);
    this.backGraphics = this.backBuffer.getGraphics();
    // Twelve strips, each 200 pixels tall to hold 20 map rows of 10 pixels.
    for (this.loopIndex = 0; this.loopIndex <= 11; this.loopIndex++)
    {
      this.stripImages[this.loopIndex] = Image.createImage(10, 200);
      this.stripGraphics[this.loopIndex] = this.stripImages[this.loopIndex].getGraphics();
    }
  }
  
  /**
   * The clip limits drawing to the cell's box at (x, y), and the sheet is shifted so the cell's
   * source corner lands on (x, y); frame 1, for example, puts the sheet's top at y-6. Afterwards
   * the clip is set to the full 100x100 area rather than to its earlier value.
   */
  public final void drawExplosionFrame(int frame, int x, int y, Graphics graphics)
  {
    graphics.setClip(x, y, this.explosionFrames[frame][2], this.explosionFrames[frame][3]);
    graphics.drawImage(this.explosionSheet, x - this.explosionFrames[frame][0], y - this.explosionFrames[frame][1], Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, 100, 100);
  }
  
  public final void loadImages()
  {
    // A resource that fails to load stops the loads after it, and the catch only prints; the HUD
    // drawing below still runs.
    try
    {
      this.optionsImage = Image.createImage("/options.png");
      this.boostBelowImage = Image.createImage("/boostbelow.png");
      this.boostLeftImage = Image.createImage("/boostleft.png");
      this.boostRightImage = Image.createImage("/boostright.png");
      
      this.passengerImage = Image.createImage("/passenger.png");
      for (this.counter = 0; this.counter < 10; this.counter++) {
        this.digitImages[this.counter] = digitImage(this.counter);
      }
      this.taxiImages[6] = Image.createImage("/taxileft.png");
      this.taxiImages[7] = Image.createImage("/taxiright.png");
      
      this.gearImage = Image.createImage("/gear.png");
      this.explosionSheet = Image.createImage("/explosions.png");
      
      // The two wing icons are drawn here as small black pixel shapes instead of being loaded.
      this.wingLeftImage = Image.createImage(7, 5);
      this.wingLeftGraphics = this.wingLeftImage.getGraphics();
      this.wingLeftGraphics.setColor(0, 0, 0);
      this.wingLeftGraphics.drawLine(1, 0, 2, 0);
      this.wingLeftGraphics.drawLine(4, 0, 5, 0);
      this.wingLeftGraphics.drawLine(0, 1, 6, 1);
      this.wingLeftGraphics.drawLine(1, 2, 5, 2);
      this.wingLeftGraphics.drawLine(2, 3, 4, 3);
      this.wingLeftGraphics.drawLine(3, 4, 3, 4);
      
      this.wingRightImage = Image.createImage(5, 5);
      this.wingRightGraphics = this.wingRightImage.getGraphics();
      this.wingRightGraphics.setColor(0, 0, 0);
      this.wingRightGraphics.drawLine(0, 0, 4, 0);
      this.wingRightGraphics.drawLine(1, 1, 3, 1);
      this.wingRightGraphics.drawLine(2, 2, 2, 2);
      this.wingRightGraphics.drawLine(1, 3, 3, 3);
      this.wingRightGraphics.drawLine(0, 4, 4, 4);
    }
    catch (Exception e)
    {
      System.out.println("\n" + e.toString());
    }
    // Draws the parts of the HUD that never change; score, fare, fuel and lives are drawn over
    // their own spots by the draw methods.
    this.hudGraphics.drawImage(this.optionsImage, 73, 2, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.wingRightImage, 12, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.wingLeftImage, 0, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.setColor(0, 0, 0);
  }
  
  /**
   * Builds a 3x5 digit image in which each of seven bits of segments[digit] adds one line: 0x1
   * top, 0x2 upper left, 0x4 upper right, 0x8 middle, 0x10 lower left, 0x20 lower right, 0x40
   * bottom. digit must be 0..9.
   */
  public final Image digitImage(int digit)
  {
    // seven-segment bitmasks for the digits 0-9
    byte[] segments = { 119, 36, 93, 109, 46, 107, 123, 37, 127, 111 };
    Image image = Image.createImage(3, 5);
    Graphics graphics = image.getGraphics();
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, 2, 4);
    graphics.setColor(0);
    if ((segments[digit] & 0x1) > 0) {
      graphics.drawLine(0, 0, 2, 0);
    }
    if ((segments[digit] & 0x2) > 0) {
      graphics.drawLine(0, 0, 0, 2);
    }
    if ((segments[digit] & 0x4) > 0) {
      graphics.drawLine(2, 0, 2, 2);
    }
    if ((segments[digit] & 0x8) > 0) {
      graphics.drawLine(0, 2, 2, 2);
    }
    if ((segments[digit] & 0x10) > 0) {
      graphics.drawLine(0, 2, 0, 4);
    }
    if ((segments[digit] & 0x20) > 0) {
      graphics.drawLine(2, 2, 2, 4);
    }
    if ((segments[digit] & 0x40) > 0) {
      graphics.drawLine(0, 4, 2, 4);
    }
    return image;
  }
  
  /**
   * Keeps its own reference as well as registering the listener with the Canvas.
   */
  public final void setCommandListener(CommandListener listener)
  {
    super.setCommandListener(listener);
    this.commandListener = listener;
  }
  
  /**
   * Both switches run for every key, so a key that is both a game action and a mapped number key
   * sets the flag through each path; the flags stay set until keyReleased clears them.
   */
  protected final void keyPressed(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
    case DOWN:
      this.downHeld = true;
      break;
    case RIGHT:
      this.rightHeld = true;
      break;
    case UP:
      this.upHeld = true;
      break;
    case LEFT:
      this.leftHeld = true;
      break;
    case GAME_A:
      this.actionAHeld = true;
    }
    switch (keyCode)
    {
    case KEY_NUM2:
      this.upHeld = true;
      break;
    case KEY_NUM4:
      this.leftHeld = true;
      break;
    case KEY_NUM5:
      this.fireHeld = true;
      break;
    case KEY_NUM6:
      this.rightHeld = true;
      break;
    // Key code -4 only raises eventPending and sets no movement flag.
    case -4: 
      this.eventPending = true;
    }
  }
  
  /**
   * Key 5 is not handled here because handleInput clears fireHeld itself.
   */
  protected final void keyReleased(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
    case DOWN:
      this.downHeld = false;
      break;
    case RIGHT:
      this.rightHeld = false;
      break;
    case UP:
      this.upHeld = false;
      break;
    case LEFT:
      this.leftHeld = false;
      break;
    case GAME_A:
      this.actionAHeld = false;
    }
    switch (keyCode)
    {
    case KEY_NUM2:
      this.upHeld = false;
      break;
    case KEY_NUM4:
      this.leftHeld = false;
      break;
    case KEY_NUM6:
      this.rightHeld = false;
    }
  }
  
  /**
   * Key 5 toggles gearDown once per press. Sideways thrust works only with the gear up and
   * fuel left. steer is bounded to -8..8, and each step costs 1 fuel. In mode 0, holding up adds 2
   * to climbSpeed up to 20 for 1 fuel per frame. Otherwise climbSpeed falls by 1 per frame down to
   * -20.
   */
  public final void handleInput()
  {
    if (this.fireHeld)
    {
      if (this.gearDown) {
        this.gearDown = false;
      } else {
        this.gearDown = true;
      }
      this.fireHeld = false;
    }
    // Left thrust shows the right-hand flame and sets facing 0; at steer -8 the flame still shows
    // but neither steer nor fuel changes.
    if ((this.leftHeld) && (!this.gearDown) && (this.fuel > 0))
    {
      this.boostRight = true;
      if (this.steer > -8)
      {
        this.steer -= 1;
        this.fuel -= 1;
        drawFuel();
      }
      this.facing = 0;
    }
    // Mirror of the left case: right thrust shows the left-hand flame, sets facing 1, and spends
    // fuel only while steer is below 8.
    if ((this.rightHeld) && (!this.gearDown) && (this.fuel > 0))
    {
      this.boostLeft = true;
      if (this.steer < 8)
      {
        this.steer += 1;
        this.fuel -= 1;
        drawFuel();
      }
      this.facing = 1;
    }
    if ((this.upHeld) && (this.fuel > 0))
    {
      if (this.mode == 0)
      {
        this.boostBelow = true;
        if (this.climbSpeed < 20) {
          this.climbSpeed += 2;
        }
        this.fuel -= 1;
        drawFuel();
      }
      // Mode 1 moves the taxi and its row position together by one pixel, with no speed and no
      // fuel cost.
      if (this.mode == 1)
      {
        this.carY += 1;
        this.rowOffset += 1;
      }
    }
    else if ((this.mode == 0) && (this.climbSpeed > -20))
    {
      this.climbSpeed -= 1;
    }
    if ((this.downHeld) && (this.mode == 1))
    {
      this.carY -= 1;
      this.rowOffset -= 1;
    }
  }
  
  /**
   * Redraws one 10x200 strip image for map column mapColumn+column-4. When update is true, that
   * column is stored in slotColumns[slot], so a redraw with update false reuses it. The strip draws
   * map rows 0..19 at 10 pixels each, clipped to mapHeight. For example, mapColumn 6 and column 10
   * gives map column 12.
   */
  public final void renderStrip(Graphics graphics, int column, int slot, boolean update)
  {
    // stripRow starts at 8 so that stripRow-8 is the map row, 0 for the top 10 pixels; each tile
    // is drawn 5 pixels above its row's slot.
    this.stripRow = 8;
    this.stripColumn = 0;
    if (update) {
      this.slotColumns[slot] = (this.mapColumn + column - 4);
    }
    // Clears the whole strip first, so rows left undrawn below show white.
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, 10, 200);
    for (this.rowY = 0; this.rowY < 200; this.rowY += 10)
    {
      if (update) {
        this.stripColumn = (this.mapColumn + column - 4);
      } else {
        this.stripColumn = this.slotColumns[slot];
      }
      // Rows at or beyond mapHeight, and tiles with code 0, stay white.
      if ((this.stripRow - 8 < this.mapHeight) && (this.levelMap[this.stripColumn][(this.stripRow - 8)] != 0)) {
        graphics.drawImage(this.tileImages[this.levelMap[this.stripColumn][(this.stripRow - 8)]], 0, this.rowY - 5, Graphics.TOP | Graphics.LEFT);
      }
      this.stripRow += 1;
    }
  }
  
  /**
   * Reads only record 3: a zero first byte means no saved game, otherwise only the level is
   * restored from byte 1. The store is opened without being created, so a missing store ends in
   * the catch.
   */
  public final void loadSettings()
  {
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, false);
      byte[] record = this.recordStore.getRecord(3);
      if (record[0] == 0)
      {
        this.savedGameExists = false;
        this.levelReady = false;
      }
      else
      {
        this.level = record[1];
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
  }
  
  /**
   * Only codes 3 and 8 get images here; since renderStrip draws tileImages[code], any other
   * nonzero code a map contains needs an image as well.
   */
  public final void loadTileImages()
  {
    try
    {
      this.tileImages[3] = Image.createImage("/earth.png");
      this.tileImages[8] = Image.createImage("/Star5.png");
    }
    catch (Exception e)
    {
      System.out.println("\n" + e.toString());
    }
  }
  
  /**
   * Restores the state that saveGame packs into record 3 and reloads the saved level's map.
   * Multi-digit values come back from decimal digits: bytes 7, 3, 4 at positions 11..13 give fuel
   * 734. With a zero first byte nothing is restored; a failure sets storageError.
   */
  public final void loadGame(Gauge gauge)
  {
    System.gc();
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, false);
      byte[] record = this.recordStore.getRecord(3);
      if (record[0] != 0)
      {
        this.level = record[1];
        this.roadX = record[2];
        this.scrollIndex = record[3];
        this.mapColumn = record[4];
        this.mapRow = record[5];
        this.carY = record[6];
        this.distance = (record[7] * 100 + record[8] * 10 + record[9]);
        this.lives = record[10];
        this.fuel = (record[11] * 100 + record[12] * 10 + record[13]);
        this.steer = record[14];
        this.climbSpeed = record[15];
        this.passengersDone = record[16];
        if (record[17] == 1) {
          this.gearDown = true;
        } else {
          this.gearDown = false;
        }
        this.facing = record[18];
        this.rowOffset = record[19];
        this.fare = (record[20] * 100 + record[21] * 10 + record[22]);
        this.score = (record[23] * 10000 + record[24] * 1000 + record[25] * 100 + record[26] * 10 + record[27]);
        this.fareTimer = record[28];
        this.padTargets[0] = record[29];
        this.padTargets[1] = record[30];
        this.padTargets[2] = record[31];
        
        // Must follow the level restore so padPositions and padSequence match the saved level; it
        // leaves the restored padTargets alone.
        configureLevel();
        // The strip ring is rebuilt from slot 0 by resetLevelView, which assumes scrollIndex 0.
        this.scrollIndex = 0;
        this.levelReady = false;
        
        gauge.setValue(40);
        
        InputStream in = getClass().getResourceAsStream("/level" + this.level + ".map");
        gauge.setValue(60);
        // the map starts with its width and height as three ASCII digits each
        int width = (in.read() - 48) * 100 + (in.read() - 48) * 10 + (in.read() - 48);
        int height = (in.read() - 48) * 100 + (in.read() - 48) * 10 + (in.read() - 48);
        this.mapWidth = width;
        this.mapHeight = height;
        for (int y = 0; y < this.mapHeight; y++) {
          for (int x = 0; x < this.mapWidth; x++)
          {
            this.levelMap[x][y] = ((byte)in.read());
            // When a saved game is resumed, codes 19 and 4 are cleared to empty; loadLevel keeps
            // them.
            if ((this.levelMap[x][y] == 19) || (this.levelMap[x][y] == 4)) {
              this.levelMap[x][y] = 0;
            }
          }
        }
        in.close();
      }
      else
      {
        this.savedGameExists = false;
        this.levelReady = false;
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      // storageError reports the failure, and the store is still closed, ignoring any error that
      // close raises.
      this.storageError = true;
      try
      {
        this.recordStore.closeRecordStore();
      }
      catch (Exception ignored) {}
    }
    System.gc();
  }
  
  /**
   * Starts a fresh level: clears per-level progress and reads the map with the same header as
   * loadGame, where the six digits "040015" would give 40 columns and 15 rows. A read failure is
   * only printed.
   */
  public final void loadLevel(Gauge gauge)
  {
    this.levelCountdown = 0;
    this.passengersDone = 0;
    this.bonusAdded = false;
    System.gc();
    try
    {
      gauge.setValue(40);
      
      InputStream in = getClass().getResourceAsStream("/level" + this.level + ".map");
      gauge.setValue(60);
      int width = (in.read() - 48) * 100 + (in.read() - 48) * 10 + (in.read() - 48);
      int height = (in.read() - 48) * 100 + (in.read() - 48) * 10 + (in.read() - 48);
      this.mapWidth = width;
      this.mapHeight = height;
      // Bytes run row by row, y outer and x inner; width must be at most 100 and height at most 20
      // to fit levelMap.
      for (int y = 0; y < this.mapHeight; y++) {
        for (int x = 0; x < this.mapWidth; x++) {
          this.levelMap[x][y] = ((byte)in.read());
        }
      }
      in.close();
    }
    catch (Exception e)
    {
      System.out.println("\n" + e.toString());
    }
    this.loadedFlag = false;
  }
  
  /**
   * Draws the five lowest decimal digits of score at x 53..69, so 1234 shows as 0, 1, 2, 3, 4.
   */
  public final void drawScore() {
    this.hudGraphics.drawImage(this.digitImages[(this.score / 10000 % 10)], 53, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.digitImages[(this.score / 1000 % 10)], 57, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.digitImages[(this.score / 100 % 10)], 61, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.digitImages[(this.score / 10 % 10)], 65, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.digitImages[(this.score % 10)], 69, 3, Graphics.TOP | Graphics.LEFT);
    this.hudDirty = true;
  }
  
  /**
   * The bar is 25 pixels at most: fuel/32 black pixels and the rest white, so fuel 400 gives 12
   * black and 13 white.
   */
  public final void drawFuel()
  {
    if (this.fuel > 800) {
      this.fuel = 800;
    }
    this.hudGraphics.setColor(0, 0, 0);
    if (this.fuel > 0) {
      this.hudGraphics.fillRect(27, 4, this.fuel / 32, 2);
    }
    this.hudGraphics.setColor(255, 255, 255);
    this.hudGraphics.fillRect(27 + this.fuel / 32, 4, 25 - this.fuel / 32, 2);
    this.hudDirty = true;
  }
  
  /**
   * Nothing is drawn while lives is negative, but hudDirty is still set.
   */
  public final void drawLives()
  {
    if (this.lives >= 0) {
      this.hudGraphics.drawImage(this.digitImages[this.lives], 8, 3, Graphics.TOP | Graphics.LEFT);
    }
    this.hudDirty = true;
  }
  
  /**
   * Shows only the hundreds and tens digits: fare 990 shows 9, 9 and fare 85 shows 0, 8.
   */
  public final void drawFare()
  {
    this.hudGraphics.drawImage(this.digitImages[(this.fare / 100 % 10)], 18, 3, Graphics.TOP | Graphics.LEFT);
    this.hudGraphics.drawImage(this.digitImages[(this.fare / 10 % 10)], 22, 3, Graphics.TOP | Graphics.LEFT);
    this.hudDirty = true;
  }
  
  /**
   * padSequence[0] is the number of passengers in the level. It is followed by (pickup pad,
   * drop-off pad) pairs, read by chooseNextPad at 1+2n and 2+2n. Each row of padPositions is one
   * pad: vertical offset, left x, right x. padCount says how many rows are used. A level outside
   * 1..10 keeps the previous values.
   */
  public final void configureLevel()
  {
    if (this.level == 1)
    {
      this.padCount = 2;
      this.padPositions[0][0] = -40;
      this.padPositions[0][1] = 30;
      this.padPositions[0][2] = 70;
      this.padPositions[1][0] = -30;
      this.padPositions[1][1] = 160;
      this.padPositions[1][2] = 200;
      
      this.padSequence[0] = 2;
      this.padSequence[1] = 0;
      this.padSequence[2] = 1;
      this.padSequence[3] = 1;
      this.padSequence[4] = 0;
    }
    if (this.level == 2)
    {
      this.padCount = 2;
      this.padPositions[0][0] = -40;
      this.padPositions[0][1] = 30;
      this.padPositions[0][2] = 70;
      this.padPositions[1][0] = -30;
      this.padPositions[1][1] = 160;
      this.padPositions[1][2] = 200;
      
      this.padSequence[0] = 2;
      this.padSequence[1] = 0;
      this.padSequence[2] = 1;
      this.padSequence[3] = 0;
      this.padSequence[4] = 1;
    }
    if (this.level == 3)
    {
      this.padCount = 2;
      this.padPositions[0][0] = -40;
      this.padPositions[0][1] = 30;
      this.padPositions[0][2] = 70;
      this.padPositions[1][0] = -30;
      this.padPositions[1][1] = 160;
      this.padPositions[1][2] = 200;
      
      this.padSequence[0] = 2;
      this.padSequence[1] = 0;
      this.padSequence[2] = 1;
      this.padSequence[3] = 1;
      this.padSequence[4] = 0;
    }
    if (this.level == 4)
    {
      this.padCount = 3;
      this.padPositions[0][0] = -70;
      this.padPositions[0][1] = 60;
      this.padPositions[0][2] = 100;
      this.padPositions[1][0] = -110;
      this.padPositions[1][1] = 270;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      this.padPositions[2][0] = -30;
      this.padPositions[2][1] = 530;
      this.padPositions[2][2] = (this.padPositions[2][1] + 40);
      
      this.padSequence[0] = 3;
      this.padSequence[1] = 0;
      this.padSequence[2] = 1;
      this.padSequence[3] = 0;
      this.padSequence[4] = 1;
      this.padSequence[5] = 0;
      this.padSequence[6] = 2;
    }
    if (this.level == 5)
    {
      this.padCount = 3;
      this.padPositions[0][0] = -130;
      this.padPositions[0][1] = 50;
      this.padPositions[0][2] = 90;
      this.padPositions[1][0] = -40;
      this.padPositions[1][1] = 320;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      this.padPositions[2][0] = -20;
      this.padPositions[2][1] = 540;
      this.padPositions[2][2] = (this.padPositions[2][1] + 40);
      
      this.padSequence[0] = 3;
      this.padSequence[1] = 0;
      this.padSequence[2] = 2;
      this.padSequence[3] = 1;
      this.padSequence[4] = 0;
      this.padSequence[5] = 1;
      this.padSequence[6] = 2;
    }
    if (this.level == 6)
    {
      this.padCount = 3;
      this.padPositions[0][0] = -130;
      this.padPositions[0][1] = 50;
      this.padPositions[0][2] = 90;
      this.padPositions[1][0] = -60;
      this.padPositions[1][1] = 170;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      this.padPositions[2][0] = -20;
      this.padPositions[2][1] = 540;
      this.padPositions[2][2] = (this.padPositions[2][1] + 40);
      
      this.padSequence[0] = 3;
      this.padSequence[1] = 0;
      this.padSequence[2] = 2;
      this.padSequence[3] = 1;
      this.padSequence[4] = 0;
      this.padSequence[5] = 1;
      this.padSequence[6] = 2;
    }
    // Level 8 is set before level 7; each block tests a different level, so the order has no
    // effect.
    if (this.level == 8)
    {
      this.padCount = 2;
      this.padPositions[0][0] = -30;
      this.padPositions[0][1] = 30;
      this.padPositions[0][2] = (this.padPositions[0][1] + 40);
      this.padPositions[1][0] = -90;
      this.padPositions[1][1] = 30;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      
      this.padSequence[0] = 2;
      this.padSequence[1] = 1;
      this.padSequence[2] = 0;
      this.padSequence[3] = 0;
      this.padSequence[4] = 1;
    }
    if (this.level == 7)
    {
      this.padCount = 3;
      this.padPositions[0][0] = -40;
      this.padPositions[0][1] = 40;
      this.padPositions[0][2] = (this.padPositions[0][1] + 40);
      this.padPositions[1][0] = -70;
      this.padPositions[1][1] = 360;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      this.padPositions[2][0] = -20;
      this.padPositions[2][1] = 540;
      this.padPositions[2][2] = (this.padPositions[2][1] + 40);
      
      this.padSequence[0] = 3;
      this.padSequence[1] = 0;
      this.padSequence[2] = 2;
      this.padSequence[3] = 1;
      this.padSequence[4] = 0;
      this.padSequence[5] = 1;
      this.padSequence[6] = 2;
    }
    // Level 9 has a single passenger, from pad 0 to pad 1.
    if (this.level == 9)
    {
      this.padCount = 2;
      this.padPositions[0][0] = -30;
      this.padPositions[0][1] = 30;
      this.padPositions[0][2] = (this.padPositions[0][1] + 40);
      this.padPositions[1][0] = -30;
      this.padPositions[1][1] = 860;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      
      this.padSequence[0] = 1;
      this.padSequence[1] = 0;
      this.padSequence[2] = 1;
    }
    if (this.level == 10)
    {
      this.padCount = 3;
      this.padPositions[0][0] = -40;
      this.padPositions[0][1] = 40;
      this.padPositions[0][2] = (this.padPositions[0][1] + 40);
      this.padPositions[1][0] = -110;
      this.padPositions[1][1] = 300;
      this.padPositions[1][2] = (this.padPositions[1][1] + 40);
      this.padPositions[2][0] = -20;
      this.padPositions[2][1] = 540;
      this.padPositions[2][2] = (this.padPositions[2][1] + 40);
      
      this.padSequence[0] = 2;
      this.padSequence[1] = 0;
      this.padSequence[2] = 2;
      this.padSequence[3] = 1;
      this.padSequence[4] = 2;
    }
  }
  
  /**
   * Puts the taxi back at its start for a new life, keeping score, lives, level and
   * passengersDone. Fuel is refilled and speed and key flags are cleared, and the passenger is
   * hidden (padTargets[0] -1) until fareTimer counts down 15 frames and chooseNextPad runs. A
   * crash while carrying a passenger therefore sends it back to its pickup pad, because the same
   * padSequence pair is read again.
   */
  public final void resetGame()
  {
    this.lastEvent = "NON";
    configureLevel();
    this.deathTimer = 0;
    this.gearDown = true;
    this.fare = 0;
    this.messageTimer = 0;
    this.fareTimer = 15;
    this.padTargets[0] = -1;
    this.crashed = false;
    this.climbSpeed = 0;
    this.steer = 0;
    this.roadX = -1;
    this.carY = -110;
    this.scrollIndex = 0;
    this.rowOffset = 0;
    this.levelTitleTime = 20;
    
    this.distance = 0;
    this.mapRow = 20;
    this.mapColumn = 6;
    this.upHeld = false;
    this.downHeld = false;
    this.leftHeld = false;
    this.rightHeld = false;
    this.actionAHeld = false;
    this.spareFlag4 = false;
    this.spareFlag5 = false;
    this.frameTick = 0;
    this.spareInt4 = 0;
    this.facing = 1;
    this.wheelFrame = 1;
    this.fuel = 800;
  }
  
  /**
   * Turns the first five bytes of record 1 into text, one char per byte; the store is opened
   * without being created.
   */
  public final void loadHighScore()
  {
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, false);
      byte[] record = this.recordStore.getRecord(1);
      this.highScoreText = "" + (char)record[0] + (char)record[1] + (char)record[2] + (char)record[3] + (char)record[4];
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    System.gc();
  }
  
  /**
   * Replaces record 3 with a single 0 byte, which loadGame and loadSettings read as no saved game
   * and loadPreferences as tutorialDone false.
   */
  public final void clearSavedGame()
  {
    System.gc();
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
      System.gc();
      byte[] record = new byte[1];
      record[0] = 0;
      this.recordStore.setRecord(3, record, 0, record.length);
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    System.gc();
  }
  
  /**
   * Keeps two longs in record 1 of a separate store: the time of the latest call made with
   * timerMode 0, and an expiry set 30 days after the first run. Every failure is swallowed.
   */
  public final void updateTimerRecord()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("timerecordsMT", true);
      long storedTime = 0L;
      long now = Calendar.getInstance().getTime().getTime();
      long expiryTime;
      if (store.getNumRecords() <= 0)
      {
        // The 1-byte placeholder makes record 1 exist so setRecord can replace it below.
        store.addRecord(new byte[] { 0 }, 0, 1);
        // 30 days in milliseconds
        expiryTime = now + 2592000000L;
      }
      else
      {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
        DataInputStream dataIn = new DataInputStream(byteIn);
        storedTime = dataIn.readLong();
        expiryTime = dataIn.readLong();
      }
      // Only mode 0 writes back; the expiry is carried over unchanged, so it is fixed after the
      // first run.
      if (this.timerMode == 0)
      {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        dataOut.writeLong(now);
        dataOut.writeLong(expiryTime);
        store.setRecord(1, byteOut.toByteArray(), 0, byteOut.toByteArray().length);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {}
  }
  
  /**
   * Creates the store's default records on the first run, refreshes the time record, then reads
   * the sound flags and the saved-game byte.
   */
  public final void loadPreferences()
  {
    try
    {
      updateTimerRecord();
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
      if (this.recordStore.getNumRecords() <= 0)
      {
        // Added in order on an empty store so they receive ids 1, 2 and 3: six ASCII '0' bytes as
        // the high score, then two 2-byte zero records.
        this.recordStore.addRecord(new byte[] { 48, 48, 48, 48, 48, 48 }, 0, 6);
        this.recordStore.addRecord(new byte[] { 0, 0 }, 0, 2);
        this.recordStore.addRecord(new byte[] { 0, 0 }, 0, 2);
      }
      this.recordStore.closeRecordStore();
      this.recordStore = RecordStore.openRecordStore(this.storeName, false);
      byte[] record = this.recordStore.getRecord(2);
      // In record 2 a zero byte means the feature is on, so a fresh store starts with vibration
      // and music enabled.
      if (record[0] == 0) {
        this.vibrationOn = true;
      } else {
        this.vibrationOn = false;
      }
      if (record[1] == 0) {
        this.musicOn = true;
      } else {
        this.musicOn = false;
      }
      // tutorialDone comes from the byte that saveGame sets to 1 and clearSavedGame sets to 0.
      record = this.recordStore.getRecord(3);
      if (record[0] == 0) {
        this.tutorialDone = false;
      } else {
        this.tutorialDone = true;
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("\n" + e.toString());
    }
    System.gc();
  }
  
  /**
   * Writes the inverse of the mapping loadPreferences reads: 0 for on, 1 for off.
   */
  public final void savePreferences()
  {
    System.gc();
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
      byte[] record = new byte[2];
      if (this.vibrationOn) {
        record[0] = 0;
      } else {
        record[0] = 1;
      }
      if (this.musicOn) {
        record[1] = 0;
      } else {
        record[1] = 1;
      }
      this.recordStore.setRecord(2, record, 0, record.length);
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    System.gc();
  }
  
  /**
   * Stores highScoreText's bytes in the platform default encoding; digit characters give one byte
   * each, matching the five-char read in loadHighScore.
   */
  public final void saveHighScore()
  {
    System.gc();
    try
    {
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
      byte[] bytes = this.highScoreText.getBytes();
      System.gc();
      this.recordStore.setRecord(1, bytes, 0, bytes.length);
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    System.gc();
  }
  
  /**
   * Packs 32 bytes into record 3 in the order loadGame reads. Values cast to byte must fit
   * -128..127; distance, fuel and fare keep only their last three decimal digits, score its last
   * five.
   */
  public final void saveGame(Gauge gauge)
  {
    System.gc();
    try
    {
      gauge.setValue(20);
      System.gc();
      
      byte[] data = new byte[32];
      // A first byte of 1 marks that a saved game is present.
      data[0] = 1;
      data[1] = ((byte)this.level);
      data[2] = ((byte)this.roadX);
      data[3] = ((byte)this.scrollIndex);
      data[4] = ((byte)this.mapColumn);
      data[5] = ((byte)this.mapRow);
      data[6] = ((byte)this.carY);
      gauge.setValue(50);
      data[7] = ((byte)(this.distance / 100 % 10));
      data[8] = ((byte)(this.distance / 10 % 10));
      data[9] = ((byte)(this.distance / 1 % 10));
      data[10] = ((byte)this.lives);
      data[11] = ((byte)(this.fuel / 100 % 10));
      data[12] = ((byte)(this.fuel / 10 % 10));
      data[13] = ((byte)(this.fuel / 1 % 10));
      data[14] = ((byte)this.steer);
      data[15] = ((byte)this.climbSpeed);
      data[16] = ((byte)this.passengersDone);
      if (this.gearDown) {
        data[17] = 1;
      } else {
        data[17] = 0;
      }
      data[18] = ((byte)this.facing);
      data[19] = ((byte)this.rowOffset);
      data[20] = ((byte)(this.fare / 100 % 10));
      data[21] = ((byte)(this.fare / 10 % 10));
      data[22] = ((byte)(this.fare / 1 % 10));
      data[23] = ((byte)(this.score / 10000 % 10));
      data[24] = ((byte)(this.score / 1000 % 10));
      data[25] = ((byte)(this.score / 100 % 10));
      data[26] = ((byte)(this.score / 10 % 10));
      data[27] = ((byte)(this.score / 1 % 10));
      data[28] = ((byte)this.fareTimer);
      data[29] = ((byte)this.padTargets[0]);
      data[30] = ((byte)this.padTargets[1]);
      data[31] = ((byte)this.padTargets[2]);
      
      gauge.setValue(70);
      System.gc();
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
      // The write is refused, with storageError set, when 32 bytes exceed the free space plus what
      // record 3 already uses.
      if (data.length > this.recordStore.getSizeAvailable() + this.recordStore.getRecordSize(3)) {
        this.storageError = true;
      } else {
        this.recordStore.setRecord(3, data, 0, data.length);
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      this.storageError = true;
      try
      {
        this.recordStore.closeRecordStore();
      }
      catch (Exception ignored) {}
    }
    System.gc();
  }
  
  /**
   * For level 4 with passengersDone 2, reads padSequence[5] = 0 and [6] = 2: pickup pad 0,
   * drop-off pad 2, and the passenger drawn at map x 60 + 10 = 70. passengersDone must stay within
   * the pairs filled in for the level.
   */
  public final void chooseNextPad()
  {
    this.padTargets[0] = this.padSequence[(1 + this.passengersDone * 2)];
    this.padTargets[1] = this.padSequence[(2 + this.passengersDone * 2)];
    this.padTargets[2] = (this.padPositions[this.padTargets[0]][1] + 10);
  }
  
  /**
   * Makes the next paint copy the HUD again after the canvas becomes visible.
   */
  protected final void showNotify()
  {
    this.hudDirty = true;
  }
  
  /**
   * Tile code 3 is solid. The taxi covers map columns mapColumn..mapColumn+2. The outer columns
   * only count when roadX puts the body over them: the left one when roadX > -8, the right one
   * when roadX < -3 (or < -2 for the sideways test). Row mapRow-4 is the taxi's own row, mapRow-3
   * the row it lands on, and mapRow-5 the row it moves into as rowOffset grows.
   */
  public final void updateCollisions()
  {
    if (this.mapRow - 5 >= 0)
    {
      // A sideways hit while moving left stops steer and sets roadX to -8, the value at which the
      // left column stops counting.
      if ((this.steer < 0) && (this.levelMap[this.mapColumn][(this.mapRow - 5)] == 3) && (this.roadX > -8))
      {
        this.steer = 0;
        this.roadX = -8;
        this.crashed = true;
        this.lastEvent = "L_1";
      }
      // The mirror test for moving right uses the right column and sets roadX to -3.
      if ((this.steer > 0) && (this.levelMap[(this.mapColumn + 2)][(this.mapRow - 5)] == 3) && (this.roadX < -2))
      {
        this.steer = 0;
        this.roadX = -3;
        this.crashed = true;
        this.lastEvent = "R_1";
      }
    }
    if (this.rowOffset < 0)
    {
      this.mapRow += 1;
      this.rowOffset += 10;
    }
    // A solid tile in the taxi's own row pushes it up one row: carY grows by 10-rowOffset, so with
    // rowOffset 3 it rises 7 pixels and rowOffset becomes 0. Each of these first three pushes
    // counts as a crash.
    if (this.mapRow - 4 >= 0)
    {
      if ((this.levelMap[(this.mapColumn + 2)][(this.mapRow - 4)] == 3) && (this.roadX < -3))
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "EL1";
      }
      if (this.levelMap[(this.mapColumn + 1)][(this.mapRow - 4)] == 3)
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "EM1";
      }
      if ((this.levelMap[this.mapColumn][(this.mapRow - 4)] == 3) && (this.roadX > -8))
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "ER1";
      }
      // The same three tests run again without setting crashed, so a taxi pushed into a row that
      // is also solid is pushed up once more.
      if ((this.levelMap[(this.mapColumn + 2)][(this.mapRow - 4)] == 3) && (this.roadX < -3))
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
      }
      if (this.levelMap[(this.mapColumn + 1)][(this.mapRow - 4)] == 3)
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
      }
      if ((this.levelMap[this.mapColumn][(this.mapRow - 4)] == 3) && (this.roadX > -8))
      {
        this.carY += 10 - this.rowOffset;
        this.mapRow -= 1;
        this.rowOffset = 0;
        this.climbSpeed = 0;
      }
    }
    // Landing needs gearDown and a solid tile in row mapRow-3. rowOffset is clamped to 2 and
    // vertical speed stops. passengerPending then lets checkPadPickup run.
    if ((this.gearDown) && (this.mapRow - 3 >= 0))
    {
      // With rowOffset 0 the taxi lifts 2 pixels and rests at rowOffset 2. With the gear up there
      // is no clamp, so the taxi can sink into the tile's row, where the own-row test above then
      // reports a crash.
      if ((this.levelMap[(this.mapColumn + 2)][(this.mapRow - 3)] == 3) && (this.roadX < -3) && (this.rowOffset < 2))
      {
        this.carY -= this.rowOffset - 2;
        this.rowOffset = 2;
        this.climbSpeed = 0;
        this.passengerPending = true;
      }
      if ((this.levelMap[(this.mapColumn + 1)][(this.mapRow - 3)] == 3) && (this.rowOffset < 2))
      {
        this.carY -= this.rowOffset - 2;
        this.rowOffset = 2;
        this.climbSpeed = 0;
        this.passengerPending = true;
      }
      if ((this.levelMap[this.mapColumn][(this.mapRow - 3)] == 3) && (this.roadX > -8) && (this.rowOffset < 2))
      {
        this.carY -= this.rowOffset - 2;
        this.rowOffset = 2;
        this.climbSpeed = 0;
        this.passengerPending = true;
      }
    }
    // Touching the solid row mapRow-5, where the map has one, with rowOffset above 4 clamps
    // rowOffset to 4 and counts as a crash.
    if (this.mapRow - 5 >= 0)
    {
      if ((this.levelMap[(this.mapColumn + 2)][(this.mapRow - 5)] == 3) && (this.roadX < -3) && (this.rowOffset > 4))
      {
        this.carY -= this.rowOffset - 4;
        this.rowOffset = 4;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "FL1";
      }
      if ((this.levelMap[(this.mapColumn + 1)][(this.mapRow - 5)] == 3) && (this.rowOffset > 4))
      {
        this.carY -= this.rowOffset - 4;
        this.rowOffset = 4;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "FM1";
      }
      if ((this.levelMap[this.mapColumn][(this.mapRow - 5)] == 3) && (this.roadX > -8) && (this.rowOffset > 4))
      {
        this.carY -= this.rowOffset - 4;
        this.rowOffset = 4;
        this.climbSpeed = 0;
        this.crashed = true;
        this.lastEvent = "FR1";
      }
    }
  }
  
  /**
   * Draws the passenger, gear, taxi and flames into the back buffer, or plays the death sequence
   * while deathTimer is positive and lowers deathTimer by one per call. Explosion cells go to the
   * graphics argument, which paint passes as backGraphics.
   */
  public final void drawScene(Graphics graphics)
  {
    if (this.padTargets[0] >= 0) {
      // Uses the same screen-x formula as drawPads, 6 pixels above the pad's line.
      this.backGraphics.drawImage(this.passengerImage, this.padTargets[2] - (this.mapColumn * 10 - this.roadX) + 90, this.padPositions[this.padTargets[0]][0] + this.carY + 144, Graphics.TOP | Graphics.LEFT);
    }
    if (this.gearDown) {
      this.backGraphics.drawImage(this.gearImage, 42, 42, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (this.deathTimer == 0)
    {
      if (this.facing == 1) {
        this.backGraphics.drawImage(this.taxiImages[6], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (this.facing == 0) {
        this.backGraphics.drawImage(this.taxiImages[7], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
      }
      // Each flame is cleared once drawn, so it shows only on frames where handleInput applied
      // thrust.
      if (this.boostBelow)
      {
        this.boostBelow = false;
        this.backGraphics.drawImage(this.boostBelowImage, 48, 46, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (this.boostLeft)
      {
        this.boostLeft = false;
        this.backGraphics.drawImage(this.boostLeftImage, 36, 40, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (this.boostRight)
      {
        this.boostRight = false;
        this.backGraphics.drawImage(this.boostRightImage, 58, 40, Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    if (this.deathTimer > 0)
    {
      // The taxi stays drawn at 55 and from 54 down to 40, under the explosion cells.
      if (this.deathTimer == 55)
      {
        if (this.facing == 1) {
          this.backGraphics.drawImage(this.taxiImages[6], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.facing == 0) {
          this.backGraphics.drawImage(this.taxiImages[7], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
        }
      }
      if ((this.deathTimer < 55) && (this.deathTimer >= 40))
      {
        if (this.facing == 1) {
          this.backGraphics.drawImage(this.taxiImages[6], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.facing == 0) {
          this.backGraphics.drawImage(this.taxiImages[7], 42, 40, Graphics.BOTTOM | Graphics.LEFT);
        }
      }
      // Cells 0, 1 and 2 cycle in turn as the timer falls from 54 to 41.
      if (this.deathTimer == 54) {
        drawExplosionFrame(0, 42, 33, graphics);
      }
      if (this.deathTimer == 53) {
        drawExplosionFrame(1, 42, 33, graphics);
      }
      if (this.deathTimer == 52) {
        drawExplosionFrame(2, 42, 33, graphics);
      }
      if (this.deathTimer == 51) {
        drawExplosionFrame(0, 42, 33, graphics);
      }
      if (this.deathTimer == 50) {
        drawExplosionFrame(1, 42, 33, graphics);
      }
      if (this.deathTimer == 49) {
        drawExplosionFrame(2, 42, 33, graphics);
      }
      if (this.deathTimer == 48) {
        drawExplosionFrame(0, 42, 33, graphics);
      }
      if (this.deathTimer == 47) {
        drawExplosionFrame(1, 42, 33, graphics);
      }
      if (this.deathTimer == 46) {
        drawExplosionFrame(2, 42, 33, graphics);
      }
      if (this.deathTimer == 45) {
        drawExplosionFrame(0, 42, 33, graphics);
      }
      if (this.deathTimer == 44) {
        drawExplosionFrame(1, 42, 33, graphics);
      }
      if (this.deathTimer == 43) {
        drawExplosionFrame(2, 42, 33, graphics);
      }
      if (this.deathTimer == 42) {
        drawExplosionFrame(0, 42, 33, graphics);
      }
      if (this.deathTimer == 41) {
        drawExplosionFrame(1, 42, 33, graphics);
      }
      // At 40 the timer jumps to 3 whether or not lives remain, and this call's decrement makes it
      // 2. On the next frame the game-over step runs if lives < 0, the timer drops to 1, and paint
      // respawns the taxi in that same frame.
      if (this.deathTimer == 40) {
        if (this.lives >= 0)
        {
          this.deathTimer = 3;
        }
        else
        {
          this.deathTimer = 3;
          System.gc();
        }
      }
      this.backGraphics.setColor(0, 0, 0);
      // Once lives is below 0, the game-over text is drawn on every remaining frame of the
      // sequence; score 42 shows as "00042".
      if (this.lives < 0)
      {
        if (this.score < 10) {
          this.scoreText = "0000".concat(String.valueOf(this.score));
        } else if (this.score < 100) {
          this.scoreText = "000".concat(String.valueOf(this.score));
        } else if (this.score < 1000) {
          this.scoreText = "00".concat(String.valueOf(this.score));
        } else if (this.score < 10000) {
          this.scoreText = "0".concat(String.valueOf(this.score));
        } else {
          this.scoreText = "".concat(String.valueOf(this.score));
        }
        this.backGraphics.drawString("Game Over ", getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        this.backGraphics.drawString("Score:".concat(this.scoreText), getWidth() / 2, 35, Graphics.TOP | Graphics.HCENTER);
        // A score equal to the stored high score also replaces it.
        if (this.score >= Integer.parseInt(this.highScoreText))
        {
          this.backGraphics.drawString("High Score!", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
          if (this.score < 10) {
            this.highScoreText = "0000".concat(String.valueOf(this.score));
          } else if (this.score < 100) {
            this.highScoreText = "000".concat(String.valueOf(this.score));
          } else if (this.score < 1000) {
            this.highScoreText = "00".concat(String.valueOf(this.score));
          } else if (this.score < 10000) {
            this.highScoreText = "0".concat(String.valueOf(this.score));
          } else {
            this.highScoreText = "".concat(String.valueOf(this.score));
          }
        }
      }
      // Saves the high score, clears the saved game, and signals game over through gameOver and
      // eventPending.
      if ((this.deathTimer == 2) && (this.lives < 0))
      {
        System.gc();
        saveHighScore();
        clearSavedGame();
        this.levelReady = false;
        this.gameOver = true;
        this.eventPending = true;
      }
      this.deathTimer -= 1;
      // Keeps handleInput off for the whole sequence.
      this.stage = 2;
    }
  }
  
  public final void vibrate()
  {
    try
    {
      // Exceptions from the vibrator are ignored, so vibration failure never stops a frame.
      Vibrator.triggerVibrator(1000);
    }
    catch (Exception e) {}
  }
  
  public final void playAscending()
  {
    // Called only when musicOn is set; it plays the rising five-note melody built in the
    // constructor.
    this.ascendingMelody.play();
  }
  
  public final void playDescending()
  {
    this.descendingMelody.play();
  }
  
  /**
   * Draws straight onto the screen graphics, not the back buffer. The first call starts a 30-step
   * countdown, and because paint calls this once inside the game block and again below in that
   * same frame, the countdown drops by 2 on its first frame.
   */
  public final void drawLevelComplete(Graphics graphics)
  {
    if (this.levelCountdown == 0)
    {
      this.levelCountdown = 30;
      if (this.musicOn) {
        playAscending();
      }
      this.levelFinished = true;
    }
    if (this.levelCountdown > 0)
    {
      // Reset on every frame while the screen shows.
      this.distance = 0;
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 100, 90);
      
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.setColor(0, 0, 0);
      
      graphics.drawString("Level ".concat(String.valueOf(this.level)), getWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("Completed ", getWidth() / 2, 12, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("Fuel Bonus:".concat(Integer.toString(this.fuel / 8)), getWidth() / 2, 22, Graphics.TOP | Graphics.HCENTER);
      // The fuel bonus is added once: fuel 400 adds 50 points, and bonusAdded blocks the repeats.
      if (!this.bonusAdded)
      {
        this.bonusAdded = true;
        this.score += this.fuel / 8;
      }
      if (this.score < 10) {
        this.scoreText = "0000".concat(String.valueOf(this.score));
      } else if (this.score < 100) {
        this.scoreText = "000".concat(String.valueOf(this.score));
      } else if (this.score < 1000) {
        this.scoreText = "00".concat(String.valueOf(this.score));
      } else if (this.score < 10000) {
        this.scoreText = "0".concat(String.valueOf(this.score));
      } else {
        this.scoreText = "".concat(String.valueOf(this.score));
      }
      graphics.drawString("Score:".concat(this.scoreText), getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
    }
    this.levelCountdown -= 1;
    // When the countdown ends, the level advances, wrapping from 10 to 1. Clearing
    // passengersDone keeps the completion check from firing again.
    if (this.levelCountdown == 0)
    {
      this.level += 1;
      if (this.level == 11) {
        this.level = 1;
      }
      this.crashed = false;
      this.bonusAdded = false;
      this.passengersDone = 0;
      System.gc();
      this.eventPending = true;
      this.levelWon = true;
    }
  }
  
  /**
   * Each pad is a black line at y padY+carY+150 from its left to its right screen x; with
   * mapColumn 6 and roadX -5, a pad starting at map x 30 starts at x 30 - 65 + 90 = 55.
   */
  public final void drawPads()
  {
    for (this.loopIndex = 0; this.loopIndex < this.padCount; this.loopIndex += 1)
    {
      this.backGraphics.setColor(0, 0, 0);
      this.backGraphics.drawLine(this.padPositions[this.loopIndex][1] - (this.mapColumn * 10 - this.roadX) + 90, this.padPositions[this.loopIndex][0] + this.carY + 150, this.padPositions[this.loopIndex][2] - (this.mapColumn * 10 - this.roadX) + 90, this.padPositions[this.loopIndex][0] + this.carY + 150);
      this.backGraphics.setColor(255, 255, 255);
    }
  }
  
  /**
   * A pickup or delivery needs gearDown, no sideways speed, and a pad that spans screen x 43..56
   * at exactly y 40 relative to the taxi. The screen x of a pad is
   * padX - (mapColumn*10 - roadX) + 90.
   */
  public final void checkPadPickup()
  {
    if (this.gearDown) {
      for (this.loopIndex = 0; this.loopIndex < this.padCount; this.loopIndex += 1) {
        // The vertical test pins carY: padY + carY + 148 must equal 40, so a pad at offset -40
        // matches only at carY -68.
        if ((this.padPositions[this.loopIndex][1] - (this.mapColumn * 10 - this.roadX) + 90 < 43) && (this.padPositions[this.loopIndex][2] - (this.mapColumn * 10 - this.roadX) + 90 > 56) && (this.padPositions[this.loopIndex][0] + this.carY + 148 == 40) && (this.steer == 0))
        {
          // Picking up starts the fare at 990 and shows the drop-off pad, numbered from 1.
          if (this.padTargets[0] == this.loopIndex)
          {
            this.fare = 990;
            this.padTargets[0] = -1;
            this.messageTimer = 10;
            this.message = "Pad " + (this.padTargets[1] + 1) + " please!";
            this.passengerPending = false;
          }
          // Delivery scores fare/10: a passenger carried for 300 frames leaves fare 690 and scores
          // 69. The pad with padTargets[0] -1 here can only be the drop-off pad.
          if ((this.padTargets[0] == -1) && (this.padTargets[1] == this.loopIndex))
          {
            this.messageTimer = 10;
            if (this.fare > 0) {
              this.message = "$".concat(Integer.toString(this.fare / 10));
            } else {
              this.message = "No fare for you!";
            }
            this.score += this.fare / 10;
            this.fare = 0;
            drawScore();
            this.passengersDone += 1;
            this.padTargets[1] = -1;
            this.fareTimer = 15;
            this.passengerPending = false;
          }
        }
      }
    }
  }
  
  /**
   * Integer division truncates toward zero, so climbSpeed from -2 to 2 leaves carY unchanged,
   * while 20 adds 6 and -20 takes 6. The floor at -115 applies only while falling. rowOffset then
   * moves by exactly the distance carY moved.
   */
  public final void updateSpeed()
  {
    this.yDelta = this.carY;
    this.carY += this.climbSpeed / 3;
    if ((this.carY == -115) && (this.climbSpeed < 0))
    {
      this.carY = -115;
      this.climbSpeed = 0;
    }
    if ((this.carY <= -115) && (this.climbSpeed < 0))
    {
      this.carY = -115;
      this.climbSpeed = 0;
    }
    this.yDelta -= this.carY;
    this.rowOffset -= this.yDelta;
  }
  
  /**
   * The 12 strip images form a ring, with scrollIndex being the slot drawn leftmost. This redraws
   * the slot before scrollIndex (11 when it is 0), then advances scrollIndex modulo 12. The
   * 10-pixel roadX shift matches the one-column change of mapColumn.
   */
  public final void moveRight()
  {
    this.mapColumn += 1;
    if (this.scrollIndex == 0) {
      // Slot scrollIndex-1 sits at ring position 10 once scrollIndex advances, so it gets column
      // 10, map column mapColumn+6. The slot leaving the left edge moves to position 11 at x
      // roadX+110, past the 100-pixel buffer, and is refilled on the next move.
      renderStrip(this.stripGraphics[11], 10, 11, true);
    }
    for (this.counter = 0; this.counter < 11; this.counter += 1) {
      if (this.scrollIndex == this.counter + 1) {
        renderStrip(this.stripGraphics[this.counter], 10, this.counter, true);
      }
    }
    this.scrollIndex += 1;
    if (this.scrollIndex == 12) {
      this.scrollIndex = 0;
    }
    this.roadX += 10;
  }
  
  /**
   * Mirror of moveRight: the slot before scrollIndex becomes the new leftmost once scrollIndex
   * steps back, so it is drawn with column 0 (map column mapColumn-4), and roadX falls by 10 to
   * keep the picture in place.
   */
  public final void moveLeft()
  {
    this.mapColumn -= 1;
    if (this.scrollIndex == 0) {
      renderStrip(this.stripGraphics[11], 0, 11, true);
    }
    for (this.counter = 10; this.counter >= 0; this.counter -= 1) {
      if (this.scrollIndex == this.counter + 1) {
        renderStrip(this.stripGraphics[this.counter], 0, this.counter, true);
      }
    }
    this.scrollIndex -= 1;
    if (this.scrollIndex == -1) {
      this.scrollIndex = 11;
    }
    this.roadX -= 10;
  }
  
  /**
   * Slot c shows map column mapColumn+c-4, which matches the ring only while scrollIndex is 0; the
   * four HUD values are then drawn again.
   */
  public final void resetLevelView()
  {
    for (this.counter = 0; this.counter < 12; this.counter += 1) {
      renderStrip(this.stripGraphics[this.counter], this.counter, this.counter, true);
    }
    drawScore();
    drawFuel();
    drawFare();
    drawLives();
  }
  
  /**
   * Each call lowers messageTimer by one, so a message set to 10 shows for 10 frames.
   */
  public final void drawMessage(Graphics graphics)
  {
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0, 0, 0);
    graphics.drawString(this.message, getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
    this.messageTimer -= 1;
  }
  
  /**
   * Each call is one frame. While levelCountdown is 0 it steps physics, scrolling and collisions,
   * draws the world into the back buffer, and handles fares, deaths and level completion; it then
   * copies the HUD (only when dirty) and the back buffer to the screen.
   */
  protected final void paint(Graphics graphics)
  {
    if (!this.hidden)
    {
      if (this.running)
      {
        if (this.levelCountdown == 0)
        {
          // Steer moves one step toward 0 every third frame, or on the fourth after resetGame sets
          // frameTick to 0.
          if (this.frameTick == 3)
          {
            if (this.steer > 0) {
              this.steer -= 1;
            } else if (this.steer < 0) {
              this.steer += 1;
            }
            this.frameTick = 0;
          }
          // roadX starts in -10..-1 and |steer| is at most 8, so one moveRight or moveLeft brings
          // it back: roadX -8 with steer 5 gives -13, then moveRight makes it -3 and raises
          // mapColumn.
          this.roadX -= this.steer;
          this.distance += this.steer;
          if (this.stage == 3) {
            handleInput();
          }
          if (!this.levelReady) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
          }
          if (this.roadX < -10) {
            moveRight();
          }
          if (this.roadX >= 0) {
            moveLeft();
          }
          if (this.mode == 0) {
            updateSpeed();
          }
          // Above 45 the excess is taken back out of rowOffset too, so the taxi stops rising
          // against the map.
          if (this.carY > 45)
          {
            this.rowOffset += 45 - this.carY;
            this.carY = 45;
            this.climbSpeed = 0;
          }
          // A frame moves carY by at most 6, so one step each way is enough to bring rowOffset
          // back into 0..9.
          if (this.rowOffset > 9)
          {
            this.mapRow -= 1;
            this.rowOffset -= 10;
          }
          if (this.rowOffset < 0)
          {
            this.mapRow += 1;
            this.rowOffset += 10;
          }
          // After the first completion, collisions stay off.
          if (!this.levelFinished) {
            updateCollisions();
          }
          // Draws the ring left to right starting at slot scrollIndex, wrapping from slot 11 to
          // slot 0.
          this.drawSlot = this.scrollIndex;
          for (this.counter = 0; this.counter <= 11; this.counter += 1)
          {
            this.backGraphics.drawImage(this.stripImages[this.drawSlot], this.roadX + this.counter * 10, this.carY - 15, Graphics.TOP | Graphics.LEFT);
            this.drawSlot += 1;
            if (this.drawSlot == 12) {
              this.drawSlot = 0;
            }
          }
          this.backGraphics.setColor(255, 255, 255);
          // Paints white over the area above the strips' top edge.
          this.backGraphics.fillRect(0, 0, 101, this.carY - 15);
          
          drawScene(this.backGraphics);
          drawPads();
          // After fareTimer reaches 0, the next passenger is chosen and the timer set to -1, so
          // the pick happens only once.
          if (this.fareTimer == 0)
          {
            chooseNextPad();
            this.fareTimer = -1;
          }
          if (this.fareTimer > 0) {
            this.fareTimer -= 1;
          }
          if (this.fare > 0) {
            this.fare -= 1;
          }
          drawFare();
          if ((this.passengerPending) && (!this.crashed)) {
            checkPadPickup();
          }
          if (this.levelTitleTime > 0)
          {
            this.backGraphics.setColor(0, 0, 0);
            this.backGraphics.drawString("Level ".concat(String.valueOf(this.level)), getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
            this.levelTitleTime -= 1;
          }
          this.wheelFrame += 1;
          if (this.wheelFrame == 4) {
            this.wheelFrame = 0;
          }
          this.frameTick += 1;
          // At 1 the death sequence is over: the taxi respawns and the strips and HUD are rebuilt.
          if (this.deathTimer == 1)
          {
            this.deathTimer = 0;
            this.stage = 3;
            resetGame();
            resetLevelView();
          }
          // A crash costs exactly one life: deathTimer 55 blocks this test until the respawn,
          // where resetGame clears crashed.
          if ((this.crashed) && (this.deathTimer == 0))
          {
            this.steer = 0;
            this.lives -= 1;
            
            if (this.lives >= 0) {
              drawLives();
            }
            this.messageTimer = 0;
            this.deathTimer = 55;
            if (this.musicOn) {
              playDescending();
            }
            if (this.vibrationOn) {
              vibrate();
            }
          }
          // Completion waits for the delivery message to finish and for no death sequence to be
          // running.
          if ((this.passengersDone == this.padSequence[0]) && (this.messageTimer == 0) && (this.deathTimer == 0)) {
            drawLevelComplete(graphics);
          }
          if ((this.messageTimer > 0) && (this.levelCountdown == 0)) {
            drawMessage(this.backGraphics);
          }
        }
        // Carries the countdown on during the frames that skip the game block above.
        if ((this.levelCountdown > 0) && (this.deathTimer == 0) && (this.messageTimer == 0)) {
          drawLevelComplete(graphics);
        }
      }
      // During the countdown neither buffer is copied, so the screen keeps drawLevelComplete's
      // page.
      if (this.levelCountdown == 0)
      {
        if (this.hudDirty)
        {
          graphics.drawImage(this.hudBuffer, 0, 55, Graphics.TOP | Graphics.LEFT);
          this.hudDirty = false;
        }
        graphics.drawImage(this.backBuffer, 0, -10, Graphics.TOP | Graphics.LEFT);
      }
      if (!this.running) {
        graphics.drawString("**PAUSED**", getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }
}
