package DraveLix.midp1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import ral.Real;

/**
 * Settings, memories, angle unit and base. The values are static, so every class reads them
 * without an instance, and they are saved in one record of the record store whenever they change,
 * so they are there after a restart.
 */
public class Settings implements CommandListener {
    private static final String RECORD_STORE_NAME = "DraveLix";

    private static boolean doDisplayWelcome = true;
    private static boolean fullScreen = false;
    private static boolean useAlternativeLayout = false;
    private static boolean doDisplayStack = true;
    private static boolean autoReturnToArithmetic = false;
    /**
     * 1 Unicode, 2 Nokia, 3 safe button strings.
     */
    private static byte safeStringsMode = 1;
    /**
     * 2 small, 4 medium, 6 large; getFont maps 1 to 6 onto Font's three sizes.
     */
    private static byte fontSize = 4;
    /**
     * 1 normal, 2 scientific, 3 engineering, 4 fixed, -n fixed with n decimals.
     */
    private static byte nfse = 1;
    private static byte localNFSE = 1;
    /**
     * 1 degrees, 2 radians, 3 grads.
     */
    private static byte drg = 1;
    private static int calcBase = 10;
    /**
     * Memories 1 to 6; null while a memory is clear.
     */
    private static Real[] memories = new Real[6];

    private Display display;
    private DashBoard dashBoard;
    private ChoiceGroup options;
    private ChoiceGroup buttonStrings;
    private ChoiceGroup fontSizes;
    private ChoiceGroup numberFormats;
    private TextField decimals;
    private Command commandOk;
    private Command commandBack;

