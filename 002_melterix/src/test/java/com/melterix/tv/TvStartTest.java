package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvStartTest extends TvHarness {
    @Test
    public void firstStartOpensSettingsThenTheHomeScreen() throws Exception {
        // the loading canvas comes first, and startApp returns while the guide loads
        assertEquals("com.melterix.tv.TVCanvas", launch("com.melterix.tv.TVControl").getClass().getName());
        assertTrue(startReturnsWhileHeld());
        waitForScreen("com.melterix.GuideCanvas");
        assertEquals(4, stat("com.melterix.TvCanvas", "platformCode"));
        assertEquals(2304, state());
        press(DOWN, FIRST_START_OK_DOWNS);
        keys(SELECT);
        assertEquals(0, state());
        assertEquals("998", text(record("tv_option_0.5")).split("\\|")[0]);
        // exit from the menu's last entry, start again: the home screen
        keys(SOFT1, UP, SELECT);
        startGuide();
        assertEquals(0, state());
    }
}
