/*
 * Drives the calculator end to end through Phone, one job per test. Each test starts a phone with
 * a deleted record store, then presses keys, touches the screen or runs commands, and checks the
 * text box, the screen title or the header. The settings test then starts a second phone that
 * keeps the store, so saved choices carry over.
 */
package DraveLix.midp1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * One short test for each job in JOBS.md. Keys of the normal Arithmetic layout: * point, # =,
 * hold 1 square root, hold 3 +, hold 6 -, hold 7 (, hold 8 ), hold 9 times, hold # divide.
 */
public class JobsTest {
    /**
     * Continue closes the welcome screen, which a fresh start shows because the welcome flag
     * defaults to true.
     */
    static Phone dashBoard() throws Exception {
        Phone phone = Phone.start(true);
        phone.command("Continue");
        return phone;
    }

    @Test
    public void startShowsTheWelcomeScreenThenTheDashBoard() throws Exception {
        Phone phone = Phone.start(true);
        assertEquals("DraveLix.m1 2.2", phone.screen());
        assertTrue(phone.shown().startsWith("Thank you for using DraveLix.m1!"));
        phone.command("Continue");
        assertEquals("DashBoard", phone.screen());
        assertEquals("DraveLix.m1", phone.header());
    }

    @Test
    public void arithmetic() throws Exception {
        Phone phone = dashBoard();
        assertEquals("1 + 2 * 3", phone.keys("1 ^3 2 ^9 3"));
        // 7 and not 9 shows times done before plus: 1 + (2 × 3).
        assertEquals("7", phone.keys("#"));
        // A digit typed after a result starts a new number, so hold 1 takes the square root of 9.
        assertEquals("3", phone.keys("9 ^1"));
    }

    @Test
    public void clearAndUndo() throws Exception {
        Phone phone = dashBoard();
        // C deletes one digit, so 12 becomes 1, and the next C empties the box before 2 + 3.
        assertEquals("1", phone.keys("1 2 C"));
        assertEquals("5", phone.keys("C 2 ^3 3 #"));
        assertEquals("2 + 3", phone.keys("L"));
        assertEquals("5", phone.keys("R"));
        // Holding Left undoes back to the empty start and holding Right redoes to the end; the
        // Undo command steps back once, and Clear then drops the last entry, 3.
        assertEquals("", phone.keys("^L"));
        assertEquals("5", phone.keys("^R"));
        phone.command("Undo");
        assertEquals("2 + 3", phone.shown());
        phone.command("Clear");
        assertEquals("2 +", phone.shown());
        assertEquals("", phone.keys("^C"));
    }

    @Test
    public void modesStepAndReturnToArithmetic() throws Exception {
        Phone phone = dashBoard();
        // Each Down steps to the next mode, the fourth reaching Conversions1, and a held Fire goes
        // back to arithmetic.
        phone.keys("D D D D");
        assertEquals("Conversions1", phone.header());
        phone.keys("^F");
        assertEquals("DraveLix.m1", phone.header());
        phone.command("More functions");
        // The mode after arithmetic shows the angle unit, Deg by default, in its header.
        assertEquals("DraveLix.m1 - Deg", phone.header());
        phone.command("Arithmetics");
        assertEquals("DraveLix.m1", phone.header());
    }

    @Test
    public void trigAndLog() throws Exception {
        Phone phone = dashBoard();
        // Key 1 in the Down mode turns 30 in degrees into 0.5, the sine of 30 degrees; a held Fire
        // returns to arithmetic, and hold 8 then gives 5! = 120.
        assertEquals("0.5", phone.keys("3 0 D 1"));
        assertEquals("120", phone.keys("^F 5 D ^8"));
        // Key 8 writes decimal degrees as degrees, minutes and seconds: 12.5 is 12º 30' 00", and
        // the minus sign stays even with 0 degrees, as for -0.5.
        assertEquals("12\u00ba 30' 00\"", phone.keys("^F 1 2 * 5 D 8"));
        assertEquals("-12\u00ba 30' 00\"", phone.keys("^F 1 2 * 5 ^0 D 8"));
        assertEquals("-0\u00ba 30' 00\"", phone.keys("^F * 5 ^0 D 8"));
        // Hold 7 steps the angle unit, here from degrees to radians.
        phone.keys("^7");
        assertEquals("DraveLix.m1 - Rad", phone.header());
    }

    @Test
    public void memory() throws Exception {
        Phone phone = dashBoard();
        // Three Downs reach the memory keys: 2 stores 5 in memory 1, 3 adds the 5 still shown to
        // make 10, 1 recalls it, and hold 3 clears it, so no memory is set and the header falls
        // back to its title.
        phone.keys("5 D D D 2");
        assertEquals("DraveLix.m1 - m1:5", phone.header());
        phone.keys("3");
        assertEquals("m1:10", phone.header());
        assertEquals("10", phone.keys("^C D D D 1"));
        phone.keys("^3");
        assertEquals("DraveLix.m1", phone.header());
    }

