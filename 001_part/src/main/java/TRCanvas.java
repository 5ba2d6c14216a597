/*
 * Shows a file named read one chunk at a time. loadpage reads up to chunk bytes at byte offset
 * Position into text. process wraps text by storing each line's start offset in line. paint draws
 * from the offset of currentline and adds a scrollbar. Every chunk change runs loadpage, then
 * process, then sets currentline to 0, because the old index would not match the new offsets.
 * width must be set, by init or initfile, before process measures lines against it.
 */
import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TRCanvas
    extends Canvas
{
    Display display;
    int width;
    int height;
    String text = "Begin";
    String lineText = "";
    /**
     * Handset key codes outside the standard set; keyPressed tests them before falling back to
     * game actions.
     */
    static final int KEY_Call = -11;
    static final int KEY_Close = -12;
    static final int KEY_Play = -63;
    static final int KEY_VolumeDown = -14;
    static final int KEY_VolumeUp = -13;
    static final int Key_Record = -6;
    File myfile = new File();
    /**
     * Byte offset of the loaded chunk. initfile resets it to 0, and chunk moves change it by
     * chunk.
     */
    int Position = 1;
    static final int chunk = 800;
    /**
     * Byte length read when the file is opened; stays 0 without a file.
     */
    int filesize;
    /**
     * Stays 0 until a file opens; any value above 0 is treated as open.
     */
    int mydescriptor;
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
    /**
     * Start offset in text of each wrapped line. process writes from index 1 up, so entry 0 stays
     * 0.
     */
    int line[] = new int[400];
    int currentline = 0;
    int lastline;
    int i;
    boolean finished;

    public void init()
    {
        width = getWidth();
        height = getHeight();
    }

    public void initfile()
    {
        width = getWidth();
        height = getHeight();
        try
        {
            // A result of 0 or more counts as present. An open file is closed first, so a repeated
            // Load does not keep the old descriptor.
            if (File.exists("read") >= 0)
            {
                if (mydescriptor > 0)
                    myfile.close(mydescriptor);
                mydescriptor = myfile.open("read");
                filesize = myfile.length(mydescriptor);
            }
        }
        catch (IllegalArgumentException _ex) { }
        catch (IOException _ex) { }
        // Resets to the start whether or not the open worked; with no file the read is skipped and
        // text is wrapped as it stands.
        Position = 0;
        loadpage();
        process(text);
        currentline = 0;
    }

    public void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case KEY_NUM1:
            break;

        // 2 and 3 step one line, like UP and DOWN below, within 0 and lastline-1.
        case KEY_NUM2:
            if(currentline >= 1 )
            currentline--;
            break;

        case KEY_NUM3:
            if(currentline<(lastline-1))
            currentline+=1;
            break;

        case KEY_NUM4:
            break;

        case KEY_NUM5:
            break;

        case KEY_NUM6:
            break;

        case KEY_NUM7:
            break;

        case KEY_NUM8:
            break;

        case KEY_NUM9:
            break;

        case KEY_NUM0:
            break;

        case KEY_POUND:
            break;

        case KEY_STAR:
            break;

        case Key_Record:
            if (font.getSize() == Font.SIZE_SMALL)
            {
                font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_MEDIUM);
            }
            else
            {
                font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
            }
            break;

        case KEY_Call:
            currentline=0;
            break;

        case KEY_Close:
            currentline=lastline-1;
            break;

        // Back eight lines, clamped at 0: from 5 it goes to 0.
        case KEY_VolumeUp:
            currentline-=8;
            if(currentline<0)
                currentline=0;
            break;

        case KEY_VolumeDown:
            if(currentline<(lastline-8))
                currentline+=8;
            break;

        case KEY_Play:
            prevchunk();
            break;

        default:
            switch (getGameAction(keyCode))
            {
            case FIRE:
                nextchunk();
                break;

            case LEFT:
                break;

            case RIGHT:
                break;

            case UP:
                if (currentline > 0)
                {
                    currentline--;
                }
                break;

            case DOWN:
                if (currentline < (lastline - 1))
                {
                    currentline++;
                }
                break;

            case GAME_A:
                break;

            case GAME_B:
                break;

            case GAME_C:
                break;

            case GAME_D:
                break;
            }
            break;
        }
        // Every key repaints, handled or not.
        repaint();
    }

