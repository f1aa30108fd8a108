/*
 * Runs the calculator under the MIDP lifecycle. On first start it creates the Settings object,
 * optionally shows a welcome form, and then builds the DashBoard screen and its commands. A single
 * CommandListener method dispatches each command by identity against the stored Command fields,
 * forwarding to the DashBoard or to the Help, Constants and Settings screens. A pause flag lets
 * startApp tell a first start from a resume, and a resume keeps the current screen.
 */
package DraveLix.midp1;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * DraveLix.m1 is a scientific calculator for mobile devices, such as cellphones.
 * This MIDlet shows an optional welcome screen and then the dash board.
 *
 * DraveLix is using the REAL library from
 * http://real-java.sourceforge.net
 */
//-----------------------------------------------------------------------------
public class 
DraveLix_2
extends
    MIDlet
implements
    CommandListener
{
	/***********************************************************************************************************/
	//
	// R E S O U R C E S 
	//
    /***********************************************************************************************************/
    public static final String APPLICATION_NAME
                    = "DraveLix.m1";
    /**
     * Shown after APPLICATION_NAME in the welcome form title.
     */
    public static final String VERSION
                    = "2.2";
    /**########################################################################
    	Instance variables
    ##########################################################################*/
    //------------------------------------------------------------------------
    /* GUI part of MIDlet */
    private Display
    	display
    			= null;
    
    /**
     * Created once in startMIDlet, then handed to the DashBoard and shown by the settings command.
     */
    private Settings
    	settings
    			= null;
    /* Status variables for the midlet */
    private boolean
    	midletPaused
    			= false;
    //------------------------------------------------------------------------
    public Command
        commandCont
                    = null; 			// Command to go from welcome screen to dashboard
    /**
     * Compared in commandAction; when it matches, control returns to the dash board if one exists.
     */
    public Command
        commandHelpExit
                    = null; 			// Command to exit from help
    /**
     * Assigned each time displayDashboard runs and compared by identity in commandAction.
     */
    public Command
        commandExit,
        commandToArith,
        commandNext,
        commandSettings,
        commandEquals,
        commandConstants,
        commandHelp,
        commandClear,
        commandUndo;
    /**
     * Null until displayDashboard runs, which is why the help-exit, clear and undo branches check
     * it first.
     */
    private DashBoard
    	dashBoard
    			= null;				// Dash board for calculation
    
    
    /**########################################################################
    	General handling of MIDlet
    ##########################################################################*/
    //------------------------------------------------------------------------
    public void
    startMIDlet()
    {
      	RecordStore.listRecordStores();
        // The Display and the Settings object are set up before the welcome check, so both exist
        // on either path.
        display
        	= getDisplay();
        settings
        	= new Settings();
        if ( Settings.getDoDisplayWelcome() )
        {
            Form welcomeScreen;
            StringItem text;
            welcomeScreen
                = new Form(
                    APPLICATION_NAME + " " + VERSION
                    );
            // Label and text both start null; the text is filled in by setText below.
            text
                = new StringItem(
                    null,
                    null
                    );
            text.setText( 
            	"Thank you for using DraveLix.m1!\n\n" +
            	"Please note that most buttons have two functions, " + 
            	"press and hold to utilize the bottom right function.\n\n" + 
            	"To disable this start-up screen, go to settings and unselect the \"" 
            	+ "Display welcome screen" + "\" option.\n\n" +
            	        "Made by Alex Sample, alex.sample@calc.example\n\n" +
            	        "Using REAL library from http://real-java.sourceforge.net"
            	        );
            welcomeScreen.append( text );
            // commandCont exists only on this path; choosing it makes commandAction call
            // displayDashboard.
            commandCont = new Command(
                    "Continue",
                    Command.OK,
                    1
                    );
        	welcomeScreen.addCommand( commandCont );
            welcomeScreen.setCommandListener( this );
            display.setCurrent(
            	welcomeScreen
            	);
        }
        else
        	displayDashboard();
    }
    //------------------------------------------------------------------------
    public void
    resumeMIDlet()
    {
    }
    //------------------------------------------------------------------------
    public void
    commandAction(
            Command command,
            Displayable displayable
            )
    {
        // Matching is by object identity, so a branch fires only for the exact Command instance
        // held in its field.
        if ( command == commandExit )
            exitMIDlet();
        else if ( command == commandToArith )
            dashBoard.setMode(
            		DashBoard.CALC_MODE_Arithmetic
            		);
        else if ( command == commandNext )
        	dashBoard.nextMode();
        else if ( command == commandEquals )
        	dashBoard.equals();
        else if ( command == commandCont )
        	displayDashboard();
        else if ( command == commandHelpExit )
        {
            // Leaving help before the dash board exists does nothing.
            if ( dashBoard != null )
            	display.setCurrent(dashBoard);
        }
        else if ( command == commandHelp )
        {
            // A new Help instance is built on every request and given the display and the dash
            // board to return to.
            new Help().show(display,dashBoard);
        }
        else if ( command == commandConstants )
        	Constants.show(display,dashBoard);
        else if ( command == commandSettings )
        	settings.show(display,dashBoard);
        else if ( command == commandClear )
        {
        	// Clear is routed through the same function dispatch as the FUNCTION_clear key code.
        	if ( dashBoard != null)
        		dashBoard.handleFunction(
        				CalcButton.FUNCTION_clear
        				);
        }
        else if ( command == commandUndo )
        {
        	if ( dashBoard != null)
        		dashBoard.undo(false);
        }
    }
	//------------------------------------------------------------------------
    public Display
    getDisplay ()
    {
        return Display.getDisplay( this );
    }
	//------------------------------------------------------------------------
    public void
    exitMIDlet()
    {
    	// destroyApp has an empty body, so exiting reduces to notifyDestroyed telling the platform
    	// the MIDlet is finished.
    	destroyApp(true);
        notifyDestroyed();
    }
	//------------------------------------------------------------------------
    public void
    startApp()
    {
        // startApp runs at first launch and again after each pause. The flag sends a resume to the
        // empty resumeMIDlet, so the existing screens are kept rather than rebuilt.
        if ( midletPaused )
            resumeMIDlet();
        else
            startMIDlet();
        midletPaused = false;
    }
	//------------------------------------------------------------------------
    public void
    pauseApp()
    {
        midletPaused = true;
    }
	//------------------------------------------------------------------------
    public void
    destroyApp(
            boolean unconditional
            )
    {
    }
    //------------------------------------------------------------------------
    private void displayDashboard()
    {
		// Create Commands to be shown when on dash board!
		commandEquals = new Command(
                "=",
                Command.OK,
                2
                );
		// Among commands of one type, lower priority numbers rank first, so "=" (2) comes before
		// Arithmetics (3) and Exit (20) ranks last.
		commandToArith = new Command(
                    "Arithmetics [\u2193_]",
                    Command.SCREEN,
                    3
                    );
		commandNext = new Command(
                "More functions [\u2193]",
                Command.SCREEN,
                4
                );
		commandUndo = new Command(
                "Undo [\u2190]",
                Command.SCREEN,
                8
                );
		commandConstants = new Command(
				"Constants",
				Command.SCREEN,
				9
				);
        commandSettings = new Command( 
        		"Settings",
        		Command.SCREEN,
        		11
        		);
        commandHelp = new Command(
        		"Help",
        		Command.SCREEN,
        		15
        		);
		commandExit = new Command(
                "Exit",
                Command.SCREEN,
                20
                );
        // Clear uses the EXIT type, unlike the SCREEN entries above, with priority 1.
        commandClear = new Command(
               	"Clear",
               	Command.EXIT,
               	1
               	);
		// Every command field is assigned before the DashBoard is constructed with this MIDlet,
		// the display and the shared settings.
		dashBoard = new DashBoard(
		        this,
                display,
                settings
                );
		// Sends the dash board's commands to commandAction in this MIDlet.
		dashBoard.setCommandListener(this);
		display.setCurrent(dashBoard);
    }
    
}
