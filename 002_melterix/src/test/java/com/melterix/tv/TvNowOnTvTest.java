package com.melterix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        keys(CHANNELS, UP, SELECT);
        idle(64);
        byte[][] items = (byte[][]) get(screen(), "listItems");
        assertEquals(6, items.length);
        assertEquals("|Первый", text(items[0]));
        assertEquals("|НТВ", text(items[3]));
        // the open channel's rows come from its parsed first day, one after the other
        byte[][] day = ((byte[][][]) stat("com.melterix.DataStore", "blocks"))[0];
        int now = java.util.Arrays.asList(day).indexOf(items[1]);
        assertArrayEquals(day[now + 1], items[2]);
    }
}
