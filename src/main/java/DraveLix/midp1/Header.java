/*
 * Draws the title bar at the top of the calculator screen: a black background with one line of
 * italic proportional text. updateText picks the text for the current DashBoard mode. setText then
 * uses it as the whole title, or builds a default title with the number base, number format and
 * short text from Settings. updateSize picks a font from Settings.getFontSize() minus 2 and takes
 * the bar height from it.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Header {
    public final static int COLOR_TEXT = 0xE0D4BE;
    public final static int COLOR_BACKGROUND = 0x00000;
  
    private Font textFont;
    private int width, height;

    private String text = "";

    /**
     * Width starts at 0, so nothing is painted until setWidth or updateSize supplies a real width.
     */
    public Header() {
        updateSize(0, 0);
    }

    /**
     * Arithmetic, HexBin and unknown modes show the bare default title. Both conversion labels
     * have at least five characters, so they replace the title entirely.
     */
    public void updateText(int mode) {
        switch (mode) {
            case DashBoard.CALC_MODE_Arithmetic:
                setText(null);
                break;
            case DashBoard.CALC_MODE_TrigLog:
                setText(Settings.getDRGString());
                break;
            case DashBoard.CALC_MODE_Mem:
                setText(Settings.getMemoryStringShort());
                break;
            case DashBoard.CALC_MODE_Convert:
                setText("Conversions1");
                break;
            case DashBoard.CALC_MODE_Convert2:
                setText("Conversions2");
                break;
            case DashBoard.CALC_MODE_HexBin:
                setText(null);
                break;
            default:
                setText(null);
                break;                        
        }
    }
    
   private void setText(String text) {
        // Both strings are read on every call, so the default title follows the current Settings.
        String fse = Settings.getLocalNFSEString();
        String hexbin = Settings.getCalcBaseString();

        // Null or shorter than 5 characters: the default title is extended with the base, the
        // format and then the text, giving "DraveLix.m1 - <base> - <format> - <text>". Longer texts
        // replace the whole title.
        if ((text == null) || (text.length() < 5)) { // short texts are appended to the default title
             this.text = "DraveLix.m1";
        } else {
            this.text = text;
            return;
        }
        
        // Null or empty parts are skipped, so no dangling " - " appears.
        if ((hexbin != null) && (hexbin.length() > 0)) {
            this.text += " - " + hexbin;
        }
        if ((fse != null) && (fse.length() > 0)) {
            this.text += " - " + fse;
        }
        if (text != null) {
            this.text += " - " + text;
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the width changes; font and height stay as the last updateSize left them.
     */
    public void setWidth(int w) {
        width = w;
    }
    
    /**
     * The height argument is overwritten by the font height below, so only the width takes effect.
     */
    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;

        textFont = Settings.getFont( (byte)(Settings.getFontSize() - 2), Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC);
        
        this.height = textFont.getHeight();
    }
    
    protected void paint(Graphics g) {
        // clear background
        g.setClip(0 , 0, width, height);
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, width, height);
        
        g.setColor(COLOR_TEXT);
         
        // draw text
        g.setFont(textFont);
        if (text != null) {
            // Left-aligned at the top; text wider than the bar is cut at the right by the clip.
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
