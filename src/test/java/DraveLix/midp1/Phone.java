package DraveLix.midp1;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone that runs DraveLix_2 in MicroEmulator headless, as a test drives it. Each phone loads
 * the emulator and the MIDlet in a class loader of its own, so it starts with fresh classes as a
 * phone does after a restart; its record store lies in target/home and stays for the next phone.
 */
public interface Phone {
    /**
     * Presses and releases each key in turn: 0-9 * #, U D L R F for the navigation keys and Fire,
     * C for the clear key, &lt; and &gt; for the soft keys. A ^ before a key holds it. Returns
     * what the screen shows then.
     */
    String keys(String keys);

    /** The title of the current screen, or the name of its class when it has none. */
    String screen();

    /** The text box on the dash board, the text of a form, the lines of the key test or the selected list item. */
    String shown();

    String header();

    void command(String label);

    /** Selects or clears the choice with this text on the current form. */
    void choose(String choice, boolean selected);

    /** Types this text into the text field with this label on the current form. */
    void fill(String label, String text);

    /** Where the button of this key lies on the dash board: its centre. */
    int[] centre(char key);

    /** A touch from (x1, y1) to (x2, y2), released after holdMillis. */
    void touch(int x1, int y1, int x2, int y2, long holdMillis);

    boolean running();

    /** Starts a phone; a fresh one first deletes the record store that earlier phones left. */
    static Phone start(boolean fresh) throws Exception {
        File home = new File(System.getProperty("user.home"));
        if (fresh) delete(new File(home, ".microemulator"));
        List<URL> urls = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Phone.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && !name.startsWith("java.") && !name.equals(Phone.class.getName())) {
                        try {
                            c = findClass(name);
                        } catch (ClassNotFoundException e) {
                            // the JDK's own classes
                        }
                    }
                    return (c != null) ? c : super.loadClass(name, resolve);
                }
            }
        };
        return (Phone) loader.loadClass(Phone.class.getPackage().getName() + ".Driver").getDeclaredConstructor().newInstance();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }
}
