// Test support: starts a MIDlet the way the phone does, in MicroEmulator 2.0.4's headless device
// (the setup org.microemu.app.Headless performs, with --rms memory and the JAD attributes given),
// sends keys through the emulator's display (as its keypad does) and reads private fields.
// Every start loads the MIDlet anew in its own MIDletClassLoader, so statics start fresh;
// stop() ends it (its event thread too), so several starts can run in one JVM, one at a time;
// restart() starts it again on the same in-memory record stores (saves survive, as on a phone).
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public final class Emulator {
    public interface Check {
        boolean ok() throws Exception;
    }

    public final MIDlet midlet;
    private final MIDletContext context;
    private final RecordStoreManager store;

    private Emulator(MIDlet midlet, RecordStoreManager store) {
        this.midlet = midlet;
        this.store = store;
        context = MIDletBridge.getMIDletContext(midlet);
    }

    /** The MIDlet's display; there is none before the MIDlet first calls Display.getDisplay. */
    private DisplayAccess display() {
        DisplayAccess d = context.getMIDletAccess().getDisplayAccess();
        if (d == null) {
            throw new IllegalStateException("the MIDlet has no Display yet");
        }
        return d;
    }

    /** Starts midletClass; jadLines are JAD attributes such as "blood: red". */
    public static Emulator start(String midletClass, String... jadLines) throws Exception {
        return start(midletClass, null, jadLines);
    }

    /** Stops this MIDlet and starts its class again with the same record stores. */
    public Emulator restart(String... jadLines) throws Exception {
        stop();
        return start(midlet.getClass().getName(), store, jadLines);
    }

    private static Emulator start(String midletClass, RecordStoreManager store, String... jadLines)
            throws Exception {
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        // MIDlet-1 takes "name, icon, class", here with an empty icon.
        StringBuilder text = new StringBuilder("MIDlet-1: Test, , " + midletClass + "\n");
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // A new Headless supplies its Common through this private field, so its setup is reused
        // without running Headless itself.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        // With --rms memory the record stores live only in memory and nothing persists past the
        // JVM.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", midletClass,
                "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                        true, false), J2SEDevice.class);
        // Must be set before initMIDlet so the new MIDlet sees the earlier saves.
        if (store != null) {
            common.setRecordStoreManager(store);
        }
        common.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // If another MIDlet, or none, is current here, the requested one failed to start.
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet " + midletClass + " did not start");
        }
        // The store is taken from common after init, so a first start also has one to pass to
        // restart.
        return new Emulator(m, common.getRecordStoreManager());
    }

    /** The Displayable now current on the MIDlet's Display (the game canvas). */
    public Displayable current() {
        return display().getCurrent();
    }

    public void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    public void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Presses keyCode, holds it for 150 ms (a few game frames) and releases it. */
    public void tap(int keyCode) throws InterruptedException {
        press(keyCode);
        Thread.sleep(150);
        release(keyCode);
    }

    /** True once the MIDlet has destroyed itself (the emulator has moved on to its launcher). */
    public boolean destroyed() {
        // This is an identity check: any other current MIDlet, or none, means this one is gone.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Stops the MIDlet's event thread (after hideNotify) and ends its context. */
    public void stop() {
        DisplayAccess d = context.getMIDletAccess().getDisplayAccess();
        // A MIDlet that never called Display.getDisplay has no display to clean.
        if (d != null) {
            d.clean();
        }
        MIDletBridge.destroyMIDletContext(context);
    }

    /** Waits until check holds (an exception counts as not yet), else fails naming what. */
    public static void waitFor(String what, long millis, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception notYet) {
                // not ready yet
            }
            // The deadline is checked after each try, so a check that holds at once passes even
            // with millis 0. Polls repeat every 10 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static Object get(Object target, String field) throws Exception {
        return field(target, field).get(target);
    }

    public static int getInt(Object target, String field) throws Exception {
        return field(target, field).getInt(target);
    }

    public static boolean getBool(Object target, String field) throws Exception {
        return field(target, field).getBoolean(target);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        field(target, field).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField sees one class only, so the search walks up through the superclasses;
        // the nearest declaration wins when names repeat.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
