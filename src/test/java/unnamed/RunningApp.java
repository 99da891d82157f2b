package unnamed;

import DropZone.DzMidlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real DzMidlet once per test class (each class runs in its own JVM) in MicroEmulator,
 * with the GPS track file and landmark folder in a new temporary folder, and drives it as a user.
 */
public abstract class RunningApp {

    /**
     * Named to the app by the location.track property. gps() appends to it.
     */
    static File track;
    static DzMidlet midlet;
    static Session session;
    /** Everything the app printed, the lights stand-in's lines among it. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void launch() throws Exception {
        // A new folder per class, so landmarks saved by one class never reach another.
        File dir = Files.createTempDirectory("dropzone").toFile();
        track = new File(dir, "track.txt");
        // Set before the MIDlet starts, because JSR-179 code checks this property to see that the
        // Location API is present.
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("location.track", track.getPath());
        System.setProperty("landmark.dir", new File(dir, "landmarks").getPath());
        System.setOut(new PrintStream(new OutputStream() {
            // Taken before setOut swaps the stream, so each byte goes to the console and not back
            // into this stream.
            private final PrintStream out = System.out;

            public void write(int b) {
                out.write(b);
                // App threads write while the test thread reads, so both sides lock printed.
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        // The system class loader makes the MIDlet's classes the ones the tests see, so the cast
        // and field reads work. Record stores are kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                                    "DropZone.DzMidlet"});
        midlet = (DzMidlet) MIDletBridge.getCurrentMIDlet();
        // The session is created after start, so its field is read again until it is set.
        await("a session", () -> (session = (Session) field(midlet, "session")) != null);
    }

    /**
     * The first time waits for the splash to close by itself after 3 s; then shows the main screen
     * and chooses Destination on it, which clears the destination and any arrival.
     */
    static MainCanvas toMainScreen() throws Exception {
        await("the main screen", () -> session.callback != null);
        DzMidlet.getDisplay().setCurrent(session.callback);
        awaitScreen(MainCanvas.class);
        press("Destination");
        awaitScreen(List.class);
        DzMidlet.getDisplay().setCurrent(session.callback);
        return awaitScreen(MainCanvas.class);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the exact runtime class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static TextField field(Form form, int i) {
        return (TextField) form.get(i);
    }

    static Displayable current() {
        return DzMidlet.getDisplay().getCurrent();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // 10 s unless a caller asks for longer.
        await(what, 10, condition);
    }

    static void await(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is tried before the clock. A condition that already holds returns at once,
        // and the last try comes just after the deadline.
        while (!condition.call()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T> T awaitScreen(Class<T> type) throws Exception {
        await(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** The commands a screen offers, by label. */
    static String labels(Displayable screen) throws Exception {
        StringBuilder all = new StringBuilder();
        for (Object c : commands(screen)) {
            all.append(((Command) c).getLabel()).append('|');
        }
        return all.toString();
    }

    private static Vector<?> commands(Displayable screen) throws Exception {
        // Taken from Displayable itself, so Form, List and Canvas screens all share one lookup.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(screen);
    }

    /** Chooses the command with this label on the current screen, through its own listener. */
    static void press(String label) throws Exception {
        press(current(), label);
    }

    static void press(Displayable screen, String label) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        for (Object c : commands(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) m.invoke(screen)).commandAction((Command) c, screen);
                return;
            }
        }
        // The failure lists the labels that the screen does offer.
        throw new AssertionError("no " + label + " on " + screen + ": " + labels(screen));
    }

    /** Appends a line to the track file: "lat lon" moves the phone, "-" loses the fix. */
    static void gps(String line) throws Exception {
        // Append mode keeps the earlier lines, so the track only grows.
        try (FileWriter w = new FileWriter(track, true)) {
            w.write(line + "\n");
        }
    }

    /** The strings a canvas paints, each followed by '|'. */
    static String text(Canvas canvas) throws Exception {
        StringBuilder shown = new StringBuilder();
        // getMethod finds public methods only, so this works only where the canvas declares paint
        // as public.
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, new Graphics() {
            // Only strings are recorded, in paint order. The overridden drawing calls do nothing.
            public void drawString(String s, int x, int y, int anchor) {
                shown.append(s).append('|');
            }

            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
            }

            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }
        });
        return shown.toString();
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }
}
