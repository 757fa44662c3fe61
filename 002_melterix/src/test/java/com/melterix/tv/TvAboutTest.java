/*
 * Checks the About entry, main-menu entry 7: it opens screen state 128 with the version, memory
 * figures and profile, and the back soft key returns to state 0.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvAboutTest extends TvHarness {
    /**
     * Text of row i in the open menu's item list.
     */
    private static String line(int i) throws Exception {
        return (String) get(((Object[]) get(get(menuScreen(), "items"), "elements"))[i], "text");
    }

    @Test
    public void aboutShowsVersionMemoryAndProfile() throws Exception {
        startAtHome();
        menu(7);
        assertEquals(128, state());
        assertEquals("Версия: 0.5", line(0));
        assertTrue(line(11).endsWith(" Kbyte"));
        assertTrue(line(13).endsWith(" Kbyte"));
        assertEquals("Defoult MIDP 2.0", line(15));
        keys(SOFT2);
        assertEquals(0, state());
    }
}
