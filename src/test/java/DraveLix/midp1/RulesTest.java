/*
 * Checks the finer rules the jobs rest on: precedence, percent, number entry, undo and redo,
 * digits per base, number formats, conversions, settings after a restart and touch gestures. Each
 * test starts from a fresh dash board through JobsTest.dashBoard; the restart check then starts a
 * second phone that keeps the record store.
 */
package DraveLix.midp1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on. Keys as in JobsTest; TrigLog (Down): hold 7 drg, hold 9 %, hold *
 * eng/sci; HexBin (Down twice): hold 7 8 9 # bases 2 8 10 16, hold 1 to 6 A to F.
 */
public class RulesTest {
    @Test
    public void precedenceAndParentheses() throws Exception {
        Phone phone = JobsTest.dashBoard();
        // 50 fits 2 + 3 × 4² = 2 + 48, with hold 4 done before times; 8 - 2 - 3 = 3 and 16 ÷ 4 ÷ 2
        // = 2 show equal operators going left to right.
        assertEquals("50", phone.keys("2 ^3 3 ^9 4 ^4 2 #"));
        assertEquals("3", phone.keys("8 ^6 2 ^6 3 #"));
        assertEquals("2", phone.keys("1 6 ^# 4 ^# 2 #"));
        // A closing parenthesis works out its group at once, so 2 * ( 3 + 4 becomes 2 * 7; a
        // parenthesis left open is still closed by =, giving 3.
        assertEquals("2 * ( 3 + 4", phone.keys("2 ^9 ^7 3 ^3 4"));
        assertEquals("2 * 7", phone.keys("^8"));
        assertEquals("14", phone.keys("#"));
        assertEquals("3", phone.keys("^7 1 ^3 2 #"));
    }

    @Test
    public void percent() throws Exception {
        Phone phone = JobsTest.dashBoard();
        // Percent takes its share of the first operand: 200 + 10 % is 220, 200 - 10 % is 180, 200
        // × 10 % is 20, and 50 % alone is 0.5.
        assertEquals("220", phone.keys("2 0 0 ^3 1 0 D ^9"));
        assertEquals("180", phone.keys("^F 2 0 0 ^6 1 0 D ^9"));
        assertEquals("20", phone.keys("^F 2 0 0 ^9 1 0 D ^9"));
        assertEquals("0.5", phone.keys("^F 5 0 D ^9"));
    }

    @Test
    public void numberEditing() throws Exception {
        Phone phone = JobsTest.dashBoard();
        // Hold 0 toggles the sign and a second point is ignored; hold * starts an exponent, and
        // hold 0 after it negates the exponent, so 1e-3 gives 0.001.
        assertEquals("-12", phone.keys("1 2 ^0"));
        assertEquals("12", phone.keys("^0"));
        assertEquals("1", phone.keys("C"));
        assertEquals("", phone.keys("C"));
        assertEquals("1.5", phone.keys("1 * * 5"));
        assertEquals("1e-3", phone.keys("^C 1 ^* ^0 3"));
        assertEquals("0.001", phone.keys("#"));
        assertEquals("-5", phone.keys("^C ^0 5"));
        assertEquals("-8", phone.keys("^C 5 ^3 3 # ^0"));
    }

    @Test
    public void undoAndRedoReplay() throws Exception {
        Phone phone = JobsTest.dashBoard();
        // A second = on a result changes nothing; extra Lefts stop at the empty start and extra
        // Rights at the result.
        assertEquals("5", phone.keys("2 ^3 3 # #"));
        assertEquals("2 + 3", phone.keys("L"));
        assertEquals("", phone.keys("L L L"));
        assertEquals("2 + 3", phone.keys("R R R"));
        assertEquals("5", phone.keys("R"));
        assertEquals("5", phone.keys("R"));
        // -0.9880316240928618 is the sine of 30 radians; undo brings back 30 while the header
        // stays Rad, and a digit typed after an undo makes 305, after which Right changes nothing.
        assertEquals("-0.9880316240928618", phone.keys("^C 3 0 D ^7 1"));
        assertEquals("30", phone.keys("L"));
        assertEquals("DraveLix.m1 - Rad", phone.header());
        assertEquals("-0.9880316240928618", phone.keys("R"));
        assertEquals("305", phone.keys("L ^F 5 R"));
    }

