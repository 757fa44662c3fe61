/*
 * Runs the main screen of a TV schedule viewer. The integer screenState picks what paint draws,
 * and each screen builds its ItemScreen into currentMenu on the first paint after currentMenu is
 * set to null. Keys go from keyPressed or keyRepeated to handleKey, which passes them to the
 * current menu first and then acts on the commands, usually by changing screenState, dropping the
 * menu and calling requestRepaint. Slow work (unpacking a channel, "now on TV", text search and
 * favorites) runs on drawThread through runWorker, chosen by loadMode. It fills the DataStore
 * arrays through loadData and parseSchedule and then switches screenState itself. Favorite entries
 * are {date, channel, key} triples in DataStore.blockTimes, kept sorted by mergeTimes.
 */
package com.melterix;

import com.melterix.menu.ActionItem;
import com.melterix.menu.ByteTextItem;
import com.melterix.menu.CaptionButton;
import com.melterix.menu.CheckBoxItem;
import com.melterix.menu.RowColors;
import com.melterix.menu.HeaderItem;
import com.melterix.menu.InputField;
import com.melterix.menu.ItemScreen;
import com.melterix.menu.MenuItem;
import com.melterix.menu.OptionSelector;
import com.melterix.menu.PaintableMenuItem;
import com.melterix.menu.TextLabel;
import com.melterix.menu.TimeRangeEditor;
import com.melterix.menu.WrappedTextItem;
import com.melterix.screens.AboutMenuBuilder;
import com.melterix.screens.TvMessageBox;
import com.melterix.screens.TvStatusScreen;
import com.melterix.tv.TVControl;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * screenState values used here: 0 home, 1 message box, 2 day list, 4 search form, 8 main-menu
 * popup, 16 channel-list popup, 32 search results, 64 now-on-TV list, 128 about, 256 channel
 * selection, 1024 startup, 1536 favorites, 2048 service, 2304 settings, 4352 channel properties,
 * 6144 news. The bit masks tested in handleKey, paint and the refresh thread pick groups of these
 * values.
 */
public final class GuideCanvas extends TvCanvas {
    /**
     * Set on each key that handleKey takes; keyRepeated drops repeats that come within 200 ms of
     * it.
     */
    private long lastKeyTime;
    /**
     * Current time in calendar format 10, shown as the label at item 2 of the settings menu and
     * refreshed by updateTitle.
     */
    public String clock;
    /**
     * Index of the main-menu entry last chosen; paintMainMenu reselects it, and goBack restores it
     * from savedMode.
     */
    protected int scrollPos;
    /**
     * Index into DataStore.queue of the channel last opened from the channel list. It is set to
     * 100 or -1 after other screens, so that the next pick in the channel list reloads instead of
     * just going back.
     */
    protected int loadedChannel;
    /**
     * scrollPos saved in handleKey while a list screen is shown; goBack copies it back.
     */
    protected int savedMode;
    /**
     * focusOffset of the list menu saved by handleKey; applied again when restoreFocus is set.
     */
    protected int savedFocus;
    /**
     * Selected item in the channel selection screen. Item 0 there is a spacer, so channel k is
     * item k+1 and the properties screen reads channel channelIndex - 1.
     */
    protected int channelIndex;
    /**
     * Screen that goBack returns to. handleKey records it for screens matching mask 0x662 (2, 32,
     * 64, 1024, 1536).
     */
    protected int prevScreen;
    protected int screenState;
    /**
     * Day shown by the day list or the favorites screen, kept between 0 and lastDay by the
     * previous-day and next-day keys.
     */
    public int dayIndex;
    /**
     * viewFlags as they were before favorite edit mode parked them at 4.
     */
    private int savedViewFlags;
    /**
     * Set when the channel properties screen is opened from the selection screen, so that the
     * rebuilt selection menu puts focus back on channelIndex. Any select key on screen 256 clears
     * it.
     */
    protected boolean hasFavorites;
    /**
     * Set by parseSchedule when the opened channel yields no days; the home screen receives it,
     * and goBack and the main menu treat it like all-channels mode.
     */
    private boolean noData;
    /**
     * Raised by settings changes that need a restart; paint shows a notice while it is set, and
     * the next key press clears it.
     */
    private boolean needRestart;
    /**
     * Menu of the shown screen. Setting it to null makes the next paint build the screen again,
     * and handleKey ignores keys while it is null on any screen but home.
     */
    private ItemScreen currentMenu;
    private String[] dayLabels;
    /**
     * Rows being collected by a worker: byte[] programme rows, plus encoded header rows that begin
     * with '|'.
     */
    private ObjectVector searchResults;
    /**
     * Distinct channel numbers from column 1 of the favorite triples, taken by the channel-list
     * handler before the favorites worker runs; that worker casts each entry back to a channel
     * index.
     */
    private long[] dateStamps;
    /**
     * Toggled by the back key on the day list and favorites screens. It is passed to every
     * WrappedTextItem and parks viewFlags at 4 while on.
     */
    private boolean favEditMode;
    /**
     * focusOffset saved by saveMenuFocus before a worker replaces the menu; the list screens
     * reapply it when viewFlags is 1 to 3.
     */
    private int menuFocus;
    /**
     * Stored bytes read by loadData, dropped once they are unpacked.
     */
    private byte[] responseBytes;
    /**
     * Rows shown by paintResults, copied out of searchResults each time a worker publishes
     * results.
     */
    private byte[][] listItems;
    /**
     * Unpacked schedule text handed from loadData to parseSchedule. Callers null it right after
     * parsing so that only one channel's text is held at a time.
     */
    private byte[] unpackedData;
    /**
     * Set on exit by saveSettings; paint then keeps drawing the message box, and the refresh
     * thread stops.
     */
    private boolean settingsSaved;
    /**
     * One-shot flags: paint shows the matching message once and clears the flag.
     */
    private boolean notFound;
    private boolean favoriteError;
    /**
     * Worker loops run only while this is true. switchScreen and the popup menus clear it so that
     * a running search or scan stops early.
     */
    private boolean working;
    /**
     * Branch runWorker takes: 0 open a channel, 1 now on TV, 2 search, 3 favorites. parseSchedule
     * writes blocks/timestamps only when it is 0 and blocksC/lastTimes otherwise, and loadData
     * picks its status text by it.
     */
    protected int loadMode;
    /**
     * Time-zone text from settingValues[2], replaced by the settings field when settings are
     * accepted.
     */
    public static String zoneText;
    // minutes east of GMT, parsed from zoneText or from the offset typed in the settings
    private int zoneOffset;
    // path part of the schedule server's download address
    public static final String pathPrefix = "tv";
    /**
     * When set, every paint overlays the news notice; handleKey clears it on any key.
     */
    static boolean newsAlert;
    /**
     * 0 searches only the current channel, 1 searches every queued channel; any other value
     * searches nothing.
     */
    private int searchScope;
    /**
     * "Only today" choice: the search then looks at the first day only, and other channels are
     * parsed with firstDayOnly.
     */
    private boolean searchExact;
    /**
     * Set by searchChannels as soon as any row matches; when it stays false the worker reports
     * "nothing found".
     */
    private boolean searchFound;
    private String searchText;
    /**
     * Channel checkbox states saved before the properties screen is opened and put back when it
     * closes.
     */
    private boolean[] channelFlags;
    /**
     * Per-channel marks set when a channel's offset screen is confirmed. goBack from the selection
     * screen reloads the current channel when its mark is set.
     */
    private boolean[] editedFlags;
    /**
     * The next list build uses savedFocus, ignoring menuFocus; it is reset after one build.
     */
    private boolean restoreFocus;
    /**
     * The next list build skips menuFocus and starts at the top; set by topKey.
     */
    private boolean skipFocus;
    /**
     * Scroll value taken by keepScrollKey and applied, after any other focus, by the next list
     * build.
     */
    private int savedFocusValue;
    private boolean restoreScroll;
    /**
     * First paint of the startup state draws a progress text; later paints of that state fall
     * through to the message box.
     */
    private boolean firstRun;
    /**
     * Tallest popup height that fits half the screen in whole rows. With fullHeight 320, margin 4
     * and itemHeight 20: (160 - 4) / 20 = 7 rows, 7 * 20 + 4 = 144.
     */
    private final int maxMenuHeight = (fullHeight / 2 - margin) / itemHeight * itemHeight + margin;
    /**
     * Label and value pairs for the service screen; even slots hold labels and updateInfo fills
     * the odd ones.
     */
    private String[] serviceLabels;
    private Thread refreshThread;
    /**
     * These menu fields are rebound by whichever screen builds its menu. On the search screen
     * heightField is the query, soundCheck is "current channel", fullscreenCheck is "today only"
     * and todayCheck is "save to history". Handlers therefore read them only for the screen shown.
     */
    private OptionSelector keyboardChoice;
    private OptionSelector dateFormatChoice;
    private CaptionButton okCommand;
    private CaptionButton secondCommand;
    private CaptionButton cancelCommand;
    private CheckBoxItem soundCheck;
    private CheckBoxItem fullscreenCheck;
    private CheckBoxItem todayCheck;
    private InputField heightField;
    private TimeRangeEditor offsetField;
    private TextLabel infoLabel;
    /**
     * Gates showStatus. Workers clear it once a result screen is shown, so later progress text
     * does not redraw over that screen.
     */
    private boolean needsSave;
    /**
     * Set for the worker's run when platformCode is 1; keyPressed and keyRepeated drop all keys
     * while it is set.
     */
    private boolean threadRunning;
    /**
     * When set, requestRepaint and the refresh thread repaint this canvas instead of this object.
     */
    private Canvas canvas;

