import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper (not a test) for end-to-end tests: runs the stand-in server (stubs/StubServer) and the
 * MIDlet inside MicroEmulator's headless emulator IN THIS JVM, on a resizable 240x320 device, with
 * the system class loader, so a test reads the MIDlet's statics (Game.instance, Game.currentState)
 * directly. Input goes through the emulator's own path (J2SEInputMethod.buttonPressed/Released, as
 * the Swing skin does; then the event thread calls keyPressed), screenshots come from the headless
 * display buffer.
 *
 * One emulator per JVM: MicroEmulator keeps its state in statics (MIDletBridge, DeviceFactory,
 * Common) and the MIDlet's own statics stay loaded, so start() is shared: the first call starts
 * everything, later calls with the same MIDlet return at once (call resetServer() for a fresh
 * server on the same port). stop() ends it all (e.g. in @AfterClass); a later start() in the same
 * JVM runs a new MIDlet instance, but the game's statics keep their old values.
 *
 * Use: GameHarness.start("MainMidlet"); GameHarness.key(GameHarness.SOFT_LEFT);
 *      GameHarness.await(() -> Game.currentState == 7, 10000); GameHarness.screenshot("login");
 * Keys: digits '0'..'9' = 48..57, '*' 42, '#' 35, soft keys -6 / -7, SELECT -5, arrows -1..-4;
 * gameKey(Canvas.FIRE) maps a game action. Coordinates of tap() are the screen's (full-screen canvas).
 * Notes: startApp() runs on the thread that calls start(); RMS is in memory (new per start());
 * MIDlet threads are plain threads (no emulator class loader) and live on unless destroyApp ends
 * them; a Form (not full screen) is laid out in the device's 176x220 area; on a Form with a
 * TextField, digit keys type into the field (use fillText).
 */
public final class GameHarness {
    /** A condition for await(); tests may pass a lambda. */
    public interface Condition { boolean holds() throws Exception; }

    public static final int KEY_STAR = 42, KEY_POUND = 35;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int WIDTH = 240, HEIGHT = 320;
    /** Screenshots go here (target/screenshots unless -Dharness.shots=DIR). */
    public static File shotDir = new File(System.getProperty("harness.shots", "target/screenshots"));

    private static StubServer server;
    private static String midletName;

    private GameHarness() { }

