package com.melterix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvNowOnTvTest extends TvHarness {
    @Test
    public void currentAndNextProgrammeOfEachChannel() throws Exception {
        startAtHome();
        // settings: tick "Сейчас на ТВ + следующая", then "Готово"
        menu(4);
        press(DOWN, 4);
        keys(SELECT);
        press(DOWN, 3);
        keys(SELECT);
        download(0, 2);
        // "Россия" ticked with "Готово" has no schedule yet: it is left out
        menu(3);
        keys(DOWN, SELECT);
        press(DOWN, 5);
        keys(SELECT);
        keys(CHANNELS, UP, SELECT);
        idle(64);
        byte[][] items = (byte[][]) get(screen(), "listItems");
        assertEquals("|Первый", text(items[0]));
        // the open channel's programme now comes from its parsed first day, the next one after it
        // unless the day has ended
        byte[][] day = ((byte[][][]) stat("com.melterix.DataStore", "blocks"))[0];
        int now = java.util.Arrays.asList(day).indexOf(items[1]);
        int next = now + 1 < day.length ? 1 : 0;
        if (next == 1) {
            assertArrayEquals(day[now + 1], items[2]);
        }
        assertEquals("|НТВ", text(items[2 + next]));
        assertTrue(items.length == 4 + next || items.length == 5 + next);
    }
}
