/*
 * Base for full-screen scrolling text lists drawn on a Canvas, with an optional bottom bar holding
 * left and right button labels. prepareShow must run before display, since it stores the shared
 * Display, the screen to return to and the font that sizeChanged uses for the row layout. Key,
 * repeat and pointer events move the highlight through currItem and topItem. Selections and button
 * presses reach the subclass's handleKeyPress as Key codes, and leaving sets the stored next
 * screen as current. paint draws highlights, scroll arrows, row text and optional right-aligned
 * shortcuts from items and shortcuts.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class DisplayList extends Canvas {
    // color constants
    public final static int DEFAULT_COLOR_BACKGROUND = 0xFFFFFF;
    public final static int DEFAULT_COLOR_BORDER = 0x808080;
    public final static int DEFAULT_COLOR_TEXT = 0x000000;
    public final static int DEFAULT_COLOR_SELECTED_TEXT = 0xFFFFFF;
    public final static int DEFAULT_COLOR_SELECTED_BACKGROUND = 0x826B3E;
    public final static int DEFAULT_COLOR_ARROW = 0x5050A0;
    public final static int DEFAULT_COLOR_LIST = 0x00000;
    public final static int DEFAULT_COLOR_LIST_TEXT = 0xE0D4BE;

    //  color variables
    public int colorBackground = DEFAULT_COLOR_BACKGROUND;
    public int colorBorder = DEFAULT_COLOR_BORDER;
    public int colorText = DEFAULT_COLOR_TEXT;
    public int colorSelectedText = DEFAULT_COLOR_SELECTED_TEXT;
    public int colorSelectedBackground = DEFAULT_COLOR_SELECTED_BACKGROUND;
    public int colorArrow = DEFAULT_COLOR_ARROW;
    public int colorList = DEFAULT_COLOR_LIST;
    public int colorListText = DEFAULT_COLOR_LIST_TEXT;

    protected String leftButtonText = "Ok";
    protected String rightButtonText = "Cancel";

    /**
     * Integer division makes padding / 2 the offset used: with 3, each row gets 1 pixel above and
     * 1 below its text.
     */
    protected int padding = 3; // amount of pixels to add to line spacing
    protected Font font;
    protected int fontHeight;
    protected Displayable nextScreen;
    protected int currItem; /* 0-based */ // which scroll entry is currently highlighted
    protected int topItem; /* 0-based */ // which is the top scroll entry at the moment (for scrollbar)
    protected int maxItemCount; // how many items can be shown per page
    /**
     * Row height in pixels: font height plus 2 * (padding / 2).
     */
    protected int textHeight;
    /**
     * Static, so every list shares the Display last passed to prepareShow.
     */
    protected static Display display;
    protected boolean drawBorder = false;
    /**
     * Bounds of the row area, set by sizeChanged and -1 until then; bottom excludes the button
     * bar.
     */
    protected int top = -1, bottom = -1, left = -1, right = -1;
    /**
     * When true, a button bar is drawn under the rows, and soft-left is left to the subclass
     * instead of leaving the screen.
     */
    protected boolean displayList = true;
    protected String[] items;
    /**
     * Optional right-aligned texts per row; when set, it needs at least as many entries as items.
     */
    protected String[] shortcuts;

    /**
     * Defaults to a small plain proportional font.
     */
    public void prepareShow(Display display, Displayable nextScreen, boolean fullScreenMode) {
        prepareShow(display, nextScreen, fullScreenMode, Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    public void prepareShow(Display display, Displayable nextScreen, boolean fullScreenMode,
        int fontFace, int fontStyle, int fontSize) {
        prepareShow(display, nextScreen, fullScreenMode,
            Font.getFont(fontFace, fontStyle, fontSize));
    }
    
    public void prepareShow(Display display, Displayable nextScreen,
        boolean fullScreenMode, Font font) {
        DisplayList.display = display;
        this.nextScreen = nextScreen;
        this.font = font;
        setFullScreenMode(fullScreenMode);
    }

    protected void switchToNextScreen() {
        display.setCurrent(nextScreen);
    }
    
    protected abstract void handleKeyPress(int keyNum, boolean alreadyHandled);
    
    /**
     * Moves the highlight on UP and DOWN game actions, wrapping past either end, then scrolls so
     * it stays visible. With 5 items, 3 rows and currItem 0, UP gives currItem 4 and topItem 4 - 3
     * + 1 = 2. Returns whether the key was one of these.
     */
    protected boolean internalHandleKey(int keyCode) {
        boolean handled = false;
        switch (getGameAction(keyCode)) {
            case UP:
                currItem--;
                handled = true;
                break;
            case DOWN:
                currItem++;
                handled = true;
                break;
            default:
                break;
        }
        
        if (handled) {   
            if (currItem < 0) currItem = items.length - 1;
            if (currItem > items.length - 1) currItem = 0;
            if (currItem < topItem) topItem = currItem;
            if (currItem > topItem + maxItemCount - 1) topItem = currItem - maxItemCount + 1;
             repaint();
        }
        return handled;
    }
    
    /**
     * Maps a point to a row index, or -1 outside the row area. With padding 3, a border and
     * textHeight 14, y = 30 gives (30 - 1 - 1 - 0) / 14 = 2 rows past topItem. The result is not
     * capped at items.length.
     */
    private int positionToItem(int x, int y) {
       if ((x < left) || (x > right) || (y < top) || (y > bottom)) {
            return -1;
        } else {
            return ((y - padding / 2 - (drawBorder ? 1 : 0) - top) / textHeight + topItem);
        }
    }

    public void keyPressed(int keyCode) {
        // Navigation runs first so the subclass learns whether the key was already used.
        boolean handled = internalHandleKey(keyCode);
        int key = Key.keyCode2Key(keyCode, this);
        // In list mode KEY_SOFTLEFT is left for the subclass's handleKeyPress, while KEY_BACK and
        // KEY_SOFTRIGHT still leave the screen.
        if (displayList && (key == Key.KEY_SOFTLEFT)) {
            // do nothing
        } else {
            // Outside list mode soft-left also leaves the screen; all three keys mark the press as
            // handled.
            switch (key) {
                case Key.KEY_BACK:
                case Key.KEY_SOFTLEFT: 
                case Key.KEY_SOFTRIGHT:
                    handled = true;
                    switchToNextScreen();
                    break;
            }
        }
        // The subclass is always called, even after the screen has been switched.
        handleKeyPress(key, handled);
    }

    public void keyReleased(int keyCode) {
    }
    
    public void keyRepeated(int keyCode) {
        internalHandleKey(keyCode);
    }

    /**
     * A row tap selects that row and reports KEY_FIRE. Any press outside the rows ends by
     * returning to the next screen; in the button bar a left-half press is first reported as
     * KEY_SOFTLEFT.
     */
    public void pointerPressed(int x, int y) {
        int i = positionToItem(x, y);
        // A row below the last item holds nothing to select.
        if (i >= items.length) return;
        if (i >= 0) {
            currItem = i;
            handleKeyPress(Key.KEY_FIRE, false);
        } else {
            if (displayList && (y > bottom - textHeight)) {
                // buttons
                if (x < (left + right) / 2) {
                    handleKeyPress(Key.KEY_SOFTLEFT, false);
                } else {
                    switchToNextScreen();
                }
            }
            switchToNextScreen();
        }
    }

    /**
     * Dragging over rows moves the highlight without selecting; elsewhere the Canvas default
     * applies.
     */
    public void pointerDragged(int x, int y) {
        int i = positionToItem(x, y);
        if ((i >= 0) && (i < items.length)) {
            currItem = i;
            repaint();
        } else super.pointerDragged(x, y);
    }
    
    public void pointerReleased(int x, int y) {
    }    
    
    /**
     * Reads the canvas size rather than w and h, so callers may pass 0, 0. With textHeight 14 on a
     * 160-pixel screen in list mode, bottom = 160 - 16 = 144, and a border gives (144 - 2) / 14 =
     * 10 rows. topItem is reset, then moved just enough to keep currItem visible.
     */
    protected void sizeChanged(int w, int h) {
        fontHeight = font.getHeight();
        textHeight = fontHeight + 2 * (padding / 2);

        top = 0;
        left = 0;
        bottom = getHeight();
        if (displayList) {
            bottom -= textHeight + 2; /* substract button bar */
        }
        maxItemCount = (bottom - (drawBorder ? 2 : 0)) / textHeight;
        topItem = 0;
        right = getWidth();

        if (currItem > topItem + maxItemCount - 1) {
            topItem = currItem - maxItemCount + 1;
        }
    }

    /**
     * Row highlights are drawn before the arrows and text so those stay on top.
     */
    public void paint(Graphics g) {
        int border = drawBorder ? 1 : 0;
        // clear background
        int height = bottom - top;
        int width = right - left;

        // The first clip covers the whole canvas so the button bar below bottom can be drawn; it
        // is then narrowed to the row area.
        g.setClip(left, top, getWidth(), getHeight());
        g.setColor(colorBackground);
        g.fillRect(left, top, width, height);

        if (displayList) {
            // buttons
            g.setColor(colorList);
            g.fillRect(0, bottom, getWidth(), getHeight() - bottom);
            g.setColor(colorBorder);
            g.drawLine(0, bottom, getWidth(), bottom);
            g.setColor(colorListText);
            g.drawString(leftButtonText, padding, getHeight(), Graphics.BOTTOM | Graphics.LEFT); 
            g.drawString(rightButtonText, getWidth() - padding, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            g.setClip(left, top, width, height);
        }
        
        if (drawBorder) {
            // draw border
            g.setColor(colorBorder);
            g.drawRect(left, top, width - 1, height - 1);
        }
        
        g.setClip(left, top, width - 1, height - 1);
        
        // draw selection
        for (int i = topItem; i < items.length; i++) {
            // Rows from topItem to the end are all visited, even past the visible area; the clip
            // hides the extra ones.
            int currPos = top + (i - topItem) * textHeight + border;
            if (i == currItem) {
                g.setColor(colorSelectedBackground);
                g.fillRect(left + border, currPos, width - 2 * border, textHeight + padding / 2);
            }
        }

        // draw arrows
        g.setColor(colorArrow);
        // An upward triangle at the top signals rows hidden above.
        if (topItem > 0) {
            g.drawLine(left + width / 2, top,
                left + (width - textHeight) / 2, top + textHeight);
            g.drawLine(left + (width - textHeight) / 2, top + textHeight,
                left + (width + textHeight) / 2, top + textHeight);
            g.drawLine(left + (width + textHeight) / 2, top + textHeight,
                left + width / 2, top);
        }
        // A downward triangle at the bottom signals more items than fit from topItem on.
        if (topItem < items.length - maxItemCount) {
            g.drawLine(left + width / 2, bottom,
                left + (width - textHeight) / 2, bottom - textHeight);
            g.drawLine(left + (width - textHeight) / 2, bottom - textHeight,
                left + (width + textHeight) / 2, bottom - textHeight);
            g.drawLine(left + (width + textHeight) / 2, bottom - textHeight,
                left + width / 2, bottom);
        }
        
        g.setFont(font);
        
        // draw text
        for (int i = topItem; i < items.length; i++) {
            // Text starts padding / 2 below the row top, the same offset positionToItem subtracts.
            int currPos = top + (i - topItem) * textHeight + border + padding / 2;
            if (i == currItem) {
                g.setColor(colorSelectedText);
            } else {
                g.setColor(colorText);
            }
            g.drawString(items[i], left + border + padding, currPos, Graphics.TOP | Graphics.LEFT);
            // A shortcut is drawn only when it is non-null and non-empty.
            if ((shortcuts != null) && (shortcuts[i] != null) && (!shortcuts[i].equals(""))) {
                g.drawString(shortcuts[i], right - padding, currPos, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
