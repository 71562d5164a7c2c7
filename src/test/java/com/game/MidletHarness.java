package com.game;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.*;
import org.microemu.log.*;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Runs the real MIDlet in MicroEmulator 2.0.4 headless (as org.microemu.app.Headless does) inside the JUnit JVM.
 * Game classes are loaded by MicroEmulator's MIDletClassLoader (it rewrites getResourceAsStream, new Thread,
 * System.out/err), so they are NOT the test's own com.game.* classes: use get/set/call/field.
 * -Dharness.log=true shows MicroEmulator's and the game's console output.
 */
public final class MidletHarness {
    /** MicroEmulator's key codes. getGameAction: UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, GAME_A..D='1','3','7','9', others 0. */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = '*', POUND = '#';
    public static final String MIDLET = "com.game.LibyaMidlet";
    /** How long press() holds a key, and waits after releasing it (the game polls key flags once per ~50 ms frame). */
    public static int holdMs = 100, gapMs = 120;
    /**
     * One manager for the whole JVM: every start() hands this same instance to the emulator, so
     * saves outlive restarts until clearRms().
     */
    private static final MemoryRecordStoreManager RMS = new MemoryRecordStoreManager();
    /**
     * Filled from game, event and emulator threads while the test thread reads it; errors() copies
     * it under its lock, as iterating a synchronized list requires.
     */
    private static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<Throwable>());
    private static MIDlet game;
    private static Displayable hidden;
    static {
        // Set only when absent, so a -Djava.awt.headless given on the command line wins; it must
        // be set before AWT first initializes.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StdOutAppender.enabled = Boolean.getBoolean("harness.log");
        // ThreadDeath is skipped because stop() kills game threads with Thread.stop; an event with
        // no throwable counts only at ERROR level or above.
        Logger.addAppender(e -> { Throwable t = e.getThrowable(); // game thread death, System.err of the game, emulator errors
            if (!(t instanceof ThreadDeath) && (t != null || e.getLevel() >= LoggingEvent.ERROR)) ERRORS.add(t != null ? t : new Exception(e.getMessage())); });
        // The previous handler is chained rather than replaced, so its reporting still happens.
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((th, ex) -> { // e.g. an exception in keyPressed/paint kills the event-thread
            ERRORS.add(ex); if (prev != null) prev.uncaughtException(th, ex); else ex.printStackTrace(); });
    }
    /** Stops any running MIDlet, starts com.game.LibyaMidlet at 240x320. RMS is kept (clearRms() resets it). Extra args e.g. "--impl", "a.B". */
    public static void start(String... extraArgs) { startMidlet(MIDLET, extraArgs); }
    public static synchronized void startMidlet(String midletClass, String... extraArgs) {
        // Stop comes before clear, so errors from tearing down the previous MIDlet are dropped
        // instead of failing this run.
        stop();
        ERRORS.clear();
        new Headless(); // creates the emulator (Common) with the no-UI display, J2SE input method and fonts
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        emulator.setRecordStoreManager(RMS); // instead of Headless' "--rms memory": one in-memory RMS that survives restarts
        // The MIDlet class name goes last, after the fixed size options and any extra options.
        List<String> args = new ArrayList<String>(Arrays.asList("--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(extraArgs));
        args.add(midletClass);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true); // loads the class in a new MIDletClassLoader, calls startApp()
        game = MIDletBridge.getCurrentMIDlet();
        // The class-name check rejects a launcher or other MIDlet taking the current slot; the
        // first recorded error, if any, becomes the cause.
        if (game == null || !game.getClass().getName().equals(midletClass) || !waitUntil(() -> current() != null, 5000))
            throw new AssertionError("MIDlet " + midletClass + " did not start: " + ERRORS, ERRORS.isEmpty() ? null : ERRORS.get(0));
        // Lets the event-thread handle whatever startApp() queued before the test goes on.
        sync();
    }
    /** destroyApp(true) on the running MIDlet, then kills its threads (the game loop never ends by itself). */
    @SuppressWarnings("deprecation")
    public static synchronized void stop() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // A failing destroyApp is recorded but does not prevent the threads being killed.
        if (m != null) try { MIDletBridge.getMIDletAccess(m).destroyApp(true); } catch (Throwable t) { ERRORS.add(t); }
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof MIDletThread) try { t.stop(); t.join(2000); } catch (Throwable e) { /* Thread.stop unsupported on Java 20+ */ }
        // Cleared so show() after a restart cannot bring back a canvas from the previous MIDlet.
        hidden = null;
    }
    /** The started MIDlet (still the game after it called notifyDestroyed() and MicroEmulator's launcher took over). */
    public static MIDlet midlet() { return game; }
    public static boolean exited() { return (Boolean) field(game, "destroyed"); }
    public static Displayable current() { DisplayAccess da = display(); return da == null ? null : da.getCurrent(); }
    public static Canvas canvas() { Displayable d = current(); return d instanceof Canvas ? (Canvas) d : null; }
    public static ClassLoader loader() { return game.getClass().getClassLoader(); }
    private static DisplayAccess display() { // null once the game has exited
        MIDletContext c = MIDletBridge.getMIDletContext(game);
        return c == null || c.getMIDletAccess() == null ? null : c.getMIDletAccess().getDisplayAccess();
    }
    /** The game's own class (from the MIDlet class loader), e.g. cls("com.view.Camera"). */
    public static Class<?> cls(String name) { try { return Class.forName(name, true, loader()); } catch (ClassNotFoundException e) { throw new AssertionError(e); } }
    public static Object get(String className, String field) { return field(cls(className), field); }
    /**
     * Any numeric field type works; a long value is truncated to int.
     */
    public static int getInt(String className, String field) { return ((Number) get(className, field)).intValue(); }
    public static void set(String className, String field, Object value) {
        // Static fields only; a primitive field accepts only a boxed value of a type that widens
        // to it, so an Integer cannot go into a byte field.
        try { findField(cls(className), field).set(null, value); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }
    /** Field of obj (a static one when obj is a Class), any visibility, e.g. field(canvas(), "currentScreen"). */
    public static Object field(Object obj, String name) {
        // When obj is a Class, only static fields can be read: an instance field gets a null
        // target.
        try { return findField(obj instanceof Class ? (Class<?>) obj : obj.getClass(), name).get(obj instanceof Class ? null : obj); }
        catch (IllegalAccessException e) { throw new AssertionError(e); }
    }
    /**
     * Searches from the class upward, so a subclass field hides a superclass field of the same
     * name.
     */
    private static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        throw new AssertionError("no field " + name + " in " + c);
    }
    /** Calls a method (any visibility, matched by name and argument count) on obj, or a static one when obj is a Class. */
    public static Object call(Object obj, String method, Object... args) {
        // When obj is a Class, that class's own methods are searched, not those of
        // java.lang.Class; the first method with a matching name and arity wins, even if the
        // argument types differ.
        for (Class<?> k = obj instanceof Class ? (Class<?>) obj : obj.getClass(); k != null; k = k.getSuperclass())
            for (Method m : k.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) try {
                    m.setAccessible(true);
                    return m.invoke(obj instanceof Class ? null : obj, args);
                } catch (Exception e) { throw new AssertionError(e.getCause() != null ? e.getCause() : e); }
        throw new AssertionError("no method " + method + " in " + obj);
    }
    /** Key down/up the way MicroEmulator's keyboard does it: J2SEInputMethod -> event-thread -> keyPressed/keyReleased. */
    public static void key(int keyCode, boolean down) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object b : DeviceFactory.getDevice().getButtons())
            if (((J2SEButton) b).getKeyCode() == keyCode) {
                if (down) im.buttonPressed((J2SEButton) b, (char) 0); else im.buttonReleased((J2SEButton) b, (char) 0); // release comes 50 ms later
                return;
            }
        // Codes no device button carries go straight to the display; this fails once the game has
        // exited and display() is null.
        if (down) display().keyPressed(keyCode); else display().keyReleased(keyCode);
    }
    /** Press and release each key in turn, then sync() (fails if the event-thread died, e.g. keyPressed threw). */
    public static void press(int... keyCodes) {
        // With the defaults each key takes 100 + 120 = 220 ms.
        for (int k : keyCodes) { key(k, true); sleep(holdMs); key(k, false); sleep(gapMs); }
        sync();
    }
    /** Another screen covers the canvas (like a system dialog or call): the Display calls the canvas' hideNotify(). */
    public static void hide() {
        // Remembered so show() can put the same canvas back.
        hidden = current();
        display().setCurrent(new Canvas() { protected void paint(Graphics g) {} });
        sync();
    }
    /** Shows the hidden canvas again: the Display calls its showNotify(). */
    public static void show() { display().setCurrent(hidden); sync(); }
    /** What MicroEmulator's window does on iconify/deiconify: the MIDlet's pauseApp() / startApp(). */
    public static void pause() { MIDletBridge.getMIDletAccess(game).pauseApp(); }
    /**
     * startApp() declares a checked MIDletStateChangeException, so it is rethrown as an
     * AssertionError.
     */
    public static void resume() { try { MIDletBridge.getMIDletAccess(game).startApp(); } catch (Exception e) { throw new AssertionError(e); } }
    /** Waits until the event-thread has handled everything queued so far (keys, show/hide, paints); this also makes
     *  what it wrote visible to the test thread. Game-loop writes have no such guarantee: poll them with waitUntil. */
    public static void sync() {
        for (int round = 0; round < 2 && display() != null; round++) { // 2 rounds: setCurrent's event queues hideNotify
            CountDownLatch done = new CountDownLatch(1);
            // callSerially runs only after the events already queued, so the count-down marks the
            // queue as drained up to here.
            display().getDisplay().callSerially(done::countDown);
            try { if (!done.await(3, TimeUnit.SECONDS)) throw new AssertionError("event-thread stuck or dead: " + ERRORS); }
            catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
    public static void clearRms() { RMS.deleteStores(); }
    /**
     * Never null: with no stores this returns an empty array.
     */
    public static String[] stores() { String[] s = RMS.listRecordStores(); return s == null ? new String[0] : s; }
    /** A record's bytes, or null if the store or record doesn't exist; leaves the store's open state as it was. */
    public static synchronized byte[] record(String store, int recordId) {
        // Taken from the manager's private map, so nothing is opened or created through the RMS
        // API.
        RecordStoreImpl rs = (RecordStoreImpl) ((Map<?, ?>) field(RMS, "recordStores")).get(store);
        if (rs == null) return null;
        boolean wasOpen = rs.isOpen();
        // getRecord needs an open store; the finally block restores the previous state even when
        // the read fails.
        rs.setOpen(true);
        try { return rs.getRecord(recordId); } catch (Exception e) { return null; } finally { rs.setOpen(wasOpen); }
    }
    /** Copy of the last frame MicroEmulator painted (240x320). */
    public static BufferedImage screenshot() {
        EmulatorContext ctx = (EmulatorContext) field(MIDletBridge.getMicroEmulator(), "emulatorContext");
        Image img = ((J2SEMutableImage) ctx.getDisplayComponent().getDisplayImage()).getImage();
        // A copy at the source size, so later frames don't change it; TYPE_INT_RGB drops alpha.
        BufferedImage copy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }
    /** Throwables since start(): dead game threads, event-thread deaths, the game's System.err, emulator errors. */
    public static List<Throwable> errors() { synchronized (ERRORS) { return new ArrayList<Throwable>(ERRORS); } }
    public static boolean gameThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof MIDletThread && t.isAlive()) return true;
        return false;
    }
    public static void assertHealthy() {
        if (!ERRORS.isEmpty()) throw new AssertionError("game error(s): " + ERRORS, ERRORS.get(0));
        if (!gameThreadAlive()) throw new AssertionError("no game thread running");
    }
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // The condition is checked before the deadline, so one that already holds returns true
        // even with a timeout of 0; polling happens every 10 ms.
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean(); sleep(10))
            if (System.currentTimeMillis() > end) return false;
        return true;
    }
    public static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); } }
}
