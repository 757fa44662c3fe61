/*
 * Checks exiting through menu entry 8 after a programme is marked in edit mode. The guide's
 * settingsSaved flag becomes true, the MIDlet ends, and the options, channel and favorite record
 * stores all exist.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class TvExitTest extends TvHarness {
    @Test
    public void exitSavesTheRecordsAndEnds() throws Exception {
        startAtHome();
        download(0);
        // mark the first programme as a favorite, then exit from the menu
        keys(SOFT2, SELECT, SOFT2);
        Object guide = screen();
        menu(8);
        assertEquals(Boolean.TRUE, get(guide, "settingsSaved"));
        waitForEnd("com.melterix.tv.TVControl");
        assertNotNull(record("tv_option_0.5"));
        assertNotNull(record("tv_chan_0.5"));
        assertNotNull(record("tv_favorite_0.5"));
    }
}
