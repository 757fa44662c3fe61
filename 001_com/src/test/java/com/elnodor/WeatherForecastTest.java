package com.elnodor;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WeatherForecastTest extends WeatherHarness {
    @Test
    public void daysFromTodayTownsAndOneTownAgain() throws Exception {
        startWeather();
        chooseTowns(0, 1);
        download(SOFT1, DOWN, SELECT);
        assertEquals(0, stat("com.elnodor.MenuCanvas", "shownTown"));
        assertEquals(3, get(config(), "forecastDays"));
        keys(RIGHT, RIGHT, RIGHT);
        assertEquals(2, get(config(), "day"));
        keys(LEFT);
        assertEquals(1, get(config(), "day"));
        // the towns entry lists the towns with data
        mainMenu(0);
        assertEquals("Санкт-Петербург", row(1));
        keys(DOWN, SELECT);
        assertEquals(1, stat("com.elnodor.MenuCanvas", "shownTown"));
        // a record that began two days ago shows its last day only
        String begun = LocalDate.now(ZoneOffset.UTC).minusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        StringBuilder old = new StringBuilder(begun).append('|');
        for (int i = 0; i < 12; i++) {
            old.append(Integer.toHexString(i)).append("|+").append(i).append('|');
        }
        byte[] data = old.toString().getBytes("US-ASCII");
        RecordStore store = RecordStore.openRecordStore("26063", false);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        keys(LEFT);
        assertEquals(1, get(config(), "forecastDays"));
        // '#' downloads the shown town again
        download(DOWNLOAD_TOWN);
        assertEquals(3, get(config(), "forecastDays"));
    }
}
