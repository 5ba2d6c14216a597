/*
 * Checks the emulated Siemens device: the TR MIDlet's AboutCanvas must be 101 by 80 pixels. Each
 * PC key in the table must give its Siemens key code through J2SEDeviceButtonsHelper, and that
 * code must give its game action through the canvas.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;

import phone.Phone;

/** The project's device: the Siemens screen and key codes, each on a PC key, as the README lists them. */
public class SiemensDeviceTest {
  @Test
  public void pcKeysGiveTheSiemensKeyCodesOnA101By80Canvas() {
    Canvas canvas = new Phone("TR").await(AboutCanvas.class);
    assertEquals(101, canvas.getWidth());
    assertEquals(80, canvas.getHeight());
    // Each row holds the PC key, the Siemens key code and the expected game action, where 0 means
    // none.
    int[][] keys = {{KeyEvent.VK_UP, -59, Canvas.UP}, {KeyEvent.VK_DOWN, -60, Canvas.DOWN},
        {KeyEvent.VK_LEFT, -61, Canvas.LEFT}, {KeyEvent.VK_RIGHT, -62, Canvas.RIGHT}, {KeyEvent.VK_ENTER, -5, Canvas.FIRE},
        {KeyEvent.VK_F1, -1, 0}, {KeyEvent.VK_F2, -4, 0}, {KeyEvent.VK_HOME, -11, 0}, {KeyEvent.VK_END, -12, 0},
        {KeyEvent.VK_PAGE_UP, -13, 0}, {KeyEvent.VK_PAGE_DOWN, -14, 0}, {KeyEvent.VK_F3, -6, 0}, {KeyEvent.VK_F4, -63, 0}};
    // An empty Component is enough as the source that KeyEvent needs.
    Component window = new Component() {
    };
    for (int[] key : keys) {
      KeyEvent pressed = new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, key[0], KeyEvent.CHAR_UNDEFINED);
      assertEquals(KeyEvent.getKeyText(key[0]), key[1], J2SEDeviceButtonsHelper.getButton(pressed).getKeyCode());
      assertEquals(KeyEvent.getKeyText(key[0]), key[2], canvas.getGameAction(key[1]));
    }
  }
}
