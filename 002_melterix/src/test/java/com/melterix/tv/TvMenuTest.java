/*
 * Checks that the left soft key opens the main menu as a popup in state 8 with nine entries, and
 * that the right soft key closes it.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvMenuTest extends TvHarness {
    @Test
    public void menuKeyOpensNineEntriesAndBackClosesIt() throws Exception {
        startAtHome();
        keys(SOFT1);
        assertEquals(8, state());
        assertEquals(9, get(get(menuScreen(), "items"), "count"));
        assertTrue((Boolean) get(menuScreen(), "popup"));
        keys(SOFT2);
        assertEquals(0, state());
    }
}
