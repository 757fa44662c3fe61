/*
 * Provides an abstract canvas whose mostly static state is shared by every subclass: the menu
 * items, the indexes of items with a non-zero state, the rows built from them, the settings array
 * and the drawing metrics. Text is drawn from a glyph sheet: drawText and drawBytes place each
 * code through drawGlyph and advance by charAdvance, and measureBytes, countLines and the centring
 * code use those same widths. applyMenuState carries edited rows back into item states, removes
 * items, rebuilds the selection and rows and then saves. Saving joins fields with '|' and writes
 * them as records 1 and 2 of the "setings" store through the shared store handle, and splitFields
 * reverses that join.
 */
package com.elnodor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.melterix.menu.MenuEntry;
import com.melterix.menu.MenuRow;

public abstract class MenuCanvas extends Canvas {
    public static MIDlet midlet = null; // controling midlet
    public static int screenWidth; // screen width in pixels
    public static int screenHeight; // screen height in pixels
    public static int clipHeight; // clipping region height in pixels
    public static int clipWidth; // clipping region width in pixels
    public static Vector menuItems = null; // the menu items
    public static Vector selectedIndexes = null; // indexes of items with a non-zero state
    public static Vector menuRows = null; // list with MenuRow
    public static int iconHeight;
    public static int tickCounter;
    public static Vector weatherIcons;
    /**
     * Set to 1, 2, 3 or 4 by the four prepare methods at the end of this class.
     */
    public static byte downloadMode;
    public static String encodedName;
    public static String newTownName;
    public static String version = "0.7"; // application version string
    public static String[] labels;
    /**
     * resetMenuItems sets this to 100 and removeMenuItems sets it to 0; prepareSettings saves it
     * as settings slot 0.
     */
    public static int shownTown;
    public static int sessionBytes;
    public static int earlierBytes;
    public static int forecastLength;
    public static int dateStyle;
    public static int townIndex;
    public static boolean isEmpty;
    public Thread worker = null;
    /**
     * prepareSettings fills slots 0, 2 to 6, 8 and 9; writeSettings joins all ten slots into
     * record 1 of the "setings" store.
     */
    public static String[] settings = new String[10];
    public static int menuKey;
    public static int backKey;
    public static int downloadKey;
    public static int removeKey;
    public static int bestScore;
    public static int timeLeft;
    public static int moves;
    public static boolean soundOn;
    /**
     * Each persistence method in this class replaces this handle with a newly opened one, uses it
     * and closes it, so only one store is in use through it at a time.
     */
    public RecordStoreHandle store = null;
    /**
     * Three shades drawn as single one-pixel columns just right of the progress bar's filled end.
     */
    public static final int[] palette = new int[] {
        2105376, 6316128, 10790052
    };
    /**
     * Raises the progress label by two pixels per unit; it stays 0 unless the static block sees
     * screenHeight above 100.
     */
    private static int fontScale;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int menuWidth;
    public Runtime runtime = Runtime.getRuntime();
    public long memoryAtStart;
    public static Image logo;
    public static Image headerBg;
    public static Image footerBg;
    public static Image arrowImage;
    public static int charWidth;
    public static int lineHeight;
    public static int headerHeight;
    public static int footerHeight;
    public static int framedTop;
    public static int itemHeight;
    public static int spacing;
    /**
     * Grid of glyph cells, sixteen per row, each charWidth wide and lineHeight tall, starting at
     * code 32; drawGlyph picks a cell out of it.
     */
    public static Image glyphSheet;
    /**
     * Converts between strings and the byte codes used by the glyph routines and the stored
     * records.
     */
    public static TextCodec codec = new TextCodec();

