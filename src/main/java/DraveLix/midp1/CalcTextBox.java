/*
 * Renders one right-aligned line showing either a single stack element or a whole CalcStack,
 * formatted by a Real.NumberFormat. The format is static, so the notation, base and maximum width
 * set through any instance apply to all of them. updateSize recomputes the font, box height and
 * character limit. paint fills the box and draws the text stored by the last setContent call.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ral.Real;

public class CalcTextBox  {
    private Font textFont;
    private int top;
    private int width, height;

    /**
     * Shared by every instance and by the static base accessors.
     */
    private static Real.NumberFormat format = new Real.NumberFormat();
    private String text = "";

    public CalcTextBox() {
        setNumberFormat(Settings.getNFSE());
        updateSize(0, 0);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Negative settings mean fixed notation with that many digits: -3 gives FSE_FIX with precision
     * 3. Any other value keeps precision 16.
     */
    public void setNumberFormat(int numberFormat) {
        // transform calculator internal number format into
        // real class number format
        format.fse = internalFormatToRealFormat(numberFormat);
        if (numberFormat < 0) {
            format.precision = -numberFormat;
        } else {
            format.precision = 16;
        }
    }

    public static int getNumberBase() {
        return format.base;
    }

    public static void setNumberBase(int base) {
        format.base = base;
    }

    public void updateSize(int top, int width) {
        Real mw = new Real();

        this.top = top;
        this.width = width;
        
        textFont = Settings.getFont(Font.FACE_MONOSPACE);
        // Two pixels more than the font height, matching the top + 2 text offset in paint.
        height = textFont.getHeight() + 2;

        // set max-width
        format.maxwidth = mw.assign(width - 2).div(textFont.charWidth('0')).floor().toInteger();
    }
    
    /**
     * Settings 1 to 4 map to none, scientific, engineering and fixed; larger values fall back to
     * none, and zero or negative values to fixed.
     */
    private int internalFormatToRealFormat(int internalFormat) {
        switch (internalFormat) {
	        case 1:
        	    return Real.NumberFormat.FSE_NONE;
    	    case 2:
    	        return Real.NumberFormat.FSE_SCI;
	        case 3:
        	    return Real.NumberFormat.FSE_ENG;
	        case 4:
        	    return Real.NumberFormat.FSE_FIX;
	        default:
        	    if (internalFormat > 0) {
        	        return Real.NumberFormat.FSE_NONE;
        	    } else {
        	        return Real.NumberFormat.FSE_FIX;
        	    }
        }
    }

    protected void paint(Graphics g) {
        // draw background
        g.setClip(0 , top, width, height);
        g.setColor(0xFFFFFF);
        g.fillRect(0, top, width, height);

        // draw border line
        g.setColor(0x000000);
        // The rectangle spans x = -1 to x = width, both outside the clip set above, so only its
        // top and bottom edges show.
        g.drawRect(-1, top, width + 1, height - 1);

        // draw text
        g.setFont(textFont);
        if (text != null) {
            // Anchored one pixel in from the right edge, so text wider than the box is cut on the
            // left by the clip.
            g.drawString(text, width - 1, top + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public void setContent(StackElement top, boolean displayAsArc) {
        if (top == null) {
            text = "";
        } else {
            text = top.toString(format, displayAsArc);
        }
    }

    public void setContent(CalcStack calcStack, boolean displayAsArc) {
        if (calcStack == null) {
            text = "";
        } else {
            // The whole stack goes on one line, with entries joined by spaces, because a non-null
            // format is passed.
            text = calcStack.toString(format, displayAsArc);
        }
    }
}
