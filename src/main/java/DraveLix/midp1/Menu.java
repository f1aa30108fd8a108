/*
 * Pop-up menu drawn over the calculator's DashBoard, offering mode switches, undo, constants,
 * settings, help and exit. show keeps one shared Menu, records which side to anchor it to,
 * prepares it with the font size setting minus 2, and makes it current. sizeChanged lays out the
 * box, paint draws the dashboard beneath it, and a Fire press runs the selected item.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu extends DisplayList {
	protected static Settings settings;
	protected static DraveLix_2 app;
	protected static Menu menu = null;
	protected boolean toLeft;

	public Menu() {
		displayList = false;
		drawBorder = true;
		items = new String[] 
			{"Arithmetics", "More functions", "Undo", "Constants", "Settings", "Help", "Exit"};
		shortcuts = new String[] 
			{"\u2193_", "\u2193", "\u2190", "", "", "", ""};
		padding = 4;
	}

	public static void show(DraveLix_2 app, Display display, Settings settings, DashBoard dashBoard, boolean toLeft) {
		Menu.app = app;
		Menu.settings = settings;
	
		// The menu is created on first use and reused by later calls.
		if (menu == null) menu = new Menu();
		
		menu.toLeft = toLeft;
		menu.prepareShow(display, dashBoard, true, Settings.getFont((byte)(Settings.getFontSize() - 2), Font.FACE_PROPORTIONAL));
		display.setCurrent(menu);
		// Passing zeros makes sizeChanged read the canvas's own width and height.
		menu.sizeChanged(0,0);
	}

	private void performAction() {
		// Cases follow the order of items: 0 to 2 change the dashboard and return to it, 3 to 5
		// open other screens, and 6 exits.
		switch (currItem) {
			case 0:
				// back to the basic arithmetics mode
				((DashBoard)nextScreen).setMode(DashBoard.CALC_MODE_Arithmetic);
				switchToNextScreen();
				break;
			case 1:
				((DashBoard)nextScreen).nextMode();
				switchToNextScreen();
				break;
			case 2:
				((DashBoard)nextScreen).undo(false);
				switchToNextScreen();
				break;
			case 3:
				Constants.show(display, (DashBoard)nextScreen);
				break;
			case 4:  
				settings.show(display, (DashBoard)nextScreen);
				break;
			case 5:
				new Help().show(display, nextScreen);
				break;
			case 6:
				app.exitMIDlet();
				break;
		}
	}


	public void handleKeyPress(int keyNum, boolean alreadyHandled) {
		if (alreadyHandled) return;

		if (keyNum == Key.KEY_FIRE)
			performAction();
	}
	
	protected void sizeChanged(int w, int h) {
		if (w == 0) w = getWidth();
		if (h == 0) h = getHeight();

		super.sizeChanged(w, h);

		int maxLength = -1;

		// The box ends 10 pixels above the lower edge and is tall enough for every item, with its
		// top clamped to the screen. maxItemCount limits the visible rows, and topItem scrolls so
		// that currItem stays in view.
		menu.bottom = h - 10;

		for (int i = 0; i < menu.items.length; i++) {
			if (menu.font.charsWidth(
				(menu.items[i] + menu.shortcuts[i]).toCharArray(), 0, 
				(menu.items[i] + menu.shortcuts[i]).length()) > maxLength)
					maxLength = menu.font.charsWidth(
						(menu.items[i] + menu.shortcuts[i]).toCharArray(), 0, 
						(menu.items[i] + menu.shortcuts[i]).length());
		}

		menu.top = menu.bottom - menu.items.length * menu.textHeight - 
			menu.padding / 2 - 2; 
		if (menu.top < 0) menu.top = 0;
                        
		menu.maxItemCount = (menu.bottom - menu.top - (menu.drawBorder ? 2 : 0)) / menu.textHeight;
			
		if (menu.currItem > menu.topItem + menu.maxItemCount - 1)
			menu.topItem = menu.currItem - menu.maxItemCount + 1;

		// The width is the widest item-plus-shortcut text plus three paddings plus 2. With text 80
		// wide and padding 4, the box is 94 wide; right-anchored on a 240-wide screen, it spans
		// 146 to 240.
		if (toLeft) {
			menu.left = 0;
			menu.right = menu.left + maxLength + 3 * menu.padding + 2;
		} else {
			menu.right = w;
			menu.left = menu.right - maxLength - 3 * menu.padding - 2; 
		}

		if (menu.left < 0) menu.left = 0;

	}


	/**
	 * Resizes and paints the dashboard first, so the menu box is drawn on top of it.
	 */
	public void paint(Graphics g) {
		((DashBoard)nextScreen).sizeChanged(getWidth(), getHeight());
		((DashBoard)nextScreen).paint(g);
		super.paint(g);
	}	
}
