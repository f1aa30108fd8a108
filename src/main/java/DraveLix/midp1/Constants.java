/*
 * Holds unit conversion factors and helpers, plus a selectable list of physical constants built on
 * DisplayList. Each code in constantList gets its description and value text from the two switch
 * methods, and the constructor joins them into list rows. show reuses one lazily created instance.
 * Choosing a row hands the selected code to the DashBoard given as the next screen, then returns
 * to it.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import ral.Real;

public class Constants extends DisplayList { 
       // constants data
    public final static Real cmPerInch = new Real(0, 1073741825, 5856841243402782638L); // 2.54
    public final static Real cmPerFoot = new Real(0, 1073741828, 8785261865104173957L); // 30.48;
    public final static Real mPerYd = new Real("0.9144");
    public final static Real mPerMile = new Real(0, 1073741834, 7247841038710943515L); // 1609.344
    public final static Real hectarPerAcre = new Real("0.40468564224");
    public final static Real kmPerNmile = new Real(0, 1073741824, 8540842506127522398L); // 1.852
    public final static Real lPerUSGallon = new Real("3.785411784");
    public final static Real kgPerLb = new Real(0, 1073741822, 8367302363177370209L); // 0.45359237
    public final static Real wPerHp = new Real("745.6998715822702");
    public final static Real jPerKcal = new Real(0, 1073741836, 4713917729968698163L); // 4186.8
    public final static Real mjPerKwh = new Real(0, 1073741825, 8301034833169298227L); // 3.6
    public final static Real kAt0C = new Real("273.15");
    public final static Real gPerOz = new Real("28.349523125");
    /**
     * These are shared static Reals; the helpers below use them only as operands.
     */
    public final static Real paPerBar = new Real(100000); // 10^5
    public final static Real paPerMmhg = new Real("133.322387415");
    /**
     * Computes 100000 * litres per gallon / (metres per mile * mpg) and writes the result back
     * into the argument, which is also returned: 30 mpg gives about 7.84 L/100km.
     */
    public static Real mpgToL100km(Real mpg) {
        Real v = new Real(Real.ONE);
        v.div(mpg);
        v.mul(Constants.lPerUSGallon);
        v.div(Constants.mPerMile);
        v.mul(100000);
        
        mpg.assign(v);
        return mpg;
    }
    
    /**
     * The same formula converts back because it has the form k / x and is its own inverse: 7.84
     * L/100km gives about 30 mpg. This also overwrites the argument.
     */
    public static Real L100kmToMpg(Real l) {
        return mpgToL100km(l);
    }
    
    /**
     * Changes the argument in place: 212 becomes (212 - 32) / 9 * 5 = 100.
     */
    public static Real fToC(Real f) {
        f.sub(32);
        f.div(9);
        f.mul(5);
        return f;
    }
    
    /**
     * Also in place: 100 becomes 100 * 9 / 5 + 32 = 212.
     */
    public static Real cToF(Real c) {
        c.mul(9);
        c.div(5);
        c.add(32);
        return c;
    }

    /**
     * The single shared instance, created on the first show.
     */
    public static Constants list = null;
    
    /**
     * The order here is the row order, and currItem indexes this array directly. Each code needs a
     * case in both switch methods, or its row shows "null".
     */
    protected static int[] constantList = {
        146,
        147,
        148,
        149,
        150,
        151,
        152,
        153,
        154,
        155,
        156,
        157,
        158,
        159,
        160,
        161,
        162
    };
    
    /**
     * Codes outside the list give null.
     */
    private static String constantDescription(int constant) {
        switch (constant) {
            case 146:
                    return "Speed of light c [m/s]";
            case 147:
                    return "Electric constant \u03B50 [F/m]";
            case 148:
                    return "Magnetic constant \u03BC0 [N/A\u00B2]";
            case 149:
                    return "Planck's constant h [J\u00B7s]";
            case 150:
                    return "Dirac's constant \u0127 [J\u00B7s]";
            case 151:
                    return "Coulomb's constant K [Nm\u00B2/C\u00B2]";
            case 152:
                    return "Faraday constant F [C/mol]";
            case 153:
                    return "Elementary charge e [C]";
            case 154:
                    return "Electron mass me [kg]";
            case 155:
                    return "Proton mass mp [kg]";
            case 156:
                return "Rydberg constant R [m\u02C9\u00B9]";
            case 157:
                return "Avogadro's number NA [mol\u02C9\u00B9]";
            case 158:
                return "Gas constant R [J/(K\u00B7mol)]";
            case 159:
                return "Gravitation constant G [m\u00B3/(kg\u00B7s\u00B2)]";
            case 160:
                return "Gravity g [m/s\u00B2]";
            case 161:
                return "Speed of sound [m/s]";
            case 162:
                return "Earth radius [km]";
            default:
                return null;
        }
    }
    
    /**
     * Returns the decimal text for a code, or null for an unknown code.
     */
    public static String constantValue(int constant) {
        switch (constant) {
            case 146:
                    return "299792458";
            case 147:
                    return "8.854187817e-12";
            case 148:
                    return "1.256637061e-6";
            case 149:
                    return "6.62606896e-34";
            case 150:
                    return "1.054571628e-34";
            case 151:
                    return "8.987551787e9";
            case 152:
                    return "96485.3383";
            case 153:
                    return "1.602176487e-19";
            case 154:
                    return "9.10938215e-31";
            case 155:
                    return "1.6726217129e-27";
            case 156:
                    return "10973731.568525";
            case 157:
                    return "6.02214179e23";
            case 158:
                    return "8.314472";
            case 159:
                    return "6.67428e-11";
            case 160:
                    return "9.80665";
            case 161:
                    return "344";
            case 162:
                    return "6372.7976";
            default:
                    return null;
        }
    }
    
    /**
     * Each row reads "<description> (<value>)", and the left button is relabelled for choosing.
     */
    public Constants() {
        drawBorder = true;
        items = new String[constantList.length];
        for (int i = 0; i < items.length; i++)
            items[i] = constantDescription(constantList[i]) + " (" +
                constantValue(constantList[i]) + ")";
        leftButtonText = "Select";
    }

    
    /**
     * sizeChanged runs right after setCurrent because DisplayList lays out rows only there, using
     * the canvas height and the font stored by prepareShow.
     */
    public static void show(Display display, Canvas nextScreen) {
        if (list == null) list = new Constants();
        list.prepareShow(display, nextScreen, true);
        display.setCurrent(list);
        list.sizeChanged(0, 0);
    }
    
    /**
     * nextScreen must be a DashBoard, as the cast shows. The code of the highlighted row goes to
     * its handleFunction before the list returns to that screen.
     */
    protected void handleKeyPress(int keyNum, boolean alreadyHandled) {
        // KEY_FIRE is what a tapped item sends, and KEY_SOFTLEFT what the left button half sends. Keys
        // already used for navigation are ignored.
        if (!alreadyHandled && ((keyNum == Key.KEY_FIRE) || (keyNum == Key.KEY_SOFTLEFT))) {
            ((DashBoard)nextScreen).handleFunction(constantList[currItem]);
            switchToNextScreen();            
        }
    }
}
