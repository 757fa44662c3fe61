package com.melterix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TvDownloadTest extends TvHarness {
    @Test
    public void twoTickedChannelsAreDownloadedAndStored() throws Exception {
        // first-start settings: tick "Звук в конце загрузки", then "Готово"
        startGuide();
        keys(DOWN, DOWN, DOWN, SELECT, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(0, state());
        download(0, 2);
        assertNotNull(record("1"));
        assertNotNull(record("3"));
        String lastDate = LocalDate.now(ZoneOffset.UTC).plusDays(4).toString();
        assertTrue(text(record("tv_chan_0.5")).startsWith(lastDate + "|2|0|0000-00-00|0|0|" + lastDate + "|2|0|"));
        assertTrue(Integer.parseInt(text(record("tv_option_0.5")).split("\\|")[4]) > 0);
        assertEquals(Boolean.TRUE, stat("com.melterix.GuideCanvas", "newsAlert"));
        assertEquals(52, stat("com.melterix.TvCanvas", "newsId"));
        // the end sound went to MIDP media
        java.lang.reflect.Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) players.get(null)).size());
        // a server out of reach: the error is shown, a key goes on to the guide, the channel stays
        // ticked without a schedule, and the end sound's player replaces the last one
        String proxyPort = System.getProperty("http.proxyPort");
        try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        }
        try {
            menu(3);
            keys(DOWN, SELECT);
            press(DOWN, 4);
            keys(SELECT);
            waitForScreen("com.melterix.LoaderCanvas");
            Object loader = screen();
            waitForField(loader, "failed");
            assertTrue(((String) get(loader, "errorText")).contains("Exception"));
            keys(SELECT);
            waitForScreen("com.melterix.GuideCanvas");
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals(1, ((int[]) stat("com.melterix.DataStore", "states"))[1]);
        assertEquals(1, ((java.util.List<?>) players.get(null)).size());
    }
}
