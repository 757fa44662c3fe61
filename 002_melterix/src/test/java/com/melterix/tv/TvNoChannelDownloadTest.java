/*
 * Checks that download (menu entry 2) with no channel ticked keeps the same screen in menu state 8
 * and writes no store "1".
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TvNoChannelDownloadTest extends TvHarness {
    @Test
    public void downloadWithNothingTickedKeepsTheMenu() throws Exception {
        startAtHome();
        Object guide = screen();
        menu(2);
        assertEquals(guide, screen());
        assertEquals(8, state());
        assertNull(record("1"));
    }
}