    /**
     * Sets the screen mode, registers this object with MenuItem and the message box, then runs
     * initialize, which picks the first screen from launchMode and currentChannel.
     */
    public GuideCanvas() {
        super();
        serviceLabels = new String[10];
        serviceLabels[0] = "скачано за сесию";
        serviceLabels[1] = "";
        serviceLabels[2] = "скачано всего";
        serviceLabels[3] = "";
        serviceLabels[4] = "занято в хранилище";
        serviceLabels[5] = "";
        serviceLabels[6] = "всего в хранилище";
        serviceLabels[7] = "";
        serviceLabels[8] = "Записей в хранилище";
        serviceLabels[9] = "";
        // One sample date per format. The settings selector shows entry dateFormat+1.
        dayLabels = new String[] {
            "Понедельник, 10.12",
            "Понедельник, 10 дек",
            "Пн, 10.12.2006",
            "Пн, 10 декабря",
            "Пн, 10 дек 2006"
        };
        responseBytes = null;
        unpackedData = null;
        hasFavorites = false;
        noData = false;
        needRestart = false;
        currentMenu = null;
        dayIndex = 0;
        scrollPos = 0;
        menuFocus = 0;
        clock = "";
        dateStamps = null;
        settingsSaved = false;
        notFound = false;
        favoriteError = false;
        working = true;
        threadRunning = false;
        needsSave = true;
        firstRun = true;
        canvas = null;
        setFullScreenMode(fullScreen);
        MenuItem.guide = this;
        TvMessageBox.getInstance().show(null);
        TvMessageBox.getInstance().setParent(this);
        initialize();
    }

    /**
     * Stores the focus of the current menu so that a list rebuilt by a worker can restore it; does
     * nothing when there is no menu.
     */
    public final void saveMenuFocus() {
        if (currentMenu != null) menuFocus = currentMenu.focusOffset;
    }

    /**
     * Returns the number of rows in day 0 of blocksC when source is 1, otherwise of blocks. The
     * now-on-TV scan uses it to check whether a next row exists.
     */
    private static int getDayCount(int source) {
        int count;
        if (source == 1) count = DataStore.blocksC[0].length;
        else count = DataStore.blocks[0].length;
        return count;
    }

    // keeps the entries of the second array that also occur in the first one
    private long[] findNewDates(long[] ls, long[] ls1) {
        long[] dat = null;
        ObjectVector dates = new ObjectVector();
        long[] tLength = ls1;
        long stamp;
        for (int sLength = tLength.length, l = 0; l < sLength; l++)
            if (containsTime(stamp = tLength[l], ls))
                dates.add(String.valueOf(stamp));

        dat = new long[dates.size()];
        for (int i = 0; i < dat.length; i++) dat[i] = Long.parseLong((String)dates.get(i));

        return dat;
    }

    /**
     * Linear search; true when any entry equals l1.
     */
    private static boolean containsTime(long l1, long[] ls) {
        boolean tmp = false;
        for (int i = 0; i < ls.length; i++) {
            if (ls[i] != l1) continue;
            tmp = true;
            break;
        }
        return tmp;
    }

    /**
     * Position of the first entry equal to l, or -1 when there is none. The favorites worker
     * searches for 0L with it to find the first free date slot.
     */
    private static int indexOfTime(long l, long[] ls) {
        int i = -1;
        for (int j = 0, length = ls.length; j < length; j++) {
            if (ls[j] == l) {
                i = j;
                break;
            }
        }
        return i;
    }

    /**
     * Returns the distinct values of one column of the favorite triples in first-seen order:
     * column 0 gives dates and column 1 gives channels. Returns null when there are no favorites,
     * and an empty array never occurs.
     */
    public static long[] collectDates(int column) {
        long[] dat = null;
        ObjectVector dates = new ObjectVector();
        if (DataStore.blockTimes != null) {
            for (int i = 0, bLength = DataStore.blockTimes.length; i < bLength; i++) {
                String s = String.valueOf(DataStore.blockTimes[i][column]);
                if (dates.indexOf(s) == -1)
                    dates.add(s);
            }

            dat = new long[dates.size()];
            for (int i = 0; i < dat.length; i++) dat[i] = Long.parseLong((String)dates.get(i));

        }
        return dat;
    }

    /**
     * True when the {date, channel, key} triple in ls exactly matches a stored favorite. Used to
     * mark rows while list screens are built.
     */
    private static boolean containsEntry(long[] ls) {
        boolean tmp = false;
        if (DataStore.blockTimes != null) {
            for (int i = 0, btLength = DataStore.blockTimes.length; i < btLength; i++)
                if (ls[0] == DataStore.blockTimes[i][0] && ls[1] == DataStore.blockTimes[i][1]
                        && ls[2] == DataStore.blockTimes[i][2]) {
                    tmp = true;
                    break;
                }
        }
        return tmp;
    }

    public final void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Chooses the first screen: launchMode 1 opens news, channel 999 opens settings and leaves 998
     * behind, 998 opens home in all-channels mode, and any other value opens that channel from the
     * queue.
     */
    private void initialize() {
        // zoneText must be set before updateTitle, which parses it as the zone offset.
        zoneText = settingValues[2];
        screenState = 1024;
        rebuildMenu();
        buildFavoriteIndex();
        scrollPos = 0;
        updateTitle();
        // prevScreen 2 lets the back key from news return to the day list.
        if (launchMode == 1) {
            prevScreen = 2;
            releaseMenu();
            screenState = 6144;
            requestRepaint();
            return;
        }
        if (currentChannel == 999) {
            currentChannel = 998;
            showAllChannels = true;
            clock = calendar.formatDate(10);
            drawThread = null;
            releaseMenu();
            screenState = 2304;
            requestRepaint();
            return;
        }
        if (currentChannel == 998) {
            showAllChannels = true;
            drawThread = null;
            releaseMenu();
            screenState = 0;
            requestRepaint();
            return;
        }
        loadedChannel = currentChannel;
        // loadedChannel is recorded first, so picking the same channel again from the channel list
        // only goes back.
        selectChannel(DataStore.queue[currentChannel]);
    }

    /**
     * Only a channel whose state is 2 is unpacked and shown; any other state shows the home screen
     * in all-channels mode.
     */
    private void selectChannel(int channel) {
        if (DataStore.states[channel] == 2) {
            showAllChannels = false;
            loadChannel(channel);
            return;
        }
        showAllChannels = true;
        screenState = 0;
        requestRepaint();
    }

    /**
     * currentIndex is set before loading so that parseSchedule and later checks see this channel
     * as the one already held in blocks.
     */
    private void loadChannel(int channel) {
        DataStore.currentIndex = channel;
        showStatus("Распаковка.");
        loadData(DataStore.ids[channel]);
        startChannelLoad();
    }

    private void releaseMenu() {
        if (currentMenu != null) {
            currentMenu.dispose();
            currentMenu = null;
        }
    }

    /**
     * Shows text in a message box (screen 1), then clears working and waits for the worker to
     * finish before setting the target screen. The message is painted first, so it stays visible
     * while the wait lasts.
     */
    private void switchScreen(int screen, String text) {
        TvMessageBox.getInstance().show(text);
        screenHeight = fullHeight;
        screenWidth = fullWidth;
        screenState = 1;
        requestRepaint();
        releaseMenu();
        working = false;
        if (drawThread != null && drawThread.isAlive())
            try { drawThread.join(); } catch (java.lang.InterruptedException le) { }
        screenState = screen;
    }

    /**
     * Fills the value slots of serviceLabels. Sizes above 1024 are shown in whole Kbytes, rounded
     * down: 2560 gives "2 Kbyte", while exactly 1024 stays "1024 byte".
     */
    private void updateInfo() {
        int f1 = totalStoredBytes();
        int g1 = freeSpace();
        serviceLabels[1] = sessionBytes > 1024 ? (new StringBuffer()).append(String.valueOf(sessionBytes/1024)).append(" Kbyte").toString() : (new StringBuffer()).append(String.valueOf(sessionBytes)).append(" byte").toString();
        serviceLabels[3] = earlierBytes + sessionBytes > 1024 ? (new StringBuffer()).append(String.valueOf((earlierBytes + sessionBytes)/1024)).append(" Kbyte").toString() : (new StringBuffer()).append(String.valueOf((earlierBytes + sessionBytes))).append(" byte").toString();
        serviceLabels[5] = f1 > 1024 ? (new StringBuffer()).append(String.valueOf(f1/1024)).append(" Kbyte").toString() : (new StringBuffer()).append(String.valueOf(f1)).append(" byte").toString();
        serviceLabels[7] = g1 > 1024 ? (new StringBuffer()).append(String.valueOf(g1/1024)).append(" Kbyte").toString() : (new StringBuffer()).append(String.valueOf(g1)).append(" byte").toString();
        serviceLabels[9] = String.valueOf(countRecords());
    }

    private void startChannelLoad() {
        loadMode = 0;
        runWorker();
    }

    private void startUnpack() {
        loadMode = 1;
        showStatus("Распаковка.");
        runWorker();
    }

    private void startFullUpdate() {
        loadMode = 3;
        runWorker();
    }

    private void startSearchRun() {
        loadMode = 2;
        runWorker();
    }

