package com.melterix.tv;

import static org.junit.Assert.assertEquals;

import com.melterix.MidletHarness;

/** The TV guide's keys (key.ini) and its way to the home screen on a first start. */
public abstract class TvHarness extends MidletHarness {
    protected static final int CHANNELS = '*', FIRST_START_OK_DOWNS = 7;

    protected static void startGuide() throws Exception {
        start("com.melterix.tv.TVControl", "com.melterix.GuideCanvas");
    }

    /** A first start shows the settings; "Готово" leads to the home screen. */
    protected static void startAtHome() throws Exception {
        startGuide();
        press(DOWN, FIRST_START_OK_DOWNS);
        keys(SELECT);
        assertEquals(0, state());
    }

    /** Ticks the channels (ascending indexes) in the channel selection and chooses "Загрузить". */
    protected static void download(int... channels) throws Exception {
        menu(3);
        int row = 0;
        for (int channel : channels) {
            press(DOWN, channel - row);
            keys(SELECT);
            row = channel;
        }
        Object before = screen();
        press(DOWN, 5 - row);
        keys(SELECT);
        waitForNewScreen(before, "com.melterix.GuideCanvas");
        idle(2);
    }

    /** Waits until the guide shows that screen and its worker thread has ended. */
    protected static void idle(final int state) throws Exception {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                Thread worker = (Thread) get(screen(), "drawThread");
                return state() == state && (worker == null || !worker.isAlive());
            }
        });
        settle();
    }

    protected static int state() throws Exception {
        return (Integer) get(screen(), "screenState");
    }

    /** Opens entry n of the main menu, which opens on the entry chosen last. */
    protected static void menu(int entry) throws Exception {
        keys(SOFT1);
        int at = selected();
        press(entry > at ? DOWN : UP, Math.abs(entry - at));
        keys(SELECT);
    }

    protected static Object menuScreen() throws Exception {
        return get(screen(), "currentMenu");
    }

    protected static int selected() throws Exception {
        return (Integer) get(menuScreen(), "selected");
    }
}
