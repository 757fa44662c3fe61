/*
 * Checks the service screen, menu entry 5, which has state 2048. After a download, labels 1 and 3
 * both show the same byte count. SELECT on the first row resets both to "0 byte". The next row
 * deletes every record store except the options, and label 9 drops from 5 to 1.
 */
package com.melterix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TvServiceTest extends TvHarness {
    private static String[] labels() throws Exception {
        return (String[]) get(screen(), "serviceLabels");
    }

    @Test
    public void trafficAndStorageAreShownResetAndDeleted() throws Exception {
        startAtHome();
        download(0);
        menu(5);
        assertEquals(2048, state());
        assertNotEquals("0 byte", labels()[1]);
        assertEquals(labels()[1], labels()[3]);
        assertEquals("5", labels()[9]);
        // "сброс" zeroes the traffic, "удалить" deletes all but the options
        keys(SELECT);
        assertEquals("0 byte", labels()[1]);
        assertEquals("0 byte", labels()[3]);
        keys(DOWN, SELECT);
        assertArrayEquals(new String[] {"tv_option_0.5"}, RecordStore.listRecordStores());
        assertEquals("1", labels()[9]);
    }
}
