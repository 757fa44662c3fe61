package com.elnodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WeatherServiceTest extends WeatherHarness {
    @Test
    public void trafficAndStorageAreShownAndCleared() throws Exception {
        startWeather();
        chooseTowns(0);
        download(SOFT1, DOWN, SELECT);
        int session = (Integer) stat("com.elnodor.MenuCanvas", "sessionBytes");
        mainMenu(5);
        assertEquals(6, get(config(), "screen"));
        assertEquals("скачано за сессию " + session, row(0));
        assertEquals("скачано всего " + session, row(1));
        assertTrue(row(2).matches("занято [1-9][0-9]*"));
        assertTrue(row(3).matches("свободно [1-9][0-9]*"));
        assertEquals("хранилищ 2", row(4));
        // "Очистить" deletes every forecast and resets the towns
        press(DOWN, 5);
        keys(SELECT);
        assertArrayEquals(new String[] {"setings"}, RecordStore.listRecordStores());
        assertEquals(0, get(town(0), "state"));
        assertEquals("хранилищ 1", row(4));
    }
}
