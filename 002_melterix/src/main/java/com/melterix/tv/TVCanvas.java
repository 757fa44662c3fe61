package com.melterix.tv;

import com.melterix.DataStore;
import com.melterix.GlyphMap;
import com.melterix.GradientFill;
import com.melterix.ProgressBar;
import com.melterix.TvCanvas;
import com.melterix.io.ResourceLoader;
import com.melterix.menu.RowColors;
import com.melterix.menu.MultiTapInput;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loading canvas of the TV application.
 * 
 * Runs on the static loaderThread, loads fonts, images, options, key codes,
 * channel and favorite data into the shared state and draws the progress
 * through ProgressBar while doing so. It also builds the multi-tap key tables
 * used for text input.
 */

public final class TVCanvas extends Canvas implements Runnable {

	// Channel list, settings, and state data lists loaded from resources
	private String[] settings = null, channels = null, channelStates = null;
	// Resource loader for reading packaged files (channels.ini, seting.ini, key.ini)
	private ResourceLoader resources = null;
	// Static thread used for background initialization while progress bar shows
	public static Thread loaderThread;
	// Platform code (1=Nokia, 2=Siemens, 3=Motorola, 4=MIDP 2.0, 0=other)
	public static short platformCode;
	// The MIDlet, handed over to TvCanvas during loading
	public static MIDlet midlet;
	// Canvas repainted instead of this one while loading, if set
	private Canvas canvas = null;
	// Multi-tap input key mapping tables for T9-style text entry with different language/mode variants
	/** First key : 0, multi tap values ('0', '+', '-'). **/
	private final char[] keyZeroChars = new char[]{'0', '+', '-' };
	/** First key (alt): 1 symbols - 1 . - ' + ! " * # $ % ( ) @ & _ ~ ` ^ = \ | , / ? < > : ; [ ] **/
	private final char[] keyOneChars = new char[]{'1', '.', '-', '\'', '+', '!', '"', '*', '#', '$', '%', '(', ')', '@', '&', '_', '~', '`', '^', '=', '\\', '|', ',', '/', '?', '<', '>', ':', ';', '[', ']' }, keyOneAltChars = new char[]{'.', ',', '-', '?', '!', '`', '@', ':', ';', '/', '(', ')', '1' };	/** Second key: 2 (RU) - А Б В Г а б в г 2 (EN) - A B C a b c **/
	private final char[] keyTwoChars = new char[]{'А', 'Б', 'В', 'Г', 'а', 'б', 'в', 'г', '2', 'A', 'B', 'C', 'a', 'b', 'c' };
	/**
	 * Third key: 3 (RU) - Д Е Ё Ж З д е ё ж з 3 (EN) - D E F d e f
	 **/
	private final char[] keyThreeChars = new char[]{'Д', 'Е', 'Ё', 'Ж', 'З', 'д', 'е', 'ё', 'ж', 'з', '3', 'D', 'E', 'F', 'd', 'e', 'f' };
	/**
	 * Fourth key: 4 (RU) - И Й К Л и й к л 4 (EN) - G H I g h i
	 **/
	private final char[] keyFourChars = new char[]{'И', 'Й', 'К', 'Л', 'и', 'й', 'к', 'л', '4', 'G', 'H', 'I', 'g', 'h', 'i' };
	/**
	 * Fifth key: 5 (RU) - М Н О м н о 5 (EN) - J K L j k l
	 **/
	private final char[] keyFiveChars = new char[]{'М', 'Н', 'О', 'м', 'н', 'о', '5', 'J', 'K', 'L', 'j', 'k', 'l' };
	/**
	 * Fifth key (alt): 5 (RU) - М Н О П м н о п 5 (EN) - J K L j k l
	 **/
	private final char[] keyFiveAltChars = new char[]{'М', 'Н', 'О', 'П', 'м', 'н', 'о', 'п', '5', 'J', 'K', 'L', 'j', 'k', 'l' };
	/**
	 * Sixth key: 6 (RU) - П Р С п р с 6 (EN) - M N O m n o
	 **/
	private final char[] keySixChars = new char[]{'П', 'Р', 'С', 'п', 'р', 'с', '6', 'M', 'N', 'O', 'm', 'n', 'o' };
	/**
	 * Sixth key (alt): 6 (RU) - Р С Т У р с т у 6 (EN) - M N O m n o
	 **/
	private final char[] keySixAltChars = new char[]{'Р', 'С', 'Т', 'У', 'р', 'с', 'т', 'у', '6', 'M', 'N', 'O', 'm', 'n', 'o' };
	/**
	 * Seventh key: 7 (RU) - Т У Ф Х т у ф х 7 (EN) - P Q R S p q r s
	 **/
	private final char[] keySevenChars = new char[]{'Т', 'У', 'Ф', 'Х', 'т', 'у', 'ф', 'х', '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's' };
	/**
	 * Seventh key (alt): 7 (RU) - Ф Х Ц Ч ф х ц ч 7 (EN) - P Q R S p q r s
	 **/
	private final char[] keySevenAltChars = new char[]{'Ф', 'Х', 'Ц', 'Ч', 'ф', 'х', 'ц', 'ч', '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's' };
	/**
	 * Eighth key: 8 (RU) - Ц Ч Ш Щ Ъ ц ч ш щ ъ 8 (EN) - T U V t u v
	 **/
	private final char[] keyEightChars = new char[]{'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'ц', 'ч', 'ш', 'щ', 'ъ', '8', 'T', 'U', 'V', 't',
			'u', 'v' };
	/**
	 * Eighth key (alt): 8 (RU) - Ш Щ Ъ Ы ш щ ъ ы 8 (EN) - T U V t u v
	 **/
	private final char[] keyEightAltChars = new char[]{'Ш', 'Щ', 'Ъ', 'Ы', 'ш', 'щ', 'ъ', 'ы', '8', 'T', 'U', 'V', 't', 'u', 'v' };
	/**
	 * Ninth key: 9 (RU) - Ы Ь Э Ю Я ы ь э ю я 9 (EN) - W X Y Z w x y z
	 **/
	private final char[] keyNineChars = new char[]{'Ы', 'Ь', 'Э', 'Ю', 'Я', 'ы', 'ь', 'э', 'ю', 'я', '9', 'W', 'X', 'Y', 'Z', 'w',
			'x', 'y', 'z' };
	/**
	 * Ninth key (alt): 9 (RU) - Ь Э Ю Я ь э ю я 9 (EN) - W X Y Z w x y z
	 **/
	private final char[] keyNineAltChars = new char[]{'Ь', 'Э', 'Ю', 'Я', 'ь', 'э', 'ю', 'я', '9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z' };
	/**
	 * Space key: <space> **/
	private final char[] keySpaceChars = new char[]{' ' };

	/**
	 * Constructor that initializes viewport dimensions from parameters or current screen size,
	 * configures ProgressBar layout and prepares the background loader thread.
	 */
	public TVCanvas(int requestedHeight, int requestedWidth) {
		// A zero argument means the canvas's own size is used for that dimension.
		height = requestedHeight == 0 ? getHeight() : requestedHeight;
		width = requestedWidth == 0 ? getWidth() : requestedWidth;
		ProgressBar.getInstance().layout(height, width);
		loaderThread = new Thread(this);
	}

	public final void setCanvas(final Canvas canvas) {
		this.canvas = canvas;
	}

	private boolean isSiemens;  		// on the Siemens S75 serviceRepaints() is skipped
	private Runtime runtime; 			// used to check free memory and run the GC while loading
	private int paintCount = 0, // current progress step for loader display
			height = 0, width = 0; 	// dimensions of main content area

  /**
   * run() calls this exactly 11 times, matching the step total passed to drawProgress. Adding or
   * removing a call needs that total changed too.
   */
  private synchronized void refresh() { 
    paintCount ++;
    
    if (canvas != null) {
      canvas.repaint();
      // serviceRepaints() makes the progress frame paint before loading continues; without it the
      // frame might only appear after the work is done.
      canvas.serviceRepaints();
    } else {
      repaint();
      if (!isSiemens) {
        serviceRepaints();
      }
    }
    // The collector runs only when free memory drops below 31000 bytes, not on every step.
    if (runtime.freeMemory() < 31000L) { 
      runtime.gc();
    }
  }

	public final void paint(final Graphics g) {
		final ProgressBar progressBar = ProgressBar.getInstance();
		// 11 is the total number of loading steps; paintCount is the current one.
		progressBar.drawProgress(g, paintCount, 11);
	}

	/**
	 * Background initialization thread run.
	 * Loads options, key codes, fonts, images, channel and favorite data into the shared state,
	 * computes layout sizes from the font images and calls refresh() between the steps
	 * to advance the progress display.
	 */
	public final void run() {
		runtime = Runtime.getRuntime();
		resources = new ResourceLoader();
		ProgressBar.splash = loadImage("splash", "png");

		// Detect the Siemens S75 for the refresh behavior
		String deviceId = System.getProperty("microedition.platform");
		// getProperty may return null, which leaves isSiemens false.
		try {
			isSiemens = deviceId.indexOf("SIE-S75") > -1;
		} catch (NullPointerException ignored) {
		}
		refresh();
		refresh();
		TvCanvas.platformCode = platformCode;
		TvCanvas.platformName = deviceId; 
		TvCanvas.siemensS75 = isSiemens;
		TvCanvas.fullHeight = TvCanvas.screenHeight = height;
		TvCanvas.fullWidth = TvCanvas.screenWidth = width;
		TvCanvas.midlet = midlet;
		// The reference is cleared once TvCanvas holds it, so this static no longer keeps the
		// MIDlet.
		midlet = null;
		TvCanvas.glyphMap = new GlyphMap();
		// A null result means no options are stored, so the defaults below are used.
		final String useOptionDefaults = TvCanvas.loadString("tv_option_" + TvCanvas.version); 
		TvCanvas.settingValues = new String[12];
		refresh();
		if (useOptionDefaults == null) {
			// Default option values
			TvCanvas.settingValues[0] = "999";
			TvCanvas.settingValues[1] = "0";
			TvCanvas.settingValues[2] = "+0000";
			TvCanvas.settingValues[3] = "51";
			TvCanvas.settingValues[4] = "0";
			TvCanvas.settingValues[5] = "0";
			TvCanvas.settingValues[6] = "0";
			TvCanvas.settingValues[7] = "0";
			TvCanvas.settingValues[8] = "3";
			TvCanvas.settingValues[9] = "0";
			TvCanvas.settingValues[10] = "0";
			TvCanvas.settingValues[11] = "0";
		} else {
			String settingText = useOptionDefaults;
			// Pad stored options with missing fields so all 12 values exist
			while (TvCanvas.countFields(settingText) < 12) {
				settingText += "0|";
			}
			TvCanvas.settingValues = TvCanvas.splitFields(settingText);
		}
		// On platform 4, option 8 switches full screen mode and option 7 may override the height
		refresh();
		// TvCanvas.platformCode holds platformCode, and 4 is MIDP 2.0, the only case where
		// setFullScreenMode is called. The height is read again after the switch because full
		// screen changes it.
		if (TvCanvas.platformCode == 4) {
			TvCanvas.fullScreen = (TvCanvas.settingValues[8]).equals("1");
			super.setFullScreenMode(TvCanvas.fullScreen);
			final int h = getHeight();
			TvCanvas.fullHeight = TvCanvas.screenHeight = h;
			height = h;
			final int lockCount = Integer.parseInt(TvCanvas.settingValues[7]);
			// A stored option 7 above 50 replaces the measured height. The layout is redone with
			// the final size.
			if(lockCount > 50){
				TvCanvas.fullHeight = TvCanvas.screenHeight = lockCount;
				height = lockCount;
			}
			ProgressBar.getInstance().layout(height, width);
		}
		TvCanvas.arrowImage = loadImage("res", "png");
		final String keyFields = readDecodedFile("key.ini");

		// key.ini must give at least 18 integer fields; fewer throws and stops the loading thread.
		final int[] keyValues = TvCanvas.parseIntArray(TvCanvas.splitFields(keyFields));
			TvCanvas.menuKey = keyValues[0];
			TvCanvas.channelListKey = keyValues[1];
			TvCanvas.selectKey = keyValues[2];
			TvCanvas.backKey = keyValues[3];
			TvCanvas.footerKey = keyValues[4];
		TvCanvas.deleteKey = keyValues[5];
		TvCanvas.saveKey = keyValues[6];
		TvCanvas.loadingFrame = keyValues[7];
		TvCanvas.retryCount = keyValues[8];
		TvCanvas.upKey = keyValues[9];
		TvCanvas.downKey = keyValues[10];
		TvCanvas.leftKey = keyValues[11];
		TvCanvas.rightKey = keyValues[12];
		TvCanvas.viewBit2Key = keyValues[13];
		TvCanvas.viewBit1Key = keyValues[14];
		TvCanvas.topKey = keyValues[15];
		TvCanvas.keepScrollKey = keyValues[16];
		TvCanvas.softKeysEnabled = keyValues[17] == 1;
		// Enabled only when both loadingFrame and retryCount are zero.
		TvCanvas.keyMapEnabled = (TvCanvas.loadingFrame == 0) && (TvCanvas.retryCount == 0);
		refresh();
		// All layout constants derived from actual image size to support different font themes/OSD
		TvCanvas.fontImageA = loadImage("font0", "png");
		TvCanvas.fontImageB = loadImage("font1", "png");
		TvCanvas.glyphSheet = loadImage("font2", "png");
		refresh();

		// font0 is treated as a 16 by 14 grid and font2 as 16 by 2. For example, a 128x196 font0
		// gives charWidth 8 and lineHeight 14.
		TvCanvas.charWidth = TvCanvas.fontImageA.getWidth()/16;
		TvCanvas.lineHeight = TvCanvas.fontImageA.getHeight()/14;
		TvCanvas.smallGlyphWidth = TvCanvas.glyphSheet.getWidth()/16;
		TvCanvas.glyphHeight = TvCanvas.glyphSheet.getHeight()/2;
		TvCanvas.itemHeight = TvCanvas.lineHeight + 2; TvCanvas.headerHeight = TvCanvas.lineHeight + 6;
		// The footer is never shorter than 11 px. itemHeight 9 gives 11, and itemHeight 13 stays
		// 13.
		TvCanvas.footerHeight = (TvCanvas.itemHeight < 11 ? 11 : TvCanvas.itemHeight);
		TvCanvas.margin = TvCanvas.lineHeight + 4;
		// 48 and 58 are the codes of '0' and ':'. With glyph widths 6 and 3 this gives 4*6+3+1 =
		// 28.
		TvCanvas.timeWidth = 4 * TvCanvas.glyphWidth(48) + TvCanvas.glyphWidth(58) + 1;

		// Pre-render the bar images with border lines and gradient fills
		refresh();
		// Light top and left edges with dark bottom and right edges give a raised look. The
		// gradient fills the inside, inset by 1 px.
		TvCanvas.headerImage = Image.createImage(width,TvCanvas.headerHeight);
		final Graphics bg = TvCanvas.headerImage.getGraphics();
		bg.setColor(0xFFEFBD);
		bg.drawLine(0, 0, width, 0);
		bg.drawLine(0, 0, 0, TvCanvas.headerHeight - 1);
		bg.setColor(0x846B00);
		bg.drawLine(1,TvCanvas.headerHeight-1,width,TvCanvas.headerHeight-1);
		bg.drawLine(width-1,1,width-1,TvCanvas.headerHeight-1);
		final GradientFill fill = new GradientFill(1,1,width-1, TvCanvas.headerHeight-2, 0xFFCC00, 0xB38F03, 1);
		fill.drawGradient(bg);

		TvCanvas.footerImage = Image.createImage(width, TvCanvas.footerHeight);
		new GradientFill(0, 0, width, TvCanvas.footerHeight, 0xE3EEFE, 0x9F9BFD, 1).drawGradient(TvCanvas.footerImage.getGraphics());
		refresh();

		// Load search history, channel lists and settings from ini files and RMS
		loadSettings();
		refresh();

		// Populate DataStore parallel arrays with channel data and apply the stored options
		initChannels();
		refresh();
		
	loadFavorites();
		refresh();

		resources = null; // free loader to reduce memory pressure and GC time
	}

	/**
	 * Load search history, channel lists and settings from resource files and RMS.
	 * Computes menuWidth from the character width and the longest menu label.
	 */
	private void loadSettings() {
		// With no stored search bytes, searchHistory is null rather than empty.
		final byte[] searchBytes = TvCanvas.loadBytes("tv_searh_" + TvCanvas.version);
		TvCanvas.searchHistory = searchBytes != null ? TvCanvas.splitFields(TvCanvas.glyphMap.decode(searchBytes)) : null;
		final String raw = readDecodedFile("channels.ini");
		channels = TvCanvas.splitFields(raw);
		final String persisted = TvCanvas.loadString("tv_chan_" + TvCanvas.version);
		if (persisted == null) {
			// createDefaultChannels reads channels, so channels.ini must be split first.
			channelStates = createDefaultChannels();
		} else {
			channelStates = TvCanvas.splitFields(persisted);
		}
		final String seting = readDecodedFile("seting.ini");
		settings = TvCanvas.splitFields(seting);
		// The first two seting.ini fields are hexadecimal. For example, "1F" gives 31.
		RowColors.evenRow = Integer.parseInt(settings[0], 16);
		RowColors.oddRow = Integer.parseInt(settings[1], 16);
		TvCanvas.endSound = settings[2];

		final int lbltextMax = TvCanvas.charWidth * maxLength(TvCanvas.menuLabels);
		// Uses the larger of half the screen width and the widest menu label. For example, a width
		// of 176 gives 88, and a 12-char label at 8 px gives 96, so the result is 96.
		TvCanvas.menuWidth = TvCanvas.fullWidth / 2 < lbltextMax ? lbltextMax : TvCanvas.fullWidth / 2;
	}

	/**
	 * Initialize DataStore arrays from loaded channel names and the per-channel state
	 * (three fields per channel), then apply the stored option values and build the key tables.
	 */
	private void initChannels() {
		final int channelCount = channels.length;
		// channels.ini holds a name and an id per channel, so the channel count is half the field
		// count.
		final int count = channelCount / 2;
		DataStore.currentIndex = -1;
		DataStore.channelCount = count;
		DataStore.titles = new String[count]; 
		DataStore.ids = new int[count];
		DataStore.codes = new String[count];
		DataStore.states = new int[count];
		DataStore.zoneOffsets = new int[count];
		// Two fields per channel name entry, three per channel state entry
	       int i = 0, k = 0, j = 0;
		// channelStates must list three fields per channel in the same order as channels.
		for (; i < channelCount; i+=2, j+=3, k++) {
			DataStore.titles[k] = channels[i];
			DataStore.ids[k] = Integer.parseInt(channels[i+1]);
			DataStore.codes[k] = channelStates[j];
			DataStore.states[k] = Integer.parseInt(channelStates[j + 1]);
			DataStore.zoneOffsets[k] = Integer.parseInt(channelStates[j + 2]);
		}

		TvCanvas.newsId = Integer.parseInt(TvCanvas.settingValues[3]);
		TvCanvas.viewFlags = Integer.parseInt(TvCanvas.settingValues[5]);
		TvCanvas.currentChannel = Integer.parseInt(TvCanvas.settingValues[0]);
		TvCanvas.earlierBytes =  Integer.parseInt(TvCanvas.settingValues[4]);
		TvCanvas.keyboardLayout = Integer.parseInt(TvCanvas.settingValues[9]);
		TvCanvas.footerShown = Integer.parseInt(TvCanvas.settingValues[10]) == 1;
		TvCanvas.dateFormat = Integer.parseInt(TvCanvas.settingValues[11]);
		// Runs after settingValues is final, since option 9 picks the key table variant.
		MultiTapInput.keyTables = getKeyTables(TvCanvas.keyboardLayout);
	}

	/**
	 * With nothing stored, blockTimes keeps its current value.
	 */
	private static void loadFavorites() {
		String recording = TvCanvas.loadString("tv_favorite_" + TvCanvas.version);
		if(recording != null){
		final String[] records = TvCanvas.splitFields(recording);
		int rc = records.length;
		// Integer division drops trailing fields. For example, 7 fields give 2 records, and the
		// last field is ignored.
		rc /= 3;
		DataStore.blockTimes = new long[rc][];
		for(int r = 0, k = 0 ; r < rc; r++ , k+=3){
			DataStore.blockTimes[r] = new long[3];
			DataStore.blockTimes[r][0] = Long.parseLong(records[k]);
			DataStore.blockTimes[r][1] = Long.parseLong(records[k +1]);
			DataStore.blockTimes[r][2] = Long.parseLong(records[k +2]);		
		}
		}
	}
	
	/**
	 * An empty array gives 0.
	 */
	private static int maxLength(final String[] words) {
		int length = 0;
		for (String word : words) {
			length = Math.max(word.length(),length);
		}
		return length;
	}

	/**
	 * Generate the initial channel states table: a date and two zero counters per channel,
	 * used when no channel state is stored yet.
	 */
	private String[] createDefaultChannels() {
		// 1.5 times the field count is three entries per channel. For example, 8 fields (4
		// channels) give 12 entries.
		int count = channels.length;
		count += channels.length/ 2;
		final String[] data = new String[count];
		for (int i = 0; i < count; i += 3) {
			data[i] = "0000-00-00";
			data[i + 1] = "0";
			data[i + 2] = "0";
		}
		return data;
	}
	private String readDecodedFile(String file) {
	    return TvCanvas.glyphMap.decode(readFile(file));
	  }
	/**
	 * Wrapper for resource loading using ResourceLoader.
	 * Used during initialization for channels.ini, seting.ini, key.ini.
	 */
	  private byte[] readFile(final String fileName) {
	    return resources.loadResource(fileName);
	  }

	  private Image loadImage(final String name, final String ext) {
	    // The name and extension are joined with a dot, so ("splash", "png") gives "splash.png".
	    return ResourceLoader.loadImage(name + '.' + ext);
	  }

 
	/**
	 * Build key mapping tables for T9-style multi-tap input: keys 0-9 followed by the space key.
	 * Mode 0 selects the first variant of keys 1 and 5-9, any other mode the alternative one.
	 */
	private char[][] getKeyTables(final int i) {
		// The index is the key digit, and the space key sits at index 10. Only mode 0 picks the
		// first variants.
		return new char[][]{keyZeroChars, i == 0 ? keyOneChars : keyOneAltChars, keyTwoChars, keyThreeChars,
				keyFourChars, i == 0 ? keyFiveChars : keyFiveAltChars, i == 0 ? keySixChars : keySixAltChars,
				i == 0 ? keySevenChars : keySevenAltChars, i == 0 ? keyEightChars : keyEightAltChars,
				i == 0 ? keyNineChars : keyNineAltChars, keySpaceChars};
	}
	
}