    /**
     * Starts drawThread for the branch chosen by loadMode. Branches end by setting screenState and
     * repainting themselves; the caller only sets loadMode, shows a message and returns.
     */
    private void runWorker() {
        working = true;
        drawThread = new Thread() {
            public final void run() {
                if (platformCode == 1) threadRunning = true;

                needsSave = true;
                int channelCount = DataStore.queue.length;
                int source = 0;
                switch (loadMode) {
                    //  начальная загрузка
                    case 0:
                        showStatus("Обработка.");
                        // dayIndex is kept only when viewFlags is 2 or 3.
                        if (viewFlags < 2 || viewFlags > 3) dayIndex = 0;
                        lastDay = -1;
                        // parseSchedule reads the time offset of DataStore.count, so the channel
                        // index must be stored there before each parse.
                        DataStore.count = DataStore.currentIndex;
                        parseSchedule(unpackedData, false);
                        unpackedData = null;
                        break;

                    //  сейчас на ТВ
                    case 1: {
                        dayIndex = 0;
                        searchResults = new ObjectVector();
                        int now;
                        // The schedule day runs from 06:00, so times before 06:00 are pushed past
                        // 1440. For example 02:30 is 150 and becomes 1590, the same scale findSlot
                        // uses.
                        if ((now = currentMinutes()) < 360) now += 1440;
                        for (int i = 0; working && i < channelCount; i++) {
                            int channel;
                            DataStore.count = channel = DataStore.queue[i];
                            // A channel without stored data is left out.
                            source = 0;
                            // Other channels are parsed for their first day only, into blocksC;
                            // the open channel is read from blocks as it is.
                            if (DataStore.currentIndex != channel && DataStore.states[channel] == 2) {
                                loadData(DataStore.ids[channel]);
                                showStatus("Обработка.");
                                parseSchedule(unpackedData, true);
                                unpackedData = null;
                                source = 1;
                            } else if (DataStore.currentIndex == channel) source = 2;
                            if (source > 0) {
                                showStatus("Обработка..");
                                int k = findSlot(now, source);
                                // Header row for the channel: '|' followed by its title.
                                searchResults.add(glyphMap.encode((new StringBuffer()).append("|")
                                    .append(DataStore.titles[channel]).toString()));
                                searchResults.add(source == 1 ? DataStore.blocksC[0][k] : DataStore.blocks[0][k]);
                                // When setting 6 is on and the channel has a row after the current
                                // one, that row is added too.
                                if (Integer.parseInt(settingValues[6]) == 1
                                    && getDayCount(source) - 1 > k)
                                    searchResults.add(source == 1 ? DataStore.blocksC[0][k + 1] : DataStore.blocks[0][k + 1]);
                                // The list is republished after each channel, so the now-on-TV
                                // screen grows while the scan goes on.
                                listItems = new byte[searchResults.size()][];
                                showStatus("Обработка...");
                                searchResults.copyTo(listItems);
                                needsSave = false;
                                saveMenuFocus();
                                currentMenu = null;
                                screenState = 64;
                                requestRepaint();
                            }
                        }
                        break;
                    }

                    // поиск текста
                    case 2: {
                        dayIndex = 0;
                        int days = 0;
                        searchFound = false;
                        searchResults = new ObjectVector();
                        switch (searchScope) {
                            case 0:
                                // With searchExact only day 0 is searched; otherwise every loaded
                                // day of the open channel.
                                days = searchExact ? 1 : DataStore.timestamps.length;
                                searchChannels(days, 2, DataStore.currentIndex);
                                break;

                            case 1:
                                for (int i = 0; working && i < channelCount; i++) {
                                    int channel;
                                    DataStore.count = channel = DataStore.queue[i];
                                    // A channel without stored data has no days to search.
                                    days = 0;
                                    if (DataStore.currentIndex != channel && DataStore.states[channel] == 2) {
                                        loadData(DataStore.ids[channel]);
                                        parseSchedule(unpackedData, searchExact);
                                        unpackedData = null;
                                        days = searchExact ? 1 : DataStore.lastTimes.length;
                                        source = 1;
                                    } else if (DataStore.currentIndex == channel) {
                                        source = 2;
                                        days = searchExact ? 1 : DataStore.timestamps.length;
                                    }
                                    searchChannels(days, source, channel);
                                }
                                break;

                            default:
                                break;
                        }
                        // No match in any searched day: return to the search form and report
                        // "nothing found" once.
                        if (!searchFound) {
                            needsSave = false;
                            currentMenu = null;
                            screenState = 4;
                            notFound = true;
                            requestRepaint();
                        }
                        break;
                    }

                    // избранное
                    case 3: {
                        dayIndex = 0;
                        searchResults = new ObjectVector();
                        lastDay = -1;
                        DataStore.blocksB = null;
                        DataStore.favoriteDates = null;
                        // Distinct favorite dates; each favorite channel is loaded in turn and its
                        // days matching these dates are collected.
                        long[] allDates = collectDates(0);
                        int count = dateStamps.length;
                        for (int i = 0; working && i < count; i++) {
                            int kind = 0;
                            int channel;
                            DataStore.count = channel = (int) dateStamps[i];
                            if (DataStore.currentIndex != channel && DataStore.states[channel] == 2) {
                                needsSave = false;
                                loadData(DataStore.ids[channel]);
                                parseSchedule(unpackedData, false);
                                unpackedData = null;
                                kind = 1;
                            } else if (DataStore.currentIndex == channel) kind = 2;
                            if (kind > 0) {
                                byte[][][] blocks = kind == 1 ? DataStore.blocksC : DataStore.blocks;
                                long[] stamps = kind == 1 ? DataStore.lastTimes : DataStore.timestamps;
                                // Only days of this channel whose date is among the favorite dates
                                // are looked at.
                                long[] dates = findNewDates(stamps, allDates);
                                int dateCount = dates.length;
                                // The per-date arrays have room for every favorite date. A date
                                // keeps the slot of the first channel that stores it, and the
                                // next new date takes the first free slot, so every channel adds
                                // to the same slot for the same date.
                                if (DataStore.blocksB == null) {
                                    DataStore.blocksB = new byte[allDates.length][][];
                                    DataStore.favoriteDates = new long[allDates.length];
                                }
                                for (int k = 0; k < dateCount; k++) {
                                    boolean flag = true;
                                    int slot = indexOfTime(dates[k], DataStore.favoriteDates);
                                    if (slot < 0) slot = indexOfTime(0L, DataStore.favoriteDates);
                                    // Rows already stored for this date by earlier channels are
                                    // loaded first, so this channel's rows are appended after
                                    // them.
                                    if (DataStore.blocksB != null && DataStore.blocksB[slot] != null)
                                        searchResults.setElements(DataStore.blocksB[slot]);
                                    DataStore.favoriteDates[slot] = dates[k];
                                    int j1 = indexOfTime(dates[k], stamps);
                                    int l1 = blocks[j1].length;
                                    for (int k1 = 0; k1 < l1; k1++) {
                                        byte[] item = blocks[j1][k1];
                                        // Same key as paintDayList and paintFavorites compute from
                                        // the row's first four bytes, including the push past
                                        // 1440, so the triple compares with the stored favorites.
                                        long v = ((item[0] - 48) * 10 + item[1] - 48) * 60
                                                + ((item[2] - 48) * 10 + item[3] - 48);
                                        if (v < 360L) v += 1440L;

                                        int favCount = DataStore.blockTimes.length;
                                        for (int l2 = 0; l2 < favCount; l2++) {
                                            long[] blockFavorite = DataStore.blockTimes[l2];
                                            if (blockFavorite[0] == dates[k]
                                                    && blockFavorite[1] == channel && blockFavorite[2] == v) {
                                                // The channel header is added only before the first
                                                // favorite row of this channel for this date.
                                                if (flag) {
                                                    flag = false;
                                                    // Header is '|', the channel number, '|', then the
                                                    // title. paintFavorites reads the channel between
                                                    // the two.
                                                    searchResults.add(glyphMap.encode((new StringBuffer())
                                                            .append("|").append(channel).append("|").append(DataStore.titles[channel])
                                                            .toString()));
                                                }
                                                searchResults.add(item);
                                            }
                                        }
                                    }

                                    int size = searchResults.size();
                                    DataStore.blocksB[slot] = new byte[size][];
                                    searchResults.copyTo(DataStore.blocksB[slot]);
                                    searchResults.clear();
                                }

                                // Counts the filled date slots. Slots fill from the front, so the
                                // count minus one is the last index the favorites screen can show.
                                lastDay = -1;
                                if (DataStore.blocksB != null) {
                                    int bLength = DataStore.blocksB.length;
                                    for (int j = 0; j < bLength; j++)
                                        if (DataStore.blocksB[j] != null)
                                            lastDay++;

                                    // lastDay ends as the last day index with data. The
                                    // next-day key uses it as the upper bound.
                                    if (lastDay > -1) {
                                        needsSave = false;
                                        saveMenuFocus();
                                        currentMenu = null;
                                        screenState = 1536;
                                        requestRepaint();
                                    }
                                }
                            }
                        }

                        // No channel yielded any favorite row: go back and report that the
                        // favorites are out of date.
                        if (lastDay < 0) {
                            needsSave = false;
                            currentMenu = null;
                            screenState = prevScreen;
                            favoriteError = true;
                            requestRepaint();
                        }
                        break;
                    }

                    default:
                        break;
                }
                threadRunning = false;
            }
        };
        drawThread.start();
    }

    // inserts the entry in sorted order, or removes it if it is already present
    public static void mergeTimes(long[] ls) {
        ObjectVector cacheCopy = new ObjectVector();
        if (DataStore.blockTimes != null) {
            int bTimesLength = DataStore.blockTimes.length;
            boolean bl = true;
            for (int j = 0; j < bTimesLength; j++) {
                if (bl) {
                    long tDate = DataStore.blockTimes[j][0] - ls[0];
                    long tId = DataStore.blockTimes[j][1] - ls[1];
                    long tState = DataStore.blockTimes[j][2] - ls[2];
                    if (tDate == 0L && tId == 0L && tState == 0L) {
                        bl = false;
                        continue;
                    }
                    if (tDate > 0L || tDate == 0L && tId > 0L || tDate == 0L && tId == 0L && tState >= 0L) {
                        cacheCopy.add(ls);
                        bl = false;
                    }
                }
                cacheCopy.add(DataStore.blockTimes[j]);
            }
            if (bl) cacheCopy.add(ls);
        } else{
            cacheCopy.add(ls);
        }
        int size = cacheCopy.size();
        if (size > 0) {
            DataStore.blockTimes = new long[size][];
            cacheCopy.copyTo(DataStore.blockTimes);
        } else {
            DataStore.blockTimes = null;
        }
    }

    /**
     * Restores full-screen sizes for the menu and this canvas after a popup menu used smaller
     * ones.
     */
    private void syncCanvasState() {
        if (currentMenu != null) {
            ItemScreen.screenHeight = fullHeight;
            ItemScreen.screenWidth  = fullWidth;
            currentMenu.popup = false;
        }
        screenHeight = fullHeight;
        screenWidth = fullWidth;
    }

