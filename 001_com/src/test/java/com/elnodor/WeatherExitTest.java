package com.elnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeatherExitTest extends WeatherHarness {
    @Test
    public void exitSavesTheStateAndEnds() throws Exception {
        startWeather();
        chooseTowns(2);
        keys(SOFT1, UP, SELECT);
        waitForEnd("com.elnodor.ClimateControl");
        assertTrue(text(record("setings")).startsWith("100|0|+0000|1|0|2|0|0|"));
        startWeather();
        assertEquals(1, get(town(2), "state"));
    }
}
