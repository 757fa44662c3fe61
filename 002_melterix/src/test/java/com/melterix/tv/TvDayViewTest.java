/*
 * Checks the day view after channel 0 is downloaded: day 0 starts at today's UTC midnight, the
 * last day index is 4, the arrow keys step the day index, and the first two rows have different
 * background colours.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;

public class TvDayViewTest extends TvHarness {
    /**
     * Row text of a parsed day, decoded as windows-1251.
     */
    private static String row(int day, int row) throws Exception {
        return text(((byte[][][]) stat("com.melterix.DataStore", "blocks"))[day][row]);
    }

    @Test
    public void daysFromTodayWalkWithTheKeys() throws Exception {
        startAtHome();
        download(0);
        // Today's UTC midnight in milliseconds, the form the stored day timestamps take.
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
        assertEquals(today, ((long[]) stat("com.melterix.DataStore", "timestamps"))[0]);
        assertEquals(4, stat("com.melterix.TvCanvas", "lastDay"));
        assertEquals("06:00 Доброе утро", row(0, 0));
        assertEquals("21:30 Кино (" + LocalDate.now(ZoneOffset.UTC).getDayOfMonth() + ")", row(0, 10));
        keys(RIGHT, RIGHT);
        assertEquals(2, get(screen(), "dayIndex"));
        keys(LEFT);
        assertEquals(1, get(screen(), "dayIndex"));
        Object[] rows = (Object[]) get(get(menuScreen(), "items"), "elements");
        assertEquals(0xF3F7FD, get(rows[0], "backColor"));
        assertEquals(0xE3EEFE, get(rows[1], "backColor"));
        // a shift of +0300 for the open channel moves its times when the selection is saved
        menu(3);
        // The star key on the first channel opens its properties; RIGHT then '0' and '3' enter the
        // +0300 shift.
        keys(CHANNELS, RIGHT, '0', '3', DOWN, SELECT);
        press(DOWN, 6);
        keys(SELECT);
        idle(2);
        // 06:00 shifted by +0300 gives 09:00.
        assertEquals("09:00 Доброе утро", row(0, 0));
    }
}
