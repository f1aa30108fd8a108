package DraveLix.midp1;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import ral.Real;

public class DashBoard extends Canvas {

    public static final int CALC_MODE_Arithmetic = 1;
    public static final int CALC_MODE_TrigLog = 2;
    public static final int CALC_MODE_Mem = 3;
    public static final int CALC_MODE_Convert = 4;
    public static final int CALC_MODE_Convert2 = 5;
    public static final int CALC_MODE_HexBin = 6;

    public static final int COLOR_BACKGROUND = 0x000000;
    private static final int REPEAT_WAIT = 600;

    private static Display display;
    private static Settings settings;

    private int width; /* width in pixels */
    private int height; /* height in pixels */
    private int buttonWidth;
    private int buttonHeight;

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

    private int currentMode;
    private boolean buttonRepeat;

    private CalcStack calcStack;
    private UndoRedoStack undoStack;
    private UndoRedoStack redoStack;

    private static DraveLix_2 app;

    private Header header = null;
    private CalcTextBox calcTextBox = null;
    private MenuList menuList = null;

    private static Timer timer = null;
    private CalcButton pressedButton = null;
    private int pressedX = -1;
    private int pressedY = -1;

    /**
     * Angle unit and base in effect when the history starts. Undo restores them before replaying,
     * because codes 37 and 134..137 change them relative to the current setting.
     */
    private byte startDRG = Settings.getDRG();
    private int startBase = Settings.getCalcBase();
    
    private boolean isReUndoing;

    /**
     * app, display and settings are static, so the newest instance's values are shared by every
     * DashBoard.
     */
    public DashBoard(DraveLix_2 app, Display display, Settings settings) {

        DashBoard.app = app;
        DashBoard.display = display;
        DashBoard.settings = settings;

        /* init stacks */
        calcStack = new CalcStack();
        undoStack = new UndoRedoStack();
        redoStack = new UndoRedoStack();

        /* init objects */
        header = new Header();
        calcTextBox = new CalcTextBox();
        menuList = new MenuList();
        switch (Key.getVendor()) {
        case 2:
            menuList.setTexts("=", "Menu");
            break;
        case 3:
            menuList.setTexts("Menu", "Clear");
            break;
        default:
            menuList.setTexts("Clear", "Menu");
            break;
        }
        b1 = new CalcButton(1);
        b2 = new CalcButton(2);
        b3 = new CalcButton(3);
        b4 = new CalcButton(4);
        b5 = new CalcButton(5);
        b6 = new CalcButton(6);
        b7 = new CalcButton(7);
        b8 = new CalcButton(8);
        b9 = new CalcButton(9);
        bStar = new CalcButton(10);
        b0 = new CalcButton(0);
        bPound = new CalcButton(11);
        bC = new CalcButton(12);
        // Each button has a short-press and a long-press function code; 0 means none.
        bC.setFunctionalities(69, 70);
        bBack = new CalcButton(13);
        bBack.setFunctionalities(71, 0);
        bUp = new CalcButton(15);
        bDown = new CalcButton(17);
        bLeft = new CalcButton(14);
        bLeft.setFunctionalities(71, 163);
        bRight = new CalcButton(16);
        bRight.setFunctionalities(72, 164);
        bFire = new CalcButton(18);
        bFire.setFunctionalities(12, 140);
        bSoftLeft = new CalcButton(19);
        bSoftRight = new CalcButton(20);
        bSend = new CalcButton(21);
        bSend.setFunctionalities(12, 0);

        setFullScreenMode(Settings.getFullScreen());
        // Size (0, 0) makes sizeChanged read the canvas size.
        sizeChanged(0, 0);

        setMode(CALC_MODE_Arithmetic);
    }
    
    /**
     * Values are finished first so all of them redisplay in the new format.
     */
    public void setNumberFormat(byte numberFormat) {
    	calcTextBox.setNumberFormat(numberFormat);
    	header.updateText(currentMode);
    	calcStack.makeAllFinished();
        updateCalcTextBox();
    	repaint();
    }

    public void updateCalcFont() {
        sizeChanged(0, 0);
        repaint();
    }

