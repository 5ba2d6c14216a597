/*
 * Runs a board game in which a selected ball jumps over a neighbouring ball into an empty cell,
 * removing the jumped ball, until one ball is left or no jump remains. loadLevel decodes a compact
 * level string into board and resets the move log. keyPressed moves the cursor, makes and undoes
 * jumps, changes level and steps through a saved solution, drawing changed cells directly through
 * the Graphics kept by paint, which redraws the whole screen. gameEnd decides after each jump
 * whether to go on, advance or restart. The shortest solution per level is packed into saveData,
 * which is read from a file at construction and written back on Exit.
 */
import com.siemens.mp.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//The actual game engine: board, input, drawing and saved solutions


class MyCanvas extends Canvas implements CommandListener, Runnable {
   Thread gameThread = null;

   /**
    * Set by each paint; drawText and the drawing in keyPressed go through it, so they depend on
    * paint having run at least once.
    */
   private Graphics gfx;

   static int anchorLT = Graphics.TOP | Graphics.LEFT;
   static int anchorRT = Graphics.TOP | Graphics.RIGHT;
   static int anchorCT = Graphics.TOP | Graphics.HCENTER;

   private int screenH = this.getHeight();
   private int screenW = this.getWidth();

   //cell and tile image size
   static int cellW = 8;
   /**
    * Tiles are one pixel larger than the 8-pixel grid step, so neighbours overlap by a pixel; with
    * originX of -1 the 9 columns span x from -1 to 71, just left of the panel at 73.
    */
   static int imgW = 9;
   static int cellH = 8;
   static int imgH = 9;
   /**
    * MAX_X and MAX_Y are the highest valid indices, so board holds 9 columns and 11 rows.
    */
   static int MAX_X = 8;
   static int MAX_Y = 10;
   static int MAX_IMG = 3;
   static int originX = -1;
   static int originY = 0;

   /**
    * Tile codes double as indices into tileImgs; code 0 comes from a space or an unknown character
    * in a level string.
    */
   static byte BALL_CODE = 3;
   static byte WALL_CODE = 1;
   static byte EMPTY_CODE = 2;

   static int panelX = 73;

   private Image[] tileImgs = new Image[MAX_IMG+1];
   private Image logoImg;

   //informasi buat mengerti tiap kode levelnya
   private static String charCodes = " 0123456789   , #.x";
   /**
    * A character's index in charCodes, taken mod 15, is its tile: '#' gives 1 (wall), '.' 2
    * (empty), 'x' 3 (ball), a space 0, and ',' (index 14) starts the next row. Every string starts
    * with ',', so row 0 stays blank, and " 1#4" yields two blanks then five walls.
    */
   private static String[] levelData =
     //this is the level array, each "," starts a new row
     //a digit repeats the previous tile that many times
     {
       ", 1#4, #1.x.#, #.x.1#, #x#x.#, #x.x.#, #.1#2, #.#1, #2,"
       ,", #3, #.1#2, #.x1.#, #x3#1,#1.1x.1#,#.2#3,#1.#1, #2,"
       ,",#2,#.#5,#.#.x#.#,#.x.x.1#,#.x3.#,#1.1x1.#, #4.#, 4#2,"
     };

   static byte MAX_MOVE = 40;
   /**
    * Each level's record is a move count, MAX_MOVE position bytes and MAX_MOVE/4 bytes of 2-bit
    * directions: 1 + 40 + 10 = 51 bytes.
    */
   static byte BYTE_PER_RECORD = (byte)(1 + MAX_MOVE/4 + MAX_MOVE);
   static int MAX_LEVEL = levelData.length;

   /**
    * Byte 0 keeps the current level; level n's record starts at 1 + 51 * n, so three levels use
    * 154 of the 155 bytes.
    */
   private byte[] saveData = new byte[2 + BYTE_PER_RECORD * MAX_LEVEL];
   /**
    * Three bytes per jump in the current attempt: start x, start y and direction 0 to 3 in the
    * order of moveDirs.
    */
   private byte[] moveHistory = new byte[1 + 3 * MAX_MOVE];
   final static String DATAFILE = "usr_dat.dat";

