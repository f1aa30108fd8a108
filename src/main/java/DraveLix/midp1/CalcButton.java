/*
 * Models one on-screen calculator key that draws a large key character in its centre and up to two
 * small labels: one for a short-press function code and one for a long-press function code. A
 * caller builds the key from a key number and assigns the two codes with setFunctionalities. It
 * places the key with setPosSize or setMenuButtonPosSize, draws it with paint, maps pointer
 * positions with isPosOn, and flips pressed colours with setIsPressed. Label text is looked up by
 * function code in one of three parallel tables, chosen by the global safe-strings setting.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class 
CalcButton
{
	/***********************************************************************************************************/
	//
	// R E S O U R C E S 
	//
    // Colors
	private static Font
		largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
    /**
     * Colours are 0xRRGGBB values for Graphics.setColor. paint picks the border, face and
     * key-character colour from the pressed or unpressed pair. COLOR_BUTTON_ALT_TEXT is used for
     * both small labels in either state.
     */
    public static final int
        COLOR_BUTTON                    = 0xE0D4BE,
        COLOR_BUTTON_PRESSED            = 0xD5A74F,
        COLOR_BUTTON_BORDER         	= 0xC0C0C0,
        COLOR_BUTTON_BORDER_PRESSED 	= 0x404040,
        COLOR_BUTTON_TEXT           	= 0x826B3E,
        COLOR_BUTTON_TEXT_PRESSED   	= 0xE0D4BE,
        COLOR_BUTTON_ALT_TEXT           = 0x000000;
        
    // Buttons
    public static final int
        BUTTON_0                    = 0,
        BUTTON_1                    = 1,
        BUTTON_2                    = 2,
        BUTTON_3                    = 3,
        BUTTON_4                    = 4,
        BUTTON_5                    = 5,
        BUTTON_6                    = 6,
        BUTTON_7                    = 7,
        BUTTON_8                    = 8,
        BUTTON_9                    = 9,
        BUTTON_STAR                 = 10,
        BUTTON_POUND                = 11,
        // Phone keyboard keycodes
        BUTTON_C	                = 12,
        // Soft keys
        BUTTON_BACK                 = 13,
        // D Pad
        BUTTON_LEFT                 = 14,
        BUTTON_UP                   = 15,
        BUTTON_RIGHT                = 16,
        BUTTON_DOWN                 = 17,
        BUTTON_FIRE                 = 18,
        // Soft functions
        BUTTON_SOFT_LEFT            = 19,
        BUTTON_SOFT_RIGHT           = 20,
        // Call keys
        BUTTON_SEND                 = 21;

    /**
     * Function codes double as indexes into the three label tables below, so each table must keep
     * one entry per code in this exact order. Each table holds 140 entries, covering code 0
     * (FUNCTION_none) through 139 (FUNCTION_degrees). The entry for FUNCTION_none is null, and
     * paint never draws that code.
     */
    public static final int
    	FUNCTION_none				= 0,
    	FUNCTION_0					= 1,
    	FUNCTION_1					= 2,
    	FUNCTION_2					= 3,
    	FUNCTION_3					= 4,
    	FUNCTION_4					= 5,
    	FUNCTION_5					= 6,
    	FUNCTION_6					= 7,
    	FUNCTION_7					= 8,
        FUNCTION_8					= 9,
        FUNCTION_9					= 10,
        FUNCTION_decimal			= 11,
        FUNCTION_equals				= 12,
        FUNCTION_sqrt				= 13,
        FUNCTION_sqr				= 14,
        FUNCTION_plus				= 15,
        FUNCTION_pow				= 16,
        FUNCTION_inv				= 17,
        FUNCTION_minus				= 18,
        FUNCTION_leftbracket		= 19,
        FUNCTION_rightbracket		= 20,
        FUNCTION_times				= 21,
        FUNCTION_exp 				= 22,
        FUNCTION_plusminus			= 23,
        FUNCTION_div				= 24,
        FUNCTION_sin				= 25,
        FUNCTION_asin				= 26,
        FUNCTION_cos				= 27,
        FUNCTION_acos				= 28,
        FUNCTION_tan				= 29,
        FUNCTION_atan				= 30,
        FUNCTION_sinh				= 31,
        FUNCTION_asinh				= 32,
        FUNCTION_cosh				= 33,
        FUNCTION_acosh				= 34,
        FUNCTION_tanh				= 35,
        FUNCTION_atanh				= 36,
        FUNCTION_drg				= 37,
        FUNCTION_pi					= 38,
        FUNCTION_fac				= 39,
        FUNCTION_e_pow				= 40,
        FUNCTION_ln					= 41,
        FUNCTION_e					= 42,
        FUNCTION_10_pow				= 43,
        FUNCTION_log				= 44,
        FUNCTION_m1r				= 45,
        FUNCTION_m1s				= 46,
        FUNCTION_m1p				= 47,
        FUNCTION_m1c				= 48,
        FUNCTION_m2r				= 49,
        FUNCTION_m2s				= 50,
        FUNCTION_m2p				= 51,
        FUNCTION_m2c				= 52,
        FUNCTION_m3r				= 53,
        FUNCTION_m3s				= 54,
        FUNCTION_m3p				= 55,
        FUNCTION_m3c				= 56,
        FUNCTION_m4r				= 57,
        FUNCTION_m4s				= 58,
        FUNCTION_m4p				= 59,
        FUNCTION_m4c				= 60,
        FUNCTION_m5r				= 61,
        FUNCTION_m5s				= 62,
        FUNCTION_m5p				= 63,
        FUNCTION_m5c				= 64,
        FUNCTION_m6r				= 65,
        FUNCTION_m6s				= 66,
        FUNCTION_m6p				= 67,
        FUNCTION_m6c				= 68,
        FUNCTION_clear				= 69,
        FUNCTION_allclear			= 70,
        FUNCTION_undo				= 71,
        FUNCTION_redo				= 72,
        FUNCTION_switchxy			= 73,
        FUNCTION_percent			= 74,
        FUNCTION_menu				= 75,
        FUNCTION_menu_next			= 76,
        FUNCTION_menu_prev			= 77,
        FUNCTION_menu_select		= 78,
        FUNCTION_menu_exit			= 79,
        // Conversions
        FUNCTION_inch_to_cm			= 80,
        FUNCTION_cm_to_inch			= 81,
        FUNCTION_feet_to_cm			= 82,
        FUNCTION_cm_to_feet			= 83,
        FUNCTION_yd_to_m			= 84,
        FUNCTION_m_to_yd			= 85,
        FUNCTION_mile_to_km			= 86,
        FUNCTION_km_to_mile			= 87,
        FUNCTION_nmile_to_km		= 88,
        FUNCTION_km_to_nmile		= 89,
        FUNCTION_acre_to_hectar		= 90,
        FUNCTION_hectar_to_acre		= 91,
        FUNCTION_mph_to_kmh			= 92,
        FUNCTION_kmh_to_mph			= 93,
        FUNCTION_kmh_to_ms			= 94,
        FUNCTION_ms_to_kmh			= 95,
        FUNCTION_mph_to_ms			= 96,
        FUNCTION_ms_to_mph			= 97,
        FUNCTION_knot_to_ms			= 98,
        FUNCTION_ms_to_knot			= 99,
        FUNCTION_knot_to_kmh		= 100,
        FUNCTION_kmh_to_knot		= 101,
        FUNCTION_oz_to_g			= 102,
        FUNCTION_g_to_oz			= 103,
        FUNCTION_lb_to_kg			= 104,
        FUNCTION_kg_to_lb			= 105,
        FUNCTION_usg_to_l			= 106,
        FUNCTION_l_to_usg			= 107,
        FUNCTION_mpg_to_l100km		= 108,
        FUNCTION_l100km_to_mpg		= 109,
        FUNCTION_hp_to_kw			= 110,
        FUNCTION_kw_to_hp			= 111,
        FUNCTION_kcal_to_kj			= 112,
        FUNCTION_kj_to_kcal			= 113,
        FUNCTION_kwh_to_mj			= 114,
        FUNCTION_mj_to_kwh			= 115,
        FUNCTION_f_to_c				= 116,
        FUNCTION_c_to_f				= 117,
        FUNCTION_c_to_k				= 118,
        FUNCTION_k_to_c				= 119,
        FUNCTION_f_to_k				= 120,
        FUNCTION_k_to_f				= 121,
        FUNCTION_bar_to_pa			= 122,
        FUNCTION_pa_to_bar			= 123,
        FUNCTION_mmhg_to_pa			= 124,
        FUNCTION_pa_to_mmhg			= 125,
        FUNCTION_bar_to_mmhg		= 126,
        FUNCTION_mmhg_to_bar		= 127,
        // The HexButtons
        FUNCTION_hexa = 128,
        FUNCTION_hexb = 129,
        FUNCTION_hexc = 130,
        FUNCTION_hexd = 131,
        FUNCTION_hexe = 132,
        FUNCTION_hexf = 133,
        FUNCTION_bin  = 134,
        FUNCTION_oct  = 135,
        FUNCTION_dec  = 136,
        FUNCTION_hex  = 137,
        FUNCTION_fse  = 138,
        // Degrees or grads
        FUNCTION_degrees  = 139,
        // Go to mode (second layer)
        FUNCTION_toarith			= 140,
        FUNCTION_totriglog			= 141,
        FUNCTION_tomem				= 142,
        FUNCTION_tohex				= 143,
        FUNCTION_toconvert			= 144,
        FUNCTION_toconvert2			= 145,
        // Constants
        CONSTANT_SPEED_OF_LIGHT		= 146,
        CONSTANT_ELECTRIC_CONSTANT	= 147,
        CONSTANT_MAGNETIC_CONSTANT	= 148,
        CONSTANT_PLANCK				= 149,
        CONSTANT_DIRAC				= 150,
        CONSTANT_COULOMB			= 151,
        CONSTANT_FARADAY			= 152,
        CONSTANT_ELEMENTARY_CHARGE	= 153,
        CONSTANT_ELECTRON_MASS		= 154,
        CONSTANT_PROTON_MASS		= 155,
        CONSTANT_RYDBERG			= 156,
        CONSTANT_AVOGADRO			= 157,
        CONSTANT_GAS_CONSTANT		= 158,
        CONSTANT_GRAVITATION_CONSTANT	= 159,
        CONSTANT_GRAVITY				= 160,			// Acceleration
        CONSTANT_SPEED_OF_SOUND			= 161,
        CONSTANT_EARTH_RADIUS			= 162,
        // Stack functions
        FUNCTION_stack_first			= 163,
        FUNCTION_stack_last			= 164;


    /**
     * Character drawn large in the middle of the key; only the constructor assigns it.
     */
    private char
        buttonChar;

    /**
     * functionShort and functionLong are used both as label-table indexes and as the values handed
     * back to callers. They start at 0, which equals FUNCTION_none, until setFunctionalities runs.
     * The geometry fields are screen pixels.
     */
    private int
        functionShort, functionLong,
        width, height, top, left;


    /**
     * Shared by all keys and used by paint for both small labels. setPosSize sets it to the
     * largest tried monospace font whose two text lines plus padding fit the key height. It stays
     * null until setPosSize has run at least once.
     */
    private static Font
    	altFont;
    /**
     * Shared inset in pixels between the key edge and the small labels, set to a tenth of the
     * height given to the latest setPosSize call; a 35-pixel key gives 3 because of integer
     * division.
     */
    private static int
    	padding;

    // Button texts, indexed by function
    private static final String[]
		buttonValues = {
    		null,
    		"0","1","2","3","4","5","6","7","8","9",".","=",
    		"\u221ax","x\u00b2","+","x^y",
    		"1/x","-","(",")","*","exp","\u00b1","/",
    		"sin","asin","cos","acos","tan","atan","sinh","asinh","cosh","acosh","tanh","atanh",
    		"drg",
    		"\u03c0",
    		"n!","e^x","ln","e","10^x","log",
    		"m1r","m1s","m1+","m1c",
    		"m2r","m2s","m2+","m2c",
    		"m3r","m3s","m3+","m3c",
    		"m4r","m4s","m4+","m4c",
    		"m5r","m5s","m5+","m5c",
    		"m6r","m6s","m6+","m6c",
    		"C","AC",
    		"\u2190","\u2192","x\u2194y","%",
    		"menu","next","prev","ok","e",
    		"inch\u2198", "\u2196cm",
    		"feet\u2198", "\u2196cm",
    		"yd\u2198", "\u2196m",
    		"mile\u2198", "\u2196km",
    		"n mi\u2198", "\u2196km",
    		"acre\u2198", "\u2196hectar",
    		"mph\u2198", "\u2196km/h",
    		"km/h\u2198", "\u2196m/s",
    		"mph\u2198", "\u2196m/s",
    		"knot\u2198", "\u2196m/s",
    		"knot\u2198", "\u2196km/h",
    		"oz\u2198", "\u2196g",
    		"lb\u2198", "\u2196kg",
    		"USGallon\u2198", "\u2196l",
    		"mpg\u2198", "\u2196l/100km",
    		"hp(I)\u2198", "\u2196kW",
    		"kCal\u2198", "\u2196kJ",
    		"kWh\u2198", "\u2196MJ",
    		"\u00baF\u2198", "\u2196\u00baC",
    		"\u00baC\u2198", "\u2196K",
    		"\u00baF\u2198", "\u2196K",
    		"bar\u2198", "\u2196Pa",
    		"mm Hg\u2198", "\u2196Pa",
    		"bar\u2198", "\u2196mm Hg",
    		"A","B","C","D","E","F",
    		"Bin","Oct","Dec","Hex",
    		"eng/sci",
    		"\u00ba'\"",
    		} ;

	/**
	 * Same layout as buttonValues, returned when the safe-strings mode is 2; several escaped
	 * characters are replaced with ASCII sequences such as "<-", "->" and "x<->y".
	 */
	private static final String[]
		buttonValuesNokia = {
			null,
			"0","1","2","3","4","5","6","7","8","9",".","=",
			"\u221ax","x\u00b2","+","x^y",
			"1/x","-","(",")","*","exp","\u00b1","/",
			"sin","asin","cos","acos","tan","atan","sinh","asinh","cosh","acosh","tanh","atanh",
			"drg",
			"\u03c0",
			"n!","e^x","ln","e","10^x","log",
			"m1r","m1s","m1+","m1c",
			"m2r","m2s","m2+","m2c",
			"m3r","m3s","m3+","m3c",
			"m4r","m4s","m4+","m4c",
			"m5r","m5s","m5+","m5c",
			"m6r","m6s","m6+","m6c",
			"C","AC",
			"<-","->","x<->y","%",
			"menu","next","prev","ok","e",
			"inch->", "<-cm",
			"feet->", "<-cm",
			"yd->", "<-m",
			"mile->", "<-km",
			"n mi->", "<-km",
			"acre->", "<-hectar",
			"mph->", "<-km/h",
			"km/h->", "<-m/s",
			"mph->", "<-m/s",
			"knot->", "<-m/s",
			"knot->", "<-km/h",
			"oz->", "<-g",
			"lb->", "<-kg",
			"USGallon->", "<-l",
			"mpg->", "<-l/100km",
			"hp(I)->", "<-kW",
			"kCal->", "<-kJ",
			"kWh->", "<-MJ",
			"\u00baF->", "<-\u00baC",
			"\u00baC->", "<-K",
			"\u00baF->", "<-K",
			"bar->", "<-Pa",
			"mm Hg->", "<-Pa",
			"bar->", "<-mm Hg",
			"A","B","C","D","E","F",
			"Bin","Oct","Dec","Hex",
			"eng/sci",
			"\u00ba'\"",
		} ;

	/**
	 * Same layout again, returned for every safe-strings mode other than 1 and 2. Apart from the
	 * degree sign in a few unit names, its labels avoid escaped characters, and codes 71 and 72
	 * read "undo" and "redo".
	 */
	private static final String[]
		buttonValuesSafe = {
			null,
			"0","1","2","3","4","5","6","7","8","9",".","=",
			"sqrt(x)","x^2","+","x^y",
			"1/x","-","(",")","*","exp","+-","/",
			"sin","asin","cos","acos","tan","atan","sinh","asinh","cosh","acosh","tanh","atanh",
			"drg",
			"pi",
			"n!","e^x","ln","e","10^x","log",
			"m1r","m1s","m1+","m1c",
			"m2r","m2s","m2+","m2c",
			"m3r","m3s","m3+","m3c",
			"m4r","m4s","m4+","m4c",
			"m5r","m5s","m5+","m5c",
			"m6r","m6s","m6+","m6c",
			"C","AC",
			"undo","redo","x<->y","%",
			"menu","next","prev","ok","e",
			"inch->", "<-cm",
			"feet->", "<-cm",
			"yd->", "<-m",
			"mile->", "<-km",
			"n mi->", "<-km",
			"acre->", "<-hectar",
			"mph->", "<-km/h",
			"km/h->", "<-m/s",
			"mph->", "<-m/s",
			"knot->", "<-m/s",
			"knot->", "<-km/h",
			"oz->", "<-g",
			"lb->", "<-kg",
			"USGallon->", "<-l",
			"mpg->", "<-l/100km",
			"hp(I)->", "<-kW",
			"kCal->", "<-kJ",
			"kWh->", "<-MJ",
			"\u00baF->", "<-\u00baC",
			"\u00baC->", "<-K",
			"\u00baF->", "<-K",
			"bar->", "<-Pa",
			"mm Hg->", "<-Pa",
			"bar->", "<-mm Hg",
			"A","B","C","D","E","F",
			"Bin","Oct","Dec","Hex",
			"eng/sci",
			"[deg]"
		} ;

	
    /**########################################################################
    	Status variables for button
    ##########################################################################*/
    //------------------------------------------------------------------------
    // True if button pressed, otherwise false
    private boolean
    	isPressed
    			= false;
    
    /**########################################################################
    	From module Start
    ##########################################################################*/
    //------------------------------------------------------------------------
    public
    CalcButton(
            int button
            )
    {
        // Any key number below 10 is turned into a character by offset from '0', so key 7 gives
        // '0' + 7 = '7'. BUTTON_STAR, BUTTON_POUND and BUTTON_C draw '*', '#' and 'C'. Every
        // number above BUTTON_C, including the soft, D-pad and call keys, draws 'B'.
        if ( button < 10 )
            buttonChar
                = (char)( '0' + button );
        else if ( button == BUTTON_STAR )
            buttonChar
                = '*';
        else if ( button == BUTTON_POUND )
            buttonChar
                = '#';
        else if ( button == BUTTON_C )
            buttonChar
                = 'C';
        else
        	buttonChar
        		= 'B';
        // The key starts with zero size at the origin, so isPosOn matches no point until a
        // position setter runs.
        left
        	= 0;
        top
        	= 0;
        width
        	= 0;
        height
        	= 0;
    }
    //------------------------------------------------------------------------
    public void
    setIsPressed(
            boolean isPressed
            )
    {
        // Only changes which colour pair paint uses; nothing is repainted here, so the new state
        // shows on the next paint call.
        this.isPressed
            = isPressed;
    }
    //------------------------------------------------------------------------
    public boolean
    getIsPressed()
    {
    	return isPressed;
    }
    //------------------------------------------------------------------------
    public void
    repeatPressed()
    {
    	// Clears the pressed flag exactly as setIsPressed(false) does.
    	isPressed = false;
    }
    //------------------------------------------------------------------------
    public void 
    setFunctionalities(
    		int shortFunction,
    		int longFunction
    		)
    {
    	// The short code's label is drawn at the top left and the long code's at the bottom right;
    	// passing FUNCTION_none for either hides that label in paint.
    	functionShort = shortFunction;
    	functionLong = longFunction;
    }
    //------------------------------------------------------------------------
    public String
    getShortText()
    {
    	// Mode 1 selects buttonValues, mode 2 buttonValuesNokia, and any other value falls through
    	// to buttonValuesSafe. functionShort is used directly as the index, so FUNCTION_none
    	// yields null.
    	switch ( Settings.getSafeStringsMode() )
    	{
        	case 1:
        		// Return the minimal text
        		return buttonValues[functionShort];
        	case 2:
            	// Return the Nokia style text
            	return buttonValuesNokia[functionShort];
        	default:
        		// Return the safe text
        		return buttonValuesSafe[functionShort];
    	}
    }
    //------------------------------------------------------------------------
    public String
    getLongText()
    {
    	// Same table choice as getShortText, but indexed by functionLong, the press-and-hold code.
    	switch ( Settings.getSafeStringsMode() )
    	{
        	case 1:
        		// Return data for minimal text
        		return buttonValues[functionLong];
        	case 2:
            	// Return the Nokia style text
            	return buttonValuesNokia[functionLong];
        	default:
        		// Return data for safe text
        		return buttonValuesSafe[functionLong];
    	}
    }
    //------------------------------------------------------------------------
    public int
    getLongFunctionality()
    {
    	return functionLong;
    }
    //------------------------------------------------------------------------
    public int
    getShortFunctionality()
    {
    	return functionShort;
    }
    //------------------------------------------------------------------------
    public void
    setPosSize(
            int left, int top,
            int width, int height
            )
    {
        this.left
            = left;
        this.top
            = top;
        this.width
            = width;
        this.height
            = height;
        // padding is static, so this overwrites the inset for every key, not only this one; a
        // height of 40 gives 4.
        padding
        	= height / 10;
        // Tries sizes 6 down to 1 and stops at the first font whose two lines plus top and bottom
        // padding fit. For height 40 and padding 4, a font is accepted when its height is at most
        // 16. If none fits, the loop ends with the size-1 font still assigned.
        for( byte s = 6; s > 0; s--)
        {
        	altFont = Settings.getFont(s,Font.FACE_MONOSPACE);
        	if ( height >= 2 * altFont.getHeight() + 2 * padding )
        		// Here we have found the largest fitting font for this button height!
        		break;
        }
    }
    //------------------------------------------------------------------------
    public void
    setMenuButtonPosSize(
            int left, int top,
            int width, int height
            )
    {
        // Sets only the bounds; the shared padding and label font stay as the last setPosSize call
        // left them.
        this.left
            = left;
        this.top
            = top;
        this.width
            = width;
        this.height
            = height;
    }
    //------------------------------------------------------------------------
    public int
    getTop()
    {
        return top;
    }
    //------------------------------------------------------------------------
    public int
    getLeft()
    {
        return left;
    }
    //------------------------------------------------------------------------
    public int
    getWidth()
    {
        return width;
    }
    //------------------------------------------------------------------------
    public int
    getHeight()
    {
        return height;
    }
    //------------------------------------------------------------------------
    public boolean
    isPosOn(
            int x,
            int y
    		)
    {
        // Both comparisons are strict, so edge pixels count as outside: with left 10 and width 30,
        // x values 11 to 39 match while 10 and 40 do not.
        if ( x > left && x < left + width
             && y > top && y < top + height
            )
            return true;
        else
            return false;
    }
    //------------------------------------------------------------------------
    protected void 
    paint(
    		Graphics g
    		)
    {
        // Clipping to the key bounds keeps the shapes and text within this key; the clip is not
        // restored before paint returns.
        g.setClip(
            left,
            top,
            width, height
            );
        if ( isPressed )
            g.setColor( COLOR_BUTTON_BORDER_PRESSED );
        else
            g.setColor( COLOR_BUTTON_BORDER );
        // The outer shape, in the border colour, covers width-1 by height-1 pixels, with corner
        // arcs half the key's width and height.
        g.fillRoundRect(
            left, top,
            width - 1, height - 1,
            width / 2, height / 2
            );
        if ( isPressed )
            g.setColor( COLOR_BUTTON_PRESSED );
        else
            g.setColor( COLOR_BUTTON );
        // The face is inset by one pixel on each side of the outer shape, leaving a one-pixel
        // border in the border colour.
        g.fillRoundRect(
            left + 1, top + 1,
            width - 3, height - 3,
            width / 2, height / 2
            );

        // The key character always uses the static large bold system font, whatever the key size.
        g.setFont( largeFont );
        if ( isPressed )
            g.setColor( COLOR_BUTTON_TEXT_PRESSED );
        else
            g.setColor( COLOR_BUTTON_TEXT );
        // With BOTTOM anchoring at half the font height below the key centre, the character box is
        // centred vertically. For example, top 0, height 40 and a 20-pixel font give a box
        // spanning y 10 to 30.
        g.drawChar(
            buttonChar,
            left + width / 2,
            top + height / 2 + largeFont.getHeight() / 2,
            Graphics.BOTTOM | Graphics.HCENTER 
            );
        
        g.setFont( altFont );
        g.setColor( COLOR_BUTTON_ALT_TEXT);
        // Short label, anchored at its top-left corner, padding pixels in from the key corner.
        if (functionShort != FUNCTION_none)
        {
        	g.drawString(
        			getShortText(),
        			left + padding,
        			top + padding,
        			Graphics.TOP | Graphics.LEFT
        			);
        }
        if (functionLong != FUNCTION_none)
        {
            // Long label, anchored at its bottom-right corner; the extra -1 on x lines up with the
            // outer shape, which is one pixel narrower than the key.
            g.drawString(
            		getLongText(),
            		left + width - padding - 1,
            		top + height - padding,
            		Graphics.BOTTOM | Graphics.RIGHT
            		);
        }
    }
    
}