    /**
     * Removes the last character of a number being edited and drops the element once that leaves
     * it empty. Any other top element is removed whole, and on an empty stack this only returns to
     * Arithmetic mode.
     */
    private void clear() {
        if (calcStack.isEmpty()) {
            setMode(CALC_MODE_Arithmetic);
        } else {
            StackElement top = calcStack.peek();

            if (top.getCalcType() == 1) {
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
     * Moves the replay start point: later undos restore the angle unit and base current at this
     * moment.
     */
    private void allClear() {
        calcStack.clear();
        undoStack.clear();
        setMode(CALC_MODE_Arithmetic);
        startDRG = Settings.getDRG();
        startBase = Settings.getCalcBase();
    }

    /**
     * Undo works by replay. The newest recorded code moves to the redo stack and the calculator
     * stack is cleared. Angle unit and base are reset to the values saved at construction or the
     * last all-clear, and the remaining codes run again from the start. With undoAll every code
     * moves to the redo stack and nothing is replayed.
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

            if (undoAll) {
                while (undoStack.size() > 0) {
                    redoStack.push(undoStack.pop());
                }
            } else {
                // replay all remaining steps from the start state
                int sz = undoStack.size();
                // isReUndoing keeps the replayed codes from clearing the redo stack inside
                // handleFunction.
                isReUndoing = true;
                for (int i = 0; i < sz; i++) {
                    // handleFunction records each replayed code again on top of the undo stack,
                    // and some codes pop that new record. The loop therefore reads positions
                    // 0..sz-1 instead of popping.
                    handleFunction(undoStack.peek(i));
                }
                isReUndoing = false;
                // Dropping everything above sz removes the copies pushed during replay, leaving
                // exactly the codes that were there before.
                undoStack.setSize(sz);
            }
    	}
        calcStack.evaluate();
        updateCalcTextBox();
    }

    private void redo(boolean redoAll) {
        if (!redoStack.isEmpty()) {
            // Redone codes go back through handleFunction, which puts them on the undo stack
            // again. isReUndoing keeps that from clearing the rest of the redo stack.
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
     * they get none, and their actions come through the commands. Equals is left out for vendors 3
     * and 5, and Clear for vendor 2.
     */
    public void setFullScreenMode(boolean fullScreenMode) {
        super.setFullScreenMode(fullScreenMode);
        bSoftLeft.setFunctionalities(0, 0);
        bSoftRight.setFunctionalities(0, 0);
        if (fullScreenMode) {
            bSoftLeft.setFunctionalities((Key.getVendor() == 3) ? 75 : (Key.getVendor() == 2) ? 12 : 69, 0);
            bSoftRight.setFunctionalities((Key.getVendor() == 3) ? 69 : 75, 0);
        }

        if (Key.getVendor() != 3 && Key.getVendor() != 5) {
            addCommand(app.commandEquals);
        }
        addCommand(app.commandExit);
        addCommand(app.commandToArith);
        addCommand(app.commandNext);
        addCommand(app.commandUndo);
        addCommand(app.commandConstants);
        addCommand(app.commandSettings);
        addCommand(app.commandHelp);
        if (Key.getVendor() != 2) {
            addCommand(app.commandClear);
        }
    }

    /**
     * Order: Arithmetic, TrigLog, HexBin, Mem, Convert, Convert2, then Arithmetic again;
     * previousMode walks it backwards. An unknown mode stays unchanged.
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
     * Rebinds each button's short and long function codes for the mode. Up and down step through
     * the modes in the same order as nextMode and previousMode, and their long press (140) returns
     * to Arithmetic.
     */
    public void setMode(int mode) {
        currentMode = mode;
        if (mode == CALC_MODE_Arithmetic) {
            if (Settings.getUseAlternativeLayout()) { // Alternative layout
                b1.setFunctionalities(2, 15);
                b2.setFunctionalities(3, 18);
                b3.setFunctionalities(4, 21);
                b4.setFunctionalities(5, 24);
                b5.setFunctionalities(6, 14);
                b6.setFunctionalities(7, 13);
                b7.setFunctionalities(8, 16);
                b8.setFunctionalities(9, 17);
                b9.setFunctionalities(10, 19);
                bStar.setFunctionalities(11, 22);
                b0.setFunctionalities(1, 23);
                bPound.setFunctionalities(12, 20);
            } else { // Normal layout
                b1.setFunctionalities(2, 13);
                b2.setFunctionalities(3, 14);
                b3.setFunctionalities(4, 15);
                b4.setFunctionalities(5, 16);
                b5.setFunctionalities(6, 17);
                b6.setFunctionalities(7, 18);
                b7.setFunctionalities(8, 19);
                b8.setFunctionalities(9, 20);
                b9.setFunctionalities(10, 21);
                bStar.setFunctionalities(11, 22);
                b0.setFunctionalities(1, 23);
                bPound.setFunctionalities(12, 24);
            }
            bUp.setFunctionalities(145, 140);
            bDown.setFunctionalities(141, 140);
        } else if (mode == CALC_MODE_TrigLog) {
            b1.setFunctionalities(25, 26);
            b2.setFunctionalities(27, 28);
            b3.setFunctionalities(29, 30);
            b4.setFunctionalities(31, 32);
            b5.setFunctionalities(33, 34);
            b6.setFunctionalities(35, 36);
            b7.setFunctionalities(38, 37);
            b8.setFunctionalities(139, 39);
            b9.setFunctionalities(73, 74);
            bStar.setFunctionalities(42, 138);
            b0.setFunctionalities(40, 41);
            bPound.setFunctionalities(43, 44);
            bUp.setFunctionalities(140, 140);
            bDown.setFunctionalities(143, 140);
        } else if (mode == CALC_MODE_Mem) {
            b1.setFunctionalities(45, 0);
            b2.setFunctionalities(46, 0);
            b3.setFunctionalities(47, 48);
            b4.setFunctionalities(49, 0);
            b5.setFunctionalities(50, 0);
            b6.setFunctionalities(51, 52);
            b7.setFunctionalities(53, 0);
            b8.setFunctionalities(54, 0);
            b9.setFunctionalities(55, 56);
            bStar.setFunctionalities(57, 0);
            b0.setFunctionalities(58, 0);
            bPound.setFunctionalities(59, 60);
            bUp.setFunctionalities(143, 140);
            bDown.setFunctionalities(144, 140);
        } else if (mode == CALC_MODE_Convert) {
            b1.setFunctionalities(94, 95);
            b2.setFunctionalities(96, 97);
            b3.setFunctionalities(92, 93);
            b4.setFunctionalities(98, 99);
            b5.setFunctionalities(100, 101);
            b6.setFunctionalities(108, 109);
            b7.setFunctionalities(110, 111);
            b8.setFunctionalities(112, 113);
            b9.setFunctionalities(114, 115);
            bStar.setFunctionalities(122, 123);
            b0.setFunctionalities(124, 125);
            bPound.setFunctionalities(126, 127);
            bUp.setFunctionalities(142, 140);
            bDown.setFunctionalities(145, 140);
        } else if (mode == CALC_MODE_Convert2) {
            b1.setFunctionalities(80, 81);
            b2.setFunctionalities(82, 83);
            b3.setFunctionalities(84, 85);
            b4.setFunctionalities(86, 87);
            b5.setFunctionalities(88, 89);
            b6.setFunctionalities(90, 91);
            b7.setFunctionalities(106, 107);
            b8.setFunctionalities(102, 103);
            b9.setFunctionalities(104, 105);
            bStar.setFunctionalities(116, 117);
            b0.setFunctionalities(118, 119);
            bPound.setFunctionalities(120, 121);
            bUp.setFunctionalities(144, 140);
            bDown.setFunctionalities(140, 140);
        } else if (mode == CALC_MODE_HexBin) {
            // In HexBin a long press on 1..6 enters A..F, and on 7, 8, 9 and # switches to base 2,
            // 8, 10 and 16.
            b1.setFunctionalities(2, 128);
            b2.setFunctionalities(3, 129);
            b3.setFunctionalities(4, 130);
            b4.setFunctionalities(5, 131);
            b5.setFunctionalities(6, 132);
            b6.setFunctionalities(7, 133);
            b7.setFunctionalities(8, 134);
            b8.setFunctionalities(9, 135);
            b9.setFunctionalities(10, 136);
            bStar.setFunctionalities(11, 22);
            b0.setFunctionalities(1, 23);
            bPound.setFunctionalities(12, 137);
            bUp.setFunctionalities(141, 140);
            bDown.setFunctionalities(142, 140);
        }
        header.updateText(currentMode);
        repaint();
    }

    public void setMode() {
        setMode(currentMode);
    }

    /**
     * A finished value on top is replaced, so recalling a constant or memory after a result never
     * leaves two values side by side.
     */
    private void pushReal(Real value) {
        if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
            calcStack.pop();
        }
        calcStack.push(value);
        updateCalcTextBox();
    }

    /**
     * Maps key codes through Key.keyCode2Key; codes 1 and 2..10 go to the 0 and 1..9 buttons.
     * Returns null for unmapped keys and for buttons whose function for this kind of press is 0,
     * so those keys are ignored.
     */
    private CalcButton keyCode2Button(int keyCode, boolean isRepeating) {

        CalcButton b = null;
        switch (Key.keyCode2Key(keyCode, this)) {
            case 1:
                b = b0;
                break;
            case 2:
                b = b1;
                break;
            case 3:
                b = b2;
                break;
            case 4:
                b = b3;
                break;
            case 5:
                b = b4;
                break;
            case 6:
                b = b5;
                break;
            case 7:
                b = b6;
                break;
            case 8:
                b = b7;
                break;
            case 9:
                b = b8;
                break;
            case 10:
                b = b9;
                break;
            case 11:
                b = bStar;
                break;
            case 12:
                b = bPound;
                break;
            case 13:
                b = bUp;
                break;
            case 14:
                b = bRight;
                break;
            case 15:
                b = bDown;
                break;
            case 16:
                b = bLeft;
                break;
            case 17:
                b = bFire;
                break;
            case 18:
                b = bC;
                break;
            case 19:
                b = bSend;
                break;
            case 20:
                b = bBack;
                break;
            case 21:
                b = bSoftLeft;
                break;
            case 22:
                b = bSoftRight;
                break;
        }
        if (b != null && ((isRepeating && b.getLongFunctionality() == 0) || (!isRepeating && b.getShortFunctionality() == 0))) {
            b = null;
        }
        return b;
    }

    /**
     * The first button in array order that contains the point wins. A button with no short
     * function counts as a miss, so the touch falls through to the gesture logic.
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
        if (b != null && b.getShortFunctionality() == 0) {
            b = null;
        }
        return b;
    }

    private int button2Function(CalcButton currButton, boolean isRepeating) {
        if (currButton == null) {
            return 0;
        } else {
            return (isRepeating) ? currButton.getLongFunctionality() : currButton.getShortFunctionality();
        }
    }

    public void handleFunction(int function) {

        // Any recorded action discards the redo history, unless its case resets this flag or the
        // call is part of an undo or redo replay.
        boolean clearRedo = true;
        StackElement top;
        boolean displayAsArc = false;
        // Every code is recorded first so undo can replay it. Codes that must not be replayed
        // (mode switches, memory clears, undo, redo, menu, number-format cycling) pop their own
        // record again below.
        undoStack.push(function);

        switch (function) {
        case 0:
            clearRedo = false;
            break;
        // Codes 1..10 enter the digits 0..9 (code minus one). 0 and 1 are valid in every base;
        // 2..7 need a base above 2, and 8 and 9 a base above 8.
        case 1:
        case 2:
            addEditingNumber((char) ('0' + (function - 1)));
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if (Settings.getCalcBase() > 2) {
                addEditingNumber((char) ('0' + (function - 1)));
            }
            break;
        case 9:
        case 10:
            if (Settings.getCalcBase() > 8) {
                addEditingNumber((char) ('0' + (function - 1)));
            }
            break;
        case 11:
            addEditingNumber('.');
            break;
        case 12:
            // A "=" directly after another "=" is dropped from the history and does nothing, so
            // repeated presses leave a single entry to undo.
            if (undoStack.peek(undoStack.size() - 2) == 12) {
                undoStack.pop();
            } else {
                calcStack.evaluateEqual();
            }
            break;
        case 20:
            calcStack.evaluateRP();
            break;
        case 22:
            if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == 1)) {
                calcStack.peek().addToValueString('e');
            }
            break;
        // Sign key. On an empty stack or after an operator it starts a number with "-". While
        // editing it appends '-' to the text, and on a finished value it negates that value in
        // place.
        case 23:
            if (calcStack.isEmpty()) {
                calcStack.push("-");
            } else {
                top = calcStack.peek();
                if (top.getCalcType() == 1) {
                    addEditingNumber('-');
                } else if (top.getCalcType() == 2) {
                    top.getValue().neg();
                } else {
                    calcStack.push("-");
                }
            }
            break;
        case 37:
            Settings.nextDRG();
            header.updateText(currentMode);
            break;
        case 38:
            pushReal(new Real(Real.PI));
            break;
        case 42:
            pushReal(new Real(Real.E));
            break;

        case 45:
            pushReal(new Real(Settings.getMemory(1)));
            break;
        case 46:
            // Store and add stay in the history but leave the redo stack alone.
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(1, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 47:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(1, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 48:
            // Memory clears pop their own record, so undo replay never clears a memory again.
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(1);
            header.updateText(currentMode);
            break;
        case 49:
            pushReal(new Real(Settings.getMemory(2)));
            break;
        case 50:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(2, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 51:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(2, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 52:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(2);
            header.updateText(currentMode);
            break;
        case 53:
            pushReal(new Real(Settings.getMemory(3)));
            break;
        case 54:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(3, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 55:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(3, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 56:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(3);
            header.updateText(currentMode);
            break;
        case 57:
            pushReal(new Real(Settings.getMemory(4)));
            break;
        case 58:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(4, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 59:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(4, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 60:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(4);
            header.updateText(currentMode);
            break;
        case 61:
            pushReal(new Real(Settings.getMemory(5)));
            break;
        case 62:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(5, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 63:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(5, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 64:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(5);
            header.updateText(currentMode);
            break;
        case 65:
            pushReal(new Real(Settings.getMemory(6)));
            break;
        case 66:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.setMemory(6, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 67:
            clearRedo = false;
            if ((!calcStack.isEmpty()) && (calcStack.peek().isValue())) {
                Settings.addMemory(6, calcStack.peek().getValue());
                header.updateText(currentMode);
            }
            break;
        case 68:
            undoStack.pop();
            clearRedo = false;
            Settings.clearMemory(6);
            header.updateText(currentMode);
            break;
        case 69:
            clear();
            break;
        case 70:
            allClear();
            break;
        case 71:
            // Undo itself is never recorded.
            undoStack.pop();
            clearRedo = false;
            undo(false);
            break;
        case 72:
            undoStack.pop();
            // Redo with nothing to redo acts as "=". The nested call records its own code 12.
            if (redoStack.isEmpty()) {
                handleFunction(12);
            } else {
                clearRedo = false;
                redo(false);
            }
            break;
        case 73:
            calcStack.switchOperands();
            break;
        case 74:
            calcStack.evaluatePercent();
            break;
        case 75:
            undoStack.pop();
            clearRedo = false;
            Menu.show(app, display, settings, this, Key.getVendor() == 3);
            break;

        // Convert Mode ------------------------------
        case 80:
            calcStack.topMultiply(Constants.cmPerInch);
            break;
        case 81:
            calcStack.topDivide(Constants.cmPerInch);
            break;
        case 82:
            calcStack.topMultiply(Constants.cmPerFoot);
            break;
        case 83:
            calcStack.topDivide(Constants.cmPerFoot);
            break;
        case 84:
            calcStack.topMultiply(Constants.mPerYd);
            break;
        case 85:
            calcStack.topDivide(Constants.mPerYd);
            break;
        // Multiplies by metres per mile, then divides by 1000, giving kilometres.
        case 86:
            calcStack.topMultiply(Constants.mPerMile);
            calcStack.topDivide(new Real(1000));
            break;
        case 87:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(1000));
            break;
        case 88:
            calcStack.topMultiply(Constants.kmPerNmile);
            break;
        case 89:
            calcStack.topDivide(Constants.kmPerNmile);
            break;
        case 90:
            calcStack.topMultiply(Constants.hectarPerAcre);
            break;
        case 91:
            calcStack.topDivide(Constants.hectarPerAcre);
            break;
        case 92:
            calcStack.topMultiply(Constants.mPerMile);
            calcStack.topDivide(new Real(1000));
            break;
        case 93:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(1000));
            break;
        // Divides by 3.6, the km/h to m/s factor: 36 becomes 10.
        case 94:
            calcStack.topDivide(new Real("3.6"));
            break;
        case 95:
            calcStack.topMultiply(new Real("3.6"));
            break;
        // Metres per mile divided by 3600 turns miles per hour into metres per second.
        case 96:
            calcStack.topMultiply(Constants.mPerMile);
            calcStack.topDivide(new Real(3600));
            break;
        case 97:
            calcStack.topDivide(Constants.mPerMile);
            calcStack.topMultiply(new Real(3600));
            break;
        // Nautical miles per hour become km/h via kmPerNmile, then m/s via 3.6.
        case 98:
            calcStack.topMultiply(Constants.kmPerNmile);
            calcStack.topDivide(new Real("3.6"));
            break;
        case 99:
            calcStack.topDivide(Constants.kmPerNmile);
            calcStack.topMultiply(new Real("3.6"));
            break;
        case 100:
            calcStack.topMultiply(Constants.kmPerNmile);
            break;
        case 101:
            calcStack.topDivide(Constants.kmPerNmile);
            break;
        case 102:
            calcStack.topMultiply(Constants.gPerOz);
            break;
        case 103:
            calcStack.topDivide(Constants.gPerOz);
            break;
        case 104:
            calcStack.topMultiply(Constants.kgPerLb);
            break;
        case 105:
            calcStack.topDivide(Constants.kgPerLb);
            break;
        case 106:
            calcStack.topMultiply(Constants.lPerUSGallon);
            break;
        case 107:
            calcStack.topDivide(Constants.lPerUSGallon);
            break;
        // Fuel consumption converts by a reciprocal, not a factor, so the number is taken off the
        // stack and replaced.
        case 108:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.mpgToL100km(calcStack.pop().getValue()));
            }
            break;
        case 109:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.L100kmToMpg(calcStack.pop().getValue()));
            }
            break;
        case 110:
            calcStack.topMultiply(Constants.wPerHp);
            calcStack.topDivide(new Real(1000));
            break;
        case 111:
            calcStack.topDivide(Constants.wPerHp);
            calcStack.topMultiply(new Real(1000));
            break;
        case 112:
            calcStack.topMultiply(Constants.jPerKcal);
            calcStack.topDivide(new Real(1000));
            break;
        case 113:
            calcStack.topDivide(Constants.jPerKcal);
            calcStack.topMultiply(new Real(1000));
            break;
        case 114:
            calcStack.topMultiply(Constants.mjPerKwh);
            break;
        case 115:
            calcStack.topDivide(Constants.mjPerKwh);
            break;
        // Temperature scales have an offset, so these replace the value instead of scaling it. 120
        // and 121 go through Celsius on the way to and from Kelvin.
        case 116:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.fToC(calcStack.pop().getValue()));
            }
            break;
        case 117:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.cToF(calcStack.pop().getValue()));
            }
            break;
        case 118:
            if (calcStack.popTillNumber()) {
                calcStack.push(calcStack.pop().getValue().add(Constants.kAt0C));
            }
            break;
        case 119:
            if (calcStack.popTillNumber()) {
                calcStack.push(calcStack.pop().getValue().sub(Constants.kAt0C));
            }
            break;
        case 120:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.fToC(calcStack.pop().getValue()).add(Constants.kAt0C));
            }
            break;
        case 121:
            if (calcStack.popTillNumber()) {
                calcStack.push(Constants.cToF(calcStack.pop().getValue().sub(Constants.kAt0C)));
            }
            break;
        case 122:
            calcStack.topMultiply(Constants.paPerBar);
            break;
        case 123:
            calcStack.topDivide(Constants.paPerBar);
            break;
        case 124:
            calcStack.topMultiply(Constants.paPerMmhg);
            break;
        case 125:
            calcStack.topDivide(Constants.paPerMmhg);
            break;
        // Bar to mmHg through pascals: times Pa per bar, divided by Pa per mmHg.
        case 126:
            calcStack.topMultiply(Constants.paPerBar);
            calcStack.topDivide(Constants.paPerMmhg);
            break;
        case 127:
            calcStack.topMultiply(Constants.paPerMmhg);
            calcStack.topDivide(Constants.paPerBar);
            break;
        // A hex digit needs a base above its value: A (10) needs base 11 or more, F (15) needs 16.
        case 128:
            if (Settings.getCalcBase() > 10) {
                addEditingNumber('A');
            }
            break;
        case 129:
            if (Settings.getCalcBase() > 11) {
                addEditingNumber('B');
            }
            break;
        case 130:
            if (Settings.getCalcBase() > 12) {
                addEditingNumber('C');
            }
            break;
        case 131:
            if (Settings.getCalcBase() > 13) {
                addEditingNumber('D');
            }
            break;
        case 132:
            if (Settings.getCalcBase() > 14) {
                addEditingNumber('E');
            }
            break;
        case 133:
            if (Settings.getCalcBase() > 15) {
                addEditingNumber('F');
            }
            break;
        // Numbers being edited are finished first, so none stays half typed when the base changes.
        case 134:
            calcStack.makeAllFinished();
            Settings.setCalcBase(2);
            header.updateText(currentMode);
            break;
        case 135:
            calcStack.makeAllFinished();
            Settings.setCalcBase(8);
            header.updateText(currentMode);
            break;
        case 136:
            calcStack.makeAllFinished();
            Settings.setCalcBase(10);
            header.updateText(currentMode);
            break;
        case 137:
            calcStack.makeAllFinished();
            Settings.setCalcBase(16);
            header.updateText(currentMode);
            break;
        case 138:
            // Cycles the number format without being recorded, but still clears the redo stack.
            undoStack.pop();
            Settings.nextLocalFSE();
            calcTextBox.setNumberFormat(Settings.getLocalNFSE());
            header.updateText(currentMode);
            calcStack.makeAllFinished();
            break;
        case 139:
            // Shows the result in arc form for this one display update only.
            calcStack.makeAllFinished();
            displayAsArc = true;
            break;

        case 140:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Arithmetic);
            break;
        case 141:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_TrigLog);
            break;
        case 142:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Mem);
            break;
        case 143:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_HexBin);
            break;
        case 144:
            undoStack.pop();
            clearRedo = false;
            setMode(CALC_MODE_Convert);
            break;
        case 145:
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
            pushReal(new Real(Constants.constantValue(function)));
            break;

        case 163:
            undoStack.pop();
            clearRedo = false;
            undo(true);
            break;
        case 164:
            undoStack.pop();
            clearRedo = false;
            redo(true);
            break;
        default:
            addFunctionToStack(function);
            break;
        }

        calcStack.evaluate();
        updateCalcTextBox(displayAsArc);

        // Mode switches, angle-unit cycling, number-format cycling, base switches and undo keep
        // the current mode. Any other code returns to Arithmetic when that setting is on.
        if (currentMode != CALC_MODE_Arithmetic && Settings.getAutoReturnToArithmetic() && function != 140 && function != 142 && function != 141 && function != 144 && function != 145 && function != 143 && function != 37 && function != 138 && function != 134 && function != 135 && function != 136 && function != 137 && function != 71) {
            setMode(CALC_MODE_Arithmetic);
        }

        if (clearRedo && (!isReUndoing)) {
            redoStack.clear();
        }
    }

    /**
     * Appends to the number being edited (type 1). A finished value (type 2) is replaced by a new
     * number instead of being followed by one.
     */
    private void addEditingNumber(char ch) {
        if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == 1)) {
            calcStack.peek().addToValueString(ch);
        } else {
            if ((!calcStack.isEmpty()) && (calcStack.peek().getCalcType() == 2)) {
                calcStack.pop();
            }
            calcStack.push(String.valueOf(ch));
        }
    }

