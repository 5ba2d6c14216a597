/*
 * Reads a text file through the TR MIDlet's TRCanvas and checks the paging, the scrolling, the
 * fonts and the status form. Before each test, a text of at least 2000 characters is written to
 * the "read" file in a temporary storage folder, and load() starts the MIDlet and issues Load.
 * Screen checks compare the top 98 by 14 pixels of the phone screen with the same region of an
 * off-screen Image drawn in the canvas's font. opaque() forces alpha to full, so that only the
 * colours are compared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.Phone;

public class TextReaderTest {
  @Rule
  public TemporaryFolder storage = new TemporaryFolder();

  private String text;
  private Phone phone;

  @Before
  public void writeReadFile() throws Exception {
    System.setProperty("siemens.storage", storage.getRoot().getPath());
    StringBuffer words = new StringBuffer("The quick brown fox jumps over the lazy dog and keeps running.");
    // Appends " word0", " word1" and so on until the text reaches 2000 characters. The file then
    // spans three 800-character chunks, starting at 0, 800 and 1600.
    for (int i = 0; words.length() < 2000; i++) words.append(" word").append(i);
    text = words.toString();
    FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "read"));
    out.write(text.getBytes());
    out.close();
  }

  private TRCanvas load() {
    phone = new Phone("TR");
    phone.command("Load");
    return phone.await(TRCanvas.class);
  }

  /** The canvas as it should look with this text drawn from the left edge on the first line. */
  private int[] expectedLine(String line, Font font) {
    Image image = Image.createImage(101, 80);
    Graphics g = image.getGraphics();
    g.setFont(font);
    g.setColor(0);
    // The baseline is at y 10, from the left edge.
    g.drawString(line, 0, 10, Graphics.LEFT | Graphics.BASELINE);
    int[] rgb = new int[98 * 14];
    image.getRGB(rgb, 0, 98, 0, 0, 98, 14);
    return rgb;
  }

  private int[] shownLine() {
    BufferedImage screen = phone.screen();
    return screen.getRGB(0, 0, 98, 14, null, 0, 98);
  }

  private static int[] opaque(int[] rgb) {
    for (int i = 0; i < rgb.length; i++) rgb[i] |= 0xFF000000;
    return rgb;
  }

  @Test
  public void startShowsTheAboutCanvasWithLoadAndExit() {
    phone = new Phone("TR");
    assertTrue(phone.current() instanceof AboutCanvas);
    assertEquals("Load;Exit;", phone.commands());
  }

  @Test
  public void loadShowsTheFirstLineFromItsFirstWord() {
    TRCanvas canvas = load();
    assertEquals(0, canvas.Position);
    assertEquals(text.length(), canvas.filesize);
    assertEquals(0, canvas.currentline);
    // The whole 800-character chunk is drawn, but only what fits in the 98 pixels shows, which is
    // the first line.
    assertArrayEquals(opaque(expectedLine(text.substring(0, 800), canvas.font)), opaque(shownLine()));
  }

  @Test
  public void withoutAReadFileTheInitialTextShows() {
    new File(storage.getRoot(), "read").delete();
    TRCanvas canvas = load();
    assertEquals("Begin", canvas.text);
    assertArrayEquals(opaque(expectedLine("Begin", canvas.font)), opaque(shownLine()));
    phone.command("Status");
    assertEquals("0/0  0%", ((StringItem) phone.await(Form.class).get(1)).getText());
  }

  @Test
  public void keysWithoutAJobLeaveTheTextAsItIs() {
    TRCanvas canvas = load();
    // None of these keys moves the line, the chunk or the text.
    phone.press(48, 52, 53, 54, 55, 56, 57, 35, 42, -61, -62);
    assertEquals(text.substring(0, 800), canvas.text);
    assertArrayEquals(opaque(expectedLine(text.substring(0, 800), canvas.font)), opaque(shownLine()));
  }

  @Test
  public void upDownAndKeys2And3MoveOneLineWithinTheChunk() {
    TRCanvas canvas = load();
    phone.press(-60, -60, 51);
    assertEquals(3, canvas.currentline);
    phone.press(-59, 50);
    assertEquals(1, canvas.currentline);
    phone.press(-59, -59, 50);
    assertEquals(0, canvas.currentline);
    phone.press(-12, -60, 51);
    assertEquals(canvas.lastline - 1, canvas.currentline);
  }

  @Test
  public void volumeKeysMoveEightLines() {
    TRCanvas canvas = load();
    // Each -14 moves 8 lines down, and each -13 moves 8 lines up but stops at 0.
    phone.press(-14, -14);
    assertEquals(16, canvas.currentline);
    phone.press(-13);
    assertEquals(8, canvas.currentline);
    phone.press(-13, -13);
    assertEquals(0, canvas.currentline);
  }

  @Test
  public void callGoesHomeAndEndGoesToTheLastLine() {
    TRCanvas canvas = load();
    phone.press(-12);
    assertTrue(canvas.lastline > 8);
    assertEquals(canvas.lastline - 1, canvas.currentline);
    phone.press(-11);
    assertEquals(0, canvas.currentline);
  }

  @Test
  public void fireAndPlayAndTheCommandsLoadTheNextOrPreviousChunk() {
    TRCanvas canvas = load();
    phone.press(-60, -5);
    assertEquals(800, canvas.Position);
    assertEquals(0, canvas.currentline);
    assertEquals(text.substring(800, 1600), canvas.text);
    phone.command("Next Chunk");
    assertEquals(1600, canvas.Position);
    phone.press(-5);
    assertEquals("the last chunk has no next one", 1600, canvas.Position);
    phone.command("Prev Chunk");
    assertEquals(800, canvas.Position);
    // -63 loads the previous chunk, and at position 0 it stays there.
    phone.press(-63);
    assertEquals(0, canvas.Position);
    assertEquals(text.substring(0, 800), canvas.text);
    phone.press(-63);
    assertEquals(0, canvas.Position);
  }

  @Test
  public void recordTogglesSmallAndMediumFont() {
    TRCanvas canvas = load();
    // -6 switches the font between small and medium, and the screen is redrawn in the new font.
    phone.press(-6);
    assertEquals(Font.SIZE_MEDIUM, canvas.font.getSize());
    assertArrayEquals(opaque(expectedLine(text.substring(0, 800), canvas.font)), opaque(shownLine()));
    phone.press(-6);
    assertEquals(Font.SIZE_SMALL, canvas.font.getSize());
  }

  @Test
  public void statusShowsThePositionInTheFileAndOkReturns() {
    TRCanvas canvas = load();
    phone.press(-5, -5);
    phone.command("Status");
    Form status = phone.await(Form.class);
    assertEquals("Status", status.getTitle());
    Gauge gauge = (Gauge) status.get(0);
    assertEquals(text.length(), gauge.getMaxValue());
    assertEquals(1600, gauge.getValue());
    // The percentage uses integer division, position * 100 / length, so 1600 of 2000 characters
    // would show 80%.
    assertEquals("1600/" + text.length() + "  " + (160000 / text.length()) + "%", ((StringItem) status.get(1)).getText());
    assertTrue(((StringItem) status.get(2)).getText().matches("\\d+/\\d+"));
    phone.command("Ok");
    assertSame(canvas, phone.await(TRCanvas.class));
  }

  @Test
  public void helpAndAboutShowTheirTextAndQuitReturns() {
    TRCanvas canvas = load();
    phone.command("Help");
    Form form = phone.await(Form.class);
    assertTrue(((StringItem) form.get(0)).getText().startsWith("TextReader is a MIDlet"));
    phone.command("Quit");
    assertSame(canvas, phone.await(TRCanvas.class));
    phone.command("About");
    assertTrue(((StringItem) phone.await(Form.class).get(0)).getText().startsWith("TextReader 0.2.0"));
    phone.command("Quit");
    assertSame(canvas, phone.await(TRCanvas.class));
  }

  @Test
  public void exitEndsTheMidlet() {
    load();
    assertFalse(phone.ended());
    phone.command("Exit");
    assertTrue(phone.ended());
  }

  /** The wrap keeps each line within width-3 pixels and breaks after a space. */
  @Test
  public void processBreaksLinesAfterTheLastSpaceThatFits() {
    TRCanvas canvas = load();
    // line[i] is where line i starts. Each break follows a space. The line without that space fits
    // within width - 3 pixels, and running it on to the next space would not fit.
    for (int i = 1; i < canvas.lastline; i++) {
      int start = canvas.line[i - 1];
      int end = canvas.line[i];
      assertEquals(' ', canvas.text.charAt(end - 1));
      assertTrue(canvas.font.substringWidth(canvas.text, start, end - 1 - start) <= canvas.width - 3);
      int next = canvas.text.indexOf(' ', end);
      assertTrue(canvas.font.substringWidth(canvas.text, start, next - start) > canvas.width - 3);
    }
  }
}