   /**
    * Number of jumps made so far; in replay mode it is also the index of the next saved move to
    * show.
    */
   private int movePos;
   private int cursorX;
   private int cursorY;
   /**
    * Next move of the saved solution, decoded by drawStatus in replay mode and used by the '#'
    * key.
    */
   private int hisX;
   private int hisY;
   private int hisDir;
   private int level;
   private byte[][] board = new byte[MAX_Y+1][MAX_X+1];
   private byte playMode = 0;//0: no saved solution, 1: saved solution exists, 3: replaying saved solution
   /**
    * 1 while a ball is selected, so a move jumps two cells; 0 moves the cursor one cell.
    */
   private byte lockState = 0;
   /**
    * "OK" or "OPS" while the end of a level is shown; paint draws it over the status line.
    */
   private String endText = null;

   static String stYouLoose = "OPS";
   static String stYouWin = "OK";
   static String moveDirs = "UDLR";
   static String hexDigits = "0123456789ABCDEF";

   private int delayBall = 30;

   private Command cmInfo = new Command("Info", Command.SCREEN, 0);
   private Command cmAbout = new Command("About", Command.SCREEN, 1);
   private Command cmExit  = new Command("Exit", Command.SCREEN, 2);

   private Siji midlet;
   private String titleText = "Siji v1.1";
   private File file= new File();
   private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   public MyCanvas(Siji midlet) {
      this.midlet = midlet;

      // Each tile starts as a blank mutable image of tile size, so paint still has an image if the
      // PNG cannot be loaded.
      for (int i = 0; i <= MAX_IMG; i++)  {
         tileImgs[i] = Image.createImage(imgW, imgH);
         try {
            tileImgs[i] = Image.createImage("t" + i + ".png");
         }
         catch (Exception ignore) {
         }
      }

      try {
         logoImg = Image.createImage("rpn.png");
      }  catch (Exception ignore) {
      }

      //load userDat
      if (File.exists(DATAFILE) < 0) {
         // A negative File.exists result is taken as no file: each level's move count is zeroed,
         // meaning no saved solution.
         for (int i = 0; i < MAX_LEVEL; i++) saveData[1 + BYTE_PER_RECORD * i] = 0;
      }
      else { //read from file...
         try {
            // A failed read is ignored and the game starts with saveData as it stands.
            int h = file.open(DATAFILE);
            file.read(h, saveData, 0, saveData.length);
            file.close(h);
         }  catch (Exception ignore) { }
      }

      // Resumes at the saved level; loadLevel(0) clamps a stored value that is out of range.
      level = saveData[0];
      loadLevel(0);

      this.addCommand(cmInfo);
      this.addCommand(cmExit);
      this.addCommand(cmAbout);
      this.setCommandListener(this);
      gameThread = new Thread(this);
      gameThread.start();
   }

   public void run() {
   }

   /**
    * Draws the status strip at y 60: in replay mode the next saved move as hex x, hex y and a
    * direction letter (x 5, y 3, right gives "53R"), with a saved solution its move count,
    * otherwise nothing.
    */
   public void drawStatus(int force) {
      int offset = 1 + BYTE_PER_RECORD * level;
      int shift;
      String tempStr;
      switch (playMode) {
         case 3:
            offset++;
            // Four 2-bit directions share a byte after the MAX_MOVE position bytes, so move 6
            // reads bits 4 and 5 of the second direction byte.
            shift = (movePos & 3) << 1;
            hisX = saveData[offset + movePos];
            // Position bytes hold x in the low nibble and y in the high nibble.
            hisY = hisX >> 4;
            hisX &= 0xF;
            hisDir = (saveData[offset + MAX_MOVE + (movePos >> 2)] >> shift) & 3;
            tempStr = "" + hexDigits.charAt(hisX) + hexDigits.charAt(hisY) + moveDirs.charAt(hisDir);
            break;
         case 1:
            tempStr = "" + saveData[offset];
            break;
         default:
            tempStr = "";
            break;
      }

      // drawMoves passes 1, so the strip is cleared even when there is nothing to show.
      if (force == 1 || playMode > 0) drawText(tempStr, 87, 60, 0, anchorCT);
   }