    /**
     * Priority 5 functions apply at once to the number on top. Priority 4 (code 19) is pushed only
     * where no value precedes it. Operators 15, 16, 18, 21 and 24 push element codes 4, 8, 5, 6
     * and 7 once popTillNumber reports a number. Without one, code 18 on an empty stack starts a
     * negative number.
     */
    private void addFunctionToStack(int function) {
        StackElement top;
        int prio = getFunctionPrio(function);
        if (prio == 5) {
            if (calcStack.popTillNumber()) {
                top = calcStack.pop();
                calcStack.push(calculateDirectFunction(top.getValue(), function));
            }
        } else if (prio == 4) {
            if (calcStack.isEmpty() || (!calcStack.peek().isValue())) {
                calcStack.push(3);
            }
        } else if (calcStack.popTillNumber()) {
            switch (function) {
            case 15:
                calcStack.push(4);
                break;
            case 16:
                calcStack.push(8);
                break;
            case 18:
                calcStack.push(5);
                break;
            case 21:
                calcStack.push(6);
                break;
            case 24:
                calcStack.push(7);
                break;
            default:
            }
        } else if (function == 18 && calcStack.isEmpty())
            calcStack.push("-"); // leading minus sign without value
    }

    /**
     * Unlisted codes get 0, and addFunctionToStack pushes nothing for them.
     */
    private int getFunctionPrio(int function) {
        switch (function) {
        case 13:
        case 14:
        case 17:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 39:
        case 40:
        case 41:
        case 43:
        case 44:
            return 5;
        case 15:
        case 18:
            return 1;
        case 16:
            return 3;
        case 19:
            return 4;
        case 21:
        case 24:
            return 2;
        }
        return 0;
    }