    /**
     * Draws the screen chosen by screenState, then overlays the news, not-found, stale-favorites,
     * restart and save messages. Only the not-found and stale-favorites flags are cleared here.
     * The footer clock thread is started only on screens 0, 2, 32, 64, 1024 and 1536.
     */
    public final void paint(Graphics graphics) {
        switch (screenState) {
            case 0:
                paintHome(graphics);
                break;

            case 2048:
                paintService(graphics);
                break;

            // Falls through to the message box case after the first paint.
            case 1024:
                if (firstRun) {
                    ProgressBar.getInstance().drawProgressText(graphics, 1, "запуск...", 1);
                    firstRun = false;
                    break;
                }

            case 1:
                TvMessageBox.getInstance().paint(graphics);
                break;

            case 256:
                paintChannelSelect(graphics);
                break;

            case 128:
                paintStatus(graphics);
                break;

            case 8:
                paintMainMenu(graphics, "главное меню");
                break;

            case 16:
                paintChannelList(graphics, "каналы");
                break;

            case 2304:
                paintSettings(graphics);
                break;

            case 4:
                paintSearch(graphics);
                break;

            case 2:
                paintDayList(graphics);
                break;

            case 6144:
                paintNews(graphics);
                break;

            case 1536:
                paintFavorites(graphics);
                break;

            case 64:
            case 32:
                paintResults(graphics);
                break;

            case 4352:
                paintChannelProps(graphics);
                break;

            default:
                break;
        }
        if (newsAlert) {
            TvMessageBox.getInstance()
                    .setTitleAndMessage("Внимание", "На сайте свежая новость");
            TvMessageBox.getInstance().paint(graphics);
        }
        if (notFound) {
            notFound = false;
            TvMessageBox.getInstance().show("Ничего не найдено");
            TvMessageBox.getInstance().paint(graphics);
        } else if (favoriteError) {
            favoriteError = false;
            TvMessageBox.getInstance().show("Избранное устарело");
            TvMessageBox.getInstance().paint(graphics);
        }
        if (needRestart) {
            TvMessageBox.getInstance().setTitleAndMessage("Внимание", "Требуется перезапуск");
            TvMessageBox.getInstance().paint(graphics);
        }
        if (settingsSaved)
            TvMessageBox.getInstance().paint(graphics);
        if (footerShown && (screenState & 0x191d) == 0 && screenState != 128)
            startRefreshThread();
    }

    private void paintHome(Graphics graphics) {
        syncCanvasState();
        new TvStatusScreen(noData).paint(graphics);
    }

    /**
     * The item order is fixed: 0 header, 1 offset field, 2 clock label, then keyboard, date
     * format, load checkboxes and height field at 11. updateTitle replaces item 2, and the back
     * key is ignored while focus is on items 1 or 11.
     */
    private void paintSettings(Graphics graphics) {
        if (currentMenu == null) {
            syncCanvasState();
            currentMenu = new ItemScreen("Настройки");
            currentMenu.addItem(new HeaderItem("Коррекция времени"));
            offsetField = new TimeRangeEditor(zoneText, null);
            currentMenu.addItem(offsetField);
            infoLabel = new TextLabel(clock);
            currentMenu.insertItem(infoLabel, 2);
            currentMenu.addItem(new HeaderItem("Клавиатура"));
            String[] options = { "Siemens", "SE" };
            // Choices are shown one-based; the settings handler subtracts one from getIndex.
            keyboardChoice = new OptionSelector(options, keyboardLayout + 1);
            currentMenu.addItem(keyboardChoice);
            currentMenu.addItem(new HeaderItem("Формат даты"));
            dateFormatChoice = new OptionSelector(dayLabels, dateFormat + 1);
            currentMenu.addItem(dateFormatChoice);
            currentMenu.addItem(new HeaderItem("Загрузка"));
            soundCheck = new CheckBoxItem("Звук в конце загрузки", false);
            soundCheck.checked = Integer.parseInt(settingValues[1]) == 1;
            currentMenu.addItem(soundCheck);
            todayCheck = new CheckBoxItem("Сейчас на ТВ + следующая", false);
            todayCheck.checked = Integer.parseInt(settingValues[6]) == 1;
            currentMenu.addItem(todayCheck);
            currentMenu.addItem(new HeaderItem("Высота"));
            heightField = new InputField(5, 1);
            heightField.setText(String.valueOf(fullHeight));
            currentMenu.addItem(heightField);
            // The full-screen option exists only when platformCode is 4.
            if (platformCode == 4) {
                currentMenu.addItem(new PaintableMenuItem());
                fullscreenCheck = new CheckBoxItem("FullScreenMode", false);
                fullscreenCheck.checked = fullScreen;
                currentMenu.addItem(fullscreenCheck);
            }
            okCommand = new CaptionButton("Готово", 0);
            currentMenu.addItem(okCommand);
            cancelCommand = new CaptionButton("Отмена", 2);
            currentMenu.addItem(cancelCommand);
            currentMenu.addItem(new PaintableMenuItem());
        }
        currentMenu.paint(graphics);
    }

    /**
     * The labels copy serviceLabels when the menu is built. After a reset or delete, the handler
     * calls updateInfo and drops the menu so that new values show.
     */
    private void paintService(Graphics graphics) {
        if (currentMenu == null) {
            currentMenu = new ItemScreen("Сервис");
            syncCanvasState();
            currentMenu.addItem(new TextLabel(serviceLabels[0]));
            currentMenu.addItem(new TextLabel(serviceLabels[1]));
            currentMenu.addItem(new TextLabel(serviceLabels[2]));
            currentMenu.addItem(new TextLabel(serviceLabels[3]));
            okCommand = new CaptionButton("сброс");
            currentMenu.addItem(okCommand);
            currentMenu.addItem(new TextLabel(serviceLabels[4]));
            currentMenu.addItem(new TextLabel(serviceLabels[5]));
            currentMenu.addItem(new TextLabel(serviceLabels[6]));
            currentMenu.addItem(new TextLabel(serviceLabels[7]));
            currentMenu.addItem(new TextLabel(serviceLabels[8]));
            currentMenu.addItem(new TextLabel(serviceLabels[9]));
            secondCommand = new CaptionButton("удалить");
            currentMenu.addItem(secondCommand);
            cancelCommand = new CaptionButton("назад");
            currentMenu.addItem(cancelCommand);
            currentMenu.addItem(new PaintableMenuItem());
        }
        currentMenu.paint(graphics);
    }


    /**
     * Item 0 is a spacer and the channel checkboxes follow in order, so channel k sits at item
     * k+1.
     */
    private void paintChannelSelect(Graphics graphics) {
        if (currentMenu == null) {
            syncCanvasState();
            currentMenu = new ItemScreen("Выбор каналов");
            int j = DataStore.channelCount;
            currentMenu.addItem(new PaintableMenuItem());
            for (int k = 0; k < j; k++) {
                currentMenu.addItem((CheckBoxItem)menuList.get(k));
            }
            if (hasFavorites) currentMenu.setSelectedSilently(channelIndex);

            secondCommand = new CaptionButton("Загрузить");
            currentMenu.addItem(secondCommand);

            okCommand = new CaptionButton("Готово", 0);
            currentMenu.addItem(okCommand);

            cancelCommand = new CaptionButton("Отмена", 2);
            currentMenu.addItem(cancelCommand);

            currentMenu.addItem(new PaintableMenuItem());
        }
        currentMenu.paint(graphics);
    }

    private void paintChannelProps(Graphics graphics) {
        if (currentMenu == null) {
            syncCanvasState();
            currentMenu = new ItemScreen("Свойства канала");
            // channelIndex - 1 undoes the spacer item of the selection screen.
            currentMenu.addItem(new TextLabel(DataStore.titles[channelIndex - 1]));
            currentMenu.addItem(new HeaderItem("Сдвиг времени"));
            offsetField = new TimeRangeEditor(formatOffset(DataStore.zoneOffsets[channelIndex - 1]), null);
            currentMenu.addItem(offsetField);
            currentMenu.addItem(new PaintableMenuItem());
            okCommand = new CaptionButton("Готово", 0);
            currentMenu.addItem(okCommand);
            secondCommand = new CaptionButton("Отмена", 2);
            currentMenu.addItem(secondCommand);
        }
        currentMenu.paint(graphics);
    }

    private void paintStatus(Graphics graphics) {
        syncCanvasState();
        if (currentMenu == null) {
            currentMenu = new AboutMenuBuilder().buildAboutMenu();
        }
        currentMenu.paint(graphics);
    }

    /**
     * Without news data the screen offers a download button. With data, field 2 is the decoded
     * title, field 1 uses a fixed colour, and fields from 3 on alternate row colours.
     */
    private void paintNews(Graphics graphics) {
        syncCanvasState();
        if (currentMenu == null) {
            currentMenu = new ItemScreen("Новости");
            if (newsFields == null) {
                currentMenu.addItem(new PaintableMenuItem(10));
                okCommand = new CaptionButton("Загрузить");
                currentMenu.addItem(okCommand);
                secondCommand = new CaptionButton("Отмена");
                currentMenu.addItem(secondCommand);
            } else {
                int tLength = newsFields.length;
                currentMenu.addItem(new HeaderItem(glyphMap.decode(newsFields[2])));
                currentMenu.addItem(new WrappedTextItem(newsFields[1], 0x9f9bfd, false));
                for (int k2 = 3; k2 < tLength; k2++) {
                    currentMenu.addItem(new WrappedTextItem(newsFields[k2],
                    k2 % 2 == 0 ? RowColors.evenRow : RowColors.oddRow, false));
                }
            }
        }
        currentMenu.paint(graphics);
    }

