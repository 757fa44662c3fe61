package com.elnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class WeatherExitTest extends WeatherHarness {
    @Test
    public void exitSavesTheStateAndEnds() throws Exception {
        startWeather();
        chooseTowns(2);
        keys(SOFT1, UP, SELECT);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.elnodor.ClimateControl");
            }
        });
        assertTrue(text(record("setings")).startsWith("100|0|+0000|1|0|2|0|0|"));
        startWeather();
        assertEquals(1, get(town(2), "state"));
    }
}