    // constructor
    protected MenuCanvas() {
        memoryAtStart = runtime.totalMemory();
        try {
            String total = System.getProperty("microedition.profiles");
            // The profile string is cut to its first eight characters so a longer list that starts
            // with MIDP-2.0 still matches; a missing property makes length() throw, the empty
            // catch absorbs it and the canvas keeps normal screen mode.
            if (total.length() > 8)
                total = total.substring(0, 8);

            if (total.equals("MIDP-2.0"))
                setFullScreenMode(true);
        } catch (Exception e) {
        }
    }

    static {
        if (screenHeight > 100)
            fontScale = 1;                    

        // menuItems starts empty, so the count and lookup methods work before any item is added.
        menuItems = new Vector();
    }

    // draws background at default size
    protected static void clearScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static String getText(int i) {
        return StringTable.strings[i];
    }

    // maps low key codes to their game action for directions and fire
    protected final int normalizeKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Only codes below 30, other than -12, whose game action is a direction or fire are
        // replaced by that action; every other code comes back unchanged.
        if (keyCode < 30 && (gameAction == UP | gameAction == LEFT | gameAction == RIGHT | gameAction == DOWN | gameAction == FIRE) && keyCode != -12)
            return gameAction;

        return keyCode;
    }

    // draws progress bar
    static void drawProgressBar(Graphics g, int left, int top, int right, int bottom,
            int total, int value, String title) {
        // The whole screen is filled first, so each call redraws the full progress view rather
        // than only the bar.
        g.setColor(255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (logo != null) {
            g.drawImage(logo, screenWidth / 2, screenHeight / 2 - 5, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The fill ends at left plus the bar width scaled by value/total. With left = 0, width 100,
        // value = 30 and total = 120 this is 25. total must not be zero.
        int fillEnd = left + (right - left) * value / total;
        // The filled part is a body rectangle inset by two pixels, framed by edge lines in four
        // shades on the top-left and bottom-right sides.
        g.setColor(0xaa0000);
        g.fillRect(left + 2, top + 2, fillEnd - left - 3, bottom - top - 3);
        g.setColor(0xfa0000);
        g.drawLine(left, top, fillEnd, top);
        g.drawLine(left, top, left, bottom);
        g.setColor(0xc80000);
        g.drawLine(left + 1, top + 1, fillEnd - 1, top + 1);
        g.drawLine(left + 1, top + 1, left + 1, bottom - 1);
        g.setColor(0x8c0000);
        g.drawLine(left + 2, bottom - 1, fillEnd - 1, bottom - 1);
        g.drawLine(fillEnd - 1, top + 2, fillEnd - 1, bottom - 1);
        g.setColor(0x5a0000);
        g.drawLine(left + 1, bottom, fillEnd, bottom);
        g.drawLine(fillEnd, top + 1, fillEnd, bottom);
        // The unfilled remainder, present only while fillEnd is left of right, gets three shaded
        // columns next to fillEnd and a grey fill from fillEnd + 4 up to right.
        if (fillEnd < right) {
            for (int shade = 0; shade < 3; shade++) {
                g.setColor(palette[shade]);
                g.drawLine(fillEnd + shade + 1, top, fillEnd + shade + 1, bottom);
            }

            g.setColor(0xc4c4c4);
            g.fillRect(fillEnd + 4, top, right - fillEnd - 3, bottom - top + 1);
        }
        g.setColor(0xbebe00);
        g.setFont(font);
        // Without a title the label is a whole percent. For example value = 37 and total = 50
        // shows "74%".
        g.drawString(title == null ? Integer.toString((value * 100) / total).concat("%") : title,
                left + (right - left) / 2, (top + (bottom - top) / 2) - (4 + fontScale * 2),
                Graphics.TOP | Graphics.HCENTER);
    }

    protected static String[] listStoreNames() {
        // listRecordStores returns null when the suite has no stores, which the callers below turn
        // into a count of 0.
        return RecordStore.listRecordStores();
    }

    protected static int countNames(String names[])
    {
        return names != null ? names.length : 0;
    }

    protected final void clearRecords() {
        String names[] = listStoreNames();
        int i = names != null ? names.length : 0;
        try {
            // Deletes every store except "setings"; the first store that fails to delete ends the
            // loop and leaves later stores in place, and item states are reset either way.
            for (int j = 0; j < i; j++) {
                if (!names[j].equals("setings"))
                	RecordStore.deleteRecordStore(names[j]);
            }
        } catch (Exception e) {
        }
        resetMenuItems();
    }

    protected final int totalStoreSize() {
        String names[] = listStoreNames();
        int i = names != null ? names.length : 0;
        int j = 0;
        try {
            // Opens each store in turn through the shared handle and adds its used size; an
            // exception ends the loop early, but the partial sum is still returned.
            for (int k = 0; k < i; k++) {
            	store = new RecordStoreHandle(names[k]);
                j += store.storeSize(false);
                store.closeStore();
            }

        } catch (Exception e) {
        }
        return j;
    }

    protected final int freeSpace() {
        int i = 0;
        // Opening creates the store when it is absent, so this reports the space left even before
        // anything has been saved.
        store = new RecordStoreHandle("setings");
        i = store.storeSize(true);
        store.closeStore();
        return i;
    }

    // for gradients
    public static void drawGradient(Graphics graphics, int left, int top, int right,
            int bottom, int startColor, int endColor) {
        // Each colour is split into 8-bit red, green and blue channels from a 0xRRGGBB int before
        // blending.
        int startRed = (startColor >> 16) & 0xff;
        int startGreen = (startColor >> 8) & 0xff;
        int startBlue = startColor & 0xff;
        int endRed = (endColor >> 16) & 0xff;
        int endGreen = (endColor >> 8) & 0xff;
        int endBlue = endColor & 0xff;
        // Draws one vertical line per column from x = left to right - 1. right - left must be at
        // least 2, or blendColor divides by zero.
        for (int i = left; i <= right - 1; i++) {
            int rgb[] = blendColor(startRed, startGreen, startBlue, endRed, endGreen, endBlue, i, left, right - 1);
            graphics.setColor(rgb[0], rgb[1], rgb[2]);
            graphics.drawLine(i, top, i, bottom);
        }
    }

    // for gradients
    public static int[] blendColor(int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue, int pos, int from, int to) {
        // Linear blend per channel at position pos between from and to. For example a red channel
        // going 0 to 255 over columns 0..10 gives (255*5 + 0*5)/10 = 127 at column 5.
        int rgb[] = {
            (endRed * (pos - from) + startRed * (to - pos)) / (to - from), (endGreen * (pos - from) + startGreen * (to - pos)) / (to - from), (endBlue * (pos - from) + startBlue * (to - pos)) / (to - from)
        };
        return rgb;
    }

    // makes header in style
    public static void drawHeader(Graphics g, String s) {
        // The clip limits the image, border and text to the top lineHeight + 3 pixels; the image
        // is drawn one pixel up and left so its edge sits under the border.
        g.setClip(0, 0, screenWidth, lineHeight + 3);
        g.drawImage(headerBg, -1, -1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x333300);
        g.drawRect(0, 0, screenWidth - 1, lineHeight + 2);
        drawText(g, s, screenWidth / 2 - measureText(s) / 2, 1);
    }

    // for headers
    public static void drawHeaderWithArrows(Graphics g, int start, int index, int count, String s) {
        g.setClip(0, 0, screenWidth, headerHeight);
        g.drawImage(headerBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawText(g, s, screenWidth / 2 - measureText(s) / 2, headerHeight / 2 - lineHeight / 2);
        int arrowY = headerHeight / 2 - 4;
        // The arrow image is seen through a 5 by 8 window, and its x position picks which part
        // shows: the left window shows a different part when start is 0, and the right one when
        // index has reached count - 1. With screenWidth 128 the right window is at 120, so the
        // image at 115 or 105 exposes its columns from 5 or from 15.
        g.setClip(3, arrowY, 5, 8);
        g.drawImage(arrowImage, start == 0 ? 3 : -7, arrowY, 0);
        g.setClip(screenWidth - 8, arrowY, 5, 8);
        g.drawImage(arrowImage, count - 1 <= index ? screenWidth - 13 : screenWidth - 23, arrowY, 0);
    }

    // makes footer
    public static void drawFooter(Graphics g, byte actionData[],
            int scrollOffset) {
        // The strip begins at headerHeight + scrollOffset, so a caller moves the footer by passing
        // its offset; a line marks the strip's last row and the text is centred in both directions
        // by its measured width and lineHeight.
        g.setClip(0, headerHeight + scrollOffset, screenWidth, footerHeight);
        g.drawImage(footerBg, 0, headerHeight + scrollOffset, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x886600);
        g.drawLine(0, headerHeight + footerHeight - 1 + scrollOffset,
                screenWidth,
                headerHeight + footerHeight - 1 + scrollOffset);
        int textWidth = measureBytes(actionData);
        int textX = (screenWidth / 2) - textWidth / 2;
        int textY = headerHeight + ((footerHeight - 1) / 2 - (lineHeight) / 2);
        drawBytes(g, actionData, textX, textY + scrollOffset);
    }

    // draws a message box with a title and the text split into lines
    public final void drawDialog(Graphics g, String title, String text) {
        byte textBytes[] = codec.toBytes(text);


        int titleHeight = lineHeight+3;


        // Width starts at two characters more than the text length and is capped at clipWidth - 4;
        // ten characters with charWidth 6 give 72.
        int boxWidth = ((text.length() + 2) * charWidth);
        if (boxWidth >= clipWidth)
            boxWidth = clipWidth - 4;

        int boxX = (clipWidth / 2) - (boxWidth / 2);
        // lineCount comes from the measured pixel width, not the character count: a 150-pixel text
        // in a 72-pixel box gives 3 lines.
        int lineCount = countLines(textBytes, boxWidth);
        // Height covers the wrapped lines, two spare lines and the title strip.
        int boxHeight = (lineHeight) * (lineCount + 2) + titleHeight;
        int boxY = (clipHeight / 2) - (boxHeight / 2);

        g.setColor(0x646464);
        g.setClip(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);
        g.fillRect(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);
        g.setColor(0xe3eefe);
        // This clip keeps the full-width separator line drawn below inside the box.
        g.setClip(boxX, boxY, boxWidth + 1, boxHeight + 1);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x333300);
        g.drawLine(0, boxY + titleHeight, screenWidth, boxY + titleHeight);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        // The header image is painted only inside the title strip, one pixel in from the border.
        g.setClip(boxX + 1, boxY + 1, boxWidth - 1, titleHeight - 1);
        g.drawImage(headerBg, boxX - 1, boxY - 1, Graphics.TOP | Graphics.LEFT);


        byte titleBytes[] = codec.toBytes(title);
        drawBytes(g, titleBytes, clipWidth / 2 - measureBytes(titleBytes) / 2, boxY + 2);

        int lineIndex = 0;
        // The text is cut every clipWidth / charWidth characters, independent of boxWidth, and
        // each piece is centred on clipWidth; the block of lineCount lines is centred between the
        // title strip and the box bottom.
        int charsPerLine = clipWidth / charWidth;
        int textLength = text.length();
        int start = 0;

        // The loop ends only through the break once start reaches the text length, so empty text
        // draws no lines.
        do {
            if (start >= textLength)
                break;
            int end = start + charsPerLine >= textLength ? textLength : start + charsPerLine;
            byte lineBytes[] = codec.toBytes(text.substring(start, end));
            drawBytes(g, lineBytes, clipWidth / 2 - measureBytes(lineBytes) / 2, boxY + ((boxHeight + titleHeight) / 2 - (lineHeight + 1) * lineCount / 2) + (lineHeight + 1) * lineIndex);
            start += charsPerLine;
            lineIndex++;
            continue;
        } while (true);
    }

    public static int charAdvance(int i) {
        // Returns the advance in pixels for one byte code: codes in the first list take charWidth
        // - 3, the second charWidth - 2, the third the full charWidth, all others charWidth - 1.
        // Drawing and measuring share this, so a changed width moves centred text consistently.
        if (i == 96 || i == 33 || i == 40 || i == 41 || i == 58 || i == 59 || i == 39 || i == 46 || i == 44 || i == 105 || i == 108 || i == 32 || i == 91 || i == 93 || i == 124) {
            return charWidth - 3;
        }
        if (i == 210 || i == 242 || i == 227) {
            return charWidth - 2;
        }
        if (i == 214 || i == 216 || i == 217 || i == 212 || i == 219 || i == 196 || i == 198 || i == 204 || i == 222 || i == 246 || i == 248 || i == 249 || i == 244 || i == 251 || i == 228 || i == 230 || i == 236 || i == 254) {
            return charWidth;
        }
        return charWidth - 1;
    }

    // draws a string with the bitmap font
    public static void drawText(Graphics g, String s, int x, int y) {
        drawBytes(g, codec.toBytes(s), x, y);
    }

    // for any string
    public static void drawBytes(Graphics g, byte bytes[], int x, int y) {
        int j1 = 0;
        int k1 = 0;
        int l1 = bytes.length;
        for (int i = 0; i < l1; i++) {
            // Java bytes are signed, so negative values are shifted into 0..255 to match the glyph
            // codes.
            int i2 = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            // Drawing stops once y is below the screen or the running offset plus one cell would
            // pass screenWidth; the check uses the offset only, not x.
            if (y > screenHeight || k1 + charWidth > screenWidth)
                break;
            // When text starts at x = 1 and a code 32 appears after the first byte while the
            // running offset is still 0, the offset is pulled back by charWidth - 3.
            if (i > 0 && x == 1 && i2 == 32 && k1 == 0)
                k1 -= charWidth - 3;
            // Codes up to 32 have no glyph cell and only advance the offset.
            if (i2 > 32) {
                drawGlyph(g, i2, k1, x, y);
            }
            k1 += charAdvance(i2);
        }

        // Resets the clip to clipWidth by clipHeight, undoing the one-cell clip that drawGlyph
        // leaves behind.
        g.setClip(0, 0, clipWidth, clipHeight);
    }

    // separate symbol
    public static void drawGlyph(Graphics g, int i, int x, int offsetX, int y) {
        // Cells start at code 32 and run sixteen per row: code 65 becomes 33, column 1, row 2. The
        // clip exposes one cell at x + offsetX, and the sheet is placed one pixel further left, so
        // each cell's first pixel column falls outside the clip.
        i = i - 32;
        int j = i % 16;
        int k = i / 16;
        g.setClip(x + offsetX, y, charWidth, lineHeight);
        g.drawImage(glyphSheet, x - j * charWidth + offsetX - 1, 0 - k * lineHeight + y, Graphics.TOP | Graphics.LEFT);
    }

    public static int measureBytes(byte bytes[]) {
        // Sums charAdvance over the bytes, masked to 0..255 as in drawBytes; it ignores the edge
        // stop and the pull-back in drawBytes, so it can exceed what is drawn.
        int i = bytes.length;
        int j = 0;
        for (int k = 0; k < i; k++)
            j += charAdvance(bytes[k] & 0xff);

        return j;
    }

    public static int measureText(String s) {
        return measureBytes(codec.toBytes(s));
    }

    public static int countLines(byte bytes[], int i) {
        // One line plus one for each whole step the width still exceeds the limit: width 250 with
        // limit 100 gives 3, and width 0 gives 1. The limit must be positive when the width
        // exceeds it, or the loop never ends.
        int j = 1;
        int k = measureBytes(bytes);
        for (int l = k; l > i; l -= i)
            j++;

        return j;
    }

    public final void rebuildMenuRows() {
        // Each row carries the item title, whether its state is above 0, and true; rows keep item
        // order so applyMenuState can match them by index.
        menuRows = new Vector();
        int i = menuItemCount();
        for (int j = 0; j < i; j++) {
            MenuEntry menuEntry = getMenuItem(j);
            menuRows.addElement(new MenuRow(menuEntry.getTitle(),
                    menuEntry.getState() > 0, true));
        }
    }

    public static int menuItemCount() {
        return menuItems.size();
    }

    public static MenuEntry getMenuItem(int i) {
        return ((MenuEntry) menuItems.elementAt(i));
    }


    public static int getSelectedIndex(int i) {
        // Indexes are kept as decimal strings, so each read parses one back into an int.
        return Integer.parseInt((String) selectedIndexes.elementAt(i));
    }

    public final void rebuildSelection() {
        // Collects, in ascending order, the index of every item whose state is above 0.
        selectedIndexes = new Vector();
        int i = menuItemCount();
        for (int j = 0; j < i; j++) {
            if (getMenuItem(j).getState() > 0)
                selectedIndexes.addElement(String.valueOf(j));
        }

        selectedIndexes.trimToSize();
    }

    public final void resetMenuItems() {
        int i = menuItemCount();
        for (int j = 0; j < i; j++)
            ((MenuEntry) menuItems.elementAt(j)).setState(0);

        shownTown = 100;
    }

    public final void applyMenuState(Vector menurows) {
        Vector vector = new Vector();
        boolean flag = false;
        int j = menuItemCount();
        // menurows must hold at least one row per item, matched by position.
        for (int k = 0; k < j; k++) {
            MenuEntry menuItem = getMenuItem(k);
            MenuRow menuRow = (MenuRow) menurows.elementAt(k);
            // Selected rows keep state 2 when it is already above 1 and otherwise get 1; the third
            // branch is reached only for unselected rows, which are queued for removal when marked
            // removed; unselected rows not marked removed drop to 0.
            if (menuRow.selected && menuItem.getState() > 1)
                ((MenuEntry) menuItems.elementAt(k)).setState(2);
            else if (menuRow.selected && menuItem.getState() < 2)
                ((MenuEntry) menuItems.elementAt(k)).setState(1);
            else if (menuRow.selected || menuRow.removed) {
                if (menuRow.removed) {
                    vector.addElement(String.valueOf(k));
                    flag = true;
                }
            } else
                ((MenuEntry) menuItems.elementAt(k)).setState(0);
        }

        // Removal runs before rebuildSelection so the new selection and rows use the shifted
        // indexes; saveAll then stores the result.
        if (flag)
            removeMenuItems(vector);
        rebuildSelection();
        isEmpty = selectedIndexes.size() < 1;
        rebuildMenuRows();
        saveAll();
    }

    public final void removeMenuItems(Vector vector) {
        int i = vector.size();
        for (int k = 0; k < i; k++) {

            // Indexes must be ascending, because each earlier removal shifts later items down by
            // one: a queue of 2 and 5 removes item 2, then the original item 5 at position 4. Each
            // item's own record store is deleted before the item leaves the list.
            int j = Integer.parseInt((String) vector.elementAt(k)) - k;
            shownTown = 0;
            RecordStoreHandle.deleteStore(getMenuItem(j).getStoreName());
            menuItems.removeElementAt(j);
            menuItems.trimToSize();
        }
    }

    public final void saveAll() {
        prepareSettings();
        writeSettings();
    }

    public final void prepareSettings() {
        settings[0] = String.valueOf(shownTown);
        settings[2] = Config.dataName;
        settings[3] = soundOn ? "1" : "0";
        // Saves the running total of earlier and session bytes as one number.
        settings[4] = String.valueOf(earlierBytes + sessionBytes);
        settings[5] = String.valueOf(forecastLength);
        settings[6] = String.valueOf(dateStyle);
        settings[8] = String.valueOf(clipHeight);
        settings[9] = String.valueOf(clipHeight);
    }

    private String serializeMenuItems() {
        // Each item becomes title, store name and state, each followed by '|': an item "A" with
        // store "s1" and state 1 gives "A|s1|1|".
        String s = "";
        int total = menuItemCount();
        for (int i = 0; i < total; i++) {
            MenuEntry menuEntry = getMenuItem(i);
            s = s + menuEntry.getTitle();
            s = s + '|';
            s = s + menuEntry.getStoreName();
            s = s + '|';
            s = s + String.valueOf(menuEntry.getState());
            s = s + '|';
        }

        return s;
    }

    public final void writeSettings() {
        // Record 1 holds the joined settings and record 2 the serialized items. In a fresh store
        // writeRecord falls back to addRecord, which numbers new records from 1 upward, so writing
        // 1 before 2 keeps the ids matching.
        store = new RecordStoreHandle("setings");
        writeRecord(codec.toBytes(joinFields(settings)), 1);
        writeRecord(codec.toBytes(serializeMenuItems()), 2);
        store.closeStore();
    }

    public final void writeRecord(byte[] buffer, int recordId) {
        // A failed write only prints a console message; the caller gets no result.
        if (!store.writeRecord(recordId, buffer))
            System.out.println("Косяк");
    }

    public final String readRecord(String name, int recordId) {
        byte data[] = null;
        store = new RecordStoreHandle(name);
        data = store.readRecord(recordId);
        store.closeStore();
        // null covers both a store that could not be opened and a missing or unreadable record.
        if (data == null)
            return null;
        else
            return codec.decode(data);
    }

    public final byte[] loadRecord(String string) {
        byte data[] = null;
        store = new RecordStoreHandle(string);
        // Only record 1 is read, and it is returned as raw bytes without decoding.
        data = store.readRecord(1);
        store.closeStore();
        return data;
    }

    public static int countSeparators(char chars[]) {
        int i = 0;
        for (int j = 0; j < chars.length; j++)
            if (chars[j] == '|')
                i++;

        return i;
    }

    public final int countFields(String s) {
        char chars[] = s.toCharArray();
        return countSeparators(chars);
    }

    public final String[] splitFields(String s) { /* преобразующяя  String в массив String*/
        char chars[] = s.toCharArray();
        // The array has one slot per '|', and each '|' closes the current field, so input must end
        // with '|', as joinFields and serializeMenuItems produce: "a||b|" gives "a", "" and "b".
        int j = countSeparators(chars);
        int k = 0;
        int l = chars.length;
        String fields[] = new String[j];
        for (int i = 0; i < l; i++) {
            // A slot becomes "" before its first character is appended, which also gives "" for an
            // empty field between two separators.
            if (fields[k] == null)
                fields[k] = "";
            if (chars[i] == '|')
                k++;
            else
                fields[k] += chars[i];
        }

        return fields;
    }

    public static String joinFields(String fields[]) {
        // Every field is followed by '|', the last included, so splitFields returns the same
        // count; a null slot is appended as the text null.
        String s = "";
        int j = 0;
        for (int k = fields.length; j < k; j++) {
           s = s + fields[j];
           s = s + '|';
        }

        return s;
    }
    public final void prepareAddTown(String strName) {
        newTownName = strName;
        encodedName = codec.encode(strName);
        // prepareAddAndDownload differs from this only in setting downloadMode to 4 instead of 1.
        downloadMode = 1;
    }

    public final void prepareDownloadChosen() {
        downloadMode = 2;
    }

    public final void prepareDownloadShown() {
        downloadMode = 3;
    }

    public final void prepareAddAndDownload(String strName) {
        newTownName = strName;
        encodedName = codec.encode(strName);
        downloadMode = 4;
    }

}