    /**
     * The search form is drawn under any mainMenu overlay and the character selector, which paint
     * last so they stay on top.
     */
    private void paintSearch(Graphics graphics) {
        if (currentMenu == null) {
            syncCanvasState();
            currentMenu = new ItemScreen("Поиск");
            currentMenu.addItem(new PaintableMenuItem());
            heightField = new InputField(20, 131);
            currentMenu.addItem(heightField);
            currentMenu.addItem(new PaintableMenuItem());
            soundCheck = new CheckBoxItem("В текущем канале", false);
            currentMenu.addItem(soundCheck);
            fullscreenCheck = new CheckBoxItem("Только сегодня", false);
            currentMenu.addItem(fullscreenCheck);
            todayCheck = new CheckBoxItem("В историю запросов", false);
            currentMenu.addItem(todayCheck);
            okCommand = new CaptionButton("Искать", 0);
            currentMenu.addItem(okCommand);
            cancelCommand = new CaptionButton("Отмена", 2);
            currentMenu.addItem(cancelCommand);
            currentMenu.addItem(new PaintableMenuItem());
        }

        currentMenu.paint(graphics);
        if (mainMenu != null) mainMenu.paint(graphics);

        CharSelector selector;
        if ((selector = CharSelector.getInstance()) != null)
            selector.drawSelector(graphics);
    }

    /**
     * Popup list of menuLabels. The entry chosen before is reselected; a scrollPos above the label
     * count falls back to entry 0.
     */
    private void paintMainMenu(Graphics graphics, String title) {
        if (currentMenu == null) {
            working = false;
            currentMenu = new ItemScreen(title);
            int mLength = menuLabels.length;
            currentMenu.popup = true;
            setPopupSize(mLength);
            for (int i = 0; i < mLength; i++) {
                currentMenu.addItem(new ActionItem(menuLabels[i]));
            }

            currentMenu.select(scrollPos <= mLength ? scrollPos : 0);
        }
        currentMenu.paint(graphics);
    }

    /**
     * Popup with two fixed entries, favorites and now on TV, then every channel whose state is
     * above 0. Focus starts on the open channel's row, two below its position in that list;
     * handleSelect subtracts the 2 again.
     */
    private void paintChannelList(Graphics graphics, String title) {
        if (currentMenu == null) {
            working = false;
            currentMenu = new ItemScreen(title);
            int j = DataStore.queue.length;
            currentMenu.popup = true;
            setPopupSize(j + 2);
            j = 0;
            int l = 0;
            currentMenu.addItem(new ActionItem("Избранное"));
            currentMenu.addItem(new ActionItem("Сейчас на ТВ"));
            int k = DataStore.channelCount;
            for (int i = 0; i < k; i++) {
                if (DataStore.states[i] > 0) {
                    currentMenu.addItem(new ActionItem(DataStore.titles[i]));
                    if (i == DataStore.currentIndex) l = j;
                    j++;
                }
            }
            currentMenu.setSelectedSilently(l + 2);
        }
        currentMenu.paint(graphics);
    }

    /**
     * One row per item plus margin, capped at maxMenuHeight when that would pass half the screen
     * height.
     */
    private void setPopupSize(int itemCount) {
        int height;
        ItemScreen.screenHeight = (height = itemCount * itemHeight + margin) > fullHeight / 2 ? maxMenuHeight : height;
        ItemScreen.screenWidth = menuWidth;
    }

    /**
     * Builds one row per programme of the chosen day and marks a row when its {date, channel, key}
     * triple is a stored favorite. The triple goes into the row so that edit mode can toggle it.
     * Focus comes from menuFocus, then savedFocus, then the kept scroll value, the later ones
     * overriding.
     */
    private void paintDayList(Graphics graphics) {
        if (currentMenu == null) {
            calendar.setTime(DataStore.timestamps[dayIndex]);
            String s1 = calendar.formatDate(dateFormat);
            String s2 = DataStore.titles[DataStore.currentIndex];
            syncCanvasState();
            currentMenu = new ItemScreen(s1, s2, dayIndex, lastDay, viewFlags, footerShown);
            if ((viewFlags > 0 && viewFlags < 4) && !skipFocus) currentMenu.focusOffset = menuFocus;
            if (restoreFocus) currentMenu.focusOffset = savedFocus;
            restoreFocus = false;
            skipFocus = false;
            if (restoreScroll) {
                restoreScroll = false;
                currentMenu.focusOffset = savedFocusValue;
            }
            int l = DataStore.blocks[dayIndex].length;
            for (int i = 0; i < l; i++) {
                byte[] detailBytes = DataStore.blocks[dayIndex][i];
                int k = ((detailBytes[0] - 48)*10+detailBytes[1]-48)
                        *60+((detailBytes[2]-48)*10+detailBytes[3]-48);
                if (k < 360) k += 1440;
                long[] detailBlocks = new long[] { DataStore.timestamps[dayIndex], DataStore.currentIndex, k };
                boolean flag = containsEntry(detailBlocks);
                currentMenu.addItem(new WrappedTextItem(detailBytes,
                        i % 2 == 0 ? RowColors.evenRow : RowColors.oddRow,
                        favEditMode, flag, detailBlocks));
            }
        }
        currentMenu.paint(graphics);
    }

    /**
     * Screen 32 titles the list as a search with the query; screen 64 as now on TV. Rows that
     * begin with '|' (124) become headers without the bar, and the first null entry ends the list.
     */
    private void paintResults(Graphics graphics) {
        if (currentMenu == null) {
            String s, s1;
            if (screenState == 32) {
                s = (new StringBuffer()).append("Поиск ")
	                .append(currentTimeText()).toString();
                s1 = searchText;
            } else {
                s = "Сейчас на ТВ";
                s1 = currentTimeText();
            }
            syncCanvasState();
            currentMenu = new ItemScreen(s, s1, dayIndex, 0, viewFlags == 1
                || viewFlags == 3 ? 1 : 0, footerShown);
            if ((viewFlags > 0 && viewFlags < 4) && !skipFocus) currentMenu.focusOffset = menuFocus;
            if (restoreFocus) currentMenu.focusOffset = savedFocus;
            restoreFocus = false;
            skipFocus = false;
            if (restoreScroll) {
                restoreScroll = false;
                currentMenu.focusOffset = savedFocusValue;
            }
            int i0 = listItems.length;
            for (int i = 0; i < i0; i++) {
                byte[] s2 = listItems[i];
                if (s2 == null) break;
                if (s2[0] == 124) {
                    String s3 = glyphMap.decode(s2).substring(1);
                    currentMenu.addItem(new HeaderItem(s3));
                } else {
                    currentMenu.addItem(new ByteTextItem(s2, i % 2 == 0 ? RowColors.evenRow : RowColors.oddRow));
                }
            }
        }
        currentMenu.paint(graphics);
    }

    /**
     * Shows the favorite rows stored for date slot dayIndex. A header row "|12|Title" sets the
     * channel to 12 and the header text to "Title"; the rows after it carry that channel in their
     * triples.
     */
    private void paintFavorites(Graphics graphics) {
        if (currentMenu == null) {
            calendar.setTime(DataStore.favoriteDates[dayIndex]);
            String s3 = "Избранное";
            String s4 = calendar.formatDate(dateFormat);
            syncCanvasState();
            int j = viewFlags;
            System.out.println((new StringBuffer()).append("ICO - ").append(j).toString());
            // Maps view flags 1 and 3 to 1 and 2 to 0; 0 and the edit-mode value 4 pass as they
            // are.
            if (j == 1 || j == 3) j = 1;
            else if (j == 2) j = 0;

            currentMenu = new ItemScreen(s3, s4, dayIndex, lastDay, j, footerShown);
	        if ((viewFlags > 0 && viewFlags < 4) && !skipFocus) currentMenu.focusOffset = menuFocus;
	        if (restoreFocus) currentMenu.focusOffset = savedFocus;

            restoreFocus = false;
            skipFocus = false;
            if (restoreScroll) {
                restoreScroll = false;
                currentMenu.focusOffset = savedFocusValue;
            }
            int i1 = DataStore.blocksB[dayIndex].length;
            String s1 = null;
            int j1 = -1;
            for (int i = 0; i < i1; i++) {
                byte[] b1 = DataStore.blocksB[dayIndex][i];
                if (b1[0] == 124) {
                    s1 = glyphMap.decode(b1);
                    int bar = s1.indexOf('|', 1);
                    j1 = Integer.parseInt(s1.substring(1, bar));
                    s1 = s1.substring(bar + 1);
                    currentMenu.addItem(new HeaderItem(s1));
                    continue;
                }
                int minutes = ((b1[0] - 48)*10+b1[1]-48)*60+((b1[2]-48)*10+b1[3]-48);
                if (minutes < 360) minutes += 1440;
                long[] al2;
                boolean flag = containsEntry(al2 = new long[] { DataStore.favoriteDates[dayIndex], j1, minutes });
                currentMenu.addItem(new WrappedTextItem(b1, i % 2 == 0 ? RowColors.evenRow : RowColors.oddRow,
                        favEditMode, flag, al2));
            }
        }
        currentMenu.paint(graphics);
    }

    /**
     * Any key press clears the restart notice even while a worker blocks input.
     */
    public final void keyPressed(int keyCode) {
        needRestart = false;

        if (threadRunning) return;

        keyCode = mapKeyCode(keyCode);
        handleKey(keyCode);
    }

    /**
     * Repeats are taken only when more than 200 ms have passed since the last handled key, and
     * never for command keys, so holding a key only scrolls.
     */
    public final void keyRepeated(int i) {
        if (System.currentTimeMillis() - lastKeyTime <= 200L) return;
        if (threadRunning) return;

        if ((i = mapKeyCode(i)) == menuKey || i == channelListKey || i == selectKey
                || i == backKey || i == footerKey || i == deleteKey || i == saveKey
                || i == loadingFrame || i == retryCount || i == viewBit2Key
                || i == viewBit1Key || i == topKey || i == keepScrollKey) return;

        handleKey(i);
    }

