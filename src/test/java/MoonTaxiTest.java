/*
 * Drives the MoonTaxi MIDlet through the Phone test harness, from the splash screen and main form
 * to the game canvas it returns from MoonTaxi.getGame. Each test first calls start(), which builds
 * a Phone over the shared MemoryRecordStoreManager and adds the MIDlet to started; the @After
 * method then stops the game loop of every MIDlet in that list. Helpers set the canvas's position,
 * lives or score through phone.serially and then wait on the game's fields with waitFor. Melodies
 * and vibration are checked through the lines written to System.out, which the @Before method
 * redirects into printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

import phone.Phone;

public class MoonTaxiTest {
  /** The phone's record stores, kept when the MIDlet starts again. */
  private MemoryRecordStoreManager records = new MemoryRecordStoreManager();
  /**
   * Collects everything written to System.out during a test, so tests can look for the "Melody:"
   * and "Vibrator:" lines.
   */
  private ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private PrintStream console = System.out;
  private java.util.List<MoonTaxi> started = new java.util.ArrayList<MoonTaxi>();
  private Phone phone;
  /**
   * Replaced on each start(), so after a restart it refers to the new MIDlet's canvas.
   */
  private TaxiGameCanvas game;

  @Before
  public void capturePrintedLines() {
    // The stream flushes on every write, so a check of printed sees a line as soon as it is
    // written.
    System.setOut(new PrintStream(printed, true));
  }

  /** Stops the game loops, which run for the life of the MIDlet, so no test plays on in the next. */
  @After
  public void stopGamesAndRestoreConsole() {
    // Reads the private gameLoop field by name and sets its stopRequested flag.
    for (int i = 0; i < started.size(); i++) ((GameLoop) Phone.get(started.get(i), "gameLoop")).stopRequested = true;
    System.setOut(console);
  }

  private Form start() {
    // Passing the same records makes a second start in one test see what the first one stored: the
    // toggles, the top score and a saved game.
    phone = new Phone("MoonTaxi", records);
    started.add((MoonTaxi) phone.midlet());
    game = MoonTaxi.getGame((MoonTaxi) phone.midlet());
    // Waits past the splash images for the main form.
    return phone.await(Form.class);
  }

  private void play() {
    phone.command("Play");
    phone.await(TaxiGameCanvas.class);
    // Play only changes the screen, so this waits for the game's active flag as well.
    waitFor("the level", () -> game.active);
  }

  private String text(Form form) {
    // The text on these forms is in their last item.
    return ((StringItem) form.get(form.size() - 1)).getText();
  }

  /** Opens the options list with the right soft key and picks an item, as SELECT does. */
  private void option(int item) {
    // -4 is the right soft key, and -5 is SELECT.
    phone.press(-4);
    phone.await(List.class).setSelectedIndex(item, true);
    phone.press(-5);
  }

  /**
   * Puts the taxi a few pixels above a pad of level 1, gear down and still, so it lands on it:
   * pad 0 is map row 13 from column 8, pad 1 row 14 from column 21.
   */
  private void hoverOver(final int pad) {
    phone.serially(() -> {
      // Pad 0 takes column 8, row 16 and carY -64, and pad 1 takes column 21, row 17 and carY -74.
      // roadX and rowOffset are the same for both pads.
      game.mapColumn = pad == 0 ? 8 : 21;
      game.roadX = -5;
      game.mapRow = pad == 0 ? 16 : 17;
      game.rowOffset = 6;
      game.carY = pad == 0 ? -64 : -74;
      // With no climb speed and no sideways thrust, the taxi drops straight down onto the pad, and
      // the lowered gear lets it land.
      game.climbSpeed = 0;
      game.steer = 0;
      game.gearDown = true;
      game.scrollIndex = 0;
      // Applies the new column, row and scroll values to the view.
      game.resetLevelView();
    });
  }

  /** Waits for the first passenger of level 1 and lands on its pad to pick it up. */
  private void pickUpTheFirstPassenger() {
    // The tests treat 0 in padTargets[0] as a passenger waiting at pad 0, and -1 as that passenger
    // picked up.
    waitFor("the passenger", () -> game.padTargets[0] == 0);
    hoverOver(0);
    waitFor("the pickup", () -> game.padTargets[0] == -1);
  }

  /** Flies into the left wall with the gear up and waits until the next taxi is ready. */
  private void crash() {
    // Read before the crash, so the lost life can be checked.
    final int lives = game.lives;
    // Key 5 (code 53) raises the gear, and key 4 (code 52) is held down to thrust left until the
    // crash starts.
    phone.press(53);
    phone.hold(52);
    waitFor("the crash", () -> game.deathTimer > 0);
    phone.release(52);
    assertEquals(lives - 1, game.lives);
    // On the last life there is no next taxi, because the display leaves the game canvas, so
    // either outcome ends the wait.
    waitFor("the end of the explosion", () -> game.deathTimer == 0 || phone.current() != game);
  }

  @Test
  public void startShowsTheSplashImagesThenTheMainForm() {
    phone = new Phone("MoonTaxi", records);
    started.add((MoonTaxi) phone.midlet());
    SplashCanvas splash = phone.await(SplashCanvas.class);
    assertEquals(0, splash.index);
    waitFor("the second image", () -> splash.index == 1);
    Form main = phone.await(Form.class);
    assertEquals("Welcome to", main.getTitle());
    // Sound and vibration start switched on, and the labels of these commands name the switch they
    // offer.
    assertEquals("Play;Sound Off;Vibrate Off;Top Score;Instructions;Credits;Quit Game;", phone.commands());
  }

  @Test
  public void playLoadsLevelOneOnTheCanvas() {
    start();
    play();
    assertEquals(1, game.level);
    assertEquals(3, game.lives);
    assertEquals(800, game.fuel);
    assertEquals(0, game.score);
    assertEquals(28, game.mapWidth);
    waitFor("the first passenger at pad 1", () -> game.padTargets[0] == 0);
    java.awt.image.BufferedImage screen = phone.screen();
    // Checks one pixel of the taxi and one of the HUD image at fixed screen points.
    assertEquals("the taxi", 0, screen.getRGB(48, 26) & 0xFFFFFF);
    assertEquals("the options image on the HUD", 0x606060, screen.getRGB(80, 60) & 0xFFFFFF);
  }

  @Test
  public void twoThrustsUpFiveTogglesTheGearAndFourAndSixThrustSideways() {
    start();
    play();
    phone.hold(50);
    waitFor("the climb", () -> game.carY > -100);
    phone.release(50);
    assertTrue(game.fuel < 800);
    waitFor("gravity", () -> game.climbSpeed < 0);
    // -115 is the carY the taxi settles back to on the ground.
    waitFor("the fall back to the ground", () -> game.carY == -115);
    phone.press(54);
    // With the gear still down, key 6 (code 54) leaves steer at 0.
    assertEquals("sideways thrust needs the gear up", 0, game.steer);
    phone.press(53);
    waitFor("the gear up", () -> !game.gearDown);
    int fuel = game.fuel;
    phone.hold(54);
    waitFor("thrust to the right", () -> game.steer > 2);
    phone.release(54);
    assertTrue(game.fuel < fuel);
    // The view starts at column 6, as the crash test shows, so a value above 6 means it has
    // scrolled right.
    waitFor("the view to follow", () -> game.mapColumn > 6);
  }

  @Test
  public void landingOnThePassengersPadPicksItUpAndTheDropOffPadPays() {
    start();
    play();
    pickUpTheFirstPassenger();
    assertEquals("Pad 2 please!", game.message);
    assertTrue(game.fare > 900);
    hoverOver(1);
    waitFor("the delivery", () -> game.passengersDone == 1);
    // The fare starts above 900, and the score after one delivery lies between 90 and 100.
    assertTrue(game.score > 90 && game.score < 100);
    assertEquals("$" + game.score, game.message);
    assertEquals(-1, game.padTargets[1]);
  }

  @Test
  public void theLastPassengerCompletesTheLevelAndTheNextOneLoads() {
    start();
    play();
    pickUpTheFirstPassenger();
    hoverOver(1);
    // The second passenger waits at pad 1, where the first one got off.
    waitFor("the second passenger, picked up where the first got off", () -> game.padTargets[0] == -1 && game.padTargets[1] == 0);
    int score = game.score;
    hoverOver(0);
    waitFor("level complete", () -> game.levelCountdown > 0);
    int fuel = game.fuel;
    // The message has the form "$" followed by the level's pay, so the number starts at index 1.
    int pay = Integer.parseInt(game.message.substring(1));
    assertTrue(printed.toString().contains("Melody: 5 notes at 120 bpm"));
    waitFor("level 2 with its first passenger", () -> game.level == 2 && game.padTargets[0] == 0);
    // The level bonus is the pay plus an eighth of the fuel left, so with 400 fuel left it adds
    // pay + 50.
    assertEquals(score + pay + fuel / 8, game.score);
    assertEquals(6, game.mapColumn);
    assertEquals(0, game.passengersDone);
  }

  @Test
  public void aCrashCostsALifeAndTheLastOneEndsTheGameWithItsHighScore() {
    start();
    play();
    crash();
    assertTrue(printed.toString().contains("Vibrator: vibrates for 1000 ms"));
    assertEquals(6, game.mapColumn);
    // With no lives left and a score of 120, the next crash ends the game.
    phone.serially(() -> {
      game.lives = 0;
      game.score = 120;
    });
    crash();
    Form main = phone.await(Form.class);
    assertEquals("Welcome to", main.getTitle());
    // The high score is shown with five digits, so 120 becomes "00120".
    assertEquals("00120", game.highScoreText);
    // A new start over the same records still offers the high score under Top Score.
    start();
    phone.command("Top Score");
    assertEquals("00120", text(phone.await(Form.class)));
  }

  @Test
  public void aHardLandingOrOneWithTheGearUpCrashes() {
    start();
    play();
    hoverOver(0);
    phone.serially(() -> game.gearDown = false);
    waitFor("the crash", () -> game.deathTimer > 0);
    waitFor("the next taxi", () -> game.deathTimer == 0);
    assertEquals(2, game.lives);
    hoverOver(0);
    phone.serially(() -> {
      // One map row higher and 10 pixels lower, with a climb speed of -20, the taxi hits the pad
      // too fast.
      game.mapRow--;
      game.carY += 10;
      game.climbSpeed = -20;
    });
    waitFor("the crash", () -> game.deathTimer > 0);
    assertEquals(1, game.lives);
  }

  @Test
  public void rightSoftKeyOpensTheOptionsToPauseAndResume() {
    start();
    play();
    option(0);
    assertSame(game, phone.current());
    assertFalse(game.running);
    int carY = game.carY;
    // If carY is unchanged after 300 ms, the game has stopped moving.
    Phone.sleep(300);
    assertEquals(carY, game.carY);
    phone.press(-4);
    // The indexes used by option() follow this order: 0 Resume, 1 Instructions, 2 Sound, 3 Vibrate
    // and 4 Quit & Save.
    assertEquals("Resume;Instructions;Sound Off;Vibrate Off;Quit & Save;", items(phone.await(List.class)));
    phone.press(-5);
    assertTrue(game.running);
    phone.press(-4);
    phone.await(List.class);
    phone.command("Cancel");
    assertSame(game, phone.current());
  }

  private static String items(List list) {
    StringBuffer items = new StringBuffer();
    for (int i = 0; i < list.size(); i++) items.append(list.getString(i)).append(';');
    return items.toString();
  }

  @Test
  public void quitAndSaveKeepsTheGameForContinue() {
    start();
    play();
    pickUpTheFirstPassenger();
    phone.serially(() -> {
      game.score = 12345;
      game.lives = 2;
    });
    phone.press(-4);
    phone.await(List.class);
    // The snapshot is taken while the options list is open and the game is paused, so it still
    // matches what Quit & Save stores.
    String saved = state();
    phone.await(List.class).setSelectedIndex(4, true);
    phone.press(-5);
    waitFor("the main form", () -> phone.current() instanceof Form && "Welcome to".equals(((Form) phone.current()).getTitle()));
    assertTrue(phone.commands().contains("Continue"));
    // A restart over the same records still offers Continue, so the saved game was kept in the
    // records.
    start();
    assertTrue(phone.commands().contains("Continue"));
    phone.command("Continue");
    phone.await(TaxiGameCanvas.class);
    waitFor("the saved game", () -> game.active);
    assertEquals(saved, state());
    // Instructions opened from the game's options return to the canvas on Quit.
    option(1);
    phone.await(Form.class);
    phone.command("Quit");
    assertSame(game, phone.current());
  }

  private String state() {
    return game.level + " " + game.score + " " + game.lives + " " + game.fuel + " " + game.mapColumn + " "
        + game.carY + " " + game.mapRow + " " + game.passengersDone + " " + game.padTargets[0] + "," + game.padTargets[1];
  }

  @Test
  public void instructionsHaveThreePagesAndCreditsAQuit() {
    start();
    phone.command("Instructions");
    assertTrue(text(phone.await(Form.class)).startsWith("Controls"));
    phone.command("Next");
    assertTrue(text((Form) phone.current()).contains("Ferry the men"));
    phone.command("Next");
    assertTrue(text((Form) phone.current()).contains("Pads are numbered 1 to 3"));
    assertEquals("Quit;", phone.commands());
    phone.command("Quit");
    assertEquals("Welcome to", ((Form) phone.current()).getTitle());
    phone.command("Credits");
    assertTrue(text((Form) phone.current()).startsWith("(c) 2002"));
    phone.command("Quit");
    assertEquals("Welcome to", ((Form) phone.current()).getTitle());
    play();
    option(1);
    assertTrue(text(phone.await(Form.class)).startsWith("Controls"));
    phone.command("Quit");
    assertSame(game, phone.current());
  }

  @Test
  public void soundAndVibrationTogglesPersistAndDecideWhatPlays() {
    start();
    phone.command("Sound Off");
    assertEquals("Sound is now\nOFF", text(phone.await(Form.class)));
    phone.command("Quit");
    phone.command("Vibrate Off");
    assertEquals("Vibrate is now\nOFF", text((Form) phone.current()));
    phone.command("Quit");
    start();
    // Both switches are now off, and the command labels changed to "On" after the restart, so the
    // settings were kept.
    assertEquals("Play;Sound On;Vibrate On;Top Score;Instructions;Credits;Quit Game;", phone.commands());
    play();
    crash();
    // With both switches off, the crash prints neither a melody nor a vibration.
    assertFalse(printed.toString().contains("Melody"));
    assertFalse(printed.toString().contains("Vibrator"));
    // Switches the sound back on from the options list during the game, so the next crash plays
    // its melody.
    option(2);
    assertEquals("Sound is now\nON", text(phone.await(Form.class)));
    phone.command("Quit");
    assertSame(game, phone.current());
    crash();
    assertTrue(printed.toString().contains("Melody: 5 notes at 120 bpm"));
  }

  /** Each level's map has rock under each of its pads and a wall at either side. */
  @Test
  public void everyLevelMapHoldsItsPadsAndWalls() {
    start();
    // The array is fetched once, before the loop, and each check reads it after that level has
    // loaded.
    byte[][] map = (byte[][]) Phone.get(game, "levelMap");
    for (int level = 1; level <= 10; level++) {
      game.level = level;
      // Loads each level directly with a new Gauge (range 0 to 100), without going through the
      // menus.
      game.loadLevel(new javax.microedition.lcdui.Gauge(null, false, 100, 0));
      game.configureLevel();
      assertEquals(20, game.mapHeight);
      int right = game.mapWidth - 1;
      // Column 4 and the last column are checked together: the AND is 3 only when both cells have
      // both low bits set and share no higher bit.
      for (int row = 0; row < 20; row++) assertEquals(3, map[4][row] & map[right][row]);
      for (int pad = 0; pad < game.padCount; pad++) {
        int[] p = game.padPositions[pad];
        // Pad coordinates map to the grid with column = (x + 50) / 10 and row = (y + 170) / 10, so
        // a pad from x 30 to x 60 covers columns 8, 9 and 10.
        for (int column = (p[1] + 50) / 10; column < (p[2] + 50) / 10; column++) {
          assertEquals("level " + level + " pad " + pad, 3, map[column][(p[0] + 170) / 10]);
        }
        // The pad's last column must lie inside the map.
        assertTrue((p[2] + 50) / 10 <= right);
      }
    }
  }

  /** The sparkles are placed below their bounds, even from the largest random number. */
  @Test
  public void randomBelowStaysBelowItsBound() {
    RandomSource source = new RandomSource();
    // nextInt is fixed at Integer.MAX_VALUE, and the expected result is the bound minus one.
    source.random = new java.util.Random() {
      public int nextInt() {
        return Integer.MAX_VALUE;
      }
    };
    assertEquals(399, source.randomBelow(400));
  }

  @Test
  public void quitGameEndsTheMidlet() {
    start();
    phone.command("Quit Game");
    // phone.ended() reports that the MIDlet has ended.
    assertTrue(phone.ended());
  }
}
