/*
 * Runs the reader as a MIDlet. startApp builds an about canvas, a text canvas, a form for help and
 * about text and a status form, then shows the about canvas. commandAction handles commands from
 * all four screens and dispatches on the command's label alone, so a label must be spelt the same
 * in both methods. Load makes the canvas open the file; chunk moves and Status then use the
 * canvas's Position and filesize. The canvas holds the open descriptor, and destroyApp closes it
 * through the canvas before ending.
 */
import com.siemens.mp.game.Light;
import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class TR
    extends MIDlet
    implements CommandListener
{
    static TR tr;
    StringItem stringitem;
    Display display;
    StringItem gaugeStringItem;
    StringItem runtimeStringItem;
    Alert alert;
    Form myform;
    Form statusform;
    File myfile = new File();
    int mydescriptor;
    Gauge mygauge;
    private static final String strHelp = "TextReader is a MIDlet written specifically for my SL45. " +
			" Now you can use your SL45 as a text-reader. Just upload the file you want to read " +
			"to the storage directory and name it 'read', and then you can use this MIDlet to " +
			"read it. The MIDlet has simple interface resembling to that of the help reader in the " +
			"SL45 phone (.wmlc files). Keys are: " +
			"Navigation keys (up & down) move one line ." +
			" VolUp & Down for moving  pageup" +
			" & pagedown and Record key to change font size." +
			" Pressing 'call' button is equivalent to HOME, " +
			"'answer' button is equivalent to end of chunk." +
			" Enjoy it.";
	
    private static final String strAbout = "TextReader 0.2.0 is a MIDlet written By Sam Carter." +
			" All copyrights are reserved. This software is distributed for personal use only." +
			" If you find this MIDlet useful, please drop me an email & tell me your comments " +
			"and suggestions (This will encourage me a lot). To Contact the author Email: " +
			"author@mail.example, mobile: +000-00-000000, Tel: +000-00-0000000.";
    /**
     * Holds all reading state; it has no file and no line offsets until Load calls initfile.
     */
    TRCanvas canvas = new TRCanvas();

    AboutCanvas aboutcanvas = new AboutCanvas();

    public void commandAction(Command command, Displayable displayable)
    {
        // The displayable argument is not consulted, so a label shared by two screens, like Exit,
        // does the same on both.
        String label = command.getLabel();
        if (label == "Ok")
            display.setCurrent(canvas);
        else if (label == "Load")
		{
            canvas.init();
			// The file is opened and its first chunk loaded and wrapped before the canvas is
			// shown, so the first paint has line offsets to use.
			canvas.initfile();
            display.setCurrent(canvas);
		}
        else if (label == "Exit")
            destroyApp(false);
        else if (label == "About")
		{
			// About and Help share this one string item, so its text is replaced before the form
			// is shown.
			stringitem.setText(strAbout);
            display.setCurrent(myform);
		}
        else if (label == "Help")
		{
			stringitem.setText(strHelp);
			display.setCurrent(myform);
		}
        else if (label == "Quit")
            display.setCurrent(canvas);
        else if (label == "Next Chunk")
            canvas.nextchunk();
        else if (label == "Prev Chunk")
            canvas.prevchunk();
        else if(label == "Status"){
            // A missing or empty file has size 0, which a gauge cannot take as its maximum.
            int size = Math.max(canvas.filesize, 1);
            // The maximum is set before the value, so the position is not clamped to the previous
            // maximum (100 at first).
            mygauge.setMaxValue(size);
            mygauge.setValue(canvas.Position);
            // Uses the guarded size: Position 1600 of a 4000-byte file shows 1600/4000  40%, and
            // with no file the division is by 1 instead of 0.
            gaugeStringItem.setText(String.valueOf(canvas.Position)+
                                    "/"+String.valueOf(canvas.filesize)+
                                    "  "+String.valueOf(100*canvas.Position/size)+"%");
            // Requests a collection first, so the free figure is read after reclaimable objects
            // can be freed.
            System.gc();
            runtimeStringItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()+
                                                     "/"+Runtime.getRuntime().totalMemory()));
            display.setCurrent(statusform);
        }
    }


    protected void destroyApp(boolean force)
    {
        // force is not consulted; Exit calls this directly, closes the file, clears the screen and
        // then reports destruction.
        try
        {
            // A descriptor above zero marks an open file, the same test initfile uses. Close
            // errors are ignored, so exit goes on after an I/O failure.
            if (canvas.mydescriptor > 0)
                canvas.myfile.close(canvas.mydescriptor);
        }
        catch (IOException _ex) { }
        display.setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp()
    {
    }

    /**
     * startApp may run again after pauseApp; the forms and commands are built on the first run
     * only, and each run shows the about screen.
     */
    protected void startApp()
    {
        // Fetched on every start, because the resumed-run branch below also needs it.
        display = Display.getDisplay(this);
        Light.setLightOff();
        if (myform != null)
        {
            display.setCurrent(aboutcanvas);
            return;
        }
        myform=new Form(null);
        statusform=new Form("Status");
        stringitem=new StringItem(null,"");
        mygauge=new Gauge("Position",false,100,0);
        gaugeStringItem = new StringItem("Current Position", "");
        runtimeStringItem = new StringItem("Memory","");
        // Lower priority numbers come first on a screen. Exit is reused on both canvases.
        Command exit=new Command("Exit", Command.SCREEN, 0);
        Command open=new Command("Open",Command.SCREEN,1);
        Command ok=new Command("Ok",Command.BACK,1);
        Command next = new Command("Next Chunk",Command.SCREEN,0);
        Command prev = new Command("Prev Chunk",Command.SCREEN,1);
        Command quit = new Command("Quit",Command.SCREEN,2);
        Command status = new Command("Status",Command.SCREEN,3);
        Command help = new Command("Help",Command.SCREEN,4);
        Command about = new Command("About",Command.SCREEN,4);
        Command find = new Command("Find",Command.SCREEN,4);
        Command load = new Command("Load",Command.SCREEN,0);
        canvas.addCommand(exit);
        canvas.addCommand(open);
        canvas.addCommand(status);
        canvas.addCommand(next);
        canvas.addCommand(prev);
        canvas.addCommand(help);
        canvas.addCommand(about);
        canvas.addCommand(find);
        canvas.setCommandListener(this);
        // The about canvas gets only Load and Exit, so Load is how the file first gets opened.
        aboutcanvas.addCommand(load);
        aboutcanvas.addCommand(exit);
        aboutcanvas.setCommandListener(this);
        // Quit here and Ok on the status form both return to the text canvas without reloading.
        myform.addCommand(quit);
        myform.setCommandListener(this);
        myform.append(stringitem);
        statusform.append(mygauge);
        statusform.append(gaugeStringItem);
        statusform.append(runtimeStringItem);
        statusform.setCommandListener(this);
        statusform.addCommand(ok);
        display.setCurrent(aboutcanvas);
    }
}