public void loadpage()
{
    try
    {
        // Only the count actually read becomes text, decoded with the platform default encoding,
        // so a short last chunk gives a shorter string.
        byte buff[]=new byte[chunk];
        myfile.seek(mydescriptor,Position);
        if(mydescriptor > 0)
            {
            int count = myfile.read(mydescriptor,buff,0,chunk);
            // An empty file reads nothing and leaves text as it was.
            if (count > 0)
                text = new String(buff, 0, count);
        }
    }
    catch (IllegalArgumentException _ex) { }
    catch (IOException ex) { }
}

    public void nextchunk()
    {
        // With filesize 2000, Position 800 moves to 1600, where the last 400 bytes are read; from
        // 1600 it stays, as 2400 is not below 2000.
        if(Position + chunk < filesize)
        {
            Position += chunk;
            loadpage();
            process(text);
            currentline = 0;
        }
    }

    public void paint(Graphics g)
    {
        g.setFont(font);
        g.setColor(Colors.FGCOLOR);
        // Bad indexes or offsets show a message instead of reaching substring.
        if ((currentline >= 0) && (currentline <= lastline))
        {
            if (line[currentline]<text.length()&&line[currentline]>=0)
            {
                // The rest of the chunk is drawn as one string; the strip drawn after it covers
                // its last three pixels.
                lineText = text.substring(line[currentline]);
            }
            else
            {
                lineText = "indexing error";
            }
        }
        else
        {
            lineText = "currentline out of range";
        }
        g.setColor(Colors.BGCOLOR);
        g.fillRect(0, 0, width, height);
        g.setColor(Colors.FGCOLOR);
        g.drawString(lineText, 0, 10, Graphics.LEFT | Graphics.BASELINE);
        g.setColor(Colors.BGCOLOR);
        g.setStrokeStyle(Graphics.SOLID);
        // The right three pixels are cleared and given two dotted rails.
        g.fillRect(width - 3, 0, 3, height);
        g.setColor(Colors.FGCOLOR);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(width - 1, 0, width - 1, height);
        g.drawLine(width - 2, 1, width - 2, height);
        // scrollbar thumb needs at least two lines to scale against
        if (lastline > 0)
        {
            g.fillRect(width - 3, (currentline * (height / lastline)), 3, 6 * height / lastline);
        }
    }

    public void prevchunk()
    {
        // Moves back only if a whole chunk precedes Position: 800 goes to 0, and 0 stays.
        if (Position - chunk >= 0)
        {
            Position -= chunk;
            loadpage();
            process(text);
            currentline = 0;
        }
    }

    /**
     * Greedy word wrap on spaces: line[0] stays 0, the start of the first line, and each pass
     * records in the next entry the offset just past the last space at which the text from the
     * previous break lineStart still fits width-3 pixels.
     */
    public void process(String text)
    {
        int space = 0;
        int lastSpace = 0;
        int lineStart = 0;
        int next = 1;
        int length = text.length();
        // One line per pass; stops once no space is left or the last one found is within the final
        // two characters.
        do
        {
            do
            {
                lastSpace = space;
                // Searching from space+1 steps past the space just found; the first search starts
                // at offset 1.
                space = text.indexOf(" ", space + 1);
                if (lineStart < space)
                {
                    finished = font.substringWidth(text, lineStart, space - lineStart) > width - 3;
                }
                else
                {
                    finished = true;
                }
            } while (!finished && (space > 0));
            // The line breaks at lastSpace, the last space that fitted. For "aa bb cc" on a wide
            // screen the scan runs past the final space, so line[1] becomes 6, the start of cc.
            line[next] = lastSpace + 1;
            lineStart = lastSpace + 1;
            next++;
        } while ((space > 0) && (space < (length - 2)));
        // lastline is the index of the last entry written, so valid indices run 0..lastline; text
        // with no space after offset 0 gives line[1] = 1 and lastline 1.
        lastline = next - 1;
    }
}
