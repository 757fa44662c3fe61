/*
 * Checks menu entry 6, news (state 6144). SELECT downloads the news on a new screen; once the
 * guide is idle again, the first item holds the headline as text and later items hold body lines
 * as windows-1251 bytes.
 */
package com.melterix.tv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TvNewsTest extends TvHarness {
    @Test
    public void newsAreDownloadedOntoTheNewsScreen() throws Exception {
        startAtHome();
        menu(6);
        assertEquals(6144, state());
        Object guide = screen();
        keys(SELECT);
        waitForNewScreen(guide, "com.melterix.GuideCanvas");
        idle(6144);
        Object[] items = (Object[]) get(get(menuScreen(), "items"), "elements");
        assertEquals("Новая неделя в эфире", get(items[0], "text"));
        assertEquals("Программа на неделю обновлена", text((byte[]) get(items[1], "data")));
        assertEquals("Добавлены ночные показы кино.", text((byte[]) get(items[3], "data")));
    }
}