    @Test
    public void digitsTheBaseLacksAreRefused() throws Exception {
        Phone phone = JobsTest.dashBoard();
        // Base 2 refuses 2 and base 8 refuses 8 and 9; a base switch converts the shown value, 101
        // to 5, and AF is 10 × 16 + 15 = 175 in base 10, where hold 1, A, is refused.
        assertEquals("101", phone.keys("D D ^7 1 0 1 2"));
        assertEquals("5", phone.keys("^9"));
        assertEquals("7", phone.keys("^8 7 8 9"));
        assertEquals("AF", phone.keys("^# ^1 ^6"));
        assertEquals("175", phone.keys("^9 ^1"));
    }

    @Test
    public void numberFormatsInTheTextBox() throws Exception {
        Phone phone = JobsTest.dashBoard();
        phone.command("Settings");
        // Scientific sets nfse to 2; hold * in the Down mode steps only the local format, cycling
        // 2, 3, 1, and Eng keeps exponents at multiples of 3, so 12345 reads 12.345e3.
        phone.choose("Scientific", true);
        phone.command("OK");
        assertEquals("DraveLix.m1 - Sci", phone.header());
        assertEquals("3.333333333333333e-1", phone.keys("1 ^# 3 #"));
        phone.keys("D ^*");
        assertEquals("DraveLix.m1 - Eng - Deg", phone.header());
        assertEquals("12.345e3", phone.keys("^F 1 2 3 4 5 #"));
        phone.keys("D ^*");
        assertEquals("12345", phone.shown());
        phone.command("Settings");
        // Fixed with an empty decimals field stays at 4, and a field holding '-' fails the check
        // in commandAction and also stays at 4, so all digits show.
        phone.choose("Fixed", true);
        phone.command("OK");
        assertEquals("0.3333333333333333", phone.keys("^F 1 ^# 3 #"));
        phone.command("Settings");
        phone.fill("Decimals when fixed", "-");
        phone.command("OK");
        assertEquals("0.6666666666666667", phone.keys("^F 2 ^# 3 #"));
    }

    @Test
    public void conversionsWithAnOffsetOrAReciprocal() throws Exception {
        Phone phone = JobsTest.dashBoard();
        assertEquals("100", phone.keys("2 1 2 U *"));
        // 100 °C becomes 373.15 K, and 373.15 K becomes 212 °F; hold 6 on a conversion result goes
        // the other way, turning 7.840486111111111 back into 30.
        assertEquals("373.15", phone.keys("^F 1 0 0 U 0"));
        assertEquals("212", phone.keys("^F 3 7 3 * 1 5 U ^#"));
        assertEquals("7.840486111111111", phone.keys("^F 3 0 D D D D 6"));
        assertEquals("30", phone.keys("^6"));
    }

    @Test
    public void settingsAreReadBackAtARestart() throws Exception {
        Phone phone = JobsTest.dashBoard();
        phone.command("Settings");
        // In the alternative layout hold 1 is plus, and returning to arithmetic after a function
        // puts the title back after the sine; the last keys store 2 in memory 1 and set radians
        // and base 16 before Exit.
        phone.choose("Display welcome screen", false);
        phone.choose("Alternative layout", true);
        phone.choose("Return to arithmetics after a function", true);
        phone.command("OK");
        assertEquals("3", phone.keys("1 ^1 2 #"));
        assertEquals("0.5", phone.keys("3 0 D 1"));
        assertEquals("DraveLix.m1", phone.header());
        phone.keys("2 D D D 2 D ^7 D ^#");
        phone.command("Exit");

        phone = Phone.start(false);
        // With the welcome screen off, the second phone opens straight on the dash board, and the
        // base, layout, memory and angle unit come back from the record.
        assertEquals("DashBoard", phone.screen());
        assertEquals("DraveLix.m1 - Hex", phone.header());
        assertEquals("3", phone.keys("1 ^1 2 #"));
        assertEquals("2", phone.keys("D D D 1"));
        phone.keys("D");
        assertEquals("DraveLix.m1 - Hex - Rad", phone.header());
    }

    @Test
    public void touchGestures() throws Exception {
        Phone phone = JobsTest.dashBoard();
        phone.keys("1 2");
        // A short drag down and right from the top left removes a digit, a longer drag downward
        // steps to the next mode, and a tap at (88, 5) returns to arithmetic.
        phone.touch(20, 2, 50, 32, 0);
        assertEquals("1", phone.shown());
        phone.touch(30, 2, 32, 60, 0);
        assertEquals("DraveLix.m1 - Deg", phone.header());
        phone.touch(88, 5, 88, 5, 0);
        assertEquals("DraveLix.m1", phone.header());
    }
}
