package com.elnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WeatherChooseTownsTest extends WeatherHarness {
    @Test
    public void tickedTownsAreKeptAndRemovedOnesDeleted() throws Exception {
        startWeather();
        // a forecast kept for Новосибирск
        RecordStore store = RecordStore.openRecordStore("29634", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        mainMenu(2);
        assertEquals(3, get(config(), "screen"));
        // tick Москва and Санкт-Петербург, mark Новосибирск for removal, "Готово"
        keys(SELECT, DOWN, SELECT, DOWN, MARK, DOWN, DOWN, SELECT);
        assertEquals(0, get(config(), "screen"));
        assertEquals("Москва|27612|1|Санкт-Петербург|26063|1|Екатеринбург|28440|0|", text(record2("setings")));
        assertNull(record("29634"));
    }

    static byte[] record2(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(2);
        } finally {
            store.closeRecordStore();
        }
    }
}
