/*
 * Drives a MIDP calculator screen: it maps hardware keys and screen touches to CalcButton objects,
 * turns each button into a short or long function number, applies that function to a CalcStack
 * expression stack, evaluates the stack and refreshes the text box. A press only marks the button
 * and starts a REPEAT_WAIT timer; releasing first runs the short function, while the timer or a
 * platform key repeat runs the long one instead. Every function goes through handleFunction, which
 * records most of them on undoStack so undo can rebuild the stack by replaying that record from
 * startDRG and startBase. setMode rebinds the keypad for each of six modes, and sizeChanged lays
 * the keypad out below the header and text box.
 */
package DraveLix.midp1;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import ral.Real;

public class DashBoard extends Canvas {

    /**
     * Mode codes stored in currentMode. nextMode walks them in the ring Arithmetic, TrigLog,
     * HexBin, Mem, Convert, Convert2 and back, which is not their numeric order, and previousMode
     * walks the same ring backwards.
     */
    public static final int CALC_MODE_Arithmetic = 1;
    public static final int CALC_MODE_TrigLog = 2;
    public static final int CALC_MODE_Mem = 3;
    public static final int CALC_MODE_Convert = 4;
    public static final int CALC_MODE_Convert2 = 5;
    public static final int CALC_MODE_HexBin = 6;

    /**
     * Filled over the whole canvas at the start of paint, underneath the header, text box and
     * keypad.
     */
    public static final int COLOR_BACKGROUND = 0x000000;
    /**
     * Milliseconds a button must stay held before TimerTaskRepeat fires its long function;
     * releasing sooner cancels the timer and runs the short function instead.
     */
    private static final int REPEAT_WAIT = 600;

    /**
     * Static so the static TimerTaskRepeat can reach it for callSerially; each DashBoard
     * construction overwrites it, as it does settings and app.
     */
    private static Display display;
    private static Settings settings;

    /**
     * Cached by sizeChanged; paint fills this area, and pointerReleased uses height to keep
     * gestures off the soft-key strip.
     */
    private int width; /* width in pixels */
    private int height; /* height in pixels */
    /**
     * Computed by sizeChanged from the space left under the header and text box; all twelve keypad
     * buttons share these sizes.
     */
    private int buttonWidth;
    private int buttonHeight;

    /**
     * Only b0 to b9, bStar and bPound get a keypad position in sizeChanged and are drawn in paint;
     * the soft keys are placed over the menu strip, and the remaining buttons serve hardware keys,
     * gestures and the fixed functions set in the constructor.
     */
    private CalcButton b0;
    private CalcButton b1;
    private CalcButton b2;
    private CalcButton b3;
    private CalcButton b4;
    private CalcButton b5;
    private CalcButton b6;
    private CalcButton b7;
    private CalcButton b8;
    private CalcButton b9;
    private CalcButton bStar;
    private CalcButton bPound;
    private CalcButton bC;
    private CalcButton bBack;
    private CalcButton bUp;
    private CalcButton bDown;
    private CalcButton bLeft;
    private CalcButton bRight;
    private CalcButton bFire;
    private CalcButton bSoftLeft;
    private CalcButton bSoftRight;
    private CalcButton bSend;

    /**
     * One of the CALC_MODE constants; it decides which functions setMode bound to the keypad and
     * what the header shows.
     */
    private int currentMode;
    /**
     * Set once the long function of the current press has run, so the release that follows does
     * not also run the short function; buttonPressed resets it for each new press.
     */
    private boolean buttonRepeat;

    /**
     * Expression being built: numbers still being typed, finished numbers, operators and brackets,
     * evaluated again after every function.
     */
    private CalcStack calcStack;
    /**
     * undoStack holds the function numbers applied since the last all clear, oldest at index 0,
     * and is replayed by undo; redoStack holds the functions taken off by undo, next to replay on
     * top, and is emptied when new input arrives outside a replay.
     */
    private UndoRedoStack undoStack;
    private UndoRedoStack redoStack;

    /**
     * Supplies the Command objects added in setFullScreenMode and is handed on to Menu.show.
     */
    private static DraveLix_2 app;

    /**
     * Start as null so sizeChanged skips its layout until the constructor has created all three.
     */
    private Header header = null;
    private CalcTextBox calcTextBox = null;
    private MenuList menuList = null;

    /**
     * The one pending long-press timer; buttonPressed replaces it, while buttonRepeated and
     * buttonReleased cancel it and set it back to null.
     */
    private static Timer timer = null;
    /**
     * Button held down at the moment, or null; repeat, drag and release events compare against it,
     * and a drag off the button sets it back to null.
     */
    private CalcButton pressedButton = null;
    /**
     * Where the pointer went down, kept for pointerReleased to measure the stroke; -1 until the
     * first touch.
     */
    private int pressedX = -1;
    private int pressedY = -1;

    /**
     * Angle mode and number base in force when the current undo record began; undo restores them
     * before replaying, so replayed drg and base functions start from the same settings as the
     * first time. allClear captures them again.
     */
    private byte startDRG = Settings.getDRG();
    private int startBase = Settings.getCalcBase();
    
    /**
     * True while undo or redo feed recorded functions back through handleFunction, which then
     * leaves redoStack untouched.
     */
    private boolean isReUndoing;

    /**
     * Order matters here: the buttons must exist before setFullScreenMode gives the soft keys
     * their functions, sizeChanged then positions them, and setMode runs last to bind the keypad
     * for Arithmetic mode. Buttons whose functions never depend on the mode get them once, here.
     */
    public DashBoard(DraveLix_2 app, Display display, Settings settings) {

        DashBoard.app = app;
        DashBoard.display = display;
        DashBoard.settings = settings;

        /* init stacks */
        calcStack = new CalcStack();
        // Both histories start empty, so the first undo only returns to Arithmetic mode.
        undoStack = new UndoRedoStack();
        redoStack = new UndoRedoStack();

        /* init objects */
        header = new Header();
        calcTextBox = new CalcTextBox();
        menuList = new MenuList();
        // These labels name the functions setFullScreenMode gives the two soft keys per vendor, so
        // a change on either side needs the matching change on the other.
        switch (Key.getVendor()) {
        case Key.VENDOR_SONYERICSSON:
            menuList.setTexts("=", "Menu");
            break;
        case Key.VENDOR_NOKIA:
            menuList.setTexts("Menu", "Clear");
            break;
        default:
            menuList.setTexts("Clear", "Menu");
            break;
        }
        b1 = new CalcButton(CalcButton.BUTTON_1);
        b2 = new CalcButton(CalcButton.BUTTON_2);
        b3 = new CalcButton(CalcButton.BUTTON_3);
        b4 = new CalcButton(CalcButton.BUTTON_4);
        b5 = new CalcButton(CalcButton.BUTTON_5);
        b6 = new CalcButton(CalcButton.BUTTON_6);
        b7 = new CalcButton(CalcButton.BUTTON_7);
        b8 = new CalcButton(CalcButton.BUTTON_8);
        b9 = new CalcButton(CalcButton.BUTTON_9);
        bStar = new CalcButton(CalcButton.BUTTON_STAR);
        b0 = new CalcButton(CalcButton.BUTTON_0);
        bPound = new CalcButton(CalcButton.BUTTON_POUND);
        bC = new CalcButton(CalcButton.BUTTON_C);
        // A short press deletes one character or element; a long press clears everything,
        // including the undo record.
        bC.setFunctionalities(CalcButton.FUNCTION_clear, CalcButton.FUNCTION_allclear);
        bBack = new CalcButton(CalcButton.BUTTON_BACK);
        // Back only has a short function, so keyCode2Button returns null for its repeats.
        bBack.setFunctionalities(CalcButton.FUNCTION_undo, CalcButton.FUNCTION_none);
        bUp = new CalcButton(CalcButton.BUTTON_UP);
        bDown = new CalcButton(CalcButton.BUTTON_DOWN);
        bLeft = new CalcButton(CalcButton.BUTTON_LEFT);
        // Left and Right step through the history one function at a time, or on a long press jump
        // to its start or its end.
        bLeft.setFunctionalities(CalcButton.FUNCTION_undo, CalcButton.FUNCTION_stack_first);
        bRight = new CalcButton(CalcButton.BUTTON_RIGHT);
        bRight.setFunctionalities(CalcButton.FUNCTION_redo, CalcButton.FUNCTION_stack_last);
        bFire = new CalcButton(CalcButton.BUTTON_FIRE);
        // Fire evaluates; its long press returns the keypad to Arithmetic mode.
        bFire.setFunctionalities(CalcButton.FUNCTION_equals, CalcButton.FUNCTION_toarith);
        bSoftLeft = new CalcButton(CalcButton.BUTTON_SOFT_LEFT);
        bSoftRight = new CalcButton(CalcButton.BUTTON_SOFT_RIGHT);
        bSend = new CalcButton(CalcButton.BUTTON_SEND);
        // Send has no long function, so its repeats map to null and only the release runs equals.
        bSend.setFunctionalities(CalcButton.FUNCTION_equals, CalcButton.FUNCTION_none);

        // Runs before sizeChanged so that getWidth and getHeight already reflect the chosen screen
        // mode.
        setFullScreenMode(Settings.getFullScreen());
        // Zero arguments make sizeChanged read getWidth and getHeight itself.
        sizeChanged(0, 0);

        setMode(CALC_MODE_Arithmetic);
    }
    
