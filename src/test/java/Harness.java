/*
 * Starts the game in a headless MicroEmulator on a separate thread and gives tests reflective
 * access to the canvas, its scene and the puzzle inside that scene. start must run first, because
 * it sets canvas, and every helper that reaches the game goes through it. The key helpers send an
 * event to the display and wait for the host's event queue to run a serial callback. They then
 * poll a canvas field until it reads NO_KEY again, so a frame has taken each press and each
 * release before the next call. Every wait goes through waitFor, which fails the test after 30
 * seconds.
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Gamelet in MicroEmulator's headless mode, as the host starts it, and sends keys the way the
 * phone does. The game's classes live in the emulator's MIDlet class loader, so the tests reach
 * their objects by reflection.
 */
class Harness {
    /**
     * hold and release wait for pendingKey or releasedKey to return to this value, which they take
     * as the sign that a frame has consumed the key.
     */
    static final int NO_KEY = 268435455;
    /**
     * Set once by start; until then scene, puzzle, make and the key helpers fail with a
     * NullPointerException.
     */
    static Object canvas;

    static void start() throws Exception {
        // The record store is a file under user.home: keep the player's scores out of the tests.
        System.setProperty("user.home", Files.createTempDirectory("pipework").toString());
        // The emulator runs off the test thread, and as a daemon thread it does not keep the JVM
        // alive once the tests end.
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "file", "Gamelet"}));
        host.setDaemon(true);
        host.start();
        // Until the game shows its canvas, getCurrent may be null or another displayable; waitFor
        // treats the resulting exception as not yet ready.
        waitFor(() -> "PipeworkCanvas".equals(display().getCurrent().getClass().getName()));
        canvas = display().getCurrent();
        // Every test takes the canvas state -100 together with scene state 0 as its starting
        // point.
        waitFor(() -> (Integer) get(canvas, "state") == -100 && state() == 0);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object scene() {
        return get(canvas, "scene");
    }

    static Object puzzle() {
        return get(scene(), "scene");
    }

    static int state() {
        return (Integer) get(scene(), "state");
    }

    /** A key pressed and released on the phone, each seen by its own frame. */
    static void press(int code) {
        // Each half waits for its own frame, so a press and its release are never seen in the same
        // frame.
        hold(code);
        release(code);
    }

    static void hold(int code) {
        display().keyPressed(code);
        delivered();
        waitFor(() -> (Integer) get(canvas, "pendingKey") == NO_KEY);
    }

    static void release(int code) {
        display().keyReleased(code);
        delivered();
        waitFor(() -> (Integer) get(canvas, "releasedKey") == NO_KEY);
    }

    /** Key events reach the canvas through the host's event queue: wait until it has passed them. */
    private static void delivered() {
        boolean[] done = {false};
        // callSerially runs after the events queued before it, so once done flips the key event
        // has been dispatched; the one-element array lets the lambda write the flag.
        display().getDisplay().callSerially(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    static void toTitle() {
        set(scene(), "nextState", 1);
        waitFor(() -> state() == 1);
    }

    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // An exception from the condition, such as a cast of a field not yet set, counts
                // as false, and the poll is retried after 10 ms.
                if (condition.call())
                    return;
            } catch (Exception notYet) {
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static Object make(String className, Object... args) {
        try {
            // The game's classes are reached through the canvas's loader. The first public
            // constructor with the right number of parameters is used, so overloads of equal arity
            // are not told apart.
            Class<?> type = canvas.getClass().getClassLoader().loadClass(className);
            for (Constructor<?> c : type.getConstructors())
                if (c.getParameterTypes().length == args.length)
                    return c.newInstance(args);
            throw new NoSuchMethodException(className);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        // Only methods declared on the target's own class are searched, not inherited ones, and
        // the first match by name and arity wins.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The game's own exception is unwrapped so that the failure shows it.
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) {
        try {
            // As in call, only fields declared on the target's exact class are found.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
