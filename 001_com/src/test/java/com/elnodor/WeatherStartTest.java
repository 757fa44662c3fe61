package com.elnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeatherStartTest extends WeatherHarness {
    @Test
    public void loadingEndsOnTheMainScreenWithTheBundledTowns() throws Exception {
        // the loading screen comes first, and startApp returns while the towns load
        assertEquals("com.elnodor.LoadingScreen", launch("com.elnodor.ClimateControl").getClass().getName());
        assertTrue(startReturnsWhileHeld());
        config();
        assertEquals(4, towns());
        assertEquals("Москва", get(town(0), "title"));
        assertEquals(14, ((java.util.Vector<?>) stat("com.elnodor.MenuCanvas", "weatherIcons")).size());
        assertEquals("Настройки", ((String[]) stat("com.elnodor.MenuCanvas", "labels"))[4]);
        // nothing downloaded yet: the forecast screen has no day to show
        assertEquals(0, get(config(), "forecastDays"));
        assertEquals(100, stat("com.elnodor.MenuCanvas", "shownTown"));
    }
}
