package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class TvSettingsTest extends TvHarness {
    /**
     * The clock line, which reads "Не GMT" when the typed offset is not valid.
     */
    private static String clockLine() throws Exception {
        return (String) get(get(screen(), "infoLabel"), "text");
    }

    @Test
    public void settingsAreCheckedSavedAndBackAfterARestart() throws Exception {
        startAtHome();
        menu(4);
        assertEquals(2304, state());
        // erasing at the start of the time zone erases nothing
        keys(SOFT2);
        assertNotEquals("Не GMT", clockLine());
        // hours 33 are no offset
        keys(RIGHT, '3', '3');
        assertEquals("Не GMT", clockLine());
        keys(LEFT, LEFT, '0', '3');
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(3));
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy");
        // The minute may turn between the paint and taking now, so the previous minute is accepted
        // as well.
        assertTrue(clockLine().equals(now.format(clock)) || clockLine().equals(now.minusMinutes(1).format(clock)));
        // keyboard SE, second date format, sound, now + next, height 190, then "Готово"
        keys(DOWN, RIGHT, DOWN, RIGHT, DOWN, SELECT, DOWN, SELECT, DOWN, SOFT2, SOFT2, SOFT2, '1', '9', '0');
        keys(DOWN, DOWN, SELECT);
        assertEquals(0, state());
        assertEquals(Boolean.TRUE, get(screen(), "needRestart"));
        String[] options = text(record("tv_option_0.5")).split("\\|");
        // Fields 1 to 11 of the pipe-separated options record, compared as one string; they
        // include the +0300 zone and the height 190.
        assertEquals("1|+0300|51|0|0|1|190|0|1|0|1", String.join("|", java.util.Arrays.copyOfRange(options, 1, 12)));
        keys(SOFT1);
        menu(8);
        startGuide();
        assertEquals("+0300", stat("com.melterix.GuideCanvas", "zoneText"));
        assertEquals(1, stat("com.melterix.TvCanvas", "keyboardLayout"));
        assertEquals(1, stat("com.melterix.TvCanvas", "dateFormat"));
        assertEquals(190, stat("com.melterix.TvCanvas", "fullHeight"));
        // an empty height keeps the height, and the other settings are saved
        menu(4);
        // Three SOFT2 presses erase the three digits of 190, leaving the height field empty before
        // "Готово".
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, SOFT2, SOFT2, SOFT2, UP, SELECT, DOWN, DOWN, DOWN, SELECT);
        assertEquals(0, state());
        // Fields 6 and 7 of the options record: 0, then the height, which stays 190.
        assertEquals("0|190", String.join("|", java.util.Arrays.copyOfRange(text(record("tv_option_0.5")).split("\\|"), 6, 8)));
    }
}
