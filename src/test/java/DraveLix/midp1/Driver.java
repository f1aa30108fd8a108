/*
 * Implements Phone for the tests. Key strings become press, repeat and release calls on the
 * emulator's display access, touches become pointer calls, and what the screen shows is read back
 * from private fields by reflection. Each action is followed by sync, so a result is read only
 * after the event thread has handled it. The constructor must finish first, since every method
 * works on the MIDlet and display it captures.
 */
package DraveLix.midp1;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs in a phone's own class loader: starts DraveLix_2 in MicroEmulator headless and works its
 * screens through the emulator's display, as the phone's keys and touch screen do.
 */
public class Driver implements Phone {
    /**
     * Each character here maps to the code at the same index in CODES, so U is -1 and C is -8; any
     * other character is sent as its own char code, so '5' goes out as 53.
     */
    private static final String KEYS = "UDLRF<>C";
    private static final int[] CODES = {-1, -2, -3, -4, -5, -6, -7, -8};

    private final MIDlet midlet;
    private final DisplayAccess access;
    private final Display display;

    public Driver() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", DraveLix_2.class.getName()});
        // Polls every 10 ms for up to 10 s until a MIDlet is current and shows a screen; after
        // that limit the fields below are read anyway.
        long end = System.currentTimeMillis() + 10000;
        while ((MIDletBridge.getCurrentMIDlet() == null || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display = access.getDisplay();
        sync();
    }

    /**
     * Waits until the event thread has handled everything sent so far, and what that sent in
     * turn, such as a new current screen.
     */
    private void sync() {
        // A serial call runs after the events queued before it, and those events may queue more,
        // so each of the three rounds catches one further level. A round waits at most 100 times
        // 100 ms and stops as soon as running() turns false, so a step after Exit does not stall.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            try {
                // a MIDlet that has ended handles nothing more
                for (int wait = 0; wait < 100 && running() && !done.await(100, TimeUnit.MILLISECONDS); wait++) {
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String keys(String keys) {
        boolean hold = false;
        for (char key : keys.toCharArray()) {
            // '^' only marks the next key and spaces only separate keys; hold is cleared after
            // every key, so "^3 2" holds 3 and taps 2.
            if (key == '^') {
                hold = true;
            } else if (key != ' ') {
                int code = (KEYS.indexOf(key) >= 0) ? CODES[KEYS.indexOf(key)] : key;
                access.keyPressed(code);
                sync();
                // A held key gets one keyRepeated between press and release, which the calculator
                // takes as a long press: "^3" sends press, repeat and release of code 51.
                if (hold) {
                    access.keyRepeated(code);
                    sync();
                }
                access.keyReleased(code);
                sync();
                hold = false;
            }
        }
        return shown();
    }

    public String screen() {
        Displayable d = access.getCurrent();
        return (d.getTitle() != null) ? d.getTitle() : d.getClass().getSimpleName();
    }

    public String shown() {
        Displayable d = access.getCurrent();
        // Relies on the private field names calcTextBox, text, items, currItem and lines; a screen
        // of another type without a lines field ends in an AssertionError from field.
        if (d instanceof DashBoard) {
            return (String) field(field(d, "calcTextBox"), "text");
        } else if (d instanceof Form) {
            // Only the first item is read: a StringItem gives its text, any other item its label,
            // such as "Options" on the settings form.
            Item first = ((Form) d).get(0);
            return (first instanceof StringItem) ? ((StringItem) first).getText() : first.getLabel();
        } else if (d instanceof DisplayList) {
            return ((DisplayList) d).items[((DisplayList) d).currItem];
        }
        return String.join("\n", (String[]) field(d, "lines"));
    }

    public String header() {
        return (String) field(field(field(midlet, "dashBoard"), "header"), "text");
    }

    public void command(String label) {
        Displayable d = access.getCurrent();
        try {
            // getCommands is not public, so it is opened by reflection; the first command whose
            // label starts with the given text wins, so "Phone" would match "Phone Info".
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            for (Object c : (Vector<?>) getCommands.invoke(d)) {
                if (((Command) c).getLabel().startsWith(label)) {
                    // commandAction runs on the event thread, where a real command is delivered,
                    // and sync then waits for it and for any screen it sets.
                    display.callSerially(() -> access.commandAction((Command) c, d));
                    sync();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no command " + label + " on " + screen());
    }

    public void choose(String choice, boolean selected) {
        Form form = (Form) access.getCurrent();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup) form.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (group.getString(j).equals(choice)) {
                        // Changes the first choice with exactly this text, in any group, directly
                        // on the item; Settings reads its choices only in commandAction, so no
                        // sync is needed here.
                        group.setSelectedIndex(j, selected);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    public void fill(String label, String text) {
        Form form = (Form) access.getCurrent();
        for (int i = 0; i < form.size(); i++) {
            // The item with this label is cast to TextField, so a label on any other kind of item
            // throws ClassCastException.
            if (label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    public int[] centre(char key) {
        // Button fields are named b plus the key, such as b5, with word names for *, # and the two
        // soft keys.
        String name = (key == '*') ? "bStar" : (key == '#') ? "bPound" : (key == '<') ? "bSoftLeft" : (key == '>') ? "bSoftRight" : "b" + key;
        CalcButton b = (CalcButton) field(field(midlet, "dashBoard"), name);
        // A button at left 10 and top 100, 40 wide and 20 high, gives (30, 110).
        return new int[] {b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2};
    }

    public void touch(int x1, int y1, int x2, int y2, long holdMillis) {
        access.pointerPressed(x1, y1);
        sync();
        try {
            // The sleep runs in real time between press and release, so a 1000 ms hold counts as a
            // long press, while equal points with 0 ms make a tap.
            Thread.sleep(holdMillis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        access.pointerReleased(x2, y2);
        sync();
    }

    public boolean running() {
        // After Exit the emulator no longer reports this MIDlet as current.
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    private static Object field(Object o, String name) {
        // getDeclaredField sees only one class's own fields, so the walk climbs the superclasses
        // until one declares the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
