package com.elnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class WeatherAddTownTest extends WeatherHarness {
    @Test
    public void townsAreAddedByNameFromTheServer() throws Exception {
        startWeather();
        // an empty name sends nothing
        mainMenu(3);
        keys(DOWN, SELECT);
        assertEquals("Введите название города", get(config(), "message"));
        // "Тула": т, '*' for the capital, у, л, а; then "Готово"
        keys(UP);
        type('6', 3, MARK, 1, '6', 4, '4', 4, '2', 1);
        download(DOWN, SELECT);
        assertEquals(5, towns());
        assertEquals("Тула", get(town(4), "title"));
        assertEquals("27719", get(town(4), "code"));
        // a name the server does not know: "Ъ"
        mainMenu(3);
        type('8', 4, MARK, 1);
        keys(DOWN, SELECT);
        waitForScreen("com.elnodor.WeatherLoader");
        Object loader = screen();
        waitForField(loader, "failed");
        assertEquals("Город не найден", get(loader, "errorText"));
        keys(SELECT);
        config();
        assertEquals(5, towns());
        // add and download: "Казань" comes with its forecast
        mainMenu(3);
        type('4', 3, MARK, 1, '2', 1, '3', 5, '2', 1, '5', 2, '9', 1);
        download(DOWN, DOWN, SELECT);
        assertEquals("Казань", get(town(5), "title"));
        assertEquals(2, get(town(5), "state"));
        assertNotNull(record("27595"));
    }
}