    /**
     * Changes and returns the same Real. Trig inputs are converted to radians from the current
     * angle unit first, and inverse trig results are converted back. Hyperbolic, exponential and
     * log functions are not converted.
     */
    private Real calculateDirectFunction(Real value, int function) {
        switch (function) {
        case 13:
            value.sqrt();
            return value;
        case 14:
            value.sqr();
            return value;
        case 17:
            value.recip();
            return value;
        case 25:
            toRadians(value).sin();
            return value;
        case 26:
            value.asin();
            return fromRadians(value);
        case 27:
            toRadians(value).cos();
            return value;
        case 28:
            value.acos();
            return fromRadians(value);
        case 29:
            toRadians(value).tan();
            return value;
        case 30:
            value.atan();
            return fromRadians(value);
        case 31:
            value.sinh();
            return value;
        case 32:
            value.asinh();
            return value;
        case 33:
            value.cosh();
            return value;
        case 34:
            value.acosh();
            return value;
        case 35:
            value.tanh();
            return value;
        case 36:
            value.atanh();
            return value;
        case 39:
            value.fact();
            return value;
        case 40:
            value.exp();
            return value;
        case 41:
            value.ln();
            return value;
        case 43:
            value.exp10();
            return value;
        case 44:
            value.log10();
            return value;
        default:
            return value;
        }
    }

