/*
 * Checks that a programme marked in edit mode is stored with today's day key and is still there
 * after a restart. It is listed under its channel header on the favorites screen (state 1536), and
 * unmarking it there leaves no favorites.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TvFavoritesTest extends TvHarness {
    /**
     * The favorites entry is the first row of the channel list, so UP is pressed as many times as
     * the selected row index.
     */
    private static void openFavorites() throws Exception {
        keys(CHANNELS);
        press(UP, selected());
        keys(SELECT);
    }

    @Test
    public void markedProgrammesAreListedKeptAndUnmarked() throws Exception {
        startAtHome();
        download(0);
        // edit mode, mark the second programme, leave edit mode
        keys(SOFT2, DOWN, SELECT, SOFT2);
        long[][] favorites = (long[][]) stat("com.melterix.DataStore", "blockTimes");
        assertEquals(1, favorites.length);
        // The epoch day times 86400000 ms gives today's UTC midnight, the day key stored with the
        // favorite.
        long today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toEpochDay() * 86400000L;
        assertEquals(today, favorites[0][0]);
        assertEquals(0, favorites[0][1]);
        menu(8);
        startGuide();
        idle(2);
        openFavorites();
        idle(1536);
        byte[][] day = ((byte[][][]) stat("com.melterix.DataStore", "blocksB"))[0];
        assertEquals("|0|Первый", text(day[0]));
        assertEquals("09:00 Новости", text(day[1]));
        // unmark it on the favorites screen (its row follows the channel header)
        keys(SOFT2, DOWN, SELECT);
        assertNull(stat("com.melterix.DataStore", "blockTimes"));
    }
}