    /**
     * Passes the key to the current menu first, then handles day paging, popups, back, select and
     * the view keys. Most branches return after setting a new screen, so one key does at most one
     * action.
     */
    private void handleKey(int keyCode) {
        newsAlert = false;
        // Until the paint builds the menu of a screen (behind a loading message or startup), keys
        // are let go.
        if (screenState != 0 && currentMenu == null) return;
        if (screenState == 2) saveMenuFocus();
        lastKeyTime = System.currentTimeMillis();
        if (screenState != 0) {
            if (currentMenu.handleKey(keyCode)) {
                // While in settings, each change is parsed again so that the clock label follows
                // the offset as it is typed.
                if (screenState == 2304) updateTitle();
                requestRepaint();
            }
        }

        if ((screenState & 0x662) > 0) {
            prevScreen = screenState;
            savedMode = scrollPos;
            savedFocus = currentMenu.focusOffset;
        }

        if (screenState == 256) channelIndex = currentMenu.selected;

        // previous day
        if ((keyCode == leftKey
                || keyCode == (!keyMapEnabled && !softKeysEnabled ? leftKey : 52))
                && dayIndex > 0 && (screenState == 2 || screenState == 1536)) {
            dayIndex--;
            currentMenu = null;
            requestRepaint();
            return;
        }

        // next day
        if ((keyCode == rightKey
                || keyCode == (!keyMapEnabled && !softKeysEnabled ? rightKey : 54))
                && dayIndex < lastDay && (screenState == 2 || screenState == 1536)) {
            dayIndex++;
            currentMenu = null;
            requestRepaint();
            return;
        }

        // Opens the channel-list popup from home, lists, about, startup, favorites or news, but
        // not from forms or while a popup is open, and not in all-channels mode.
        if (keyCode == channelListKey && !showAllChannels && !favEditMode
                && ((screenState & 0x1905) == 0 || screenState == 1536 || screenState == 6144)
                && (screenState & 0x18) == 0) {
            screenState = 16;
            releaseMenu();
            requestRepaint();
            return;
        }

        // On the selection screen this key opens the properties of the focused channel, saving the
        // checkbox states first.
        if (keyCode == channelListKey && screenState == 256) {
            hasFavorites = true;
            channelFlags = getSelectedFlags();
            screenState = 4352;
            releaseMenu();
            requestRepaint();
            return;
        }

        if (keyCode == menuKey && !favEditMode && ((screenState & 0x1905) == 0
                || screenState == 1536 || screenState == 6144
                && newsFields != null) && (screenState & 0x18) == 0) {
            releaseMenu();
            screenState = 8;
            requestRepaint();
            return;
        }

        if (keyCode == backKey) {
            if ((screenState & 0x18) > 0 || screenState == 256 || screenState == 2048
                    || screenState == 128 || screenState == 6144) {
                goBack();
                return;
            }
            if (screenState == 2304 && currentMenu.selected != 1 && currentMenu.selected != 11) {
                goBack();
                return;
            }
            if (screenState == 4 && currentMenu.selected != 1) {
                goBack();
                return;
            }
            if (screenState == 2 || screenState == 1536) {
                if (!favEditMode) {
                    favEditMode = true;
                    savedViewFlags = viewFlags;
                    // Edit mode parks viewFlags at 4 and restores it on exit. saveSettings also
                    // restores it.
                    viewFlags = 4;
                } else {
                    favEditMode = false;
                    viewFlags = savedViewFlags;
                }
                currentMenu = null;
                requestRepaint();
                return;
            }
        } else {
            // Keypad 5 (53) also selects in the two popups.
            if ((keyCode == selectKey || keyCode == 53) && (screenState & 0x18) > 0) {
                handleSelect();
                return;
            }

            // Select on a form screen acts only on a command button that reports checked, and
            // clears that button first so that it fires once.
            if (keyCode == selectKey && (screenState & 0x1904) > 0) {
                switch (screenState) {
                    case 4:
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            String s = heightField.getText();

                            // An empty query leaves the form as it is.
                            if (s.length() > 0) {
                                loadedChannel = -1;

                                switchScreen(1, "   Поиск.   ");
                                searchText = s;
                                // The "current channel" box gives scope 0; otherwise every channel
                                // is searched.
                                searchScope = soundCheck.checked ? 0 : 1;
                                searchExact = fullscreenCheck.checked;

                                // The query joins the history only when it is not already there;
                                // an empty or missing history starts with this query.
                                if (todayCheck.checked) {
                                    ObjectVector past = new ObjectVector();

                                    if (searchHistory != null) past.setElements(searchHistory);
                                    if (past.size() < 1) {
                                        past.add(s);
                                        searchHistory = new String[past.size()];
                                        past.copyTo((String[]) searchHistory);
                                    } else
                                        if (past.size() > 0 && past.indexOf(s) < 0) {
                                        past.add(s);
                                        searchHistory = new String[past.size()];
                                        past.copyTo((String[]) searchHistory);
                                        }
                                }
                                currentMenu = null;
                                startSearchRun();
                                break;
                            }
                            break;
                        }
                        if (cancelCommand.isChecked()) {
                            cancelCommand.setChecked(false);
                            goBack();
                            break;
                        }
                        break;

                    // Both accept buttons apply the checkbox changes; "Загрузить" then opens the
                    // loader when the queue has channels.
                    case 256:
                        hasFavorites = false;
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            applySelection();
                            goBack();
                            break;
                        }
                        if (secondCommand.isChecked()) {
                            secondCommand.setChecked(false);
                            applySelection();
                            if (hasChannels())
                                openLoader(0);
                            break;
                        }
                        if (cancelCommand.isChecked()) {
                            cancelCommand.setChecked(false);
                            goBack();
                            break;
                        }
                        break;

                    case 2048:
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            sessionBytes = 0;
                            earlierBytes = 0;
                            updateInfo();
                            releaseMenu();
                            requestRepaint();
                        }
                        if (secondCommand.isChecked()) {
                            secondCommand.setChecked(false);
                            clearStorage();
                            showAllChannels = true;
                            updateInfo();
                            releaseMenu();
                            requestRepaint();
                        }
                        if (cancelCommand.isChecked()) {
                            cancelCommand.setChecked(false);
                            goBack();
                            break;
                        }
                        break;

                    case 2304:
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            // A changed keyboard layout needs a restart, as does a changed
                            // full-screen flag.
                            int vl = keyboardChoice.getIndex()-1;
                            if (keyboardLayout != vl) {
                                keyboardLayout = vl;
                                needRestart = true;
                            }
                            dateFormat = dateFormatChoice.getIndex()-1;
                            settingValues[1] = soundCheck.checked ? "1" : "0";
                            settingValues[6] = todayCheck.checked ? "1" : "0";
                            if (platformCode == 4) {
                                if (fullScreen != fullscreenCheck.checked) {
                                    settingValues[7] = "1";
                                    fullScreen = fullscreenCheck.checked;
                                    needRestart = true;
                                }
                            }
                            zoneText = offsetField.getText();
                            String height = heightField.getText();
                            int temp = height.length() > 0 ? Integer.parseInt(height) : 0;
                            // Heights of 50 or less, an empty one, or the current height, are
                            // ignored.
                            if (temp > 50 && temp != fullHeight) {
                                settingValues[7] = height;
                                screenHeight = temp;
                                fullHeight = temp;
                                needRestart = true;
                            }
                            saveState(1);
                            goBack();
                            return;
                        }
                        if (cancelCommand.isChecked()) {
                            cancelCommand.setChecked(false);
                            goBack();
                            break;
                        }
                        break;