    @Test
    public void conversions() throws Exception {
        Phone phone = dashBoard();
        // Up goes backwards to Conversions2; 212 °F converts to 100 °C, and 1 inch to 2.54 cm.
        assertEquals("100", phone.keys("2 1 2 U *"));
        assertEquals("Conversions2", phone.header());
        assertEquals("2.54", phone.keys("^F 1 U 1"));
    }

    @Test
    public void hexBin() throws Exception {
        Phone phone = dashBoard();
        // Hold # sets base 16, so 255 shows as FF; hold 7 sets base 2, where the digit 2 is
        // refused; back in base 16 a new 1 and hold 1 make 1A.
        assertEquals("FF", phone.keys("2 5 5 D D ^#"));
        assertEquals("DraveLix.m1 - Hex", phone.header());
        assertEquals("11111111", phone.keys("^7"));
        assertEquals("11111111", phone.keys("2"));
        assertEquals("1A", phone.keys("^# 1 ^1"));
    }

    @Test
    public void eachConstantPutsItsValueOnTheStack() throws Exception {
        Phone phone = dashBoard();
        // Checks 17 constants. The list is opened again each pass and one Down moves on, so each
        // pass reaches the next item only if the list opens at the item chosen last.
        for (int i = 0; i < 17; i++) {
            phone.command("Constants");
            assertEquals("Constants", phone.screen());
            String item = phone.keys((i > 0) ? "D" : "");
            String value = item.substring(item.lastIndexOf('(') + 1, item.length() - 1);
            // The expected value is cut from the last parenthesis, so an item ending "(2.5)" gives
            // 2.5, and is compared with a relative tolerance of 1e-15 after Fire puts the constant
            // in the box.
            assertEquals(Double.parseDouble(value), Double.parseDouble(phone.keys("F")), Math.abs(Double.parseDouble(value)) * 1e-15, item);
        }
    }

    @Test
    public void settingsApplyAtOnceAndStayAfterARestart() throws Exception {
        Phone phone = dashBoard();
        phone.command("Settings");
        assertEquals("Settings", phone.screen());
        phone.choose("Display stack", false);
        phone.command("OK");
        // Without the stack only the number being typed shows, so 2 + 3 reads 3, and the second
        // phone, keeping the store, shows the same.
        assertEquals("3", phone.keys("2 ^3 3"));
        phone.command("Exit");
        phone = Phone.start(false);
        phone.command("Continue");
        assertEquals("3", phone.keys("2 ^3 3"));
    }

    @Test
    public void help() throws Exception {
        Phone phone = dashBoard();
        phone.command("Help");
        assertTrue(phone.shown().startsWith("Please note"));
        phone.command("Phone Info");
        assertTrue(phone.shown().startsWith("Platform: "));
        phone.command("Key test");
        // Key test prints the raw code, name and game action: 5 arrives as char code 53 and Fire
        // as -5, as Driver maps them.
        assertEquals("Key code: 53\nKey name: 5\nGame action: 0\nKey: 6", phone.keys("5"));
        assertEquals("Key code: -5\nKey name: SELECT\nGame action: 8\nKey: 17", phone.keys("F"));
        phone.command("Back");
        assertEquals("DashBoard", phone.screen());
    }

    @Test
    public void fullScreenSoftKeysAndPopUpMenu() throws Exception {
        Phone phone = dashBoard();
        phone.command("Settings");
        phone.choose("Full screen", true);
        phone.command("OK");
        // In full screen the left soft key deletes a digit like C, and the right soft key opens
        // the menu list.
        assertEquals("1", phone.keys("1 2 <"));
        phone.keys(">");
        assertEquals("Menu", phone.screen());
        assertEquals("Arithmetics", phone.shown());
        // the pop-up ends 10 pixels above the foot of the 220-pixel screen, below its last item
        phone.touch(170, 209, 170, 209, 0);
        assertEquals("Arithmetics", phone.shown());
        // Two Downs move from Arithmetics to Undo, and Fire undoes the deletion, giving back 12.
        assertEquals("Undo", phone.keys("D D"));
        phone.keys("F");
        assertEquals("12", phone.shown());
        // Touching the left soft key's button deletes a digit, as pressing the key did.
        int[] soft = phone.centre('<');
        phone.touch(soft[0], soft[1], soft[0], soft[1], 0);
        assertEquals("1", phone.shown());
    }

    @Test
    public void touch() throws Exception {
        Phone phone = dashBoard();
        for (char key : "132#".toCharArray()) {
            int[] button = phone.centre(key);
            // The 1000 ms hold on 3 is a long press, hence plus: 1 + 2 = 3.
            phone.touch(button[0], button[1], button[0], button[1], (key == '3') ? 1000 : 0);
        }
        assertEquals("3", phone.shown());
        // A leftward swipe across the top undoes the =, and a rightward one redoes it.
        phone.touch(150, 5, 20, 8, 0);
        assertEquals("1 + 2", phone.shown());
        phone.touch(20, 5, 150, 8, 0);
        assertEquals("3", phone.shown());
    }

    @Test
    public void exit() throws Exception {
        Phone phone = dashBoard();
        assertTrue(phone.running());
        phone.command("Exit");
        assertFalse(phone.running());
    }
}