    /**
     * Applies a new number format to the text box and header, runs makeAllFinished on the stack,
     * and redraws the stack in the new format.
     */
    public void setNumberFormat(byte numberFormat) {
    	calcTextBox.setNumberFormat(numberFormat);
    	header.updateText(currentMode);
    	calcStack.makeAllFinished();
        updateCalcTextBox();
    	repaint();
    }

    /**
     * A font change alters the heights of the header and text box, so the whole layout is
     * recomputed from the current canvas size.
     */
    public void updateCalcFont() {
        sizeChanged(0, 0);
        repaint();
    }

    /**
     * On an empty stack only the mode returns to Arithmetic. A number still being typed loses its
     * last character, so "12.5" becomes "12.", and is popped once isEditingNumberEmpty says
     * nothing is left; any other top element, operator or finished number, is popped whole.
     */
    private void clear() {
        if (calcStack.isEmpty()) {
            setMode(CALC_MODE_Arithmetic);
        } else {
            StackElement top = calcStack.peek();

            if (top.getCalcType() == StackElement.EditingNumber) {
                /* delete last digit of string */
                top.setValueString(top.getValueString().substring(0, top.getValueString().length() - 1));

                /* delete string if last digit is deleted */
                if (top.isEditingNumberEmpty()) {
                    calcStack.pop();
                }
            } else {
                calcStack.pop();
            }
        }
        updateCalcTextBox();
        repaint();
    }

    /**
     * Empties the expression and the undo record and returns to Arithmetic. The current angle mode
     * and base become the new start state for undo, because replay will begin from this empty
     * record. handleFunction then empties the redo history too, unless a replay is running.
     */
    private void allClear() {
        calcStack.clear();
        undoStack.clear();
        setMode(CALC_MODE_Arithmetic);
        startDRG = Settings.getDRG();
        startBase = Settings.getCalcBase();
    }

    /**
     * Undo rebuilds rather than reverses: the latest function moves to redoStack, the stack is
     * emptied, angle mode and base go back to their start values, and the rest of the record is
     * replayed. With an empty record it only switches to Arithmetic mode.
     */
    public void undo(boolean undoAll) {
        if (undoStack.isEmpty()) {
            setMode(CALC_MODE_Arithmetic);
        } else {
            redoStack.push(undoStack.pop());
            calcStack.clear();
            Settings.setDRG(startDRG);
            Settings.setCalcBase(startBase);
            header.updateText(currentMode);

            // Undo all moves every function to redoStack; popping newest first leaves the oldest
            // on top, so redo replays them in their first order.
            if (undoAll) {
                while (undoStack.size() > 0) {
                    redoStack.push(undoStack.pop());
                }
            } else {
                // replay all remaining steps from the start state
                int sz = undoStack.size();
                // Keeps the replayed functions from clearing redoStack, which now holds the step
                // just undone.
                isReUndoing = true;
                for (int i = 0; i < sz; i++) {
                    handleFunction(undoStack.peek(i));
                }
                isReUndoing = false;
                undoStack.setSize(sz);
            }
    	}
        // Both branches end with a fresh evaluation and text box; undo itself does not repaint.
        calcStack.evaluate();
        updateCalcTextBox();
    }

    /**
     * Each replayed function goes through handleFunction, which pushes it back onto undoStack, so
     * the undo record grows back step by step. Redo all keeps going until redoStack is empty; with
     * nothing to redo only the text box is refreshed.
     */
    private void redo(boolean redoAll) {
        if (!redoStack.isEmpty()) {
            isReUndoing = true;
            if (redoAll) {
                while (redoStack.size() > 0) {
                    handleFunction(redoStack.pop());
                }
             } else {
                handleFunction(redoStack.pop());
            }
            isReUndoing = false;
            calcStack.evaluate();
        }
        updateCalcTextBox();
    }

    /**
     * In full-screen mode the soft buttons get the functions their MenuList labels name; otherwise
     * they get none, and their actions come through the commands. Equals is left out for Nokia and
     * Samsung, and Clear for Sony Ericsson.
     */
    public void setFullScreenMode(boolean fullScreenMode) {
        super.setFullScreenMode(fullScreenMode);
        // Both soft keys are reset first so that leaving full-screen mode takes their functions
        // away; a touch on the strip then returns null in position2Button and their keys map to
        // null.
        bSoftLeft.setFunctionalities(CalcButton.FUNCTION_none, CalcButton.FUNCTION_none);
        bSoftRight.setFunctionalities(CalcButton.FUNCTION_none, CalcButton.FUNCTION_none);
        if (fullScreenMode) {
            bSoftLeft.setFunctionalities((Key.getVendor() == Key.VENDOR_NOKIA) ? CalcButton.FUNCTION_menu : (Key.getVendor() == Key.VENDOR_SONYERICSSON) ? CalcButton.FUNCTION_equals : CalcButton.FUNCTION_clear, CalcButton.FUNCTION_none);
            bSoftRight.setFunctionalities((Key.getVendor() == Key.VENDOR_NOKIA) ? CalcButton.FUNCTION_clear : CalcButton.FUNCTION_menu, CalcButton.FUNCTION_none);
        }

        if (Key.getVendor() != Key.VENDOR_NOKIA && Key.getVendor() != Key.VENDOR_SAMSUNG) {
            addCommand(app.commandEquals);
        }
        addCommand(app.commandExit);
        addCommand(app.commandToArith);
        addCommand(app.commandNext);
        addCommand(app.commandUndo);
        addCommand(app.commandConstants);
        addCommand(app.commandSettings);
        addCommand(app.commandHelp);
        if (Key.getVendor() != Key.VENDOR_SONYERICSSON) {
            addCommand(app.commandClear);
        }
    }

    /**
     * Moves one step forward in the mode ring and returns the new mode; an unknown currentMode is
     * left as it is and returned unchanged.
     */
    public int nextMode() {
        switch (currentMode) {
        case CALC_MODE_Arithmetic:
            setMode(CALC_MODE_TrigLog);
            break;
        case CALC_MODE_TrigLog:
            setMode(CALC_MODE_HexBin);
            break;
        case CALC_MODE_Mem:
            setMode(CALC_MODE_Convert);
            break;
        case CALC_MODE_Convert:
            setMode(CALC_MODE_Convert2);
            break;
        case CALC_MODE_Convert2:
            setMode(CALC_MODE_Arithmetic);
            break;
        case CALC_MODE_HexBin:
            setMode(CALC_MODE_Mem);
            break;
        }
        return currentMode;
    }

    /**
     * Reverse of nextMode, for example Arithmetic goes to Convert2 and HexBin to TrigLog.
     */
    public int previousMode() {
        switch (currentMode) {
        case CALC_MODE_Arithmetic:
            setMode(CALC_MODE_Convert2);
            break;
        case CALC_MODE_TrigLog:
            setMode(CALC_MODE_Arithmetic);
            break;
        case CALC_MODE_Mem:
            setMode(CALC_MODE_HexBin);
            break;
        case CALC_MODE_Convert:
            setMode(CALC_MODE_Mem);
            break;
        case CALC_MODE_Convert2:
            setMode(CALC_MODE_Convert);
            break;
        case CALC_MODE_HexBin:
            setMode(CALC_MODE_TrigLog);
            break;
        }
        return currentMode;
    }