   /**
    * Clears an 11-pixel strip across the panel interior at dy and writes str in it; inverse 1
    * gives white on black, and the colour ends black either way.
    */
   public void drawText(String str, int dx, int dy, int inverse, int anchor) {
      if (inverse == 0) gfx.setColor(255, 255, 255);
      else gfx.setColor(0, 0, 0);
      gfx.fillRect(panelX + 2, dy, screenW - (panelX + 4), 11);

      if (inverse == 0) gfx.setColor(0, 0, 0);
      else gfx.setColor(255, 255, 255);
      gfx.drawString(str, dx, dy + 1, anchor);
      if (inverse == 1) gfx.setColor(0, 0, 0);
   }

   public void drawMoves() {
      drawStatus(1);
      drawText("m:" + movePos, panelX + 2, 2 + 12, 0, anchorLT);
   }

   public void paint(Graphics g)  {
      // Pads the level number to three digits: level 2 gives "1002" and then "002".
      String levelLabel = ("" + (1000 + level)).substring(1,4);
      gfx = g;
      byte tileIdx;
      int dx = originX, dy = originY;

      for (int y = 0; y <= MAX_Y; y++) {
         dx = originX;//kod utk melukis
         for (int x = 0; x <= MAX_X; x++) {
            tileIdx = board[y][x];
            // Codes outside 0..MAX_IMG, such as the 4 loadLevel can write after a row break, are
            // drawn as tile 0.
            if (tileIdx < 0 || tileIdx > MAX_IMG) tileIdx = 0;
            g.drawImage(tileImgs[tileIdx], dx, dy, anchorLT);
            dx += cellW;
         }
         dy += cellH;
      }

      g.drawRect(originX + cellW * cursorX, originY + cellH * cursorY, cellW, cellH);

      // Panel frame right of the board, split at y 26 and 58 into level and move count, logo, and
      // status areas.
      g.drawRect(panelX, 0, screenW - (panelX + 1), screenH - 8);
      g.drawLine(panelX, 26, screenW, 26);//bawah skor
      g.drawLine(panelX, 58, screenW, 58);//bot logo
      g.drawImage(logoImg, 87, 35, anchorCT);//logo

      g.setFont(font);
      //draw level
      drawText(levelLabel, 87, 2, 1, anchorCT);//atas level sebelah kanan
      drawMoves();
      if (endText != null) drawText(endText, 87, 60, 1, anchorCT);
   }

   //main menu action
   public void commandAction(Command c, Displayable d)  {
      // Exit writes the whole saveData, current level included, to the data file; write errors are
      // ignored and the MIDlet still exits.
      if (c ==  cmExit) {
         try {
            int h = file.open(DATAFILE);
            file.write(h,saveData, 0, saveData.length);
            file.close(h);
         }
         catch (Exception ignore) {
         }
         midlet.exitMIDlet();
      }
      else if(c == cmInfo)  midlet.showInfo();
      else if(c == cmAbout)  midlet.showAbout();
   }

