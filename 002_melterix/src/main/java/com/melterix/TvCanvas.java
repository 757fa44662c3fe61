/*
 * Base Canvas that keeps the application's shared state in static fields and supplies bitmap-font
 * drawing, field encoding and persistence. Text is drawn byte by byte: each code picks a cell on a
 * 16-column glyph sheet, and the sheet is drawn shifted under a one-cell clip; strings are first
 * turned into codes by glyphMap. Options, channel states, favorites and search history become
 * pipe-terminated strings, are encoded by glyphMap and are written to version-named record stores,
 * one payload per store. Channel selection moves from DataStore into checkbox items through
 * rebuildMenu and back through applySelection, which then rebuilds the favorite index and saves.
 */
package com.melterix;

import com.melterix.menu.CheckBoxItem;
import com.melterix.menu.ListPanel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class TvCanvas extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static int fullHeight;
    public static int fullWidth;
    public static int platformCode;
    public static int launchMode;
    public Thread drawThread;
    /**
     * Options row saved as one pipe-terminated string. saveState(1) overwrites slots 0, 2, 3, 4,
     * 5, 8, 9, 10 and 11, so it needs at least twelve entries; other slots are written back as
     * they are.
     */
    public static String[] settingValues;
    public static int menuKey;
    public static int channelListKey;
    public static int selectKey;
    public static int backKey;
    public static int footerKey;
    public static int deleteKey;
    public static int saveKey;
    public static int loadingFrame;
    public static int retryCount;
    public static int upKey;
    public static int downKey;
    public static int leftKey;
    public static int rightKey;
    public static int viewBit2Key = 0;
    public static int viewBit1Key = 0;
    public static int topKey = 0;
    public static int keepScrollKey = 0;
    /**
     * Checkbox items in DataStore channel order, item i belonging to channel i; rebuilt by
     * rebuildMenu and read by position in getSelectedFlags, setSelectedFlags and applySelection.
     */
    public ObjectVector menuList;
    public static int lastDay = 0;
    public static int currentChannel = 0;
    public static int keyboardLayout = 0;
    public static int dateFormat = 0;
    /**
     * saveState(1) stores earlierBytes plus sessionBytes as one total in slot 4.
     */
    public static int earlierBytes;
    public static int sessionBytes = 0;
    public static int viewFlags;
    public static boolean siemensS75 = false;
    /**
     * Appended to every store name used here, so clearStorage keeps only the option store carrying
     * this value.
     */
    public static String version = "0.5";
    public static byte[][] newsFields = null;
    public static int newsId;
    public static String endSound = null;
    public static boolean footerShown = false;
    public static boolean showAllChannels = true;
    public static boolean fullScreen = false;
    /**
     * When false, mapKeyCode returns every raw key code unchanged.
     */
    public static boolean keyMapEnabled;
    public static boolean softKeysEnabled;
    public static MIDlet midlet;
    public static Image headerImage;
    public static Image footerImage;
    public static Image arrowImage;
    public static final String[] menuLabels = new String[]{
            "Каналы",
            "Поиск",
            "Загрузить",
            "Выбор каналов",
            "Настройки",
            "Сервис",
            "Новости",
            "О программе",
            "Выход"};
    /**
     * Null makes saveState(4) delete the history store instead of writing it.
     */
    public static String[] searchHistory = null;
    public static int charWidth;
    public static int lineHeight;
    public static int smallGlyphWidth;
    public static int glyphHeight;
    public static int headerHeight;
    public static int footerHeight;
    public static int itemHeight;
    public static int timeWidth;
    public static int margin;
    public static int menuWidth = 0;
    public static int pageCount = 0;
    /**
     * fontImageA and fontImageB share one cell layout; drawGlyph takes A for color 1 and B for any
     * other value.
     */
    public static Image fontImageA;
    public static Image fontImageB;
    /**
     * Small-font sheet, 16 cells per row starting at code 32, each cell smallGlyphWidth by
     * glyphHeight.
     */
    public static Image glyphSheet;
    /**
     * Converts between String and the byte codes used for drawing, measuring and storage.
     */
    public static GlyphMap glyphMap;
    public static DateTimeFormatter calendar = new DateTimeFormatter();
    public static String platformName;
    public static ListPanel mainMenu;

    /**
     * The clip is reset to the whole screen first, because the bar-drawing methods leave a narrow
     * clip set.
     */
    protected static void clearBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(15988733);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void setFullScreenMode(boolean mode) {
        // The request is forwarded only when platformCode is 4; any other value leaves the
        // display mode unchanged.
        if (platformCode == 4) {
            super.setFullScreenMode(mode);
        }

    }

    /**
     * The shared formatter's time is refreshed and returned as text.
     */
    public static String currentTimeText() {
        calendar.updateTime();
        return calendar.formatTime();
    }

    /**
     * Gives the game action only when mapping is enabled, the raw code is below 30 and the action
     * is UP, LEFT, RIGHT, DOWN or FIRE. Example: with mapping on, code 29 whose action is FIRE
     * returns FIRE, but code 30 with the same action returns 30.
     */
    protected final int mapKeyCode(int code) {
        int x = getGameAction(code);
        return keyMapEnabled && code < 30 && (x == UP | x == LEFT | x == RIGHT | x == DOWN | x == FIRE) ? x : code;
    }

    /**
     * Deletes every record store except this version's option store, then clears channel states in
     * memory only; nothing is saved here.
     */
    protected final void clearStorage() {
        RecordStorage.deleteOtherStores(
                new StringBuffer().append("tv_option_").append(version).toString());
        this.resetChannels();
    }

    protected static int countRecords() {
        return RecordStorage.countStores();
    }

    /**
     * Opens each listed store and adds its used size. Opening creates a store that vanished after
     * listing. An exception ends the loop, and the partial sum is returned.
     */
    protected static int totalStoredBytes() {
        String[] names = RecordStorage.listStores();
        int count = RecordStorage.countNames(names);
        int total = 0;

        try {
            for (int i = 0; i < count; ++i) {
                RecordStorage store = new RecordStorage(names[i]);
                total += store.getSizeBytes(false);
                store.close();
            }
        } catch (Exception ignore) {
        }

        return total;
    }

    /**
     * getSizeAvailable needs an open store, so a store named "tv" is opened or created, queried,
     * closed and deleted, including one that already existed. Returns 0 if it cannot be opened.
     */
    protected static int freeSpace() {
        RecordStorage store = new RecordStorage("tv");
        int size = store.getSizeBytes(true);
        store.close();
        RecordStorage.deleteStore("tv");
        return size;
    }

    public TvCanvas() {
        int[] colors = new int[]{2105376, 6316128, 10790052};
    }

    /**
     * Draws in a top band lineHeight + 3 high: the header image shifted one pixel up and left, a
     * border, then the text centered horizontally at y = 1.
     */
    public static void drawTitleBar(Graphics g, String text) {
        g.setClip(0, 0, screenWidth, lineHeight + 3);
        g.drawImage(headerImage, -1, -1, Graphics.TOP | Graphics.LEFT);
        g.setColor(3355392);
        g.drawRect(0, 0, screenWidth - 1, lineHeight + 2);
        drawText(g, text, screenWidth / 2 - measureText(text) / 2, 1);
    }

    /**
     * Each 5x8 arrow window shows one part of arrowImage chosen by the offset the image is drawn
     * at. Left: state 0 draws at x = 3, any other state at x = -7, 10 pixels further along the
     * strip. Right: alt - 1 <= limit draws at screenWidth - 13, otherwise screenWidth - 23; e.g.
     * limit 5, alt 6 gives 5 <= 5, the first offset.
     */
    public static void drawSelector(Graphics g, int state, int limit, int alt, String title) {
        g.setClip(0, 0, screenWidth, headerHeight);
        g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawText(g, title, screenWidth / 2 - measureText(title) / 2,
                headerHeight / 2 - lineHeight / 2);
        int y = headerHeight / 2 - 4;
        g.setClip(3, y, 5, 8);
        g.drawImage(arrowImage, state == 0 ? 3 : -7, y, 0);
        g.setClip(screenWidth - 8, y, 5, 8);
        g.drawImage(arrowImage, alt - 1 <= limit ? screenWidth - 13 : screenWidth - 23, y, 0);
    }

    /**
     * The footer band starts at headerHeight. State 1 or 3 shows the left arrow part at offset -6,
     * state 4 the part at -14, state 2 or 3 the right arrow; state 0 shows none. y centers an
     * 8-pixel icon in footerHeight - 1, above the separator line, and drawing the image 8 pixels
     * higher shows its second row.
     */
    public static void drawSoftKeyBar(Graphics g, String text, int state) {
        g.setClip(0, headerHeight, screenWidth, footerHeight);
        g.drawImage(footerImage, 0, headerHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(8939008);
        g.drawLine(0, headerHeight + footerHeight - 1, screenWidth,
                headerHeight + footerHeight - 1);
        int y = (footerHeight - 1) / 2 - 4 + headerHeight;
        if (state == 1 || state == 3) {
            g.setClip(2, y, 8, 8);
            g.drawImage(arrowImage, -6, y - 8, Graphics.TOP | Graphics.LEFT);
        } else if (state == 4) {
            g.setClip(2, y, 8, 8);
            g.drawImage(arrowImage, -14, y - 8, Graphics.TOP | Graphics.LEFT);
        }

        if (state == 2 || state == 3) {
            g.setClip(screenWidth - 10, y, 8, 8);
            g.drawImage(arrowImage, screenWidth - 10, y - 8, Graphics.TOP | Graphics.LEFT);
        }

        drawText(g, text, screenWidth / 2 - measureText(text) / 2,
                headerHeight + ((footerHeight - 1) / 2 - lineHeight / 2));
    }

    // Draws text with line wrapping; glyphs before index "highlight" use the second font image.
    public static void drawWrappedText(Graphics g, byte[] text, int style, int y, int highlight) {
        int x = 0;
        int gap = 0;
        int count = text.length;
        // A final byte equal to 46 is dropped, neither drawn nor counted for wrapping; e.g. ten
        // bytes ending in 46 draw nine.
        int limit = text[count - 1] == 46 ? count - 1 : count;

        for (int i = 0; i < limit; ++i) {
            int ch = text[i];
            // Bytes are signed, so negative values are moved into 128..255 before the width and
            // cell lookups.
            int code = ch >= 0 ? ch : ch + 256;
            int w = glyphWidth(code);
            // Wraps before any glyph that would pass screenWidth - 5, with no word breaking; the
            // next row is lineHeight + 1 lower.
            if (x + w > screenWidth - 5) {
                x = 0;
                y += lineHeight + 1;
            }

            // With style 1, a space starting a wrapped row is pulled back by its own width
            // (charWidth - 4), so after x += w it takes no room and the row begins at 0.
            if (i > 0 && style == 1 && code == 32 && x == 0) {
                x -= charWidth - 4;
            }

            int color = i < highlight ? 0 : 1;
            // Once a row would start within 2 pixels of the bottom, all remaining bytes are
            // dropped.
            if (y >= screenHeight - 2) {
                break;
            }

            // Codes 32 and below are not drawn but still advance x.
            if (code > 32) {
                // style is added to x, so it also serves as the left offset of every row.
                drawGlyph(g, code, style + x, y, color);
            }

            x += w;
        }

        // drawGlyph leaves a one-cell clip; restoring the full clip keeps later painting from
        // being cut.
        g.setClip(0, 0, fullWidth, fullHeight);
    }

    /**
     * alignment becomes the left x and color the top y in drawBytes; the text is one unwrapped
     * line drawn with fontImageA.
     */
    public static void drawText(Graphics g, String text, int alignment, int color) {
        drawBytes(g, glyphMap.encode(text), alignment, color);
    }

    /**
     * Draws one line from x = style, y = color, always with color 1. It stops at the first glyph
     * whose full charWidth would carry the relative x past screenWidth (the style offset is not
     * counted), or when y exceeds screenHeight, so overflow is cut, not wrapped.
     */
    public static void drawBytes(Graphics g, byte[] text, int style, int color) {
        int x = 0;
        int total = 0;

        for (int count = text.length; total < count; ++total) {
            int ch = text[total];
            int code = ch >= 0 ? ch : ch + 256;
            if (color > screenHeight || x + charWidth > screenWidth) {
                break;
            }

            // Same style-1 leading-space rule as drawWrappedText.
            if (total > 0 && style == 1 && code == 32 && x == 0) {
                x -= charWidth - 4;
            }

            if (code > 32) {
                drawGlyph(g, code, style + x, color, 1);
            }

            x += glyphWidth(code);
        }

        g.setClip(0, 0, fullWidth, fullHeight);
    }

    /**
     * Uses String.getBytes, the platform default encoding, rather than glyphMap, and the small
     * sheet. Each byte advances smallGlyphWidth, 2 less for bytes 32, 58 and 46.
     */
    public static void drawSmallText(Graphics g, String text, int x, int y) {
        byte[] bytes = text.getBytes();
        int px = 0;
        byte[] b = bytes;
        int b_length = b.length;

        int ch;
        for (int i = 0; i < b_length; ++i) {
            int s = b[i];
            if ((ch = s >= 0 ? s : s + 256) > 32) {
                drawSmallGlyph(g, ch, x + px, y);
            }

            px += smallGlyphWidth - (ch == 32 || ch == 58 || ch == 46 ? 2 : 0);
        }

        g.setClip(0, 0, fullWidth, fullHeight);
    }

    /**
     * Cell of code c is (c - 32) mod 16 across and (c - 32) / 16 down. Example: code 50 gives
     * index 18, column 2, row 1, so sx = 2 * smallGlyphWidth and sy = glyphHeight. Static
     * synchronized, so concurrent glyph draws run one at a time.
     */
    public static synchronized void drawSmallGlyph(Graphics g, int code, int x, int y) {
        int i = code - 32;
        int sx = smallGlyphWidth * (i % 16);
        int sy = glyphHeight * (i / 16);
        g.setClip(x, y, smallGlyphWidth, glyphHeight);
        g.drawImage(glyphSheet, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    public static int glyphIndex(char ch) {
        return glyphMap.charIndex(ch);
    }

    public static byte[] encodeText(String text) {
        return glyphMap.encode(text);
    }

    /**
     * Same cell lookup as drawSmallGlyph with charWidth by lineHeight cells; e.g. code 65 gives
     * index 33, column 1, row 2.
     */
    public static synchronized void drawGlyph(Graphics g, int code, int x, int y, int color) {
        int i = code - 32;
        int sx = charWidth * (i % 16);
        int sy = lineHeight * (i / 16);
        g.setClip(x, y, charWidth, lineHeight);
        g.drawImage(color == 1 ? fontImageA : fontImageB, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sums glyphWidth of every byte, masked to 0..255, from the end. No leading-space adjustment
     * is made. Callers center with x = screenWidth / 2 - width / 2.
     */
    public static int measureBytes(byte[] text) {
        int sum = 0;

        for (int len = text.length; len-- > 0; sum += glyphWidth(text[len] & 0xFF)) {
            ;
        }

        return sum;
    }

    public static int measureText(String text) {
        return measureBytes(glyphMap.encode(text));
    }

    /**
     * Three pipe-terminated fields per channel, in the order code, state, zone offset; two
     * channels give six fields, "c0|s0|z0|c1|s1|z1|".
     */
    private static String encodeChannels() {
        String data = "";
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            data =
                    new StringBuffer().append(data).append(DataStore.codes[i]).toString();
            data =
                    new StringBuffer().append(data).append('|').toString();
            data =
                    new StringBuffer().append(data).append(String.valueOf(DataStore.states[i])).toString();
            data =
                    new StringBuffer().append(data).append('|').toString();
            data =
                    new StringBuffer().append(data).append(String.valueOf(DataStore.zoneOffsets[i])).toString();
            data =
                    new StringBuffer().append(data).append('|').toString();
        }

        return data;
    }

    /**
     * Each blockTimes entry becomes its pipe-terminated longs, appended with nothing between
     * entries, so entry boundaries are not marked. blockTimes must be non-null; saveState(3)
     * checks this first.
     */
    public final String encodeFavorites() {
        String data = "";
        int count = DataStore.blockTimes.length;

        for (int i = 0; i < count; ++i) {
            data =
                    new StringBuffer().append(data).append(joinLongs(DataStore.blockTimes[i], '|')).toString();
        }

        return data;
    }

    /**
     * Part 1 writes options, 2 channels, 3 favorites, 4 search history; other values write
     * nothing. The store names carry version and must match the names used when loading.
     */
    public final void saveState(int part) {
        switch (part) {
            case 1:
                // A negative currentChannel is stored as 0.
                settingValues[0] = String.valueOf(currentChannel < 0 ? 0 : currentChannel);
                settingValues[2] = GuideCanvas.zoneText;
                settingValues[3] = String.valueOf(newsId);
                settingValues[4] = String.valueOf(earlierBytes + sessionBytes);
                settingValues[5] = String.valueOf(viewFlags);
                settingValues[8] = fullScreen ? "1" : "0";
                settingValues[9] = String.valueOf(keyboardLayout);
                settingValues[10] = footerShown ? "1" : "0";
                settingValues[11] = String.valueOf(dateFormat);
                // Slots not assigned above are saved with whatever they held.
                this.saveString(
                        new StringBuffer().append("tv_option_").append(version).toString(),
                        joinStrings(settingValues, '|'));
                break;
            case 2:
                this.saveString(
                        new StringBuffer().append("tv_chan_").append(version).toString(),
                        encodeChannels());
                break;
            case 3:
                // A null favorites array deletes the stored copy, so a later loadBytes gets null
                // rather than old entries.
                if (DataStore.blockTimes != null) {
                    this.saveString(
                            new StringBuffer().append("tv_favorite_").append(version).toString(),
                            this.encodeFavorites());
                } else {
                    RecordStorage.deleteStore(
                            new StringBuffer().append("tv_favorite_").append(version).toString());
                }
                break;
            case 4:
                // Same rule for search history: null deletes the store.
                if (searchHistory != null) {
                    this.saveString(
                            new StringBuffer().append("tv_searh_").append(version).toString(),
                            joinStrings(searchHistory, '|'));
                } else {
                    RecordStorage.deleteStore(
                            new StringBuffer().append("tv_searh_").append(version).toString());
                }
        }

    }

    /**
     * Encoding with glyphMap keeps stored bytes in the drawing code set; loadString decodes them
     * the same way.
     */
    public final void saveString(String name, String value) {
        saveBytes(name, glyphMap.encode(value));
    }

    /**
     * Deleting first discards the old record, so in the fresh store setRecord(1) fails and
     * addRecord creates record 1, the one readRecord reads. If the store cannot be opened, the
     * write is skipped silently.
     */
    public static void saveBytes(String name, byte[] value) {
        RecordStorage.deleteStore(name);
        RecordStorage store = new RecordStorage(name);
        store.writeRecord(value);
        store.close();
    }

    /**
     * Null when loadBytes finds no record 1; otherwise glyphMap.decode turns the bytes back into
     * text.
     */
    public static String loadString(String name) {
        byte[] value = null;
        if ((value = loadBytes(name)) == null) {
            return null;
        }
        String result = glyphMap.decode(value);
        return result;
    }

    /**
     * Opening creates the store when absent, so looking up a missing name leaves an empty store
     * behind and returns null.
     */
    public static byte[] loadBytes(String name) {
        byte[] result = null;
        RecordStorage store = new RecordStorage(name);
        result = store.readRecord();
        store.close();
        return result;
    }

    /**
     * Replaces the list with one CheckBoxItem per channel in DataStore order, labeled with the
     * title and its formatted offset, e.g. "(+0300)" for 180, and checked when the state is above
     * 0.
     */
    public final void rebuildMenu() {
        this.menuList = new ObjectVector();
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            this.menuList.add(
                    new CheckBoxItem(DataStore.titles[i] + " (" + formatOffset(DataStore.zoneOffsets[i]) + ")",
                            DataStore.states[i] > 0));
        }

    }

    /**
     * menuList must still hold at least DataStore.channelCount checkboxes, as built by rebuildMenu.
     */
    public final boolean[] getSelectedFlags() {
        boolean[] states = new boolean[DataStore.channelCount];

        for (int i = states.length; i-- > 0; states[i] = ((CheckBoxItem) this.menuList.get(i)).checked) {
        }

        return states;
    }

    /**
     * flags needs at least channelCount entries and menuList as many items; only the checked marks
     * change, not DataStore.
     */
    public final void setSelectedFlags(boolean[] flags) {
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            ((CheckBoxItem) this.menuList.get(i)).checked = flags[i];
        }

    }

    /**
     * Stores, in ascending order, the index of each channel whose state is above 0. Example:
     * states {0, 2, 1, 0} give queue {1, 2}. No such channel gives an empty array, not null.
     */
    public static void buildFavoriteIndex() {
        ObjectVector tmp = new ObjectVector();
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            if (DataStore.states[i] > 0) {
                tmp.add(String.valueOf(i));
            }
        }

        DataStore.queue = new int[tmp.size()];

        for (int i = DataStore.queue.length; i-- > 0; DataStore.queue[i] =
                Integer.parseInt((String) tmp.get(i))) {
        }

    }

    /**
     * Checked channels keep 2 when their state was above 1 (larger values become 2) and otherwise
     * become 1; unchecked ones become 0 and get their code reset. States must change before
     * buildFavoriteIndex reads them.
     */
    public final void applySelection() {
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            CheckBoxItem item = (CheckBoxItem) this.menuList.get(i);
            if (item.checked && DataStore.states[i] > 1) {
                DataStore.states[i] = 2;
            } else if (item.checked && DataStore.states[i] < 2) {
                DataStore.states[i] = 1;
            } else if (!item.checked) {
                DataStore.states[i] = 0;
                DataStore.codes[i] = "0000-00-00";
            }
        }

        buildFavoriteIndex();
        // With no selected channel, showAllChannels is forced on; the menu is then rebuilt from
        // the new states and the channel store saved.
        if (DataStore.queue.length < 1) {
            showAllChannels = true;
        }

        this.rebuildMenu();
        this.saveState(2);
    }

    /**
     * Nothing is written to storage; currentChannel and options slot 0 are both set to 998, so
     * memory and the options row agree before the next save.
     */
    public final void resetChannels() {
        int count = DataStore.channelCount;

        for (int i = 0; i < count; ++i) {
            DataStore.states[i] = 0;
            DataStore.codes[i] = "0000-00-00";
        }

        currentChannel = 998;
        settingValues[0] = "998";
    }

    /**
     * Keeps, in order, the entries whose element 2 differs from id, so every entry needs at least
     * three elements. If none remain, blockTimes becomes null, and saveState(3) then deletes the
     * favorites store.
     */
    public static void removeFavoritesOf(int id) {
        ObjectVector tmp = new ObjectVector();
        int keep = 0;
        if (DataStore.blockTimes != null) {
            int i = 0;

            for (int count = DataStore.blockTimes.length; i < count; ++i) {
                long[] entry;
                if ((entry = DataStore.blockTimes[i])[2] != (long) id) {
                    tmp.add(entry);
                    ++keep;
                }
            }
        }

        if (keep > 0) {
            DataStore.blockTimes = new long[keep][];
            tmp.copyTo(DataStore.blockTimes);
        } else {
            DataStore.blockTimes = null;
        }

    }

    /**
     * data must start with the delimiter: parsing begins at index 1, each delimiter closes a
     * segment and the last segment ends at the final byte; the output has one slot per delimiter.
     * Example: "|ab|c" has 2 delimiters and gives {"ab", "c"}.
     */
    public final byte[][] splitBytes(byte[] data, char delim) {
        int segments = countDelimiters(data, delim);
        int count = 0;
        int start = 1;
        int length = data.length;
        byte[][] out = new byte[segments][];
        int index = 1;

        while (index < length) {
            if (data[index] == delim || index == length - 1) {
                int seg = index - start + (index == length - 1 ? 1 : 0);
                out[count] = new byte[seg];
                System.arraycopy(data, start, out[count], 0, seg);
                ++count;
                start = index + 1;
            }

            ++index;
        }

        return out;
    }

    /**
     * Java division truncates toward zero, so hours and the remaining minutes share the input's
     * sign before abs. Examples: -90 gives hours -1, minutes -30, "-0130"; -30 gives "-0030", the
     * sign taken from the input; 0 gives "+0000".
     */
    public static String formatOffset(int minutes) {
        String sign = minutes >= 0 ? "+" : "-";
        int hours = minutes / 60;
        minutes -= hours * 60;
        hours = Math.abs(hours);
        minutes = Math.abs(minutes);
        String hh = hours < 10 ? new StringBuffer().append("0").append(String.valueOf(hours)).toString()
                : String.valueOf(hours);
        String mm =
                minutes < 10 ? new StringBuffer().append("0").append(String.valueOf(minutes)).toString()
                        : String.valueOf(minutes);
        return new StringBuffer().append(sign).append(hh).append(mm).toString();
    }

    /**
     * Sizes the output of splitBytes.
     */
    public static int countDelimiters(byte[] data, char delim) {
        int count = 0;
        byte[] d = data;
        int d_length = d.length;

        for (int i = 0; i < d_length; ++i) {
            int b = d[i];
            if (b == delim) {
                ++count;
            }
        }

        return count;
    }

    public static int countPipes(char[] text) {
        int count = 0;
        char[] data = text;
        int d_length = data.length;

        for (int i = 0; i < d_length; ++i) {
            int ch = data[i];
            if (ch == '|') {
                ++count;
            }
        }

        return count;
    }

    /**
     * Equals the number of fields only when every field, the last included, ends with '|', as
     * joinStrings produces.
     */
    public static int countFields(String csv) {
        return countPipes(csv.toCharArray());
    }

    /**
     * Each '|' closes the current field, and the array is sized by the pipe count, so every field
     * must end with '|' and text after the last pipe has no slot. Empty fields come out as "":
     * "a||b|" gives {"a", "", "b"}; an empty string gives an empty array.
     */
    public static String[] splitFields(String csv) {
        char[] data;
        int count = countPipes(data = csv.toCharArray());
        int index = 0;
        int length = data.length;
        String[] out = new String[count];

        for (int i = 0; i < length; ++i) {
            if (out[index] == null) {
                out[index] = "";
            }

            if (data[i] == '|') {
                ++index;
            } else {
                out[index] =
                        new StringBuffer().append(out[index]).append(data[i]).toString();
            }
        }

        return out;
    }

    /**
     * Parses each entry as a decimal int; an empty or non-numeric entry throws
     * NumberFormatException, which is not caught here.
     */
    public static int[] parseIntArray(String[] text) {
        int[] out = new int[text.length];

        for (int i = out.length; i-- > 0; out[i] = Integer.parseInt(text[i])) {
        }

        return out;
    }

    /**
     * Every part, the last included, is followed by delim: {"1", "0"} with '|' gives "1|0|", and
     * an empty array gives "". splitFields depends on that trailing delimiter.
     */
    public static String joinStrings(String[] parts, char delim) {
        String result = "";

        for (int i = 0; i < parts.length; ++i) {
            result =
                    new StringBuffer().append(result).append(parts[i]).toString();
            result =
                    new StringBuffer().append(result).append(delim).toString();
        }

        return result;
    }

    /**
     * Same layout for longs: {5, 7} gives "5|7|".
     */
    public static String joinLongs(long[] values, char delim) {
        String result = "";

        for (int i = 0; i < values.length; ++i) {
            result =
                    new StringBuffer().append(result).append(String.valueOf(values[i])).toString();
            result =
                    new StringBuffer().append(result).append(delim).toString();
        }

        return result;
    }

    // Horizontal advance of a character code in the main font.
    public static int glyphWidth(int i) {
        // The cases fall into width classes relative to charWidth: charWidth - 4, charWidth,
        // charWidth - 2 and charWidth - 3, with every unlisted code, out-of-range values included,
        // getting charWidth - 1. Example: with charWidth 8, code 32 advances 4 and an unlisted
        // code 7.
        switch (i) {
            case 32:
            case 33:
            case 39:
            case 46:
            case 58:
            case 59:
            case 96:
            case 124:
                return charWidth - 4;
            case 35:
            case 37:
            case 38:
            case 77:
            case 86:
            case 87:
            case 89:
            case 95:
            case 109:
            case 118:
            case 119:
            case 127:
            case 196:
            case 198:
            case 204:
            case 212:
            case 214:
            case 216:
            case 217:
            case 218:
            case 219:
            case 222:
            case 228:
            case 230:
            case 236:
            case 244:
            case 246:
            case 248:
            case 249:
            case 250:
            case 251:
            case 254:
                return charWidth;
            case 36:
            case 43:
            case 45:
            case 60:
            case 61:
            case 62:
            case 63:
            case 73:
            case 84:
            case 94:
            case 102:
            case 116:
            case 123:
            case 125:
            case 139:
            case 140:
            case 144:
            case 145:
            case 155:
            case 159:
            case 210:
            case 227:
            case 242:
                return charWidth - 2;
            case 40:
            case 41:
            case 44:
            case 91:
            case 93:
            case 105:
            case 108:
                return charWidth - 3;
            default:
                return charWidth - 1;
        }
    }

}