    /**
     * Reads the saved settings; the defaults stay on the first start.
     */
    public Settings() {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                doDisplayWelcome = in.readBoolean();
                fullScreen = in.readBoolean();
                useAlternativeLayout = in.readBoolean();
                doDisplayStack = in.readBoolean();
                autoReturnToArithmetic = in.readBoolean();
                safeStringsMode = in.readByte();
                fontSize = in.readByte();
                nfse = in.readByte();
                drg = in.readByte();
                calcBase = in.readInt();
                for (int i = 0; i < memories.length; i++) {
                    String memory = in.readUTF();
                    memories[i] = (memory.length() == 0) ? null : new Real(memory);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // a missing or unreadable record leaves the defaults
        }
        localNFSE = nfse;
        CalcTextBox.setNumberBase(calcBase);
    }

    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(doDisplayWelcome);
            out.writeBoolean(fullScreen);
            out.writeBoolean(useAlternativeLayout);
            out.writeBoolean(doDisplayStack);
            out.writeBoolean(autoReturnToArithmetic);
            out.writeByte(safeStringsMode);
            out.writeByte(fontSize);
            out.writeByte(nfse);
            out.writeByte(drg);
            out.writeInt(calcBase);
            for (int i = 0; i < memories.length; i++) {
                out.writeUTF((memories[i] == null) ? "" : memories[i].toString());
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // the settings stay in effect for this run
        }
    }

    /**
     * The settings screen. OK saves the choices and applies them to the dash board at once; Back
     * returns with nothing changed.
     */
    public void show(Display display, DashBoard dashBoard) {
        this.display = display;
        this.dashBoard = dashBoard;
        Form form = new Form("Settings");
        options = new ChoiceGroup("Options", Choice.MULTIPLE, new String[] {
            "Display welcome screen", "Full screen", "Alternative layout", "Display stack",
            "Return to arithmetics after a function"}, null);
        options.setSelectedFlags(new boolean[] {
            doDisplayWelcome, fullScreen, useAlternativeLayout, doDisplayStack, autoReturnToArithmetic});
        form.append(options);
        buttonStrings = new ChoiceGroup("Button strings", Choice.EXCLUSIVE,
            new String[] {"Unicode", "Nokia", "Safe button strings"}, null);
        buttonStrings.setSelectedIndex((safeStringsMode == 1 || safeStringsMode == 2) ? safeStringsMode - 1 : 2, true);
        form.append(buttonStrings);
        fontSizes = new ChoiceGroup("Font size", Choice.EXCLUSIVE, new String[] {"Small", "Medium", "Large"}, null);
        fontSizes.setSelectedIndex(fontSize / 2 - 1, true);
        form.append(fontSizes);
        numberFormats = new ChoiceGroup("Number format", Choice.EXCLUSIVE,
            new String[] {"Normal", "Scientific", "Engineering", "Fixed"}, null);
        numberFormats.setSelectedIndex((nfse < 0) ? 3 : nfse - 1, true);
        form.append(numberFormats);
        decimals = new TextField("Decimals when fixed", (nfse < 0) ? String.valueOf(-nfse) : "", 2, TextField.NUMERIC);
        form.append(decimals);
        commandOk = new Command("OK", Command.OK, 1);
        form.addCommand(commandOk);
        commandBack = new Command("Back", Command.BACK, 2);
        form.addCommand(commandBack);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == commandOk) {
            boolean[] flags = new boolean[5];
            options.getSelectedFlags(flags);
            doDisplayWelcome = flags[0];
            fullScreen = flags[1];
            useAlternativeLayout = flags[2];
            doDisplayStack = flags[3];
            autoReturnToArithmetic = flags[4];
            safeStringsMode = (byte)(buttonStrings.getSelectedIndex() + 1);
            fontSize = (byte)(2 * fontSizes.getSelectedIndex() + 2);
            nfse = (byte)(numberFormats.getSelectedIndex() + 1);
            if ((nfse == 4) && (decimals.getString().length() > 0) && (decimals.getString().charAt(0) != '-') && (Integer.parseInt(decimals.getString()) > 0)) {
                nfse = (byte)-Integer.parseInt(decimals.getString());
            }
            localNFSE = nfse;
            save();

            dashBoard.setFullScreenMode(fullScreen);
            dashBoard.updateCalcFont();
            dashBoard.setNumberFormat(localNFSE);
            dashBoard.setMode();
        }
        display.setCurrent(dashBoard);
    }

    public static boolean getDoDisplayWelcome() {
        return doDisplayWelcome;
    }

    public static boolean getFullScreen() {
        return fullScreen;
    }

    public static boolean getUseAlternativeLayout() {
        return useAlternativeLayout;
    }

    public static boolean getDoDisplayStack() {
        return doDisplayStack;
    }

    public static boolean getAutoReturnToArithmetic() {
        return autoReturnToArithmetic;
    }

    public static byte getSafeStringsMode() {
        return safeStringsMode;
    }

    public static byte getFontSize() {
        return fontSize;
    }

    public static byte getNFSE() {
        return nfse;
    }

    public static Font getFont(int face) {
        return getFont(fontSize, face);
    }

    public static Font getFont(byte size, int face) {
        return getFont(size, face, Font.STYLE_PLAIN);
    }

    /**
     * Sizes up to 2 give Font's small size, 3 and 4 medium, and above that large.
     */
    public static Font getFont(byte size, int face, int style) {
        if (size <= 2) {
            return Font.getFont(face, style, Font.SIZE_SMALL);
        } else if (size <= 4) {
            return Font.getFont(face, style, Font.SIZE_MEDIUM);
        } else {
            return Font.getFont(face, style, Font.SIZE_LARGE);
        }
    }

    public static byte getDRG() {
        return drg;
    }

    public static void setDRG(byte drg) {
        Settings.drg = drg;
        save();
    }

    public static void nextDRG() {
        setDRG((byte)((drg % 3) + 1));
    }

    public static String getDRGString() {
        switch (drg) {
        case 2:
            return "Rad";
        case 3:
            return "Grad";
        default:
            return "Deg";
        }
    }

    public static int getCalcBase() {
        return calcBase;
    }

    /**
     * The text box formats with the same base, so numbers show in it.
     */
    public static void setCalcBase(int base) {
        calcBase = base;
        CalcTextBox.setNumberBase(base);
        save();
    }

    /**
     * Empty for base 10, so the default title stays.
     */
    public static String getCalcBaseString() {
        switch (calcBase) {
        case 2:
            return "Bin";
        case 8:
            return "Oct";
        case 16:
            return "Hex";
        default:
            return "";
        }
    }

    public static byte getLocalNFSE() {
        return localNFSE;
    }

    /**
     * Cycles normal, scientific and engineering; a fixed format goes to normal.
     */
    public static void nextLocalFSE() {
        localNFSE = (byte)((localNFSE == 1 || localNFSE == 2) ? localNFSE + 1 : 1);
    }

    /**
     * Empty for the normal format, so the default title stays.
     */
    public static String getLocalNFSEString() {
        switch (localNFSE) {
        case 1:
            return "";
        case 2:
            return "Sci";
        case 3:
            return "Eng";
        case 4:
            return "Fix";
        default:
            return "Fix" + (-localNFSE);
        }
    }

    /**
     * A clear memory reads as zero.
     */
    public static Real getMemory(int i) {
        return (memories[i - 1] == null) ? new Real() : memories[i - 1];
    }

    /**
     * Keeps a copy, since the caller's value changes later.
     */
    public static void setMemory(int i, Real value) {
        memories[i - 1] = new Real(value);
        save();
    }

    public static void addMemory(int i, Real value) {
        memories[i - 1] = new Real(getMemory(i)).add(value);
        save();
    }

    public static void clearMemory(int i) {
        memories[i - 1] = null;
        save();
    }

    /**
     * The memories that are set, such as "m1:2.5 m3:10", in the current base with 6 digits; null
     * when none is set, so the header shows its default title.
     */
    public static String getMemoryStringShort() {
        Real.NumberFormat format = new Real.NumberFormat();
        format.precision = 6;
        format.base = calcBase;
        String text = "";
        for (int i = 0; i < memories.length; i++) {
            if (memories[i] != null) {
                text += ((text.length() > 0) ? " m" : "m") + (i + 1) + ":" + memories[i].toString(format);
            }
        }
        return (text.length() > 0) ? text : null;
    }

    /**
     * A short vibration tells that a long press was taken.
     */
    public static void markRepeat(Display display) {
        display.vibrate(50);
    }
}
