/*
 * Checks what happens to a favorite whose day is no longer in the download. The stored favorite is
 * rewritten to an old day, the guide is restarted, and opening favorites from the channel list
 * shows "Избранное устарело".
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TvFavoritesOutdatedTest extends TvHarness {
    @Test
    public void favoritesOfDaysNoLongerSentAreOutdated() throws Exception {
        startAtHome();
        download(0);
        keys(SOFT2, SELECT, SOFT2);
        // the favorite's day is moved to 2 January 1970 before the next start
        menu(8);
        RecordStore rs = RecordStore.openRecordStore("tv_favorite_0.5", false);
        // 86400000 ms is one day after the epoch, the 2 January 1970 named above.
        byte[] old = "86400000|0|360|".getBytes("US-ASCII");
        rs.setRecord(1, old, 0, old.length);
        rs.closeRecordStore();
        startGuide();
        idle(2);
        keys(CHANNELS, UP, UP, SELECT);
        idle(2);
        assertEquals("Избранное устарело", get(stat("com.melterix.screens.TvMessageBox", "instance"), "message"));
    }
}
