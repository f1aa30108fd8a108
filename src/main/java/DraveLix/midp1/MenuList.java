/*
 * Bottom bar that paints one left-aligned label and one right-aligned label over a black strip
 * with a grey top line.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuList {
	public static final int COLOR_BACKGROUND = 0x000000;
	public static final int COLOR_TEXT = 0xE0D4BE;
	public static final int COLOR_BORDER = 0x808080;

	private Font textFont;

	private int top, bottom, width, height;
	
	private String textLeft;
	private String textRight;

	/**
	 * Zero width and bottom only set up the font and height.
	 */
	public MenuList() { 
		updateSize(0, 0); 
	}

	public void setTexts(String t1, String t2) {
		textLeft = t1;
		textRight = t2;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * b is the bar's bottom edge, and the height is the font height plus 2. A 14-pixel font at b
	 * 320 gives a bar from 304 to 320.
	 */
	public void updateSize(int w, int b) {
		width = w;
		textFont = Settings.getFont(Settings.getFontSize(), Font.FACE_MONOSPACE);
		height = textFont.getHeight() + 2;
		top = b - height;
		bottom = b;
	}
	
	protected void paint(Graphics g) {
		// Clipping to the bar keeps the drawing out of the area above it.
		g.setClip(0, top, width, height);
		g.setColor(COLOR_BACKGROUND);
		g.fillRect(0, top, width, height);
		g.setColor(COLOR_BORDER);
		g.drawLine(0, top, width, top);
		g.setColor(COLOR_TEXT);
		g.setFont(textFont);
		g.drawString(textLeft, 5, bottom, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(textRight, width-5, bottom, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