    /**
     * DRG 1 scales by π/180 (90 becomes π/2) and DRG 3 by π/200 (100 becomes π/2); any other value
     * leaves val unchanged. val itself is modified.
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

    public void equals() {
        handleFunction(12);
        repaint();
    }

    private void updateCalcTextBox() {
        updateCalcTextBox(false);
    }

    /**
     * With the stack display off only the top element is shown.
     */
    private void updateCalcTextBox(boolean displayAsArc) {
        if (Settings.getDoDisplayStack()) {
            calcTextBox.setContent(calcStack, displayAsArc);
        } else {
            calcTextBox.setContent(calcStack.peek(), displayAsArc);
        }
    }

    public void keyPressed(int keyCode) {
        buttonPressed(keyCode2Button(keyCode, false), true);
    }

    public void keyReleased(int keyCode) {
        buttonReleased(keyCode2Button(keyCode, false));
    }

    public void keyRepeated(int keyCode) {
        buttonRepeated(keyCode2Button(keyCode, true));
    }

    /**
     * The press point is kept even over a button so pointerReleased can measure the gesture.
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

    public void pointerDragged(int x, int y) {
        CalcButton currButton = position2Button(x, y);
        // Sliding off the pressed button cancels the press without running its function, since
        // buttonReleased(null) runs nothing.
        if (currButton != pressedButton) {
            buttonReleased(null);
        }
    }

    public void pointerReleased(int x, int y) {
        final int SAME_REGION = 7; // tolerance in pixels for a tap

        int absX = Math.abs(pressedX - x);
        int absY = Math.abs(pressedY - y);

        CalcButton currButton = position2Button(x, y);
        // Read before buttonReleased, which sets pressedButton to null.
        boolean buttonHit = (pressedButton != null);
        if (currButton != null) {
            buttonReleased(currButton);
        }

        // Gestures apply only when the press started on no button and above the soft-key row.
        if (!buttonHit && (pressedY < (height - menuList.getHeight()))) {
            // Try soft gestures on non button area
            if ((absX < SAME_REGION) && (absY < SAME_REGION)) { // Arithmetic mode
                handleFunction(140);
            } else if ((absX > SAME_REGION) && (absY > SAME_REGION) && ((100 * absY / absX) > 50) && ((100 * absY / absX) < 200)) { // Clear
                handleFunction(69);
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
            serviceRepaints();
        }
    }

    /**
     * A press only arms a one-shot timer. The short function runs on release, and the long one
     * runs when REPEAT_WAIT (600 ms) passes or the platform reports a key repeat.
     */
    private void buttonPressed(CalcButton currButton, boolean isKey) {
        buttonRepeat = false;
        if (currButton != null) {
            pressedButton = currButton;

            currButton.setIsPressed(true);
            repaint(currButton.getLeft(), currButton.getTop(), currButton.getWidth(), currButton.getHeight());
            serviceRepaints();

            // The timer is static, so at most one long-press is pending; a new press cancels the
            // previous one.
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
        // The long function runs only for the button still held, and only once per press.
        // buttonRepeat then stops the release from also running the short function.
        if (pressedButton == currButton && currButton != null && !buttonRepeat) {
            buttonRepeat = true;

            handleFunction(button2Function(currButton, true));

            currButton.repeatPressed();
            Settings.markRepeat(display);
            repaint();
            serviceRepaints();
        }
    }

    private void buttonReleased(CalcButton currButton) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (currButton != null) {
            currButton.setIsPressed(false);
            // pressedButton is null when the press was already cancelled by dragging away or never
            // registered, and the release then runs nothing.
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

    public void paint(Graphics g) {
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, width, height);

        /* paint header, textbox and buttons */
        header.paint(g);
        calcTextBox.paint(g);
        // The menu row is painted only in full-screen mode; navigation and soft buttons have no
        // painted face.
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

    /**
     * The constructor calls this with (0, 0), which falls back to the canvas size. Layout waits
     * until header, text box and menu exist.
     */
    protected void sizeChanged(int w, int h) {
        Real real = new Real();
        /* cache disp.width and disp.height */
        width = (w > 0) ? w : getWidth();
        height = (h > 0) ? h : getHeight();
        
        if (header != null && calcTextBox != null && menuList != null) {
        	header.updateSize(width, height);
        	int localTop = header.getHeight();
	
	        calcTextBox.updateSize(localTop, width);
	        localTop += calcTextBox.getHeight();
	        int localHeight;
	        menuList.updateSize(width, height);
	        if (Settings.getFullScreen()) {
	            localHeight = height - localTop - menuList.getHeight();
	        } else {
	            localHeight = height - localTop;
	        }
	        // Four rows. The 7 px cover the 2 px top margin, three 1 px row gaps and 2 px below;
	        // 207 px leave 50 px per row.
	        buttonHeight = real.assign(localHeight - 7).div(4).toInteger();
	        // Three columns with two 1 px gaps and 2 px spare. A 244 px width gives 80 px buttons
	        // and a left offset of (244 - 240) / 2 = 2 px, centring the grid.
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
	
	        // Soft keys split the menu row into two halves; they are touch areas and are not
	        // painted here.
	        bSoftLeft.setMenuButtonPosSize(0, height - menuList.getHeight(), width / 2, menuList.getHeight());
	        bSoftRight.setMenuButtonPosSize(width / 2, height - menuList.getHeight(), width / 2, menuList.getHeight());
        }
    }

    /**
     * One-shot task scheduled REPEAT_WAIT ms after a press; it runs on the Timer thread and hands
     * the long press to the event thread, in turn with the key and touch events.
     */
    static class TimerTaskRepeat extends TimerTask {
        private DashBoard dashBoard;
        private CalcButton currButton;
        public TimerTaskRepeat(DashBoard dashBoard, CalcButton currButton) {
            this.dashBoard = dashBoard;
            this.currButton = currButton;
        }
        public void run() {
            // Cancelling itself keeps the task from running again.
            cancel();
            display.callSerially(new Runnable() {
                public void run() {
                    dashBoard.buttonRepeated(currButton);
                }
            });
        }
    }
}
