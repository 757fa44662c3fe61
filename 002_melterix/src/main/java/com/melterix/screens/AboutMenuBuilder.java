/*
 * Builds the About screen. The constructor fixes the text lines, including total memory and the
 * platform name. Each buildAboutMenu call refreshes free memory and returns a new ItemScreen of
 * labels that ends with a PaintableMenuItem of height 2.
 */
package com.melterix.screens;

import com.melterix.TvCanvas;
import com.melterix.menu.ItemScreen;
import com.melterix.menu.PaintableMenuItem;
import com.melterix.menu.TextLabel;

public final class AboutMenuBuilder {

    private Runtime runtime = Runtime.getRuntime();
    private long initialMemory;
    private String[] platforms;
    private String[] infoLines;

    public AboutMenuBuilder() {
        // Read once, so the total shown stays the value from construction time.
        initialMemory = runtime.totalMemory();
        platforms = new String[]{
            "Defoult MIDP 1.0",
            "Nokia",
            "Siemens",
            "Motorola",
            "Defoult MIDP 2.0"
        };
        // The last entry is indexed by TvCanvas.platformCode, which must be 0 to 4.
        infoLines = new String[]{
            "Версия: " + TvCanvas.version,
            "Авторы:",
            "(C) Alex",
            "www.alex.example",
            "(C) Max",
            "www.max.example",
            "Инструкция:",
            "tv.max.example",
            "E-Mail:",
            "tv@max.example",
            "Всего памяти:",
            "" + (initialMemory / 1024L) + " Kbyte",
            "Свободно:",
            "",
            "Профиль",
            platforms[TvCanvas.platformCode]
        };
    }

    public final ItemScreen buildAboutMenu() {
        // Slot 13 is the placeholder after "Свободно:". Integer division gives whole kilobytes, so
        // 150000 bytes shows as 146 Kbyte.
        infoLines[13] = "" + (runtime.freeMemory() / 1024L) + " Kbyte";
        ItemScreen screen = new ItemScreen("О программе");
        int len = infoLines.length;
        for (int i = 0; i < len; i++) {
            screen.addItem(new TextLabel(infoLines[i]));
        }
        screen.addItem(new PaintableMenuItem());
        return screen;
    }
}