                    case 4352:
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            String s = offsetField.getText();
                            // An offset that fails the check is dropped, but the channel is still
                            // marked edited, so goBack from the selection screen reloads the
                            // current channel if its mark is set.
                            if (checkTimeZone(s)) {
                                DataStore.zoneOffsets[channelIndex - 1] = parseTimeZone(s);
                                rebuildMenu();
                            }
                            screenState = 256;
                            setSelectedFlags(channelFlags);
                            editedFlags[channelIndex - 1] = true;
                            releaseMenu();
                            requestRepaint();
                            return;
                        }
                        if (secondCommand.isChecked()) {
                            secondCommand.setChecked(false);
                            screenState = 256;

                            setSelectedFlags(channelFlags);
                            releaseMenu();
                            requestRepaint();
                            return;
                        }
                        break;

                    case 6144:
                        if (okCommand.isChecked()) {
                            okCommand.setChecked(false);
                            openLoader(1);
                            return;
                        }
                        if (secondCommand.isChecked()) {
                            secondCommand.setChecked(false);
                            goBack();
                        }
                        break;

                    default:
                        break;
                }
                return;
            }

            // This key flips bit 2 of viewFlags (0 and 2, 1 and 3). The viewBit1Key below
            // flips bit 1. The two bits act as independent view flags.
            if (keyCode == viewBit2Key && (screenState & 0x191d) == 0) {
                // Mapping 0↔2 and 1↔3; any other value, such as 4 in edit mode, is left unchanged
                // but the list is still rebuilt.
                if (viewFlags == 0) viewFlags = 2;
                else if (viewFlags == 1) viewFlags = 3;
                else if (viewFlags == 2) viewFlags = 0;
                else if (viewFlags == 3) viewFlags = 1;
                currentMenu = null;
                requestRepaint();
                return;
            }

            if (keyCode == topKey && (screenState & 0x1904) == 0) {
                currentMenu = null;
                skipFocus = true;
                requestRepaint();
                return;
            }

            if (keyCode == keepScrollKey && (screenState & 0x1904) == 0) {
                // The menu is rebuilt with its scroll value kept. topKey rebuilds it at the
                // top instead.
                savedFocusValue = currentMenu.getScrollRange();
                currentMenu = null;
                restoreScroll = true;
                requestRepaint();
                return;
            }

            // Saves all state and quits the application.
            if (keyCode == saveKey && (screenState & 0x191d) == 0) {
                saveSettings();
                return;
            }

            if (keyCode == viewBit1Key && (screenState & 0x191d) == 0) {
                if (viewFlags == 0) viewFlags = 1;
                else if (viewFlags == 1) viewFlags = 0;
                else if (viewFlags == 2) viewFlags = 3;
                else if (viewFlags == 3) viewFlags = 2;
                currentMenu = null;
                requestRepaint();
                return;
            }

            if (keyCode == footerKey && (screenState & 0x191d) == 0) {
                footerShown = !footerShown;
                currentMenu = null;
                requestRepaint();
            }
        }
    }

    /**
     * Saves state groups 1, 4, 2 and 3 in that order, updating the status text between them, then
     * asks the MIDlet to quit. viewFlags are restored first, so edit mode is never saved.
     */
    private void saveSettings() {
        settingsSaved = true;
        currentMenu = null;
        screenState = !showAllChannels && !noData ? 2 : 0;
        if (viewFlags > 3) viewFlags = savedViewFlags;
        needsSave = true;
        TvMessageBox.getInstance().show("Сохр. параметров");
        showStatus("Сохр. параметров.");
        saveState(1);
        saveState(4);
        showStatus("Сохр. параметров..");
        saveState(2);
        showStatus("Сохр. параметров...");
        saveState(3);
        showStatus("Завершение работы...");
        ((TVControl) midlet).quit();
    }

    /**
     * All-channels or no-data mode always returns home. Leaving channel selection after editing
     * the open channel's offset reloads it so that the new offset applies. Otherwise the list
     * screen recorded in prevScreen is rebuilt with its saved scroll and focus.
     */
    private void goBack() {
        if (showAllChannels || noData) {
            screenState = 0;
            requestRepaint();
            return;
        }
        if (screenState == 256 && isChannelEdited()) {
            switchScreen(1, "Распаковка. ");
            loadChannel(DataStore.currentIndex);
            return;
        }
        scrollPos = savedMode;
        restoreFocus = true;
        screenState = prevScreen;
        currentMenu = null;
        requestRepaint();
    }

    private boolean isChannelEdited() {
        return editedFlags[DataStore.currentIndex];
    }

    /**
     * Acts on the item chosen in the main-menu popup (screen 8) or the channel-list popup (screen
     * 16).
     */
    private void handleSelect() {
        if (screenState == 8) {
            scrollPos = currentMenu.selected;
            switch (scrollPos) {
                default:
                    break;

                case 0:
                    // Opening the channel list from the menu is ignored in all-channels mode.
                    if (!showAllChannels) switchScreen(16, null);
                    requestRepaint();
                    break;

                case 1:
                    if (!showAllChannels && !noData) {
                        switchScreen(4, null);
                        menuFocus = 0;
                    }
                    requestRepaint();
                    break;

                case 2:
                    if (hasChannels()) openLoader(0);
                    else {
                        screenState = 8;
                        requestRepaint();
                    }
                    break;

                case 3:
                    switchScreen(256, null);
                    // Edit marks start empty each time the selection screen is opened.
                    editedFlags = new boolean[DataStore.channelCount];
                    rebuildMenu();
                    releaseMenu();
                    requestRepaint();
                    break;

                // The stored zone offset is applied before the clock text is read, so the settings
                // label shows local time.
                case 4:
                    switchScreen(2304, null);
                    calendar.setOffset(zoneOffset);
                    clock = calendar.formatDate(10);
                    releaseMenu();
                    requestRepaint();
                    break;

                case 5:
                    loadedChannel = 100;
                    switchScreen(2048, null);
                    updateInfo();
                    releaseMenu();
                    requestRepaint();
                    break;

                case 6:
                    loadedChannel = 100;
                    switchScreen(6144, null);
                    releaseMenu();
                    requestRepaint();
                    break;

                case 7:
                    loadedChannel = 100;
                    switchScreen(128, null);
                    releaseMenu();
                    requestRepaint();
                    break;

                case 8:
                    saveSettings();
                    break;
            }
            return;
        }
        if (screenState == 16) {
            // Items 0 and 1 are favorites and now on TV, giving -2 and -1; later items index
            // DataStore.queue.
            currentChannel = currentMenu.selected - 2;
            // Picking the channel already shown goes back to it, unless the last list was search
            // results.
            if (prevScreen == 32 || currentChannel != loadedChannel) {
                if (currentChannel == -2) {
                    // Favorites run only when some channel has a favorite and the open channel has
                    // data.
                    dateStamps = collectDates(1);
                    if (!noData && dateStamps != null && dateStamps.length > 0) {
                        switchScreen(1536, null);
                        loadedChannel = 100;
                        menuFocus = 0;
                        startFullUpdate();
                        return;
                    }
                    requestRepaint();
                    return;
                }
                if (currentChannel == -1) {
                    if (!noData) {
                        switchScreen(1, "Распаковка. ");
                        loadedChannel = 100;
                        menuFocus = 0;
                        startUnpack();
                        return;
                    }
                    requestRepaint();
                    return;
                }
                loadedChannel = currentChannel;
                restoreFocus = false;
                int channel = DataStore.queue[currentChannel];
                // The channel already held in blocks is shown again without parsing, with all its
                // days available.
                if (DataStore.currentIndex != channel) {
                    switchScreen(1, "Распаковка. ");
                    selectChannel(channel);
                    return;
                }
                currentMenu = null;
                lastDay = DataStore.timestamps.length - 1;
                screenState = 2;
                requestRepaint();
                return;
            } else {
                goBack();
                return;
            }
        }
    }

    /**
     * Hands the display to a loader canvas in the given launchMode and leaves this screen in the
     * startup state.
     */
    private void openLoader(int mode) {
        launchMode = mode;
        syncCanvasState();
        releaseMenu();
        menuFocus = 0;
        screenState = 1024;
        Canvas loader = null;
        if (platformCode == 1) {
            try {
                // Loaded by name, so the class is needed only when platformCode is 1. Any
                // Throwable leaves loader null, and null is then passed to setCurrent.
                Class loaderClass = Class.forName("com.melterix.tv.nokia.c");
                loader = (Canvas)loaderClass.newInstance();
            } catch (Throwable rex) {
            }
        } else loader = new LoaderCanvas();

        Display.getDisplay(midlet).setCurrent(loader);
    }

    private static boolean hasChannels() {
        return DataStore.queue.length > 0;
    }

    /**
     * Adds every row of each day that contains searchText, with a header of the channel title and
     * the day's date before the first match of that day. After each day, results found so far,
     * from any channel, are published to screen 32. source 1 reads blocksC and lastTimes,
     * otherwise blocks and timestamps.
     */
    public final void searchChannels(int dayCount, int source, int channel) {
        for (int day = 0; working && day < dayCount; day++) {
            boolean newDay = true;
            byte[][] searchBlocks;
            if (source == 1) searchBlocks = DataStore.blocksC[day];
            else searchBlocks = DataStore.blocks[day];
            int k1 = searchBlocks.length;
            int l1 = 0;

            for (; working && l1 < k1; l1++)
                if (matchesQuery(searchBlocks[l1], searchText)) {
                    if (newDay) {
                        if (source == 1) calendar.setTime(DataStore.lastTimes[day]);
                        else calendar.setTime(DataStore.timestamps[day]);
                        searchResults.add(glyphMap.encode((new StringBuffer()).append("|")
                            .append(DataStore.titles[channel])
                            .append(" ").append(calendar.formatDate(12)).toString()));
                        newDay = false;
                    }
                    searchResults.add(searchBlocks[l1]);
                }

            showStatus("Поиск...");
            int g1;
            if ((g1 = searchResults.size()) > 0) {
                searchFound = true;
                listItems = new byte[g1][];
                searchResults.copyTo(listItems);
                needsSave = false;
                saveMenuFocus();
                currentMenu = null;
                screenState = 32;
                requestRepaint();
            }
        }
    }

    /**
     * Status text goes to the message box only while needsSave is true, so it cannot cover a
     * screen a worker has already shown.
     */
    public final void showStatus(String s) {
        if (!needsSave) return;
        TvMessageBox.getInstance().setMessage(s);
        requestRepaint();
    }

    /**
     * Synchronized so that the worker, the refresh thread and key handlers do not repaint at the
     * same time. serviceRepaints is skipped when siemensS75 is set.
     */
    public final synchronized void requestRepaint() {
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
            return;
        }
        repaint();
        if (!siemensS75) serviceRepaints();
    }

    /**
     * Reads the stored bytes of the given record id and unpacks them into unpackedData. On
     * IOException unpackedData becomes null.
     */
    public final void loadData(int channel) {
        responseBytes = loadBytes(String.valueOf(channel));
        try {
            if (responseBytes != null) {
                unpackedData = com.java4ever.apime.io.a.a(responseBytes);
                if (loadMode == 2) showStatus("Поиск..");
                else showStatus("Распаковка...");
                responseBytes = null;
            }
        } catch (IOException iOException) {
            unpackedData = null;
        }
        System.gc();
    }

    /**
     * Returns the index of the row airing at the given minute: the last row that starts at or
     * before it. Rows 06:00, 08:30, 10:00 at 09:00 (540) give 360, 510, then 600 > 540, so index
     * 1. When no row starts later the last index is returned, and when the first row already
     * starts later the result is 0.
     */
    public static int findSlot(int minutes, int source) {
        int j1;
        if (source == 1) j1 = DataStore.blocksC[0].length;
        else j1 = DataStore.blocks[0].length;
        int blockIndex = j1 - 1;
        for (int i3 = 0; i3 < j1; i3++) {
            byte[] block;
            if (source == 1) block = DataStore.blocksC[0][i3];
            else block = DataStore.blocks[0][i3];
            // Rows are "HH:MM...", so hours are bytes 0-1 and minutes bytes 3-4.
            int l2 = ((block[0] - 48)*10+(block[1]-48))*60+(block[3]-48)*10+(block[4]-48);
            if (l2 < 360) l2 += 1440;
            if (l2 > minutes) {
                blockIndex = i3 - 1;
                break;
            }
        }
        if (blockIndex > 0) return blockIndex;
        else return 0;
    }

    private static int currentMinutes() {
        calendar.updateTime();
        return calendar.minutesOfDay();
    }

    /**
     * Parses zoneText, or the settings field while settings are shown. A valid offset is applied
     * to the calendar and refreshes the clock label at item 2; an invalid one shows "Не GMT"
     * there.
     */
    private void updateTitle() {
        String text = zoneText;
        if (screenState == 2304) text = offsetField.getText();
        if (checkTimeZone(text)) {
            zoneOffset = parseTimeZone(text);
            calendar.setOffset(zoneOffset);
            if (screenState == 2304) {
                currentMenu.removeItem(2);
                clock = calendar.formatDate(10);
                infoLabel = new TextLabel(clock);
                currentMenu.insertItem(infoLabel, 2);
            }
        }  else
            if (screenState == 2304) {
                currentMenu.removeItem(2);
                infoLabel = new TextLabel("Не GMT");
                currentMenu.insertItem(infoLabel, 2);
            }
    }

    private static boolean checkTimeZone(String string) {
        return DateTimeFormatter.isValidOffset(string);
    }

    private static int parseTimeZone(String time) {
        return DateTimeFormatter.parseOffset(time);
    }

    /**
     * Maps each Russian or Latin lowercase letter to the uppercase letter at the same position in
     * the second string; other characters pass through. For example "ёж1" gives "ЁЖ1".
     */
    private static String toUpperCase(String string) {
        int k = 0;
        String s1 = "";
        for (int length = string.length(); k < length; k++) {
            int a2 = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяabcdefghijklmnopqrstuvwxyz".indexOf(string.charAt(k));
            if (a2 > -1) s1 = (new StringBuffer()).append(s1).
                    append("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(a2)).toString();
            else s1 = (new StringBuffer()).append(s1).append(string.charAt(k)).toString();

        }

        return s1;
    }

    /**
     * Case-insensitive substring test on the decoded row; both sides are trimmed first. A query
     * that trims to empty matches every row, since indexOf("") is 0.
     */
    private boolean matchesQuery(byte[] searchBytes, String query) {
        boolean tmp = false;
        String s1 = toUpperCase(query.trim());
        String s2 = toUpperCase(glyphMap.decode(searchBytes).trim());
        if (s2.indexOf(s1) > -1) tmp = true;
        return tmp;
    }

    // fields are separated by '|': start time (hex seconds), day count, then the programme entries
    public final void parseSchedule(byte[] data, boolean firstDayOnly) {
        // The offset of channel DataStore.count is added to every entry time, so callers must set
        // count before parsing.
        int timeOffsetLocal = DataStore.zoneOffsets[DataStore.count];
        int dateTime = calendar.dateStamp();
        int skipDays = 0;
        long today = DateTimeFormatter.toMillis(dateTime);
        ObjectVector scheduleItems = new ObjectVector();
        long time = 0L;
        int state = 1;
        int start = 0;
        int field = 0;
        int lastMinute = 0;
        int slot = 0;
        int day = 0;
        int dayCount = 0;
        int totalLength = data.length;
        for (int i = 0; i < totalLength; i++) {
            if (data[i] == 124) {
                int length;
                byte[] b = new byte[length = i - start];
                System.arraycopy(data, start, b, 0, length);
                // Fields 0 and 1 are header fields and field 2 is skipped; entries start at field
                // 3.
                if (field < 3) {
                    switch (field) {
                        case 0:
                            time = Long.parseLong(new String(b), 16) * 1000L;
                            break;

                        case 1:
                            // Days already past are dropped: with a start two days before today
                            // and a stored count of "07", skipDays is 2 and dayCount 5.
                            skipDays = (int) ((today - time) / 86400000L);
                            dayCount = (b[0] - 48) * 10 + (b[1] - 48 - skipDays);
                            if (firstDayOnly) dayCount = 1;
                            if (loadMode == 0) {
                                DataStore.blocks = new byte[dayCount][][];
                                DataStore.timestamps = new long[dayCount];
                            } else {
                                DataStore.blocksC = new byte[dayCount][][];
                                DataStore.lastTimes = new long[dayCount];
                            }
                            showStatus("Обработка..");
                            break;

                        default:
                            break;
                    }
                } else {
                    int minutes;
                    // The first four digits are read as a decimal minute count, then shifted by
                    // the offset and wrapped into 0..1439. For example "1430" with offset 60 gives
                    // 1490, which becomes 50 and formatTime turns into "00:50".
                    if ((minutes = (b[0] - 48) * 1000 + (b[1] - 48) * 100 + (b[2] - 48) * 10 + b[3] - 48
                            + timeOffsetLocal) < 0) minutes += 1440;
                    else if (minutes > 1439) minutes -= 1440;
                    byte[] detailBytes = formatTime(minutes, length + 1, b);
                    // When the first entry falls before 06:00 under a negative offset, state 0
                    // makes the first flush store without advancing slot or day, so the next flush
                    // overwrites that slot.
                    if (state == 1 && minutes < 360 && field < 5 && timeOffsetLocal < 0) state = 0;
                    else if (state == 1 && timeOffsetLocal >= 0) state = 2;
                    else if (state == 1 && field < 5) state = 2;

                    // Rotates the minute so that 06:00 is 0: 02:00 (120) gives 1200 and 07:00
                    // (420) gives 60. A drop in this value marks the start of a new broadcast day.
                    int shifted = minutes < 360 ? 1080 + minutes : minutes - 360;
                    if ((lastMinute > shifted || i == totalLength - 1) && slot < dayCount) {
                        // Days before skipDays are counted in day but not stored.
                        if (day >= skipDays) {
                            if (loadMode == 0) {
                                DataStore.timestamps[slot] = time + 86400000L * day;
                                DataStore.blocks[slot] = new byte[scheduleItems.size()][];
                                scheduleItems.copyTo(DataStore.blocks[slot]);
                            } else {
                                DataStore.lastTimes[slot] = time + 86400000L * day;
                                DataStore.blocksC[slot] = new byte[scheduleItems.size()][];
                                scheduleItems.copyTo(DataStore.blocksC[slot]);
                            }
                            if (loadMode == 0) lastDay = slot;
                            // In channel mode the list is shown as soon as the day being viewed is
                            // parsed, while later days keep loading.
                            if (loadMode == 0 && lastDay >= dayIndex) {
                                showStatus("Обработка...");
                                needsSave = false;
                                if (currentMenu != null)
                                    currentMenu.setTitlePosition(lastDay, dayIndex);
                                noData = false;
                                screenState = 2;
                                requestRepaint();
                            }
                            if (state > 1) slot++;
                            // With firstDayOnly the loop stops right after the first stored day.
                            if (firstDayOnly && day == skipDays) break;
                        }

                        if (state > 1) day++;
                        else state = 2;

                        scheduleItems.clear();
                    }

                    lastMinute = shifted;
                    scheduleItems.add((byte[])detailBytes);
                }
                field++;
                start = i + 1;
            }
        }

        // An open channel with no days at all sends the viewer to the home screen in no-data mode.
        if (DataStore.blocks.length < 1 && loadMode == 0) {
            noData = true;
            screenState = 0;
            requestRepaint();
        }
    }

    /**
     * Builds a row of length bytes: "HH:MM" from the minute count, then source from byte 4 on. For
     * example 545 minutes gives "09:05".
     */
    private static byte[] formatTime(int minutes, int length, byte[] source) {
        byte[] abyte1;
        (abyte1 = new byte[length])[2] = 58;
        int j1 = minutes / 60;
        minutes -= j1 * 60;
        if (j1 > 23) j1 -= 24;
        if (j1 < 10) {
            abyte1[0] = 48;
            abyte1[1] = (byte)(j1 + 48);
        } else {
            abyte1[0] = (byte)(j1/10+48);
            abyte1[1] = (byte)(j1%10+48);
        }

        if (minutes < 10) {
            abyte1[3] = 48;
            abyte1[4] = (byte)(minutes + 48);
        } else {
            abyte1[3] = (byte)(minutes / 10 + 48);
	    abyte1[4] = (byte)(minutes % 10 + 48);
        }
        System.arraycopy(source, 4, abyte1, 5, length - 5);
        return abyte1;
    }

    /**
     * Starts at most one thread, which makes the footer clock blink while footerShown is set and a
     * list screen is shown. It stops on exit or when the screen or footer changes, and it checks
     * every 6 s while a worker is busy.
     */
    private void startRefreshThread() {
        if (refreshThread == null || !refreshThread.isAlive()) {
            refreshThread = new Thread() {
                public final void run() {
                    do {
                        if (settingsSaved) break;
                        if (!footerShown) break;
                        if ((screenState & 0x191d) != 0) break;
                        if (screenState == 128) break;
                        if (drawThread != null && drawThread.isAlive()) {
                            try {
                                Thread.sleep(6000L);
                            } catch (InterruptedException interruptedException) {
                            }
                            continue;
                        }
                        // Only the clock colon changes, so only the footer strip is repainted.
                        if (currentMenu != null) currentMenu.blinkColon();
                        // Only the strip at the bottom, glyphHeight plus 3 pixels high, is
                        // repainted.
                        if (canvas != null)
                            canvas.repaint(0, screenHeight - (glyphHeight + 3), screenWidth, screenHeight);
                        else
                            repaint(0, screenHeight - (glyphHeight + 3), screenWidth, screenHeight);
                        // Waits about 1.2 s between blinks.
                        try {
                            long l1 = System.currentTimeMillis();
                            long l2;
                            if ((l2 = System.currentTimeMillis()-l1) < 1200L)
                                synchronized(this) {
                                    wait(1200L - l2);
                                }
                        } catch (InterruptedException iie) {
                        }
                    } while (true);
                }
            };
            refreshThread.start();
            Thread.yield();
        }
    }
}