   /**
    * Moves by deltaLevel with the result clamped to 0..MAX_LEVEL-1 (from level 0, -10 stays 0),
    * rebuilds board, puts the cursor on the first ball, clears the move log and stores the level
    * in saveData[0]; it always returns true.
    */
   public boolean loadLevel(int deltaLevel) {
      int x = 0, y = 0;
      byte idx1 = 0;
      byte code;
      byte clearBall = 0;

      level += deltaLevel;
      if (level < 0) level = 0;
      if (level >= MAX_LEVEL) level = MAX_LEVEL - 1;

      String levelString = levelData[level];
      for (y = 0; y <= MAX_Y; y++) {
         for (x = 0; x <= MAX_X; x++) {
            board[y][x] = 0;
         }
      }

      x = y = 0;
      for (int i = 0; i < levelString.length(); i++) {
         code = (byte)charCodes.indexOf(levelString.charAt(i));
         // A ',' or a column past MAX_X starts the next row and that character is dropped; idx1
         // becomes 4, so a digit right after a break repeats a code drawn as tile 0.
         if ((code % 15 == 14) || x > MAX_X) {
            idx1 = (byte)(MAX_IMG + 1);
            x = 0;
            y++;
            if (y > MAX_Y) break;
            continue;
         }

         int k = 1;
         // Digits '1' to '9' have codes 2 to 10, so k equals the digit; other characters set the
         // tile, and an unknown one (index -1) becomes 0.
         if (code > 1 && code < 11) k = code - 1;
         else {
            k = 1;
            idx1 = (byte)(code % 15);
            if (idx1 < 0) idx1 = 0;
         }

         while (k >= 1) {
            board[y][x] = idx1;
            // Only the first ball found, row by row from the top, places the cursor.
            if (clearBall == 0 && idx1 == BALL_CODE) {
               clearBall++;
               cursorX = x;
               cursorY = y;
            }
            x++;
            if (x > MAX_X) break;
            k--;
         }
      }

      for (int i = 0; i < moveHistory.length; i++) moveHistory[i] = 0;
      movePos = 0;
      saveData[0] = (byte)level;

      // Reloading the same level keeps replay on; any other load sets the mode from whether this
      // level has a saved move count.
      if (playMode != 3 || deltaLevel != 0)  {
         if (saveData[1 + BYTE_PER_RECORD * level] > 0) playMode = 1;
         else playMode = 0;
      }

      return true;
   }

