package com.elnodor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherSettingsTest extends WeatherHarness {
    @Test
    public void settingsAreCheckedSavedAndBackAfterARestart() throws Exception {
        startWeather();
        mainMenu(4);
        assertEquals(5, get(config(), "screen"));
        // time zone: "+0000" less four characters, then "0300"
        keys(SOFT2, SOFT2, SOFT2, SOFT2);
        type('0', 2, '3', 6, '0', 2);
        // first "+0300" less its last zero: no offset, nothing saved
        press(DOWN, 8);
        keys(SELECT);
        assertEquals("Пояс не в виде +ЧЧММ", get(config(), "message"));
        press(UP, 8);
        type('0', 2);
        // sound on, 4 days, date style 1, height 150, then "Готово"
        keys(DOWN, SELECT, DOWN, DOWN, SOFT2);
        type('4', 5);
        keys(DOWN, DOWN, SOFT2);
        type('1', 4);
        keys(DOWN, DOWN, SOFT2, SOFT2, SOFT2);
        type('1', 4, '5', 5, '0', 2);
        keys(DOWN, SELECT);
        assertEquals(0, get(config(), "screen"));
        String[] settings = text(record("setings")).split("\\|");
        assertEquals("1|+0300|1|0|4|1|0|150|150", String.join("|", java.util.Arrays.copyOfRange(settings, 1, 10)));
        // the next download asks for four days and one more
        chooseTowns(0);
        download(SOFT1, DOWN, SELECT);
        assertEquals(5, get(config(), "forecastDays"));
        // exit and start again
        keys(SOFT1, UP, SELECT);
        startWeather();
        assertEquals("+0300", stat("com.elnodor.Config", "dataName"));
        assertEquals(4, stat("com.elnodor.MenuCanvas", "forecastLength"));
        assertEquals(1, stat("com.elnodor.MenuCanvas", "dateStyle"));
        assertEquals(150, stat("com.elnodor.MenuCanvas", "clipHeight"));
    }
}