    /**
     * Rebinds the short and long functions of the twelve keypad buttons and of Up and Down only;
     * the other buttons keep their constructor bindings. In every mode Up and Down step to the
     * same neighbours as previousMode and nextMode, and their long press returns to Arithmetic.
     */
    public void setMode(int mode) {
        currentMode = mode;
        if (mode == CALC_MODE_Arithmetic) {
            // Both layouts keep the digits on their keys, decimal and exponent on star, sign
            // change on 0 and equals on pound; they differ only in where the long-press operators
            // and brackets sit.
            if (Settings.getUseAlternativeLayout()) { // Alternative layout
                b1.setFunctionalities(CalcButton.FUNCTION_1, CalcButton.FUNCTION_plus);
                b2.setFunctionalities(CalcButton.FUNCTION_2, CalcButton.FUNCTION_minus);
                b3.setFunctionalities(CalcButton.FUNCTION_3, CalcButton.FUNCTION_times);
                b4.setFunctionalities(CalcButton.FUNCTION_4, CalcButton.FUNCTION_div);
                b5.setFunctionalities(CalcButton.FUNCTION_5, CalcButton.FUNCTION_sqr);
                b6.setFunctionalities(CalcButton.FUNCTION_6, CalcButton.FUNCTION_sqrt);
                b7.setFunctionalities(CalcButton.FUNCTION_7, CalcButton.FUNCTION_pow);
                b8.setFunctionalities(CalcButton.FUNCTION_8, CalcButton.FUNCTION_inv);
                b9.setFunctionalities(CalcButton.FUNCTION_9, CalcButton.FUNCTION_leftbracket);
                bStar.setFunctionalities(CalcButton.FUNCTION_decimal, CalcButton.FUNCTION_exp);
                b0.setFunctionalities(CalcButton.FUNCTION_0, CalcButton.FUNCTION_plusminus);
                bPound.setFunctionalities(CalcButton.FUNCTION_equals, CalcButton.FUNCTION_rightbracket);
            } else { // Normal layout
                b1.setFunctionalities(CalcButton.FUNCTION_1, CalcButton.FUNCTION_sqrt);
                b2.setFunctionalities(CalcButton.FUNCTION_2, CalcButton.FUNCTION_sqr);
                b3.setFunctionalities(CalcButton.FUNCTION_3, CalcButton.FUNCTION_plus);
                b4.setFunctionalities(CalcButton.FUNCTION_4, CalcButton.FUNCTION_pow);
                b5.setFunctionalities(CalcButton.FUNCTION_5, CalcButton.FUNCTION_inv);
                b6.setFunctionalities(CalcButton.FUNCTION_6, CalcButton.FUNCTION_minus);
                b7.setFunctionalities(CalcButton.FUNCTION_7, CalcButton.FUNCTION_leftbracket);
                b8.setFunctionalities(CalcButton.FUNCTION_8, CalcButton.FUNCTION_rightbracket);
                b9.setFunctionalities(CalcButton.FUNCTION_9, CalcButton.FUNCTION_times);
                bStar.setFunctionalities(CalcButton.FUNCTION_decimal, CalcButton.FUNCTION_exp);
                b0.setFunctionalities(CalcButton.FUNCTION_0, CalcButton.FUNCTION_plusminus);
                bPound.setFunctionalities(CalcButton.FUNCTION_equals, CalcButton.FUNCTION_div);
            }
            bUp.setFunctionalities(CalcButton.FUNCTION_toconvert2, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_totriglog, CalcButton.FUNCTION_toarith);
        } else if (mode == CALC_MODE_TrigLog) {
            // Each long press gives the inverse of the short function, sin and asin on 1 through
            // tanh and atanh on 6.
            b1.setFunctionalities(CalcButton.FUNCTION_sin, CalcButton.FUNCTION_asin);
            b2.setFunctionalities(CalcButton.FUNCTION_cos, CalcButton.FUNCTION_acos);
            b3.setFunctionalities(CalcButton.FUNCTION_tan, CalcButton.FUNCTION_atan);
            b4.setFunctionalities(CalcButton.FUNCTION_sinh, CalcButton.FUNCTION_asinh);
            b5.setFunctionalities(CalcButton.FUNCTION_cosh, CalcButton.FUNCTION_acosh);
            b6.setFunctionalities(CalcButton.FUNCTION_tanh, CalcButton.FUNCTION_atanh);
            b7.setFunctionalities(CalcButton.FUNCTION_pi, CalcButton.FUNCTION_drg);
            b8.setFunctionalities(CalcButton.FUNCTION_degrees, CalcButton.FUNCTION_fac);
            b9.setFunctionalities(CalcButton.FUNCTION_switchxy, CalcButton.FUNCTION_percent);
            bStar.setFunctionalities(CalcButton.FUNCTION_e, CalcButton.FUNCTION_fse);
            b0.setFunctionalities(CalcButton.FUNCTION_e_pow, CalcButton.FUNCTION_ln);
            bPound.setFunctionalities(CalcButton.FUNCTION_10_pow, CalcButton.FUNCTION_log);
            bUp.setFunctionalities(CalcButton.FUNCTION_toarith, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_tohex, CalcButton.FUNCTION_toarith);
        } else if (mode == CALC_MODE_Mem) {
            // For slots 1 to 4 the short press recalls, stores or adds to memory (r, s, p) across
            // a row, and the long press on the third column clears that slot; the first two
            // columns have no long function.
            b1.setFunctionalities(CalcButton.FUNCTION_m1r, CalcButton.FUNCTION_none);
            b2.setFunctionalities(CalcButton.FUNCTION_m1s, CalcButton.FUNCTION_none);
            b3.setFunctionalities(CalcButton.FUNCTION_m1p, CalcButton.FUNCTION_m1c);
            b4.setFunctionalities(CalcButton.FUNCTION_m2r, CalcButton.FUNCTION_none);
            b5.setFunctionalities(CalcButton.FUNCTION_m2s, CalcButton.FUNCTION_none);
            b6.setFunctionalities(CalcButton.FUNCTION_m2p, CalcButton.FUNCTION_m2c);
            b7.setFunctionalities(CalcButton.FUNCTION_m3r, CalcButton.FUNCTION_none);
            b8.setFunctionalities(CalcButton.FUNCTION_m3s, CalcButton.FUNCTION_none);
            b9.setFunctionalities(CalcButton.FUNCTION_m3p, CalcButton.FUNCTION_m3c);
            bStar.setFunctionalities(CalcButton.FUNCTION_m4r, CalcButton.FUNCTION_none);
            b0.setFunctionalities(CalcButton.FUNCTION_m4s, CalcButton.FUNCTION_none);
            bPound.setFunctionalities(CalcButton.FUNCTION_m4p, CalcButton.FUNCTION_m4c);
            bUp.setFunctionalities(CalcButton.FUNCTION_tohex, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_toconvert, CalcButton.FUNCTION_toarith);
        } else if (mode == CALC_MODE_Convert) {
            // Each conversion key has its reverse on the long press; handleFunction carries out
            // the arithmetic.
            b1.setFunctionalities(CalcButton.FUNCTION_kmh_to_ms, CalcButton.FUNCTION_ms_to_kmh);
            b2.setFunctionalities(CalcButton.FUNCTION_mph_to_ms, CalcButton.FUNCTION_ms_to_mph);
            b3.setFunctionalities(CalcButton.FUNCTION_mph_to_kmh, CalcButton.FUNCTION_kmh_to_mph);
            b4.setFunctionalities(CalcButton.FUNCTION_knot_to_ms, CalcButton.FUNCTION_ms_to_knot);
            b5.setFunctionalities(CalcButton.FUNCTION_knot_to_kmh, CalcButton.FUNCTION_kmh_to_knot);
            b6.setFunctionalities(CalcButton.FUNCTION_mpg_to_l100km, CalcButton.FUNCTION_l100km_to_mpg);
            b7.setFunctionalities(CalcButton.FUNCTION_hp_to_kw, CalcButton.FUNCTION_kw_to_hp);
            b8.setFunctionalities(CalcButton.FUNCTION_kcal_to_kj, CalcButton.FUNCTION_kj_to_kcal);
            b9.setFunctionalities(CalcButton.FUNCTION_kwh_to_mj, CalcButton.FUNCTION_mj_to_kwh);
            bStar.setFunctionalities(CalcButton.FUNCTION_bar_to_pa, CalcButton.FUNCTION_pa_to_bar);
            b0.setFunctionalities(CalcButton.FUNCTION_mmhg_to_pa, CalcButton.FUNCTION_pa_to_mmhg);
            bPound.setFunctionalities(CalcButton.FUNCTION_bar_to_mmhg, CalcButton.FUNCTION_mmhg_to_bar);
            bUp.setFunctionalities(CalcButton.FUNCTION_tomem, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_toconvert2, CalcButton.FUNCTION_toarith);
        } else if (mode == CALC_MODE_Convert2) {
            b1.setFunctionalities(CalcButton.FUNCTION_inch_to_cm, CalcButton.FUNCTION_cm_to_inch);
            b2.setFunctionalities(CalcButton.FUNCTION_feet_to_cm, CalcButton.FUNCTION_cm_to_feet);
            b3.setFunctionalities(CalcButton.FUNCTION_yd_to_m, CalcButton.FUNCTION_m_to_yd);
            b4.setFunctionalities(CalcButton.FUNCTION_mile_to_km, CalcButton.FUNCTION_km_to_mile);
            b5.setFunctionalities(CalcButton.FUNCTION_nmile_to_km, CalcButton.FUNCTION_km_to_nmile);
            b6.setFunctionalities(CalcButton.FUNCTION_acre_to_hectar, CalcButton.FUNCTION_hectar_to_acre);
            b7.setFunctionalities(CalcButton.FUNCTION_usg_to_l, CalcButton.FUNCTION_l_to_usg);
            b8.setFunctionalities(CalcButton.FUNCTION_oz_to_g, CalcButton.FUNCTION_g_to_oz);
            b9.setFunctionalities(CalcButton.FUNCTION_lb_to_kg, CalcButton.FUNCTION_kg_to_lb);
            bStar.setFunctionalities(CalcButton.FUNCTION_f_to_c, CalcButton.FUNCTION_c_to_f);
            b0.setFunctionalities(CalcButton.FUNCTION_c_to_k, CalcButton.FUNCTION_k_to_c);
            bPound.setFunctionalities(CalcButton.FUNCTION_f_to_k, CalcButton.FUNCTION_k_to_f);
            bUp.setFunctionalities(CalcButton.FUNCTION_toconvert, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_toarith, CalcButton.FUNCTION_toarith);
        } else if (mode == CALC_MODE_HexBin) {
            // Digits stay on the short press so numbers can be typed in the chosen base; long
            // presses give A to F on 1 to 6 and choose base 2, 8, 10 or 16 on 7, 8, 9 and pound.
            b1.setFunctionalities(CalcButton.FUNCTION_1, CalcButton.FUNCTION_hexa);
            b2.setFunctionalities(CalcButton.FUNCTION_2, CalcButton.FUNCTION_hexb);
            b3.setFunctionalities(CalcButton.FUNCTION_3, CalcButton.FUNCTION_hexc);
            b4.setFunctionalities(CalcButton.FUNCTION_4, CalcButton.FUNCTION_hexd);
            b5.setFunctionalities(CalcButton.FUNCTION_5, CalcButton.FUNCTION_hexe);
            b6.setFunctionalities(CalcButton.FUNCTION_6, CalcButton.FUNCTION_hexf);
            b7.setFunctionalities(CalcButton.FUNCTION_7, CalcButton.FUNCTION_bin);
            b8.setFunctionalities(CalcButton.FUNCTION_8, CalcButton.FUNCTION_oct);
            b9.setFunctionalities(CalcButton.FUNCTION_9, CalcButton.FUNCTION_dec);
            bStar.setFunctionalities(CalcButton.FUNCTION_decimal, CalcButton.FUNCTION_exp);
            b0.setFunctionalities(CalcButton.FUNCTION_0, CalcButton.FUNCTION_plusminus);
            bPound.setFunctionalities(CalcButton.FUNCTION_equals, CalcButton.FUNCTION_hex);
            bUp.setFunctionalities(CalcButton.FUNCTION_totriglog, CalcButton.FUNCTION_toarith);
            bDown.setFunctionalities(CalcButton.FUNCTION_tomem, CalcButton.FUNCTION_toarith);
        }
        header.updateText(currentMode);
        repaint();
    }