    /** Starts the stub server on a free port, points ClientConfig at it, starts the MIDlet; shared per JVM. */
    public static synchronized StubServer start(String midletClass) throws Exception {
        if (midletName != null) {
            if (midletName.equals(midletClass)) return server;
            stop();
        }
        System.setProperty("java.awt.headless", "true");
        server = new StubServer();
        server.start(0);
        String url = "socket://127.0.0.1:" + server.port();
        System.setProperty("server.url", url);
        try { // set by reflection: ClientConfig may not have these fields under every build
            Class c = Class.forName("ClientConfig");
            c.getField("defaultServerUrl").set(null, url);
            c.getField("serverUrl").set(null, url);
        } catch (Exception e) { System.err.println("GameHarness: ClientConfig not pointed: " + e); }
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "" + WIDTH, "" + HEIGHT, midletClass});
        midletName = midletClass;
        if (!await(new Condition() { public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && m.getClass().getName().equals(midletName) && current() != null; } }, 15000))
            throw new IllegalStateException("MIDlet " + midletClass + " did not show a screen");
        if (midlet().getClass().getClassLoader() != GameHarness.class.getClassLoader())
            throw new IllegalStateException("MIDlet loaded by " + midlet().getClass().getClassLoader() + ": statics differ");
        return server;
    }

    /** Destroys the MIDlet (destroyApp(true)), disposes the emulator's input and stops the server. */
    public static synchronized void stop() {
        if (midletName != null) {
            try { Common.dispose(); } catch (Throwable e) { System.err.println("GameHarness: dispose: " + e); }
            MIDletBridge.setCurrentMIDlet(null);
        }
        if (server != null) server.stop();
        server = null;
        midletName = null;
    }

    /** Replaces the stub server by a fresh one (empty state) on the same port. */
    public static synchronized StubServer resetServer() throws Exception {
        int port = server.port();
        server.stop();
        server = new StubServer();
        for (int i = 0; ; i++) { // the old listener's socket closes only once its accept thread wakes
            try { server.start(port); return server; } catch (java.net.BindException e) { if (i == 100) throw e; }
            Thread.sleep(20);
        }
    }

    public static StubServer server() { return server; }

    public static MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }

    static DisplayAccess displayAccess() {
        MIDletAccess a = MIDletBridge.getMIDletAccess();
        return a == null ? null : a.getDisplayAccess();
    }

    public static Display display() { return Display.getDisplay(midlet()); }

    /** The Displayable on screen now (the Game canvas, or a Form the game set). */
    public static Displayable current() {
        DisplayAccess d = displayAccess();
        return d == null ? null : d.getCurrent();
    }

    /** Polls the condition every 20 ms until it holds (true) or the time is out (false). */
    public static boolean await(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try { if (c.holds()) return true; } catch (Exception e) { /* not yet */ }
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** await() that throws AssertionError with the message on timeout. */
    public static void awaitOrFail(String message, Condition c, long millis) throws InterruptedException {
        if (!await(c, millis)) throw new AssertionError("timed out (" + millis + " ms): " + message);
    }

    /** Waits until the emulator's event thread has handled every event queued so far (key, paint). */
    public static void sync() throws InterruptedException {
        callOnEventThread(new Runnable() { public void run() { } });
    }

    /** Runs r on the emulator's event thread (Display.callSerially) and waits for it (10 s at most). */
    public static void callOnEventThread(final Runnable r) throws InterruptedException {
        final boolean[] done = {false};
        display().callSerially(new Runnable() { public void run() {
            try { r.run(); } finally { synchronized (done) { done[0] = true; done.notifyAll(); } } } });
        long end = System.currentTimeMillis() + 10000;
        synchronized (done) {
            while (!done[0] && System.currentTimeMillis() < end) done.wait(50);
        }
        if (!done[0]) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.err.println("thread " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement f : e.getValue()) System.err.println("    at " + f);
            }
            throw new IllegalStateException("event thread busy for 10 s");
        }
    }

    /** Presses and releases the device key with this MIDP key code, as a player does. */
    public static void key(int keyCode) throws InterruptedException {
        J2SEButton b = null;
        Vector v = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < v.size() && b == null; i++)
            if (v.elementAt(i) instanceof J2SEButton && ((J2SEButton) v.elementAt(i)).getKeyCode() == keyCode) b = (J2SEButton) v.elementAt(i);
        Object im = DeviceFactory.getDevice().getInputMethod();
        if (b != null && im instanceof J2SEInputMethod) {
            ((J2SEInputMethod) im).buttonPressed(b, '\0');
            Thread.sleep(30);
            ((J2SEInputMethod) im).buttonReleased(b, '\0'); // delivered by the emulator 50 ms later
            Thread.sleep(80);
        } else { // a code no button of the device has
            displayAccess().keyPressed(keyCode);
            displayAccess().keyReleased(keyCode);
        }
        sync();
    }

    /** Presses the keys of a string of '0'..'9', '*', '#' one after another. */
    public static void keys(String s) throws InterruptedException {
        for (int i = 0; i < s.length(); i++) key(s.charAt(i));
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) as the device maps it. */
    public static void gameKey(int gameAction) throws InterruptedException {
        key(DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction));
    }

    /** Taps the screen at x,y: pointerPressed then pointerReleased through the emulator. */
    public static void tap(int x, int y) throws InterruptedException {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        im.pointerPressed(x, y);
        Thread.sleep(30);
        im.pointerReleased(x, y);
        sync();
    }

    /** What is on the device's screen now (a copy). */
    public static BufferedImage screen() throws InterruptedException {
        sync();
        MutableImage m = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (m == null) { displayAccess().repaint(); sync(); m = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage(); }
        Image src = ((J2SEMutableImage) m).getImage();
        BufferedImage img = new BufferedImage(src.getWidth(null), src.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return img;
    }

    /** Saves the screen as shotDir/name.png and returns the file. */
    public static File screenshot(String name) throws Exception {
        shotDir.mkdirs();
        File f = new File(shotDir, name + ".png");
        ImageIO.write(screen(), "png", f);
        return f;
    }

    /** The n-th TextField (0 = first) of the current Form. */
    public static TextField textField(int n) {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++)
            if (f.get(i) instanceof TextField && n-- == 0) return (TextField) f.get(i);
        throw new IllegalStateException("no TextField #" + n + " on " + f.getTitle());
    }

    /** Types text into the n-th TextField of the current Form (or the current TextBox) and notifies its listener. */
    public static void fillText(final int n, final String text) throws InterruptedException {
        callOnEventThread(new Runnable() { public void run() {
            if (current() instanceof TextBox) { ((TextBox) current()).setString(text); return; }
            TextField t = textField(n);
            t.setString(text);
            t.notifyStateChanged(); // the Form's ItemStateListener hears it, as after typing
        } });
    }

    /** Fires the command with this label (of the current screen, else of an item of the current Form). */
    public static void command(String label) throws Exception {
        final Displayable d = current();
        final Command c = findCommand(invoke(d, Displayable.class, "getCommands"), label);
        if (c != null) {
            callOnEventThread(new Runnable() { public void run() { displayAccess().commandAction(c, d); } });
            return;
        }
        if (d instanceof Form)
            for (int i = 0; i < ((Form) d).size(); i++) {
                final Item item = ((Form) d).get(i);
                final Command ic = findCommand(field(item, "commands"), label);
                final ItemCommandListener l = (ItemCommandListener) field(item, "commandListener");
                if (ic != null && l != null) {
                    callOnEventThread(new Runnable() { public void run() { l.commandAction(ic, item); } });
                    return;
                }
            }
        throw new IllegalStateException("no command '" + label + "' on " + d);
    }

    private static Command findCommand(Object commands, String label) {
        Vector v = (Vector) commands;
        for (int i = 0; v != null && i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) return c;
        }
        return null;
    }

    private static Object invoke(Object o, Class c, String name) throws Exception {
        Method m = c.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = Item.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
