package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvChannelSelectionTest extends TvHarness {
    @Test
    public void tickChannelsShiftOneAndSave() throws Exception {
        startAtHome();
        menu(3);
        assertEquals(256, state());
        // tick the first two channels, untick the second again
        keys(SELECT, DOWN, SELECT, SELECT, UP);
        // properties of the first channel: time shift +0300
        keys(CHANNELS);
        assertEquals(4352, state());
        keys(RIGHT, '0', '3', DOWN, SELECT);
        assertEquals(256, state());
        Object first = ((Object[]) get(get(menuScreen(), "items"), "elements"))[1];
        assertEquals("Первый (+0300)", get(first, "text"));
        assertTrue((Boolean) get(first, "checked"));
        // "Готово" comes after the five channels and "Загрузить"
        press(DOWN, 6);
        keys(SELECT);
        assertEquals("0000-00-00|1|180|0000-00-00|0|0|", text(record("tv_chan_0.5")).substring(0, 32));
    }
}