    /**
     * Reapplies the bindings of the mode already active, which picks up the current
     * Settings.getUseAlternativeLayout value.
     */
    public void setMode() {
        setMode(currentMode);
    }

    /**
     * If the top element reports isValue it is popped first, so a constant or memory value
     * replaces that number instead of following it; after an operator or bracket the value is
     * simply pushed.
     */
    private void pushReal(Real value) {
        if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
            calcStack.pop();
        }
        calcStack.push(value);
        updateCalcTextBox();
    }

    /**
     * Key.keyCode2Key turns the platform code into a logical key, which picks one button; unmapped
     * keys give null. A button whose function for this kind of event is none also gives null, for
     * example a repeat of the 1 key in Mem mode, so callers never act on it.
     */
    private CalcButton keyCode2Button(int keyCode, boolean isRepeating) {

        CalcButton b = null;
        switch (Key.keyCode2Key(keyCode, this)) {
            case Key.KEY_0:
                b = b0;
                break;
            case Key.KEY_1:
                b = b1;
                break;
            case Key.KEY_2:
                b = b2;
                break;
            case Key.KEY_3:
                b = b3;
                break;
            case Key.KEY_4:
                b = b4;
                break;
            case Key.KEY_5:
                b = b5;
                break;
            case Key.KEY_6:
                b = b6;
                break;
            case Key.KEY_7:
                b = b7;
                break;
            case Key.KEY_8:
                b = b8;
                break;
            case Key.KEY_9:
                b = b9;
                break;
            case Key.KEY_STAR:
                b = bStar;
                break;
            case Key.KEY_POUND:
                b = bPound;
                break;
            case Key.KEY_UP:
                b = bUp;
                break;
            case Key.KEY_RIGHT:
                b = bRight;
                break;
            case Key.KEY_DOWN:
                b = bDown;
                break;
            case Key.KEY_LEFT:
                b = bLeft;
                break;
            case Key.KEY_FIRE:
                b = bFire;
                break;
            case Key.KEY_C:
                b = bC;
                break;
            case Key.KEY_SEND:
                b = bSend;
                break;
            case Key.KEY_BACK:
                b = bBack;
                break;
            case Key.KEY_SOFTLEFT:
                b = bSoftLeft;
                break;
            case Key.KEY_SOFTRIGHT:
                b = bSoftRight;
                break;
        }
        if (b != null && ((isRepeating && b.getLongFunctionality() == CalcButton.FUNCTION_none) || (!isRepeating && b.getShortFunctionality() == CalcButton.FUNCTION_none))) {
            b = null;
        }
        return b;
    }

    /**
     * Checks the buttons in array order and takes the first whose isPosOn accepts the point. Only
     * the short function is checked, so a soft key without one, outside full-screen mode, gives
     * null and the touch goes to the Canvas default handling.
     */
    private CalcButton position2Button(int x, int y) {

        CalcButton[] buttons = new CalcButton[] {b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, bStar, bPound, bBack, bC, bDown, bFire, bLeft, bRight, bSend, bSoftLeft, bSoftRight, bUp};

        CalcButton b = null;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isPosOn(x, y)) {
                b = buttons[i];
                break;
            }
        }
        if (b != null && b.getShortFunctionality() == CalcButton.FUNCTION_none) {
            b = null;
        }
        return b;
    }

    /**
     * Null gives FUNCTION_none, which handleFunction treats as no change to the stack.
     */
    private int button2Function(CalcButton currButton, boolean isRepeating) {
        if (currButton == null) {
            return CalcButton.FUNCTION_none;
        } else {
            return (isRepeating) ? currButton.getLongFunctionality() : currButton.getShortFunctionality();
        }
    }

    /**
     * Central dispatcher for keys, gestures, menu and replay. The function is pushed onto
     * undoStack first; cases that must not be replayed, such as mode switches, undo, redo, memory
     * clear, the menu and fse, pop it off again. Afterwards the stack is evaluated, the text box
     * refreshed, the mode may go back to Arithmetic, and redoStack is cleared unless clearRedo was
     * turned off or a replay is running. It does not repaint.
     */
    public void handleFunction(int function) {

        // Cases that leave the expression alone, or that move through the history themselves, set
        // this false so redo stays possible after them.
        boolean clearRedo = true;
        StackElement top;
        // Set only by the degrees function, and passed on just for this one refresh of the text
        // box.
        boolean displayAsArc = false;
        undoStack.push(function);

        switch (function) {
        case CalcButton.FUNCTION_none:
            clearRedo = false;
            break;
        case CalcButton.FUNCTION_0:
        case CalcButton.FUNCTION_1:
            // The character is '0' plus function minus 1, so this relies on FUNCTION_0 having the
            // value 1 and the digit codes following in order. 0 and 1 are accepted in every base.
            addEditingNumber((char) ('0' + (function - 1)));
            break;
        case CalcButton.FUNCTION_2:
        case CalcButton.FUNCTION_3:
        case CalcButton.FUNCTION_4:
        case CalcButton.FUNCTION_5:
        case CalcButton.FUNCTION_6:
        case CalcButton.FUNCTION_7:
            // Digits are checked against the base: 2 to 7 need a base above 2, and 8 or 9 a base
            // above 8, so in octal a 9 is recorded but changes nothing.
            if (Settings.getCalcBase() > 2) {
                addEditingNumber((char) ('0' + (function - 1)));
            }
            break;
        case CalcButton.FUNCTION_8:
        case CalcButton.FUNCTION_9:
            if (Settings.getCalcBase() > 8) {
                addEditingNumber((char) ('0' + (function - 1)));
            }
            break;
        case CalcButton.FUNCTION_decimal:
            // Like a digit, a point starts a new number when the top element is not one being
            // typed.
            addEditingNumber('.');
            break;
        case CalcButton.FUNCTION_equals:
            // The record already holds this equals, so size minus 2 is the function before it; a
            // second equals in a row takes its own entry back off and does not evaluate again.
            if (undoStack.peek(undoStack.size() - 2) == CalcButton.FUNCTION_equals) {
                undoStack.pop();
            } else {
                calcStack.evaluateEqual();
            }
            break;
        case CalcButton.FUNCTION_rightbracket:
            calcStack.evaluateRP();
            break;
        case CalcButton.FUNCTION_exp:
            // The exponent mark is only added to a number being typed; with anything else on top
            // nothing happens.
            if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == StackElement.EditingNumber)) {
                calcStack.peek().addToValueString('e');
            }
            break;
        case CalcButton.FUNCTION_plusminus:
            // An empty stack or a top operator starts a new number with "-", a number being typed
            // gets '-' appended, and a finished number is negated in place with neg.
            if (calcStack.isEmpty()) {
                calcStack.push("-");
            } else {
                top = calcStack.peek();
                if (top.getCalcType() == StackElement.EditingNumber) {
                    addEditingNumber('-');
                } else if (top.getCalcType() == StackElement.FinishedNumber) {
                    top.getValue().neg();
                } else {
                    calcStack.push("-");
                }
            }
            break;
        case CalcButton.FUNCTION_drg:
            // Cycles the angle mode that toRadians and fromRadians read, and shows it in the
            // header.
            Settings.nextDRG();
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_pi:
            pushReal(new Real(Real.PI));
            break;
        case CalcButton.FUNCTION_e:
            pushReal(new Real(Real.E));
            break;

        case CalcButton.FUNCTION_m1r:
            // Recall builds a new Real from the stored memory and hands it to pushReal, which
            // replaces a value already on top.
            pushReal(new Real(Settings.getMemory(1)));
            break;
        case CalcButton.FUNCTION_m1s:
            // Store and add change only the memory, so the redo history is kept; they act only
            // when the top element is a value, and the header is refreshed to show the memory.
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(1, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m1p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(1, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m1c:
            // Clearing a memory is taken off the undo record, so undo replays never clear it
            // again, and the redo history stays.
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(1);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_m2r:
            pushReal(new Real(Settings.getMemory(2)));
            break;
        case CalcButton.FUNCTION_m2s:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(2, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m2p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(2, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m2c:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(2);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_m3r:
            pushReal(new Real(Settings.getMemory(3)));
            break;
        case CalcButton.FUNCTION_m3s:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(3, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m3p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(3, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m3c:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(3);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_m4r:
            pushReal(new Real(Settings.getMemory(4)));
            break;
        case CalcButton.FUNCTION_m4s:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(4, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m4p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(4, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m4c:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(4);
            header.updateText(currentMode);
            break;
        // Slots 5 and 6 work like slots 1 to 4; setMode gives them no keypad key.
        case CalcButton.FUNCTION_m5r:
            pushReal(new Real(Settings.getMemory(5)));
            break;
        case CalcButton.FUNCTION_m5s:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(5, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m5p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(5, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m5c:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(5);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_m6r:
            pushReal(new Real(Settings.getMemory(6)));
            break;
        case CalcButton.FUNCTION_m6s:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(6, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m6p:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(6, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case CalcButton.FUNCTION_m6c:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(6);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_clear:
            clear();
            break;
        case CalcButton.FUNCTION_allclear:
            allClear();
            break;
        case CalcButton.FUNCTION_undo:
            // The undo key takes itself off the record before undo runs, so the record ends with
            // the function being undone.
            undoStack.pop();
            clearRedo = false;
            undo(false);
            break;
        case CalcButton.FUNCTION_redo:
            // With nothing to redo, the key evaluates instead through a nested equals, which
            // records its own entry; otherwise one step is replayed.
            undoStack.pop();
            if (redoStack.isEmpty()) {
                handleFunction(CalcButton.FUNCTION_equals);
            } else {
                clearRedo = false;
                redo(false);
            }
            break;
        case CalcButton.FUNCTION_switchxy:
            calcStack.switchOperands();
            break;
        case CalcButton.FUNCTION_percent:
            calcStack.evaluatePercent();
            break;
        case CalcButton.FUNCTION_menu:
            // Opening the menu is not recorded and keeps the redo history; the last argument tells
            // Menu whether the device is a Nokia.
            undoStack.pop();
            clearRedo = false;
            Menu.show(app, display, settings, this, Key.getVendor() == Key.VENDOR_NOKIA);
            break;

        // Convert Mode ------------------------------
        case CalcButton.FUNCTION_inch_to_cm:
            // Linear conversions scale the top number with topMultiply or topDivide; the reverse
            // direction uses the same constant the other way.
            calcStack.topMultiply(Constants.cmPerInch);
            break;
        case CalcButton.FUNCTION_cm_to_inch:
            calcStack.topDivide(Constants.cmPerInch);
            break;
        case CalcButton.FUNCTION_feet_to_cm:
            calcStack.topMultiply(Constants.cmPerFoot);
            break;
        case CalcButton.FUNCTION_cm_to_feet:
            calcStack.topDivide(Constants.cmPerFoot);
            break;
        case CalcButton.FUNCTION_yd_to_m:
            calcStack.topMultiply(Constants.mPerYd);
            break;
        case CalcButton.FUNCTION_m_to_yd:
            calcStack.topDivide(Constants.mPerYd);
            break;
        case CalcButton.FUNCTION_mile_to_km:
            // Multiplying by mPerMile and dividing by 1000 gives kilometres, so 2 miles become 2 ×
            // mPerMile / 1000; km_to_mile reverses both steps.
            calcStack.topMultiply(Constants.mPerMile);
            calcStack.topDivide(new Real(1000));
            break;
        case CalcButton.FUNCTION_km_to_mile:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(1000));
            break;
        case CalcButton.FUNCTION_nmile_to_km:
            calcStack.topMultiply(Constants.kmPerNmile);
            break;
        case CalcButton.FUNCTION_km_to_nmile:
            calcStack.topDivide(Constants.kmPerNmile);
            break;
        case CalcButton.FUNCTION_acre_to_hectar:
            calcStack.topMultiply(Constants.hectarPerAcre);
            break;
        case CalcButton.FUNCTION_hectar_to_acre:
            calcStack.topDivide(Constants.hectarPerAcre);
            break;
        case CalcButton.FUNCTION_mph_to_kmh:
            // The per-hour part cancels out, so mph to km/h uses the same two steps as miles to
            // kilometres.
            calcStack.topMultiply(Constants.mPerMile);
            calcStack.topDivide(new Real(1000));
            break;
        case CalcButton.FUNCTION_kmh_to_mph:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(1000));
            break;
        case CalcButton.FUNCTION_kmh_to_ms:
            // 1 m/s is 3.6 km/h (3600 s over 1000 m), so 36 km/h divided by 3.6 gives 10 m/s.
            calcStack.topDivide(new Real("3.6"));
            break;
        case CalcButton.FUNCTION_ms_to_kmh:
            calcStack.topMultiply(new Real("3.6"));
            break;
        case CalcButton.FUNCTION_mph_to_ms:
            calcStack.topMultiply(Constants.mPerMile);
            // Scale to metres with mPerMile, then divide by the 3600 seconds in an hour.
            calcStack.topDivide(new Real(3600));
            break;
        case CalcButton.FUNCTION_ms_to_mph:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(3600));
            break;
        case CalcButton.FUNCTION_knot_to_ms:
            // Knots pass through km/h with kmPerNmile, then the 3.6 factor gives m/s.
            calcStack.topMultiply(Constants.kmPerNmile);
            calcStack.topDivide(new Real("3.6"));
            break;
        case CalcButton.FUNCTION_ms_to_knot:
            calcStack.topDivide(Constants.kmPerNmile);
            calcStack.topMultiply(new Real("3.6"));
            break;
        case CalcButton.FUNCTION_knot_to_kmh:
            calcStack.topMultiply(Constants.kmPerNmile);
            break;
        case CalcButton.FUNCTION_kmh_to_knot:
            calcStack.topDivide(Constants.kmPerNmile);
            break;
        case CalcButton.FUNCTION_oz_to_g:
            calcStack.topMultiply(Constants.gPerOz);
            break;
        case CalcButton.FUNCTION_g_to_oz:
            calcStack.topDivide(Constants.gPerOz);
            break;
        case CalcButton.FUNCTION_lb_to_kg:
            calcStack.topMultiply(Constants.kgPerLb);
            break;
        case CalcButton.FUNCTION_kg_to_lb:
            calcStack.topDivide(Constants.kgPerLb);
            break;
        case CalcButton.FUNCTION_usg_to_l:
            calcStack.topMultiply(Constants.lPerUSGallon);
            break;
        case CalcButton.FUNCTION_l_to_usg:
            calcStack.topDivide(Constants.lPerUSGallon);
            break;
        case CalcButton.FUNCTION_mpg_to_l100km:
            // The two fuel units are inversely related, so no single scale factor works; when
            // popTillNumber reports true, the top value is popped and the Constants helper result
            // is pushed, otherwise nothing changes.
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.mpgToL100km(calcStack.pop().getValue()));
            }
            break;
        case CalcButton.FUNCTION_l100km_to_mpg:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.L100kmToMpg(calcStack.pop().getValue()));
            }
            break;
        case CalcButton.FUNCTION_hp_to_kw:
            calcStack.topMultiply(Constants.wPerHp);
            // wPerHp gives watts, and dividing by 1000 gives kilowatts; kw_to_hp reverses both
            // steps.
            calcStack.topDivide(new Real(1000));
            break;
        case CalcButton.FUNCTION_kw_to_hp:
            calcStack.topDivide(Constants.wPerHp);
            calcStack.topMultiply(new Real(1000));
            break;
        case CalcButton.FUNCTION_kcal_to_kj:
            calcStack.topMultiply(Constants.jPerKcal);
            // jPerKcal gives joules, and dividing by 1000 gives kilojoules.
            calcStack.topDivide(new Real(1000));
            break;
        case CalcButton.FUNCTION_kj_to_kcal:
            calcStack.topDivide(Constants.jPerKcal);
            calcStack.topMultiply(new Real(1000));
            break;
        case CalcButton.FUNCTION_kwh_to_mj:
            calcStack.topMultiply(Constants.mjPerKwh);
            break;
        case CalcButton.FUNCTION_mj_to_kwh:
            calcStack.topDivide(Constants.mjPerKwh);
            break;
        case CalcButton.FUNCTION_f_to_c:
            // Temperature scales have offsets, so these also pop the number and push the Constants
            // result instead of scaling it.
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.fToC(calcStack.pop().getValue()));
            }
            break;
        case CalcButton.FUNCTION_c_to_f:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.cToF(calcStack.pop().getValue()));
            }
            break;
        case CalcButton.FUNCTION_c_to_k:
            if (calcStack.popTillNumber()) {
                // Celsius and Kelvin differ only by kAt0C, added or subtracted on the popped
                // value.
                calcStack.push(calcStack.pop().getValue().add(Constants.kAt0C));
            }
            break;
        case CalcButton.FUNCTION_k_to_c:
            if (calcStack.popTillNumber()) {
                calcStack.push(calcStack.pop().getValue().sub(Constants.kAt0C));
            }
            break;
        case CalcButton.FUNCTION_f_to_k:
            if (calcStack.popTillNumber()) {
                // Fahrenheit to Kelvin goes through Celsius: fToC, then add kAt0C; k_to_f reverses
                // both steps in the opposite order.
                calcStack.push(Constants.fToC(calcStack.pop().getValue()).add(Constants.kAt0C));
            }
            break;
        case CalcButton.FUNCTION_k_to_f:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.cToF(calcStack.pop().getValue().sub(Constants.kAt0C)));
            }
            break;
        case CalcButton.FUNCTION_bar_to_pa:
            calcStack.topMultiply(Constants.paPerBar);
            break;
        case CalcButton.FUNCTION_pa_to_bar:
            calcStack.topDivide(Constants.paPerBar);
            break;
        case CalcButton.FUNCTION_mmhg_to_pa:
            calcStack.topMultiply(Constants.paPerMmhg);
            break;
        case CalcButton.FUNCTION_pa_to_mmhg:
            calcStack.topDivide(Constants.paPerMmhg);
            break;
        case CalcButton.FUNCTION_bar_to_mmhg:
            // Goes through pascals: multiply by paPerBar, then divide by paPerMmhg; mmhg_to_bar
            // swaps the two constants.
            calcStack.topMultiply(Constants.paPerBar);
            calcStack.topDivide(Constants.paPerMmhg);
            break;
        case CalcButton.FUNCTION_mmhg_to_bar:
            calcStack.topMultiply(Constants.paPerMmhg);
            calcStack.topDivide(Constants.paPerBar);
            break;
        case CalcButton.FUNCTION_hexa:
            // A letter digit needs a base larger than its value: A needs more than 10 and F more
            // than 15, so in base 12 only A and B are taken.
            if (Settings.getCalcBase() > 10) {
                addEditingNumber('A');
            }
            break;
        case CalcButton.FUNCTION_hexb:
            if (Settings.getCalcBase() > 11) {
                addEditingNumber('B');
            }
            break;
        case CalcButton.FUNCTION_hexc:
            if (Settings.getCalcBase() > 12) {
                addEditingNumber('C');
            }
            break;
        case CalcButton.FUNCTION_hexd:
            if (Settings.getCalcBase() > 13) {
                addEditingNumber('D');
            }
            break;
        case CalcButton.FUNCTION_hexe:
            if (Settings.getCalcBase() > 14) {
                addEditingNumber('E');
            }
            break;
        case CalcButton.FUNCTION_hexf:
            if (Settings.getCalcBase() > 15) {
                addEditingNumber('F');
            }
            break;
        case CalcButton.FUNCTION_bin:
            // makeAllFinished runs while the old base is still set, then the base changes and the
            // header shows it. These base functions stay on the record, so undo replays them
            // starting from startBase.
            calcStack.makeAllFinished();
            Settings.setCalcBase(2);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_oct:
            calcStack.makeAllFinished();
            Settings.setCalcBase(8);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_dec:
            calcStack.makeAllFinished();
            Settings.setCalcBase(10);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_hex:
            calcStack.makeAllFinished();
            Settings.setCalcBase(16);
            header.updateText(currentMode);
            break;
        case CalcButton.FUNCTION_fse:
            // Taken off the record, but clearRedo stays true so the redo history is still cleared;
            // the next local number format goes to the text box at once.
            undoStack.pop();
            Settings.nextLocalFSE();
            calcTextBox.setNumberFormat(Settings.getLocalNFSE());
            header.updateText(currentMode);
            calcStack.makeAllFinished();
            break;
        case CalcButton.FUNCTION_degrees:
            // Only this refresh shows the stack with displayAsArc set; the next function refreshes
            // normally.
            calcStack.makeAllFinished();
            displayAsArc = true;
            break;

        case CalcButton.FUNCTION_toarith:
            // Mode switches are not recorded and keep the redo history, so changing keypads
            // between steps does not change what undo replays.
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Arithmetic);
            break;
        case CalcButton.FUNCTION_totriglog:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_TrigLog);
            break;
        case CalcButton.FUNCTION_tomem:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Mem);
            break;
        case CalcButton.FUNCTION_tohex:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_HexBin);
            break;
        case CalcButton.FUNCTION_toconvert:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Convert);
            break;
        case CalcButton.FUNCTION_toconvert2:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Convert2);
            break;

        // Constants
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 159:
        case 160:
        case 161:
        case 162:
            // Codes 146 to 162 pick a stored constant through Constants.constantValue, pushed the
            // same way as pi.
            pushReal(new Real(Constants.constantValue(function)));
            break;

        case CalcButton.FUNCTION_stack_first:
            // Long Left and Right jump to the start or end of the history through undo(true) and
            // redo(true).
            undoStack.pop();
            clearRedo = false;
            undo(true);
            break;
        case CalcButton.FUNCTION_stack_last:
            undoStack.pop();
            clearRedo = false;
            redo(true);
            break;
        default:
            // Operators, brackets and one-operand functions are sorted by priority in
            // addFunctionToStack; any other code reaching here goes there too.
            addFunctionToStack(function);
            break;
        }

        // Runs after every function, including those that only changed the mode.
        calcStack.evaluate();
        updateCalcTextBox(displayAsArc);

        // With auto-return on, a function used outside Arithmetic mode brings the keypad back,
        // except mode switches, drg, fse, bin, oct, dec, hex and undo; in TrigLog a sin returns to
        // Arithmetic while drg stays.
        if (currentMode != CALC_MODE_Arithmetic && Settings.getAutoReturnToArithmetic() && function != CalcButton.FUNCTION_toarith && function != CalcButton.FUNCTION_tomem && function != CalcButton.FUNCTION_totriglog && function != CalcButton.FUNCTION_toconvert && function != CalcButton.FUNCTION_toconvert2 && function != CalcButton.FUNCTION_tohex && function != CalcButton.FUNCTION_drg && function != CalcButton.FUNCTION_fse && function != CalcButton.FUNCTION_bin && function != CalcButton.FUNCTION_oct && function != CalcButton.FUNCTION_dec && function != CalcButton.FUNCTION_hex && function != CalcButton.FUNCTION_undo) {
            setMode(CALC_MODE_Arithmetic);
        }

        // New input makes the redo history stale; replayed steps must not wipe it.
        if (clearRedo && (!isReUndoing)) {
            redoStack.clear();
        }
    }

    /**
     * Typing continues a number already being typed. A finished number, such as a result after
     * equals, is dropped first so new digits start over instead of joining it; after an operator
     * or bracket a new number is pushed.
     */
    private void addEditingNumber(char ch) {
        if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == StackElement.EditingNumber)) {
            calcStack.peek().addToValueString(ch);
        } else {
            if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == StackElement.FinishedNumber)) {
                calcStack.pop();
            }
            calcStack.push(String.valueOf(ch));
        }
    }

    private void addFunctionToStack(int function) {
        StackElement top;
        // prio 5 marks a one-operand function applied at once, 4 a left bracket, 1 to 3 binary
        // operators, and 0 anything else.
        int prio = getFunctionPrio(function);
        if (prio == 5) {
            // When popTillNumber reports true, the number on top is popped, changed in place by
            // calculateDirectFunction and pushed back; 9 then sqrt gives 3.
            if (calcStack.popTillNumber()) {
                top = calcStack.pop();
                calcStack.push(calculateDirectFunction(top.getValue(), function));
            }
        } else if (prio == 4) {
            // A left bracket is accepted only where a number could begin, on an empty stack or
            // after a non-value, so 5 then ( keeps just 5.
            if (calcStack.isEmpty() || (!calcStack.peek().isValue())) {
                calcStack.push(StackElement.LeftParanthesis);
            }
        } else if (calcStack.popTillNumber()) {
            switch (function) {
            case CalcButton.FUNCTION_plus:
                calcStack.push(StackElement.CalcAddition);
                break;
            case CalcButton.FUNCTION_pow:
                calcStack.push(StackElement.CalcRaised);
                break;
            case CalcButton.FUNCTION_minus:
                calcStack.push(StackElement.CalcSubtraction);
                break;
            case CalcButton.FUNCTION_times:
                calcStack.push(StackElement.CalcMultiplication);
                break;
            case CalcButton.FUNCTION_div:
                calcStack.push(StackElement.CalcDivision);
                break;
            default:
            }
        } else if (function == CalcButton.FUNCTION_minus && calcStack.isEmpty())
            calcStack.push("-"); // leading minus sign without value
    }

    /**
     * Only 4 and 5 choose a branch in addFunctionToStack; 1 to 3 rank plus and minus below times
     * and divide, below power.
     */
    private int getFunctionPrio(int function) {
        switch (function) {
        case CalcButton.FUNCTION_sqrt:
        case CalcButton.FUNCTION_sqr:
        case CalcButton.FUNCTION_inv:
        case CalcButton.FUNCTION_sin:
        case CalcButton.FUNCTION_asin:
        case CalcButton.FUNCTION_cos:
        case CalcButton.FUNCTION_acos:
        case CalcButton.FUNCTION_tan:
        case CalcButton.FUNCTION_atan:
        case CalcButton.FUNCTION_sinh:
        case CalcButton.FUNCTION_asinh:
        case CalcButton.FUNCTION_cosh:
        case CalcButton.FUNCTION_acosh:
        case CalcButton.FUNCTION_tanh:
        case CalcButton.FUNCTION_atanh:
        case CalcButton.FUNCTION_fac:
        case CalcButton.FUNCTION_e_pow:
        case CalcButton.FUNCTION_ln:
        case CalcButton.FUNCTION_10_pow:
        case CalcButton.FUNCTION_log:
            return 5;
        case CalcButton.FUNCTION_plus:
        case CalcButton.FUNCTION_minus:
            return 1;
        case CalcButton.FUNCTION_pow:
            return 3;
        case CalcButton.FUNCTION_leftbracket:
            return 4;
        case CalcButton.FUNCTION_times:
        case CalcButton.FUNCTION_div:
            return 2;
        }
        return 0;
    }

    /**
     * Changes value in place and returns it. Trig arguments go to radians first and inverse trig
     * results come back from radians, so the angle mode applies; hyperbolic and the other
     * functions ignore it. Unknown codes return the value unchanged.
     */
    private Real calculateDirectFunction(Real value, int function) {
        switch (function) {
        case CalcButton.FUNCTION_sqrt:
            value.sqrt();
            return value;
        case CalcButton.FUNCTION_sqr:
            value.sqr();
            return value;
        case CalcButton.FUNCTION_inv:
            value.recip();
            return value;
        case CalcButton.FUNCTION_sin:
            // toRadians changes and returns the same object, so sin acts on value itself: in
            // degree mode 30 becomes π/6 and the result is 0.5.
            toRadians(value).sin();
            return value;
        case CalcButton.FUNCTION_asin:
            value.asin();
            // asin of 0.5 gives π/6 radians, which fromRadians turns into 30 in degree mode.
            return fromRadians(value);
        case CalcButton.FUNCTION_cos:
            toRadians(value).cos();
            return value;
        case CalcButton.FUNCTION_acos:
            value.acos();
            return fromRadians(value);
        case CalcButton.FUNCTION_tan:
            toRadians(value).tan();
            return value;
        case CalcButton.FUNCTION_atan:
            value.atan();
            return fromRadians(value);
        case CalcButton.FUNCTION_sinh:
            value.sinh();
            return value;
        case CalcButton.FUNCTION_asinh:
            value.asinh();
            return value;
        case CalcButton.FUNCTION_cosh:
            value.cosh();
            return value;
        case CalcButton.FUNCTION_acosh:
            value.acosh();
            return value;
        case CalcButton.FUNCTION_tanh:
            value.tanh();
            return value;
        case CalcButton.FUNCTION_atanh:
            value.atanh();
            return value;
        case CalcButton.FUNCTION_fac:
            value.fact();
            return value;
        case CalcButton.FUNCTION_e_pow:
            value.exp();
            return value;
        case CalcButton.FUNCTION_ln:
            value.ln();
            return value;
        case CalcButton.FUNCTION_10_pow:
            value.exp10();
            return value;
        case CalcButton.FUNCTION_log:
            value.log10();
            return value;
        default:
            return value;
        }
    }

    /**
     * DRG 1 multiplies by π/180 and DRG 3 by π/200, so 180 or 200 units make a half turn; any
     * other value leaves the number as radians. With DRG 3, 100 becomes π/2. The value is changed
     * in place and returned.
     */
    private Real toRadians(Real val) {
        if (Settings.getDRG() == 1) {
            val.mul(Real.PI);
            val.div(180);
        } else if (Settings.getDRG() == 3) {
            val.mul(Real.PI);
            val.div(200);
        }
        return val;
    }

    /**
     * Inverse of toRadians: multiply by 180 or 200, then divide by π; other angle modes leave
     * radians.
     */
    private Real fromRadians(Real val) {
        if (Settings.getDRG() == 1) {
            val.mul(180);
            val.div(Real.PI);
        } else if (Settings.getDRG() == 3) {
            val.mul(200);
            val.div(Real.PI);
        }
        return val;
    }

    /**
     * Entry point for equals from outside the keypad; handleFunction does not repaint, so it is
     * done here.
     */
    public void equals() {
        handleFunction(CalcButton.FUNCTION_equals);
        repaint();
    }

    /**
     * Shows the whole stack or only its top element, depending on Settings.getDoDisplayStack.
     */
    private void updateCalcTextBox() {
        updateCalcTextBox(false);
    }

    private void updateCalcTextBox(boolean displayAsArc) {
        if (Settings.getDoDisplayStack()) {
            calcTextBox.setContent(calcStack, displayAsArc);
        } else {
            calcTextBox.setContent(calcStack.peek(), displayAsArc);
        }
    }

    /**
     * Press and release map keys with the short-function check, so a key with no short function
     * does nothing at all.
     */
    public void keyPressed(int keyCode) {
        buttonPressed(keyCode2Button(keyCode, false), true);
    }

    public void keyReleased(int keyCode) {
        buttonReleased(keyCode2Button(keyCode, false));
    }

    /**
     * Platform repeats and the timer both end in buttonRepeated, which runs the long function at
     * most once per press.
     */
    public void keyRepeated(int keyCode) {
        buttonRepeated(keyCode2Button(keyCode, true));
    }

    /**
     * Touches outside any button with a short function go to the Canvas default handling.
     */
    public void pointerPressed(int x, int y) {
        pressedX = x;
        pressedY = y;
        CalcButton currButton = position2Button(x, y);
        if (currButton == null) {
            super.pointerPressed(x, y);
        } else {
            buttonPressed(currButton, false);
        }
    }

    /**
     * Moving off the held button releases it with null: the timer stops and nothing runs, and
     * since pressedButton becomes null, pointerReleased treats the stroke as a gesture.
     */
    public void pointerDragged(int x, int y) {
        CalcButton currButton = position2Button(x, y);
        if (currButton != pressedButton) {
            buttonReleased(null);
        }
    }

    public void pointerReleased(int x, int y) {
        // Movement under 7 pixels on both axes counts as a tap.
        final int SAME_REGION = 7; // tolerance in pixels for a tap

        int absX = Math.abs(pressedX - x);
        int absY = Math.abs(pressedY - y);

        CalcButton currButton = position2Button(x, y);
        // Must be read before buttonReleased clears pressedButton; true means a button took the
        // touch and no gesture is checked.
        boolean buttonHit = (pressedButton != null);
        if (currButton != null) {
            // The button under the release fires its short function only while pressedButton is
            // still set and no long function has run.
            buttonReleased(currButton);
        }

        // Gestures count only when the touch began above the soft-key strip.
        if (!buttonHit && (pressedY < (height - menuList.getHeight()))) {
            // Try soft gestures on non button area
            if ((absX < SAME_REGION) && (absY < SAME_REGION)) { // Arithmetic mode
                // A tap returns the keypad to Arithmetic mode.
                handleFunction(CalcButton.FUNCTION_toarith);
            } else if ((absX > SAME_REGION) && (absY > SAME_REGION) && ((100 * absY / absX) > 50) && ((100 * absY / absX) < 200)) { // Clear
                handleFunction(CalcButton.FUNCTION_clear);
                Settings.markRepeat(display);
            } else if (absX > absY) {
                if (x > pressedX) { // Redo
                    handleFunction(button2Function(bRight, false));
                } else { // Undo
                    handleFunction(button2Function(bLeft, false));
                }
            } else {
                if (y > pressedY) { // Mode ++
                    handleFunction(button2Function(bDown, false));
                } else { // Mode --
                    handleFunction(button2Function(bUp, false));
                }
            }
            // update display now
            repaint();
            // handleFunction does not repaint, so the result is drawn right away.
            serviceRepaints();
        }
    }

    /**
     * Draws the pressed look at once, then starts the long-press timer. A new Timer is made each
     * time because a cancelled java.util.Timer cannot schedule again.
     */
    private void buttonPressed(CalcButton currButton, boolean isKey) {
        buttonRepeat = false;
        if (currButton != null) {
            pressedButton = currButton;

            currButton.setIsPressed(true);
            repaint(currButton.getLeft(), currButton.getTop(), currButton.getWidth(), currButton.getHeight());
            serviceRepaints();

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTaskRepeat(this, currButton), REPEAT_WAIT);
        }
    }

    /**
     * Called from keyRepeated and, through the event thread, from TimerTaskRepeat.
     */
    private void buttonRepeated(CalcButton currButton) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs the long function only when this is still the held button and it has not repeated
        // yet; a late timer task after release, or a further platform repeat, is ignored.
        if (pressedButton == currButton && currButton != null && !buttonRepeat) {
            buttonRepeat = true;

            handleFunction(button2Function(currButton, true));

            currButton.repeatPressed();
            Settings.markRepeat(display);
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Stops the long-press timer. The short function runs only when no long function fired during
     * this press and a button is still held; releasing with null, as a drag does, just clears the
     * pressed state.
     */
    private void buttonReleased(CalcButton currButton) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (currButton != null) {
            currButton.setIsPressed(false);
            if (!buttonRepeat && pressedButton != null) {
                handleFunction(button2Function(currButton, false));
            }
        }
        if (pressedButton != null) {
            pressedButton.setIsPressed(false);
            pressedButton = null;
        }
        repaint();
    }

    /**
     * Only the twelve keypad buttons are drawn; the menu strip appears in full-screen mode, where
     * sizeChanged left room for it.
     */
    public void paint(Graphics g) {
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, width, height);

        /* paint header, textbox and buttons */
        header.paint(g);
        calcTextBox.paint(g);
        if (Settings.getFullScreen()) {
            menuList.paint(g);
        }
        b1.paint(g);
        b2.paint(g);
        b3.paint(g);
        b4.paint(g);
        b5.paint(g);
        b6.paint(g);
        b7.paint(g);
        b8.paint(g);
        b9.paint(g);
        bStar.paint(g);
        b0.paint(g);
        bPound.paint(g);
    }

    protected void sizeChanged(int w, int h) {
        Real real = new Real();
        /* cache disp.width and disp.height */
        width = (w > 0) ? w : getWidth();
        // A zero size, as the constructor and updateCalcFont pass, falls back to the canvas's own
        // size.
        height = (h > 0) ? h : getHeight();
        
        // Layout waits until header, text box and menu list all exist.
        if (header != null && calcTextBox != null && menuList != null) {
        	header.updateSize(width, height);
        	int localTop = header.getHeight();
	
	        calcTextBox.updateSize(localTop, width);
	        localTop += calcTextBox.getHeight();
	        int localHeight;
	        menuList.updateSize(width, height);
	        // The menu strip takes space only in full-screen mode, matching what paint draws.
	        if (Settings.getFullScreen()) {
	            localHeight = height - localTop - menuList.getHeight();
	        } else {
	            localHeight = height - localTop;
	        }
	        // Four rows and three columns with 1 pixel between buttons; the 7 pixels kept back
	        // cover the 2-pixel top margin, three 1-pixel row gaps and 2 spare. 207 pixels of
	        // space give rows of 50; a width of 241 gives columns of 79 and localLeft (241 − 237)
	        // / 2 = 2.
	        buttonHeight = real.assign(localHeight - 7).div(4).toInteger();
	        buttonWidth = real.assign(width - 4).div(3).toInteger();
	        int localLeft = real.assign(width - buttonWidth * 3).div(2).toInteger();
	
	        localTop += 2;
	        b1.setPosSize(localLeft, localTop, buttonWidth, buttonHeight);
	        b2.setPosSize(localLeft + 1 + buttonWidth, localTop, buttonWidth, buttonHeight);
	        b3.setPosSize(localLeft + 2 + 2 * buttonWidth, localTop, buttonWidth, buttonHeight);
	        localTop += buttonHeight + 1;
	        b4.setPosSize(localLeft, localTop, buttonWidth, buttonHeight);
	        b5.setPosSize(localLeft + 1 + buttonWidth, localTop, buttonWidth, buttonHeight);
	        b6.setPosSize(localLeft + 2 + 2 * buttonWidth, localTop, buttonWidth, buttonHeight);
	        localTop += buttonHeight + 1;
	        b7.setPosSize(localLeft, localTop, buttonWidth, buttonHeight);
	        b8.setPosSize(localLeft + 1 + buttonWidth, localTop, buttonWidth, buttonHeight);
	        b9.setPosSize(localLeft + 2 + 2 * buttonWidth, localTop, buttonWidth, buttonHeight);
	        localTop += buttonHeight + 1;
	        bStar.setPosSize(localLeft, localTop, buttonWidth, buttonHeight);
	        b0.setPosSize(localLeft + 1 + buttonWidth, localTop, buttonWidth, buttonHeight);
	        bPound.setPosSize(localLeft + 2 + 2 * buttonWidth, localTop, buttonWidth, buttonHeight);
	
	        // The soft keys split the bottom strip into left and right halves, placed even when
	        // the strip is not shown.
	        bSoftLeft.setMenuButtonPosSize(0, height - menuList.getHeight(), width / 2, menuList.getHeight());
	        bSoftRight.setMenuButtonPosSize(width / 2, height - menuList.getHeight(), width / 2, menuList.getHeight());
        }
    }

    /**
     * One-shot task scheduled REPEAT_WAIT ms after a press; it runs on the Timer thread and hands
     * the long press to the event thread, in turn with the key and touch events.
     */
    static class TimerTaskRepeat extends TimerTask {
        /**
         * Captured at press time; buttonRepeated compares this button with pressedButton, so a
         * task left over from an earlier press does nothing.
         */
        private DashBoard dashBoard;
        private CalcButton currButton;
        public TimerTaskRepeat(DashBoard dashBoard, CalcButton currButton) {
            this.dashBoard = dashBoard;
            this.currButton = currButton;
        }
        public void run() {
            // cancel keeps this one-shot task from being run again by its Timer.
            cancel();
            display.callSerially(new Runnable() {
                public void run() {
                    dashBoard.buttonRepeated(currButton);
                }
            });
        }
    }
}