   /**
    * Arrows move the cursor or jump the selected ball; red undoes a jump; number keys change
    * level; '*' restarts the level in replay and '#' steps through the saved solution. After each
    * jump it checks the level end, keeps a shorter solution and advances or restarts.
    */
   public void keyPressed(int keyCode)  {
      int xDeltaIfMove = 0, yDeltaIfMove = 0, levelDelta = 0, tempX, tempY, tempI;
      String temps = "";
      // The Graphics kept from paint is valid only during paint, so each key has the screen redrawn.
      this.repaint();

      //levelDelta holds the move direction (1..4), or a level offset plus 100 when negative
      switch (keyCode)  {
         case -62://right
         case KEY_NUM6:
            xDeltaIfMove = 1;
            levelDelta = 4;
            break;
         case -61://left
         case KEY_NUM4:
            xDeltaIfMove = -1;
            levelDelta = 3;
            break;
         case -60://down
         case KEY_NUM8:
            yDeltaIfMove = 1;
            levelDelta = 2;
            break;
         case -59://up
         case KEY_NUM2:
            yDeltaIfMove = -1;
            levelDelta = 1;
            break;
         case -12: {//red: undo last move
            if (movePos == 0) return;
            // Redraws the cell under the cursor to erase its outline before the cursor moves back.
            byte tile = board[cursorY][cursorX];
            gfx.drawImage(tileImgs[tile], originX + cellW * cursorX, originY + cellH * cursorY, anchorLT);
            movePos--;
            tempI = 3 * movePos;
            cursorX = moveHistory[tempI];
            cursorY = moveHistory[tempI + 1];
            byte dir = moveHistory[tempI + 2];
            // Directions 0 and 2 step -1, 1 and 3 step +1, and 2 and 3 move along x: undoing a
            // left jump (2) from x 5 puts balls back at 5 and 4 and empties 3.
            int stepY = ((dir & 1) << 1) - 1;
            int stepX = 0;
            if (dir >= 2) {
               stepX = stepY;
               stepY = 0;
            }
            board[cursorY][cursorX] = BALL_CODE;
            gfx.drawImage(tileImgs[BALL_CODE], originX + cellW * cursorX, originY + cellH * cursorY, anchorLT);
            tempY = cursorY + stepY;
            tempX = cursorX + stepX;
            board[tempY][tempX] = BALL_CODE;
            gfx.drawImage(tileImgs[BALL_CODE], originX + cellW * tempX, originY + cellH * tempY, anchorLT);
            tempY += stepY;
            tempX += stepX;
            board[tempY][tempX] = EMPTY_CODE;
            gfx.drawImage(tileImgs[EMPTY_CODE], originX + cellW * tempX, originY + cellH * tempY, anchorLT);
            gfx.drawRect(originX + cellW * cursorX, originY + cellH * cursorY, cellW, cellH);
            return;
         }
         case -11://green
         case KEY_NUM5:
            // Toggles selection without checking the cell; a refused jump clears it again.
            lockState = (byte)(1 - lockState);
            return;
         case -1:
         case KEY_NUM0:
            levelDelta = -100;
            break;
         case KEY_POUND:
            if (playMode != 3)  return;
            // Without a selection the cursor goes straight to the saved start cell and is selected
            // at the end of this method; with one, the ball jumps in the saved direction.
            if (lockState == 0) {
               xDeltaIfMove = hisX - cursorX;
               yDeltaIfMove = hisY - cursorY;

               if (xDeltaIfMove == 0 && yDeltaIfMove == 0) {
                  lockState = 1;
                  return;
               }
            }
            else {
               levelDelta = hisDir + 1;
               yDeltaIfMove = ( (hisDir & 1) << 1) - 1;
               xDeltaIfMove = 0;
               if (hisDir >= 2) {
                  xDeltaIfMove = yDeltaIfMove;
                  yDeltaIfMove = 0;
               }
            }
            break;
         case KEY_STAR:
            // Works only when a solution is saved; reloads the level with replay on.
            if (playMode == 0) {
               return;
            }
            playMode = 3;
            levelDelta = -100;
            break;
         case KEY_NUM1:
            // Level keys: 1 goes back one level, 3 forward one, 7 back ten, 9 forward ten, all
            // clamped by loadLevel.
            levelDelta = -101;
            break;
         case KEY_NUM3:
            levelDelta = -99;
            break;
         case KEY_NUM7:
            levelDelta = -110;
            break;
         case KEY_NUM9:
            levelDelta = -90;
            break;
         default:
            break;
      }

      // Neither a move nor a level change leaves nothing to do; level keys reload and repaint.
      if (xDeltaIfMove == 0 && yDeltaIfMove == 0) {
         if (levelDelta < 0) {
            loadLevel(levelDelta + 100);
            this.repaint();
         }
         return;
      }

      // A selected ball moves two cells, the length of a jump.
      if (lockState == 1) {
         xDeltaIfMove += xDeltaIfMove;
         yDeltaIfMove += yDeltaIfMove;
      }
      tempX = cursorX + xDeltaIfMove;
      tempY = cursorY + yDeltaIfMove;

      // A cell off the board counts as a wall.
      byte tmp = (tempX < 0 || tempY < 0 || tempX > MAX_X || tempY > MAX_Y) ? WALL_CODE : board[tempY][tempX];
      // Without a selection the cursor may go anywhere but a wall; with one, a ball must jump a
      // ball into an empty target, and a refused move drops the selection.
      if (tmp == WALL_CODE || (lockState == 1 && (tmp != EMPTY_CODE || board[cursorY][cursorX] != BALL_CODE
            || board[cursorY + (yDeltaIfMove >> 1)][cursorX + (xDeltaIfMove >> 1)] != BALL_CODE))) {
         lockState = 0;
         return;
      }

      // Logs the jump as start cell and direction levelDelta - 1 (up, 1, is stored as 0); movePos
      // grows first, so the count shown and the next replay hint already include this jump.
      if (lockState == 1) {
         tempI = 3 * movePos;
         movePos++;
         drawMoves();
         moveHistory[tempI] = (byte)cursorX;
         moveHistory[tempI + 1] = (byte)cursorY;
         moveHistory[tempI + 2] = (byte)(levelDelta - 1);
         board[cursorY][cursorX] = EMPTY_CODE;
         board[tempY][tempX] = BALL_CODE;
         gfx.drawImage(tileImgs[BALL_CODE], originX + cellW * tempX, originY + cellH * tempY, anchorLT);
      }
      // Redraws the cell being left, now empty after a jump, to remove the cursor outline.
      tmp = board[cursorY][cursorX];
      gfx.drawImage(tileImgs[tmp], originX + cellW * cursorX, originY + cellH * cursorY, anchorLT);
      cursorX = tempX;
      cursorY = tempY;

      if (lockState == 1) {
         // The jumped ball lies halfway back: shifting by one turns a delta of 2 or -2 into 1 or
         // -1.
         tempY = cursorY - (yDeltaIfMove >> 1);
         tempX = cursorX - (xDeltaIfMove >> 1);
         board[tempY][tempX] = EMPTY_CODE;
         gfx.drawImage(tileImgs[EMPTY_CODE], originX + cellW * tempX, originY + cellH * tempY, anchorLT);

         // 1 means a jump remains, 0 one ball or none left (win), -1 several balls but no jump
         // (loss).
         tempI = gameEnd();

         if (tempI == 0) {
            tempX = 1 + BYTE_PER_RECORD * level;
            tempY = saveData[tempX];
            // Kept only if no solution exists or this one uses fewer jumps; with 5 jumps the
            // directions fill all four bit pairs of the first direction byte and bits 0 and 1 of
            // the second.
            if (tempY == 0 || movePos < tempY) {
               //record: move count, packed positions, then 2-bit directions
               saveData[tempX] = (byte)movePos;
               tempX++;
               saveData[tempX] = 0;
               tempY = tempX + MAX_MOVE;
               saveData[tempY] = 0;
               int hisPos = 0;
               for (int n = 0; n < movePos; n++) {
                  saveData[tempX] = (byte) (moveHistory[hisPos] & 0xF | moveHistory[hisPos + 1] << 4);
                  tempX++;
                  byte dirBits = (byte) (moveHistory[hisPos + 2] << ((n & 3) << 1));
                  saveData[tempY] = (byte)(saveData[tempY] | dirBits);
                  // A new direction byte is started after every fourth move and zeroed first,
                  // because bits are ORed in.
                  if ( (n & 3) == 3) {
                     tempY++;
                     saveData[tempY] = 0;
                  }
                  hisPos += 3;
               }
            }
            temps = stYouWin;
            // -99 and -100 become offsets +1 and 0 in loadLevel below: a win moves on, a loss
            // restarts the level.
            tempI = -99;
         } else if (tempI < 0) {
            temps = stYouLoose;
            tempI = -100;
         }
         if (tempI <= 0) {
            endText = temps;
            // Paints the end text now and holds it half a second before loading; the key handler
            // blocks meanwhile.
            this.serviceRepaints();
            try {
               Thread.sleep(500);
            }
            catch (InterruptedException ex1) {
            }
            endText = null;

            loadLevel(tempI + 100);
            this.repaint();
         }
         lockState = 0;
      }
      else if (keyCode == KEY_POUND) lockState = 1;

      gfx.drawRect(originX + cellW * cursorX, originY + cellH * cursorY, cellW, cellH);
   }

   /**
    * Stops scanning at the first ball that can still jump and returns 1; otherwise 0 for at most
    * one ball and -1 for more. A lone ball gives 0, two stuck balls give -1.
    */
   public int gameEnd() {
      int count = 0;
      byte isEnd = 0;
      for (int y = 0; y < MAX_Y && isEnd == 0; y++) {
         for (int x = 0; x < MAX_X && isEnd == 0; x++) {
            if (board[y][x] == BALL_CODE) {
               count++;
               if ( ((y >= 2 && board[y - 1][x] == BALL_CODE && board[y - 2][x] == EMPTY_CODE) ||
                     (y < MAX_Y-2 && board[y + 1][x] == BALL_CODE && board[y + 2][x] == EMPTY_CODE) ||
                     (x >= 2 && board[y][x - 1] == BALL_CODE && board[y][x - 2] == EMPTY_CODE) ||
                     (x < MAX_X-2 && board[y][x + 1] == BALL_CODE && board[y][x + 2] == EMPTY_CODE))) {
                  isEnd = 1;
               }
            }
         }
      }
      if (count <= 1 || isEnd != 0) return isEnd;
      return -1;
   }
}
