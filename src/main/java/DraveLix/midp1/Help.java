/*
 * Shows a help form whose single text item switches between usage instructions and a list of
 * device properties, and offers a key test canvas. show stores the display and return screen in
 * static fields, builds the form and its commands, and registers this object as listener.
 * commandAction then swaps the text, pushes the key test canvas, or returns to the stored screen.
 * show must run before commandAction or setHelpText, because both write into the text item that
 * show creates.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

public class Help implements CommandListener {
	private static Form helpScreen;
	private static Command commandHelpExit1;
	private static Command commandHelpExit2;
	private static Command commandHelpInfo;
	private static Command commandHelpKeyTest;
	private static Command commandHelpHelp;
	private static Display display;
	private static Displayable nextScreen;
	private static StringItem text;
	
	/**
	 * Builds a new form and new commands on every call and overwrites the static fields, so
	 * commandAction compares against the most recent set. The text item must exist before
	 * setHelpText runs, because that method writes into it.
	 */
	public void show(Display display, Displayable nextScreen) {
		Help.display = display;
		Help.nextScreen = nextScreen;
		helpScreen = new Form("DraveLix.m1 2.2");
		text = new StringItem(null, null);
		setHelpText();
		helpScreen.append(text);
		
		// Neither Back command, the CANCEL one or the OK one, matches a branch in commandAction,
		// so both reach its final branch and return to nextScreen.
		commandHelpExit1 = new Command("Back", Command.CANCEL, 2);
		helpScreen.addCommand(commandHelpExit1);
		
		commandHelpExit2 = new Command("Back", Command.OK, 2);
		helpScreen.addCommand(commandHelpExit2);
		
		commandHelpHelp = new Command("Help", Command.SCREEN, 3);
		helpScreen.addCommand(commandHelpHelp);
		
		commandHelpInfo = new Command("Phone Info", Command.SCREEN, 4);
		helpScreen.addCommand(commandHelpInfo);
		
		commandHelpKeyTest = new Command("Key test", Command.SCREEN, 5);
		helpScreen.addCommand(commandHelpKeyTest);
		
		helpScreen.setCommandListener(this);
		display.setCurrent(helpScreen);
	}
	
	/**
	 * Matches by identity against the command fields set in show. Anything unmatched, including
	 * Back from the key test canvas, returns to the stored screen.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == commandHelpInfo) {
			// System.getProperty gives null for keys the device does not define, and string
			// concatenation prints those as null. Free memory is Runtime.freeMemory, in bytes.
			text.setText(
				"Platform: " +
				Key.getVendorString() +
				"\n\nmicroedition.platform: " +
				System.getProperty("microedition.platform") +
				"\nmicroedition.configuration: " +
				System.getProperty("microedition.configuration") +
				"\nmicroedition.profiles: " +
				System.getProperty("microedition.profiles") +
				"\nmicroedition.encoding: " +
				System.getProperty("microedition.encoding") +
				"\nmicroedition.locale: " +
				System.getProperty("microedition.locale") +
				"\nmicroedition.pim.version: " +
				System.getProperty("microedition.pim.version") +
				"\nmicroedition.io.file.FileConnection.version: " + 
				System.getProperty("microedition.io.file.FileConnection.version") +
				"\nfile.separator: " +
				System.getProperty("file.separator") +
				"\nmicroedition.hostname: " +
				System.getProperty("microedition.hostname") +
				"\nmicroedition.commports: " +
				System.getProperty("microedition.commports") +
				"\nwireless.messaging.sms.smsc: " +
				System.getProperty("wireless.messaging.sms.smsc") +
				"\nIMEI: " +
				System.getProperty("IMEI") +
				"\nphone.imei: " +
				System.getProperty("phone.imei") +
				"\ncom.nokia.IMEI: " +
				System.getProperty("com.nokia.IMEI") +
				"\ncom.sonyericsson.imei: " +
				System.getProperty("com.sonyericsson.imei") +
				"\ncom.motorola.IMEI: " +
				System.getProperty("com.motorola.IMEI") +
				"\ncom.samsung.imei: " +
				System.getProperty("com.samsung.imei") +
				"\ncom.siemens.imei: " +
				System.getProperty("com.siemens.imei") +
				"\n\nFree memory: " +
				Runtime.getRuntime().freeMemory()
				);
		} else if (command == commandHelpHelp) {
			// Puts the instructions back after Phone Info has replaced them; the form stays
			// current.
			setHelpText();
		} else if (command == commandHelpKeyTest) {
			// A new canvas is made on each request, so it always starts at the Press a key prompt.
			display.setCurrent(new keyTestCanvas());
		} else {
			display.setCurrent(nextScreen);
		}
	}
	
	public void setHelpText() {
		text.setText(
			"Please note that most buttons have two functions denoted by the two black texts, press to utilize the top left function, press and hold to utilize the bottom right function.\n\n" +
			"To delete, press the \"C\" or \"Clear\" button, or press and hold the \"C\" or \"Clear\" button to perform an \"All Clear\".\n" +
			"To undo the last key press, press the \"left\" or the \"back\" button, then press the \"right\" button to redo.\n" +
			"Note that the undo history is deleted when an \"All Clear\" operation is performed.\n\n" +
			"To switch to trigonometric, logaritmic, memory, hexadecimal/binary or conversion functions, press \"Down\", or \"Up\". To return to basic arithmetics, press and hold the \"Fire\" or \"Center\" button.\n\n" +
			"If some of the buttons have strange, square-looking figures, your mobile doesn't support some of the characters used. To resolve this, go to settings and select \"Safe button strings\".\n\n" +
			"The application was originally aimed at mobile phones with buttons. If you have a touch screen phone, you may tap the buttons on the screen. Instead of pressing the \"Left\" button you may draw a backwards line which undoes the last key press, instead of pressing the Right/up/Down buttons you may draw lines in the corresponding directions. To return to basic arithmetics screen, tap on the screen outside any button, and to perform a \"Clear\", draw a slanting line.\n\n" +
			"Made by Alex Doe, alex.doe@mail.example\n\n" +
			"Using REAL library from http://real-java.sourceforge.net\n"
			);
	}

	/**
	 * Key test screen: shows the code, name, game action and Key value of each key pressed. Its
	 * Back command goes where Help's Back goes.
	 */
	class keyTestCanvas extends Canvas {
		/**
		 * Rows drawn by paint, one string per row; it holds only the prompt until the first key
		 * press.
		 */
		private String[] lines = {"Press a key"};

		keyTestCanvas() {
			// Reuses the form's CANCEL Back command with Help as listener, so commandAction
			// handles it in its final branch.
			addCommand(commandHelpExit1);
			setCommandListener(Help.this);
		}

		protected void keyPressed(int keyCode) {
			String name;
			int gameAction;
			// Both throw for codes the device does not know.
			try {
				name = getKeyName(keyCode);
			} catch (Exception e) { name = "-"; }
			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception e) { gameAction = 0; }
			// The whole array is replaced and then repainted. The Key row shows the numeric
			// constant from Key.keyCode2Key, which is 0 when no mapping applies.
			lines = new String[] {
				"Key code: " + keyCode,
				"Key name: " + name,
				"Game action: " + gameAction,
				"Key: " + Key.keyCode2Key(keyCode, this)
				};
			repaint();
		}

		protected void paint(Graphics g) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			for (int i = 0; i < lines.length; i++) {
				// Each row sits one font height below the previous one, after a 2-pixel margin:
				// with a 15-pixel font the four rows start at y 2, 17, 32 and 47.
				g.drawString(lines[i], 2, 2 + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
