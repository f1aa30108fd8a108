/*
 * Translates raw device key codes into a fixed set of calculator key constants and detects the
 * phone's maker, which some mappings depend on. keyCode2Key tries, in order, character codes for
 * digits, star and pound, a maker-specific Clear key, the Canvas game action for arrows and fire,
 * and finally a table of letter and special codes. It returns KEY_UNKNOWN when nothing matches.
 * getVendor detects the maker once and caches it in currVendor, and getVendorString turns that
 * result into a display name.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Canvas;

public class Key
{
	/**
	 * keyCode2Key returns this when no rule matches.
	 */
	public static final int KEY_UNKNOWN = 0;

	public static final int KEY_0 = 1;
	public static final int KEY_1 = 2;
	public static final int KEY_2 = 3;
	public static final int KEY_3 = 4;
	public static final int KEY_4 = 5;
	public static final int KEY_5 = 6;
	public static final int KEY_6 = 7;
	public static final int KEY_7 = 8;
	public static final int KEY_8 = 9;
	public static final int KEY_9 = 10;
	public static final int KEY_STAR = 11;
	public static final int KEY_POUND = 12;

	public static final int KEY_UP = 13;
	public static final int KEY_RIGHT = 14;
	public static final int KEY_DOWN = 15;
	public static final int KEY_LEFT = 16;
	public static final int KEY_FIRE = 17;

	public static final int KEY_C = 18;
	public static final int KEY_SEND = 19;
	public static final int KEY_BACK = 20;
	public static final int KEY_SOFTLEFT = 21;
	public static final int KEY_SOFTRIGHT = 22;

	/**
	 * -1 means the vendor is not yet detected. Every VENDOR_ value is positive, so getVendor
	 * treats any value of 0 or more as a cached result.
	 */
	private static int currVendor = -1;

	public static final int VENDOR_UNKNOWN = 1;
	public static final int VENDOR_SONYERICSSON = 2;
	public static final int VENDOR_NOKIA = 3;
	public static final int VENDOR_MOTOROLA = 4;
	public static final int VENDOR_SAMSUNG = 5;
	public static final int VENDOR_LG = 6;
	public static final int VENDOR_SIEMENS = 7;
	public static final int VENDOR_RIM = 8;
	public static final int VENDOR_Jbed_FastDAC = 9;

	/**
	 * When rules overlap, order decides the result: the character switch beats game actions, and
	 * game actions beat the fallback table. The game action comes from c and is wrapped in try
	 * because getGameAction can throw for unknown codes, which then counts as no game action.
	 */
	public static int keyCode2Key(int keyCode, Canvas c)
	{
		int gameAction = 0;

		try {
			gameAction = c.getGameAction(keyCode);
		} catch (Exception e) { gameAction = 0; }

		switch (keyCode) {
			case '0': return KEY_0;
			case '1': return KEY_1;
			case '2': return KEY_2;
			case '3': return KEY_3;
			case '4': return KEY_4;
			case '5': return KEY_5;
			case '6': return KEY_6;
			case '7': return KEY_7;
			case '8': return KEY_8;
			case '9': return KEY_9;
			case '*': return KEY_STAR;
			case '#': return KEY_POUND;
			case -10: return KEY_SEND;
		}

		if (getVendor() == VENDOR_RIM && keyCode == 8)
			return KEY_C;

		// This is reached only after the character switch, so a digit key that a device also maps
		// to an arrow still yields the digit.
		switch (gameAction) {
			case Canvas.DOWN: return KEY_DOWN;
			case Canvas.LEFT: return KEY_LEFT;
			case Canvas.RIGHT: return KEY_RIGHT;
			case Canvas.UP: return KEY_UP;
			// On Samsung, soft key codes -6 and -7 can arrive with the FIRE game action. Breaking
			// out lets the fallback switch map them to KEY_SOFTLEFT and KEY_SOFTRIGHT.
			case Canvas.FIRE:
				if (getVendor() == VENDOR_SAMSUNG &&
				    (keyCode == -6 || keyCode == -7)) {
					break; // soft keys are handled in the code below
				}
				return KEY_FIRE;
		}

		// letter keys of QWERTY keyboards laid out as a numeric keypad
		switch (keyCode) {
			// Cases guarded by a vendor test break to KEY_UNKNOWN on other makers. For example,
			// code 21 reaching this switch gives KEY_SOFTLEFT on Motorola and KEY_UNKNOWN
			// elsewhere.
			case 67: case 99: return KEY_9;
			case 81: case 113:
				if (getVendor() == VENDOR_RIM) return KEY_SOFTLEFT; 
				break;
			case 64: case 111: case 79: case 112: case 80:
				if (getVendor() == VENDOR_RIM) return KEY_SOFTRIGHT; 
				break;
			case 87: case 119: return KEY_1;
			case 69: case 101: return KEY_2;
			case 82: case 114: return KEY_3;
			case 83: case 115: return KEY_4;
			case 68: case 100: return KEY_5;
			case 70: case 102: return KEY_6;
			case 90: case 122: return KEY_7;
			case 88: case 120: return KEY_8;
			case 48: return KEY_0;
			case 44: case 46:
				if (getVendor() == VENDOR_RIM) return KEY_STAR; 
				break;

			case -8: return KEY_C;
			case -12: return KEY_C;
			case -6: return KEY_SOFTLEFT;                 
			case -7: return KEY_SOFTRIGHT;
			case -11: return KEY_BACK;
			case 35: return KEY_POUND;
			case -21: case 21:
				if (getVendor() == VENDOR_MOTOROLA) return KEY_SOFTLEFT; 
				break;
			case -22: case 22:
				if (getVendor() == VENDOR_MOTOROLA) return KEY_SOFTRIGHT; 
				break;
			case 42: return KEY_STAR;
			case 10:
				if (getVendor() == VENDOR_RIM) return KEY_SEND;
				break;
			case 8:
				return KEY_C;                  
			case 41:
				if (getVendor() == VENDOR_RIM) return KEY_POUND;
				break;
		}

		return KEY_UNKNOWN;
	}

	public static int getVendor() {
		// Returns the cached result from an earlier call; the detection below runs only while
		// currVendor is negative.
		if (currVendor >= 0) return currVendor;

		String res = System.getProperty("microedition.platform");

		if (res != null && res.length() > 0) {
			res = res.toLowerCase();

			// The first substring match wins, so a platform string containing both sony and nokia
			// yields Sony Ericsson.
			if (res.indexOf("sony") >= 0)
		       		currVendor = VENDOR_SONYERICSSON;
			else if (res.indexOf("nokia") >= 0)
		       		currVendor = VENDOR_NOKIA;
			else if (res.indexOf("motorola") >= 0)
		       		currVendor = VENDOR_MOTOROLA;
			else if (res.indexOf("samsung") >= 0)
		       		currVendor = VENDOR_SAMSUNG;
			else if (res.indexOf("siemens") >= 0)
		       		currVendor = VENDOR_SIEMENS;
			else if (res.indexOf("lg") >= 0)
		       		currVendor = VENDOR_LG;
			else if (res.indexOf("rim") >= 0)
		       		currVendor = VENDOR_RIM;
			else if (res.indexOf("jbed-fastdac") >= 0)
		       		currVendor = VENDOR_Jbed_FastDAC;
		}

		// Reached when the platform property is missing, empty or unmatched. Any non-null
		// maker-specific property is taken as the maker.
		if (currVendor < 0) {
			if (System.getProperty("com.nokia.IMEI") != null) 
	        		currVendor = VENDOR_NOKIA;
			else if (System.getProperty("com.sonyericsson.imei") != null) 
	          		currVendor = VENDOR_SONYERICSSON;
			else if (System.getProperty("com.motorola.IMEI") != null) 
	          		currVendor = VENDOR_MOTOROLA;
			else if (System.getProperty("com.samsung.imei") != null) 
	          		currVendor = VENDOR_SAMSUNG;
			else if (System.getProperty("com.siemens.imei") != null) 
	          		currVendor = VENDOR_SIEMENS;
		}

		if (currVendor < 0) {
			// Class.forName throws when the class is absent, and the empty catch then moves on to
			// the next probe.
			try {
				Class.forName("com.samsung.util.Vibration");
           			currVendor = VENDOR_SAMSUNG;
			} catch (Exception e) { }
		}

		// Motorola is chosen if any of four classes loads; each catch tries the next class.
		if (currVendor < 0) {
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
           			currVendor = VENDOR_MOTOROLA;
			} catch (Exception e) {
				try {
					Class.forName("com.motorola.multimedia.Lighting");
		           		currVendor = VENDOR_MOTOROLA;
				} catch (Exception e2) {
					try {
						Class.forName("com.motorola.graphics.j3d.Effect3D");
			           		currVendor = VENDOR_MOTOROLA;
					} catch (Exception e3) {
						try {
							Class.forName("com.motorola.multimedia.FunLight");
				           		currVendor = VENDOR_MOTOROLA;
						} catch (Exception e4) { }
					}
				}
			}
		}

		if (currVendor < 0) {
			try {
				Class.forName("mmpp.media.MediaPlayer");
           			currVendor = VENDOR_LG;
			} catch (Exception e) {
				try {
					Class.forName("mmpp.phone.Phone");
		           		currVendor = VENDOR_LG;
				} catch (Exception e2) {
					try {
						Class.forName("mmpp.lang.MathFP");
			           		currVendor = VENDOR_LG;
					} catch (Exception e3) {
						try {
							Class.forName("mmpp.media.BackLight");
				           		currVendor = VENDOR_LG;
						} catch (Exception e4) { }
					}
				}
			}
		}

		if (currVendor < 0) {
			try {
				Class.forName("com.siemens.mp.io.File");
           			return VENDOR_SIEMENS;
			} catch (Throwable e) { }
		}

		// Nothing matched, so UNKNOWN is cached and later calls skip detection.
		if (currVendor < 0) currVendor = VENDOR_UNKNOWN;

		return currVendor;
	}

	/**
	 * Any result without a case, including VENDOR_UNKNOWN, gives Unknown.
	 */
	public static String getVendorString() {
		switch (getVendor()) {
			case VENDOR_SONYERICSSON: return "SonyEricsson";
			case VENDOR_NOKIA: return "Nokia";
			case VENDOR_MOTOROLA: return "Motorola";
			case VENDOR_SAMSUNG: return "Samsung";
			case VENDOR_LG: return "LG";
			case VENDOR_SIEMENS: return "Siemens";
			case VENDOR_RIM: return "Research In Motion (RIM)";
			case VENDOR_Jbed_FastDAC: return "Jbed-FastDAC";
		}
		return "Unknown";
	}
}
