package com.melterix;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;

import com.sun.net.httpserver.HttpServer;

import stubs.server.ServerStandIn;

/**
 * Starts a MIDlet in MicroEmulator's Headless host, the way a user starts it, with the server
 * stand-in behind the JVM proxy settings and a record store of files in a fresh home folder. Keys
 * go in through the display, as from the phone's keypad. Each start loads the MIDlet's classes
 * anew, so its state is read by reflection.
 */
public abstract class MidletHarness {
    protected static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Logger.removeAllAppenders();
        System.setProperty("user.home", Files.createTempDirectory("phone-home").toString());
        server = ServerStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The thread that starts the MIDlet: it ends when startApp returns. */
    protected static Thread starter;

    /** Starts the MIDlet and waits until the screen of that class is shown. */
    protected static void start(String midlet, String screenClass) throws Exception {
        launch(midlet);
        waitForScreen(screenClass);
    }

    /** Starts the MIDlet and returns the first screen it shows. */
    protected static Object launch(final String midlet) throws Exception {
        final Object before = screen();
        starter = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "file", midlet});
            }
        };
        starter.start();
        long end = System.currentTimeMillis() + 20000;
        Object shown;
        while ((shown = screen()) == before || shown == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen shown");
            }
            Thread.yield();
        }
        return shown;
    }

    /** Holds the event thread, so that the screen shown waits for its paints: does startApp return? */
    protected static boolean startReturnsWhileHeld() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // let go
                }
            }
        });
        starter.join(5000);
        boolean returned = !starter.isAlive();
        release.countDown();
        return returned;
    }

    /** Waits until the MIDlet of that class has ended. */
    protected static void waitForEnd(final String midletClass) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass);
            }
        });
    }

    /** Waits until a screen of that class other than before is shown. */
    protected static void waitForNewScreen(final Object before, String screenClass) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen() != before;
            }
        });
        waitForScreen(screenClass);
    }

    protected static Object screen() {
        try {
            return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        } catch (NullPointerException e) {
            return null;
        }
    }

    protected static void waitForScreen(final String screenClass) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Object s = screen();
                return s != null && s.getClass().getName().equals(screenClass);
            }
        });
    }

    /** Waits until a boolean field of that object is true. */
    protected static void waitForField(final Object object, final String field) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) get(object, field);
            }
        });
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; screen is " + screen());
            }
            Thread.sleep(2);
        }
    }

    /** Presses keys one after another, as a user would, letting each one's paint run. */
    protected static void keys(int... codes) throws Exception {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            settle();
        }
    }

    /** Waits until the paints asked for so far have run: callSerially comes after them. */
    protected static void settle() throws Exception {
        final CountDownLatch painted = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
            public void run() {
                painted.countDown();
            }
        });
        painted.await(5, TimeUnit.SECONDS);
    }

    /** Types text on the digit keys: each character as its key pressed n times. */
    protected static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            keys(key);
        }
    }

    /** A static field of one of the MIDlet's classes. */
    protected static Object stat(String className, String field) throws Exception {
        Class<?> c = Class.forName(className, true, screen().getClass().getClassLoader());
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** An instance field of an object of the MIDlet, declared in its class or above. */
    protected static Object get(Object object, String field) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(field);
    }

    /** Record 1 of a record store, or null when the store or the record is missing. */
    protected static byte[] record(String store) throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                RecordStore rs = RecordStore.openRecordStore(store, false);
                try {
                    return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
                } finally {
                    rs.closeRecordStore();
                }
            }
        }
        return null;
    }

    protected static String text(byte[] bytes) throws Exception {
        return new String(bytes, "windows-1251");
    }
}
