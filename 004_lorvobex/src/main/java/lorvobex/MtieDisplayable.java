/*
 * Main menu form that lists five knots in an exclusive choice group, each matched by position with
 * a Vector of image resource paths held in db. Choosing OK builds a KnotsDisplayable for the
 * selected index and passes it the knot's caption, its paths and this form. That form uses this
 * form to return, to reach the MIDlet's Display and to read the shareware flag. Quit calls
 * MTie.quitApp, and About shows an alert whose text depends on shareware.
 */
package lorvobex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MtieDisplayable extends Form {
  ChoiceGroup choiceGroup1 = new ChoiceGroup("", Choice.EXCLUSIVE);
  private Command about = new Command("About", Command.HELP, 1);
  private Command ok = new Command("OK", Command.BACK, 1);
  public MIDlet midlet;
  /**
   * Outer Vector of per-knot Vectors of image paths. Its order must match the order of the choice
   * group entries, because both are read with the same selected index.
   */
  private Vector db=new Vector();
  /**
   * Starts true and is not changed in this code; KnotsDisplayable reads it to cut its step
   * sequence short.
   */
  public boolean shareware=true;

  public MtieDisplayable(MIDlet m) {
    super("Mobile Tie Knots");
    this.midlet=m;
    // Each knot's step paths go into a fresh Vector; the five knots have 4, 4, 6, 8 and 8 steps.
    Vector v = new Vector();
    v.addElement("/lorvobex/i10.png");
    v.addElement("/lorvobex/i11.png");
    v.addElement("/lorvobex/i12.png");
    v.addElement("/lorvobex/i13.png");
    db.addElement(v);
    v = new Vector();
    v.addElement("/lorvobex/i20.png");
    v.addElement("/lorvobex/i21.png");
    v.addElement("/lorvobex/i22.png");
    v.addElement("/lorvobex/i23.png");
    db.addElement(v);
    v = new Vector();
    v.addElement("/lorvobex/i30.png");
    v.addElement("/lorvobex/i31.png");
    v.addElement("/lorvobex/i32.png");
    v.addElement("/lorvobex/i33.png");
    v.addElement("/lorvobex/i34.png");
    v.addElement("/lorvobex/i35.png");
    db.addElement(v);
    v = new Vector();
    v.addElement("/lorvobex/i40.png");
    v.addElement("/lorvobex/i41.png");
    v.addElement("/lorvobex/i42.png");
    v.addElement("/lorvobex/i43.png");
    v.addElement("/lorvobex/i44.png");
    v.addElement("/lorvobex/i45.png");
    v.addElement("/lorvobex/i46.png");
    v.addElement("/lorvobex/i47.png");
    db.addElement(v);
    v = new Vector();
    v.addElement("/lorvobex/i50.png");
    v.addElement("/lorvobex/i51.png");
    v.addElement("/lorvobex/i52.png");
    v.addElement("/lorvobex/i53.png");
    v.addElement("/lorvobex/i54.png");
    v.addElement("/lorvobex/i55.png");
    v.addElement("/lorvobex/i56.png");
    v.addElement("/lorvobex/i57.png");
    db.addElement(v);

    this.setCommandListener(new CommandListener() {
        public void commandAction(Command command, Displayable displayable) {
          this_commandPerformed(command, displayable);
        }
      });
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    choiceGroup1.setLabel("Knots");
    // Every entry uses the same icon. An IOException from any icon load ends this block, so
    // entries after the failing one are not appended.
    try {
      choiceGroup1.append("Simpel",Image.createImage("/lorvobex/logo.png"));
      choiceGroup1.append("Old German",Image.createImage("/lorvobex/logo.png"));
      choiceGroup1.append("Simple Windsor",Image.createImage("/lorvobex/logo.png"));
      choiceGroup1.append("Windsor",Image.createImage("/lorvobex/logo.png"));
      choiceGroup1.append("Manhatten",Image.createImage("/lorvobex/logo.png"));

    }
    catch (IOException e) {}
    // Quit is matched by its STOP type rather than by reference, since no field holds this
    // command.
    this.addCommand(new Command("Quit",Command.STOP,1));
    this.append(choiceGroup1);
    this.addCommand(ok);
    this.addCommand(about);
  }
  public void this_commandPerformed(Command command, Displayable displayable) {
  // Execution continues after quitApp; the later checks do not match a STOP command.
  if (command.getCommandType()==Command.STOP)
  MTie.quitApp();
    if (command == about) {
      Alert a = new Alert("About");
      if (shareware)
        a.setString("Mobile Tie is shareware ! \n The registered Version cost only $3. Please write an e-mail to: contact@shareware.example or take a look at www.shareware.example/indexe.htm");
      else
        a.setString("Thanks for registering the software !");
      try {
        a.setImage(Image.createImage("/lorvobex/about.png"));
      }
      catch (IOException e) {}
      Display.getDisplay(midlet).setCurrent(a);
    }
    if (command == ok) {
      // The selected index picks both the caption and db's path Vector, and each new
      // KnotsDisplayable starts its knot at step 1.
      KnotsDisplayable knd = new KnotsDisplayable(this,choiceGroup1.getString(choiceGroup1.getSelectedIndex()),(Vector)db.elementAt(choiceGroup1.getSelectedIndex()));
      Display.getDisplay(midlet).setCurrent(knd);
    }

  }

}
