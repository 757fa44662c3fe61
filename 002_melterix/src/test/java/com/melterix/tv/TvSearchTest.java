package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class TvSearchTest extends TvHarness {
    /** "кино" on the multi-tap keys: 4 three times, 4, 5 twice, 5 three times. */
    static void typeKino() throws Exception {
        press('4', 3);
        Thread.sleep(1200);
        keys('4');
        press('5', 2);
        Thread.sleep(1200);
        press('5', 3);
    }

    @Test
    public void searchListsMatchesPerChannelAndDay() throws Exception {
        startAtHome();
        download(0, 2);
        menu(1);
        assertEquals(4, state());
        // an empty query runs nothing: "Искать" is the sixth row
        keys(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(4, state());
        keys(UP, UP, UP, UP);
        typeKino();
        keys(DOWN, DOWN, DOWN, DOWN);
        // a key pressed right behind "Искать", while the search has no screen yet, is let go
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(SELECT);
        display.keyPressed(DOWN);
        idle(32);
        assertEquals("кино", get(screen(), "searchText"));
        byte[][] items = (byte[][]) get(screen(), "listItems");
        assertTrue(text(items[0]).startsWith("|Первый "));
        assertTrue(text(items[1]).endsWith("Кино (" + java.time.LocalDate.now(java.time.ZoneOffset.UTC).getDayOfMonth() + ")"));
        assertEquals(15, items.length);
        // "ъ" is found nowhere: "Ничего не найдено" over the search form
        menu(1);
        press('8', 5);
        keys(DOWN, DOWN, DOWN, DOWN, SELECT);
        idle(4);
        assertEquals("Ничего не найдено", get(stat("com.melterix.screens.TvMessageBox", "instance"), "message"));
    }
}
