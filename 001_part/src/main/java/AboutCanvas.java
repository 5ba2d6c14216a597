/*
 * Draws the about screen that TR shows first and on each later start. Four lines are centred on
 * half the canvas width, on fixed baselines from 15 to 70 pixels. Each line uses its own
 * proportional font size and style.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class AboutCanvas extends Canvas {
	public void paint(Graphics g){
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,Font.SIZE_LARGE));
		g.setColor(Colors.FGCOLOR);
		g.drawString("Text Reader",getWidth()/2,15,g.BASELINE | g.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,Font.SIZE_SMALL));
		g.drawString("Version 0.3.0",getWidth()/2,30,g.BASELINE | g.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString("Written By",getWidth()/2,45,g.BASELINE | g.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,Font.SIZE_LARGE));
		g.drawString("Sam Carter",getWidth()/2,70,g.BASELINE | g.HCENTER);

	}
}
