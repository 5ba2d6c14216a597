package phone;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator without a window, booted as org.microemu.app.Headless boots it, on the project's
 * Siemens device, with one MIDlet started the way the emulator starts it.
 */
public class Phone {
  private final MIDlet midlet;
  private final DisplayComponent displayComponent = new NoUiDisplayComponent();

  public Phone(String midletClass) {
    this(midletClass, new MemoryRecordStoreManager());
  }

  /** Starts the MIDlet with these record stores, so a test can start it again on the same ones. */
  public Phone(String midletClass, RecordStoreManager records) {
    System.setProperty("java.awt.headless", "true");
    EmulatorContext context = new EmulatorContext() {
      private InputMethod inputMethod = new J2SEInputMethod();
      private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() {
        return displayComponent;
      }

      public InputMethod getDeviceInputMethod() {
        return inputMethod;
      }

      public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
      }

      public FontManager getDeviceFontManager() {
        return fontManager;
      }

      public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
      }

      public boolean platformRequest(String url) {
        return false;
      }
    };
    Common emulator = new Common(context);
    emulator.initParams(new ArrayList(Arrays.asList("--quiet", "--device", "siemens/device.xml",
        "--appclassloader", "system", midletClass)),
        new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    emulator.setRecordStoreManager(records);
    emulator.initMIDlet(true);
    midlet = MIDletBridge.getCurrentMIDlet();
    settle();
  }

  public MIDlet midlet() {
    return midlet;
  }

  /** True once the MIDlet has ended and the emulator has gone back to its launcher. */
  public boolean ended() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  public Displayable current() {
    return display().getCurrent();
  }

  /** Waits up to ten seconds for a screen of this type and returns it. */
  public <T> T await(Class<T> type) {
    waitFor("a " + type.getName() + " on the screen", () -> type.isInstance(current()));
    settle();
    return type.cast(current());
  }

  /** Presses and releases each key, as the device's buttons deliver them. */
  public void press(int... keyCodes) {
    for (int keyCode : keyCodes) {
      hold(keyCode);
      release(keyCode);
      settle();
    }
  }

  /** Puts a key press in the event queue and returns at once. */
  public void hold(int keyCode) {
    access().keyPressed(keyCode);
  }

  public void release(int keyCode) {
    access().keyReleased(keyCode);
  }

  /** Fires the current screen's command with this label, as its soft key or menu does. */
  public void command(String label) {
    Displayable d = current();
    Vector commands = access().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        access().commandAction(c, d);
        settle();
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }

  /** The labels of the current screen's commands. */
  public String commands() {
    StringBuffer labels = new StringBuffer();
    Vector commands = access().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append(';');
    }
    return labels.toString();
  }

  /** The screen as the emulator last painted it: the canvas or form area of its display. */
  public BufferedImage screen() {
    J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    BufferedImage display = (BufferedImage) ((J2SEMutableImage) displayComponent.getDisplayImage()).getImage();
    BufferedImage image = new BufferedImage(device.getWidth(), device.getHeight(), BufferedImage.TYPE_INT_RGB);
    image.getGraphics().drawImage(display, 0, -device.getDisplayPaintable().y, null);
    return image;
  }

  /**
   * Waits until every key, command and repaint queued so far has been handled, and the repaints
   * that they asked for.
   */
  public void settle() {
    for (int round = 0; round < 2 && !ended(); round++) serially(null);
  }

  /** Runs the code on the MIDlet's event thread, between its keys and repaints, and waits for it. */
  public void serially(final Runnable code) {
    final CountDownLatch done = new CountDownLatch(1);
    display().callSerially(new Runnable() {
      public void run() {
        if (code != null) code.run();
        done.countDown();
      }
    });
    try {
      done.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits up to ten seconds for the condition, while the MIDlet's own threads go on. */
  public static void waitFor(String what, BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) sleep(50);
    if (!condition.getAsBoolean()) throw new AssertionError("waited in vain for " + what);
  }

  /** Reads a field of one of the MIDlet's objects, a private one too. */
  public static Object get(Object owner, String name) {
    try {
      java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  private Display display() {
    return Display.getDisplay(midlet);
  }

  private DisplayAccess access() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }
}
