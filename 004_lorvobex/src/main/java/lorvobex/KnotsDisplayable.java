/*
 * Shows one knot's tying instructions as a sequence of images, one per step, using the resource
 * paths in the Vector passed in by MtieDisplayable. The constructor loads the first image. Each
 * Next command advances index, relabels the item and loads the next path until a limit is reached,
 * at which point Next is swapped for Finish. Finish and Abort hand the display back to the
 * MtieDisplayable that created this form. That form also supplies the shareware flag, which sets
 * the limit and the About text, and the midlet used to reach the Display.
 */
package lorvobex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public class KnotsDisplayable extends Form {
  /**
   * A single image item serves every step; its image and label are replaced in place instead of
   * new items being appended.
   */
  ImageItem imageItem1 = new ImageItem("", null, ImageItem.LAYOUT_LEFT, "");
  private Command about = new Command("About", Command.HELP, 1);
  private Command abort = new Command("Abort", Command.OK, 1);
  private Command next = new Command("Next", Command.BACK, 1);
  private Command finish = new Command("Finish", Command.BACK, 1);
  MtieDisplayable md;
  Vector names;
  String imageName;
  /**
   * Zero-based position in names of the image now shown; labels display index+1.
   */
  int index = 0;
  
  public KnotsDisplayable(MtieDisplayable m,String caption, Vector names ) {
    super("Knot:"+caption);
    md=m;
    this.names=names;
    System.out.println("length="+names.size());
    // Needs at least one element in names, since the first step is shown at once.
    imageName = (String)names.elementAt(0);
    System.out.println("name="+imageName);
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
    // A missing resource only logs, leaving the item without an image so the form still opens.
    try {
      imageItem1.setImage(Image.createImage(imageName));
    }
    catch (IOException e) {
      System.out.println(imageName+" Not found !");
    }
  }
  private void jbInit() throws Exception {
    imageItem1.setLabel("Step 1/"+names.size());
    imageItem1.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
    this.append(imageItem1);
    this.addCommand(next);
    this.addCommand(about);
    this.addCommand(abort);
  }
  public void this_commandPerformed(Command command, Displayable displayable) {
    if (command == about) {
      Alert a = new Alert("About");
      if (md.shareware)
        a.setString("Mobile Tie is shareware ! \n The registered Version cost only $3. Please write an e-mail to: contact@shareware.example or take a look at www.shareware.example/indexe.htm");
      else
        a.setString("Thanks for registering the software !");
      try {
        a.setImage(Image.createImage("/lorvobex/about.png"));
      }
      catch (IOException e) {}
      Display.getDisplay(md.midlet).setCurrent(a);
    }
    if (command==next){
      index++;
      imageItem1.setLabel("Step "+(index+1)+"/"+names.size());
      imageName = (String)names.elementAt(index);
      try {
        imageItem1.setImage(Image.createImage(imageName));
      }
      catch (IOException e) {
        System.out.println(imageName+" Not found !");
      }
      // Unregistered copies stop before the final steps
      if ((index==names.size()-3) && (md.shareware)){
        this.removeCommand(next);
        this.addCommand(finish);
        Alert a=new Alert("Please Register");
        a.setString("The unregistered software did'nt show the last step !");
        Display.getDisplay(md.midlet).setCurrent(a);
      }
      // Registered copies reach the last path at index size-1, where Finish replaces Next so index
      // cannot move past the end of names.
      if (index==names.size()-1){
        this.removeCommand(next);
        this.addCommand(finish);
      }

    }
    // Both commands return to the calling form; a new KnotsDisplayable is built there for every
    // knot chosen.
    if ((command==finish) || (command==abort)){
      Display.getDisplay(md.midlet).setCurrent(md);
    }

  }
}
