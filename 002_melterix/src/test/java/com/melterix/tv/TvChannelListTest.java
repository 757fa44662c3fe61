/*
 * Checks the star-key channel list after channels 0 and 2 are downloaded: it opens at row 2, and
 * DOWN then SELECT makes index 2 current, whose first day starts at 06:00.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TvChannelListTest extends TvHarness {
    @Test
    public void anotherChannelIsPickedFromTheList() throws Exception {
        startAtHome();
        download(0, 2);
        keys(CHANNELS);
        assertEquals(16, state());
        assertEquals(2, selected());
        keys(DOWN, SELECT);
        idle(2);
        assertEquals(2, stat("com.melterix.DataStore", "currentIndex"));
        assertEquals("06:00 Сегодня утром", text(((byte[][][]) stat("com.melterix.DataStore", "blocks"))[0][0]));
    }
}
