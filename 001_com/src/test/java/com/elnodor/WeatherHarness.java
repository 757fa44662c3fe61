package com.elnodor;

import com.melterix.MidletHarness;

/** The weather program's keys (key.ini) and screens. */
public abstract class WeatherHarness extends MidletHarness {
    protected static final int MARK = '*', DOWNLOAD_TOWN = '#';

    protected static void startWeather() throws Exception {
        start("com.elnodor.ClimateControl", "com.elnodor.Config");
        settle();
    }

    /** Opens entry n of the main menu. */
    protected static void mainMenu(int entry) throws Exception {
        keys(SOFT1);
        press(DOWN, entry);
        keys(SELECT);
    }

    protected static Object config() throws Exception {
        waitForScreen("com.elnodor.Config");
        settle();
        return screen();
    }

    protected static int towns() throws Exception {
        return ((java.util.Vector<?>) stat("com.elnodor.MenuCanvas", "menuItems")).size();
    }

    protected static Object town(int i) throws Exception {
        return ((java.util.Vector<?>) stat("com.elnodor.MenuCanvas", "menuItems")).elementAt(i);
    }

    /** The text rows of the menu shown, in order. */
    protected static String row(int i) throws Exception {
        Object item = ((java.util.Vector<?>) get(get(config(), "menu"), "items")).elementAt(i);
        return (String) get(item, "title");
    }

    /** Ticks towns (ascending indexes) in "Выбор городов" and confirms. */
    protected static void chooseTowns(int... indexes) throws Exception {
        mainMenu(2);
        int row = 0;
        for (int i : indexes) {
            press(DOWN, i - row);
            keys(SELECT);
            row = i;
        }
        press(DOWN, towns() - row);
        keys(SELECT);
    }

    /** Types on the multi-tap keys: {key, presses} pairs; a same-key pair waits for the pause. */
    protected static void type(int... keysAndPresses) throws Exception {
        for (int i = 0; i < keysAndPresses.length; i += 2) {
            if (i > 0 && keysAndPresses[i] == keysAndPresses[i - 2]) {
                Thread.sleep(1200);
            }
            press(keysAndPresses[i], keysAndPresses[i + 1]);
        }
    }

    /** Presses the keys that start a download and waits for the main screen after it. */
    protected static Object download(int... keyCodes) throws Exception {
        final Object main = config();
        final int bytes = (Integer) stat("com.elnodor.MenuCanvas", "sessionBytes");
        keys(keyCodes);
        final Object[] loader = new Object[1];
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object shown = screen();
                if (shown.getClass().getName().equals("com.elnodor.WeatherLoader")) {
                    loader[0] = shown;
                }
                return shown == main && (Integer) stat("com.elnodor.MenuCanvas", "sessionBytes") > bytes;
            }
        });
        settle();
        return loader[0];
    }
}
