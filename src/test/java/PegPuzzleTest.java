/*
 * Plays the Siji peg-jump puzzle (and SijiDemo) on MyCanvas with key codes, reading the canvas's
 * private fields by name through Phone.get. Before each test, storage is set to a temporary
 * folder, where the 155-byte usr_dat.dat save file is read and written. In the key codes 48 to 57
 * are the digits 0 to 9, 42 is '*' and 35 is '#'. Digits 2, 4, 6 and 8 and the arrows -59 to -62
 * move the cursor. 5 picks up a ball and then puts it down with a jump, and the cursor follows the
 * jump to where it lands. finish() plays a key sequence to the end of a level and checks the end
 * text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.get;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.Phone;

public class PegPuzzleTest {
  /** Level 0 solved in five jumps, from the cursor's start on the first ball at (4,2). */
  static final int[] SOLVE = {56, 52, 52, 56, 56, 53, 50, 54, 54, 56, 56, 53, 50, 50, 53, 56, 50, 52, 52, 53, 54, 53, 56};
  /** Level 0 played into a corner: three jumps leave three balls and no jump. */
  static final int[] LOSE = {56, 52, 52, 56, 53, 56, 50, 54, 54, 53, 50, 50, 53, 56};

  /**
   * A new folder for each test, so no save file exists when a test first starts.
   */
  @Rule
  public TemporaryFolder storage = new TemporaryFolder();

  private Phone phone;
  private MyCanvas canvas;

  @Before
  public void useStorage() {
    // Points the Siemens storage at that folder, where the tests write and read usr_dat.dat.
    System.setProperty("siemens.storage", storage.getRoot().getPath());
  }

  private void start(String midlet) {
    phone = new Phone(midlet);
    canvas = phone.await(MyCanvas.class);
  }

  private int level() {
    return ((Integer) get(canvas, "level")).intValue();
  }

  private int moves() {
    return ((Integer) get(canvas, "movePos")).intValue();
  }

  private String cursor() {
    return get(canvas, "cursorX") + "," + get(canvas, "cursorY");
  }

  private byte tile(int x, int y) {
    // The board is indexed by row first: board[y][x].
    return ((byte[][]) get(canvas, "board"))[y][x];
  }

  private byte[][] board() {
    byte[][] board = (byte[][]) get(canvas, "board");
    byte[][] copy = new byte[board.length][];
    // Copies each row, so the snapshot does not follow later jumps.
    for (int y = 0; y < board.length; y++) copy[y] = board[y].clone();
    return copy;
  }

  /** Presses the keys; the last one ends the level, and its end text must show on the panel. */
  private void finish(int[] keys, String endText) {
    for (int i = 0; i < keys.length - 1; i++) phone.press(keys[i]);
    // The last key is held down, not released, while the end text is checked.
    phone.hold(keys[keys.length - 1]);
    Phone.waitFor("the end text", () -> get(canvas, "endText") != null);
    assertEquals(endText, get(canvas, "endText"));
    Phone.waitFor("the end text drawn inverted on the status line", () -> {
      BufferedImage screen = phone.screen();
      int black = 0;
      // Counts the black pixels in the 24 by 11 box at x 75 to 98 and y 60 to 70. More than half
      // of them, 132, means the text is drawn inverted.
      for (int x = 75; x < 99; x++) for (int y = 60; y < 71; y++) if ((screen.getRGB(x, y) & 0xFFFFFF) == 0) black++;
      return black > 24 * 11 / 2;
    });
    phone.settle();
    // Once the phone has settled, the end text is gone.
    assertNull(get(canvas, "endText"));
  }

  @Test
  public void startShowsTheStoredLevelWithTheCursorOnTheFirstBall() throws Exception {
    start("Siji");
    assertEquals(0, level());
    assertEquals("4,2", cursor());
    assertEquals(0, moves());
    // A 155-byte save whose byte 0 is 2 starts at level 2, where the cursor begins at 4,3.
    byte[] save = new byte[155];
    save[0] = 2;
    FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "usr_dat.dat"));
    out.write(save);
    out.close();
    start("Siji");
    assertEquals(2, level());
    assertEquals("4,3", cursor());
  }

  @Test
  public void digitsAndArrowsMoveTheCursorAndWallsStopIt() {
    start("Siji");
    // Key 8 and right go from 4,2 to 5,3. Right again hits a wall. Left, 4 and up reach 3,2, where
    // 2 hits a wall. 6 and down then reach 4,3.
    phone.press(56, -62);
    assertEquals("5,3", cursor());
    assertEquals("the cursor frame shows on the hole at (5,3)", 0, phone.screen().getRGB(43, 24) & 0xFFFFFF);
    phone.press(-62);
    assertEquals("5,3", cursor());
    phone.press(-61, 52, -59);
    assertEquals("3,2", cursor());
    phone.press(50);
    assertEquals("3,2", cursor());
    phone.press(54, -60);
    assertEquals("4,3", cursor());
  }

  @Test
  public void aSelectedBallJumpsIntoAnEmptyHoleAndAFullTargetDropsTheSelection() {
    start("Siji");
    byte[][] before = board();
    // A jump down from 4,2 lands on a full hole, so the selection is dropped (lockState 0) and the
    // board is unchanged.
    phone.press(53, 56);
    assertEquals("4,2", cursor());
    assertEquals(0, ((Byte) get(canvas, "lockState")).byteValue());
    assertArrayEquals(before, board());
    // From 4,5, -11 selects and up jumps to 4,3. The board then holds 3 where the ball landed and
    // 2 in both holes it left.
    phone.press(56, 56, 56, -11, -59);
    assertEquals("4,3", cursor());
    assertEquals(3, tile(4, 3));
    assertEquals(2, tile(4, 4));
    assertEquals(2, tile(4, 5));
    assertEquals(1, moves());
  }

  @Test
  public void onlyABallJumpsAndOnlyOverABallWithinTheBoard() {
    start("Siji");
    byte[][] before = board();
    // 8 then 6 reach 5,3, which is a hole: selecting there does nothing, so 8 only moves the
    // cursor.
    phone.press(56, 54, 53, 56);
    assertEquals("a hole has nothing to jump", "5,3", cursor());
    // From 3,3, a jump down would cross a wall, so the cursor stays put.
    phone.press(52, 52, 53, 56);
    assertEquals("a wall cannot be jumped", "3,3", cursor());
    assertArrayEquals(before, board());
    assertEquals(0, moves());
    // 57 first changes the level, as in the level-key test. The final 52 after the select asks for
    // a jump over the left edge.
    phone.press(57, 56, 52, 52, 52, 53, 52);
    assertEquals("1,4", cursor());
    assertEquals("a jump off the board drops the selection", 0, ((Byte) get(canvas, "lockState")).byteValue());
  }

  @Test
  public void oneBallLeftWinsAndOpensTheNextLevel() {
    start("Siji");
    finish(SOLVE, "OK");
    assertEquals(1, level());
    // Byte 1 of saveData is 5 after the win but stays 0 after a loss.
    assertEquals(5, ((byte[]) get(canvas, "saveData"))[1]);
  }

  @Test
  public void noJumpLeftLosesAndRestartsTheLevel() {
    start("Siji");
    byte[][] before = board();
    finish(LOSE, "OPS");
    assertEquals(0, level());
    assertEquals(0, moves());
    assertArrayEquals(before, board());
    assertEquals(0, ((byte[]) get(canvas, "saveData"))[1]);
  }

  @Test
  public void redTakesBackTheLastJump() {
    start("Siji");
    byte[][] before = board();
    // Goes down to 4,5, selects and jumps up, which makes one move.
    phone.press(56, 56, 56, 53, 50);
    assertEquals(1, moves());
    phone.press(-12);
    assertEquals(0, moves());
    assertEquals("4,5", cursor());
    assertArrayEquals(before, board());
    // A second undo, with nothing left to take back, leaves the board as it was.
    phone.press(-12);
    assertArrayEquals(before, board());
  }

  @Test
  public void levelKeysMoveWithinTheThreeLevelsAndRestart() {
    start("Siji");
    phone.press(51);
    assertEquals(1, level());
    phone.press(57);
    assertEquals(2, level());
    phone.press(49);
    assertEquals(1, level());
    phone.press(55);
    assertEquals(0, level());
    byte[][] before = board();
    // 0 (code 48) and the left soft key (code -1) both restart the level and keep the level
    // number.
    phone.press(56, 56, 56, 53, 50, 48);
    assertEquals(0, moves());
    assertArrayEquals(before, board());
    phone.press(56, 56, 56, 53, 50, -1);
    assertEquals(0, moves());
    assertArrayEquals(before, board());
    assertEquals(0, level());
  }

  @Test
  public void starReplaysTheStoredSolutionStepByStep() {
    start("Siji");
    // Before the level has been solved, '*' leaves playMode at 0.
    phone.press(42);
    assertEquals(0, ((Byte) get(canvas, "playMode")).byteValue());
    finish(SOLVE, "OK");
    phone.press(49, 42);
    assertEquals(3, ((Byte) get(canvas, "playMode")).byteValue());
    // The first stored step starts at 2,5 with hisDir 0. The next two asserts show that this step
    // lands at 2,3.
    assertEquals("2,5,0", get(canvas, "hisX") + "," + get(canvas, "hisY") + "," + get(canvas, "hisDir"));
    // Each '#' performs half a step: the first press moves the cursor to the step's ball, and the
    // second makes the jump.
    phone.press(35);
    assertEquals("2,5", cursor());
    phone.press(35);
    assertEquals("2,3", cursor());
    assertEquals(1, moves());
    assertEquals("4,5,0", get(canvas, "hisX") + "," + get(canvas, "hisY") + "," + get(canvas, "hisDir"));
    // Five jumps take ten presses: the two above, these seven and the one inside finish.
    for (int i = 0; i < 7; i++) phone.press(35);
    finish(new int[] {35}, "OK");
    assertEquals(1, level());
  }

  @Test
  public void infoAndAboutShowEachMidletsOwnText() {
    start("Siji");
    phone.command("Info");
    String info = phone.await(Alert.class).getString();
    assertTrue(info.contains("RED: Undo"));
    assertTrue(info.contains("5: Select/Put"));
    phone.settle();
    // SijiDemo's info text has no RED key, and 5 and GREEN share the select.
    start("SijiDemo");
    phone.command("Info");
    info = phone.await(Alert.class).getString();
    assertTrue(info.contains("5/GREEN: Select/Put"));
    assertFalse(info.contains("RED"));
    phone.settle();
    start("SijiDemo");
    phone.command("About");
    assertTrue(phone.await(Alert.class).getString().startsWith("Siji MIDP version"));
  }

  @Test
  public void exitSavesTheLevelAndSolutionsForTheNextStart() throws Exception {
    start("Siji");
    finish(SOLVE, "OK");
    phone.command("Exit");
    assertTrue(phone.ended());
    byte[] saved = Files.readAllBytes(new File(storage.getRoot(), "usr_dat.dat").toPath());
    // The file is 155 bytes, and byte 0 holds the level to start at.
    assertEquals(155, saved.length);
    assertEquals(1, saved[0]);
    start("Siji");
    assertEquals(1, level());
    // After the restart, level 0's stored solution still replays, so the solutions were saved with
    // the level.
    phone.press(49, 42, 35, 35);
    assertEquals("2,3", cursor());
  }
}
