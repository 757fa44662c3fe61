package com.melterix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TvSearchHistoryTest extends TvHarness {
    @Test
    public void keptQueryComesBackAfterARestartAndCanBeDeleted() throws Exception {
        startAtHome();
        download(0);
        menu(1);
        TvSearchTest.typeKino();
        // tick "В историю запросов", then "Искать"
        keys(DOWN, DOWN, DOWN, SELECT, DOWN, SELECT);
        idle(32);
        assertArrayEquals(new String[] {"кино"}, (String[]) stat("com.melterix.TvCanvas", "searchHistory"));
        menu(8);
        startGuide();
        idle(2);
        menu(1);
        // right at the end of the empty field opens the history; select copies the entry
        keys(RIGHT);
        assertNotNull(stat("com.melterix.TvCanvas", "mainMenu"));
        keys(SELECT);
        Object field = get(get(screen(), "heightField"), "content");
        assertEquals("кино", new String((char[]) get(field, "chars"), 0, (Integer) get(field, "length")));
        assertNull(stat("com.melterix.TvCanvas", "mainMenu"));
        // the back key deletes the entry shown in the drop-down
        keys(RIGHT, SOFT2);
        assertNull(stat("com.melterix.TvCanvas", "searchHistory"));
    }
}
