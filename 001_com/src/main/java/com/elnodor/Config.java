package com.elnodor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.melterix.DateTimeFormatter;
import com.melterix.menu.BaseItem;
import com.melterix.menu.Menu;
import com.melterix.menu.MenuEntry;
import com.melterix.menu.MenuRow;
import com.melterix.menu.TextField;

/**
 * The main screen: the forecast of the town at index shownTown, and the menus over it. Keys from
 * key.ini: menuKey opens the main menu, backKey goes back (in a text field it first erases
 * the last character), downloadKey downloads the shown town; fire picks a row.
 */
public final class Config extends MenuCanvas {
	/** The time zone as "+HHMM" (settings[2]). */
	public static String dataName;

	private static final int FORECAST = 0;
	private static final int MAIN_MENU = 1;
	private static final int TOWNS = 2;
	private static final int CHOOSE = 3;
	private static final int ADD_TOWN = 4;
	private static final int SETTINGS = 5;
	private static final int SERVICE = 6;

	private int screen = FORECAST;
	private Menu menu = null;
	private int day = 0;
	private int forecastDays = 0;
	private String message = null;
	private int[] townIndexes;
	private TextField nameField;
	private TextField zoneField;
	private TextField lengthField;
	private TextField dateStyleField;
	private TextField heightField;
	private MenuRow soundRow;
	private TimeFormatter calendar = new TimeFormatter();
	private DateCalculator dates = new DateCalculator();

	public Config() {
		BaseItem.display = this;
		dataName = settings[2];
		this.calendar.setTimeOffset(DateTimeFormatter.parseOffset(dataName) * 60L);
	}

	/** Rebuilds the screen from the model: the forecast, shown through the MIDlet. */
	public final void showForecast() {
		this.closeMenu();
		this.day = 0;
		((ClimateControl) midlet).showMainScreen();
		repaint();
	}

	private void closeMenu() {
		this.menu = null;
		this.screen = FORECAST;
		screenWidth = clipWidth;
		screenHeight = clipHeight;
	}

	protected final void paint(Graphics g) {
		if(this.menu != null) {
			this.menu.paint(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		} else {
			this.paintForecast(g);
		}

		if(this.message != null) {
			drawDialog(g, getText(28), this.message);
		}
	}

	private void paintForecast(Graphics g) {
		clearScreen(g);
		this.forecastDays = 0;
		byte[] data = shownTown < menuItemCount() ? loadRecord(getMenuItem(shownTown).getCode()) : null;
		String[] fields = data != null ? splitFields(codec.decode(data)) : new String[0];
		if(fields.length < 9) {
			drawDialog(g, getText(28), getText(6));
			return;
		}

		// The record starts at its first date: days before today are skipped
		int shift = this.dates.daysBetween(fields[0]);
		int skip = shift < 0 ? -shift : 0;
		this.forecastDays = (fields.length - 1) / 8 - skip;
		if(this.forecastDays < 1) {
			drawDialog(g, getText(28), getText(6));
			return;
		}

		if(this.day >= this.forecastDays) {
			this.day = this.forecastDays - 1;
		}

		drawHeaderWithArrows(g, this.day, this.day, this.forecastDays, getMenuItem(shownTown).getTitle());
		long seconds = (shift + skip + this.day) * 86400L;
		String date = dateStyle == 1 ? this.calendar.formatWeekdayMonthLong(seconds) : dateStyle == 2 ? this.calendar.formatDayMonthNumeric(seconds) : this.calendar.formatWeekdayMonthShort(seconds);
		drawFooter(g, codec.toBytes(date), 0);
		int rowHeight = Math.max(iconHeight, lineHeight) + 4;
		int base = 1 + (skip + this.day) * 8;
		for(int i = 0; i < 4; ++i) {
			int y = headerHeight + footerHeight + 2 + i * rowHeight;
			g.setClip(0, 0, clipWidth, clipHeight);
			g.drawImage((Image) weatherIcons.elementAt(Integer.parseInt(fields[base + i * 2], 16)), 2, y, Graphics.TOP | Graphics.LEFT);
			drawText(g, fields[base + i * 2 + 1], 6 + ((Image) weatherIcons.elementAt(0)).getWidth(), y + (rowHeight - lineHeight) / 2);
		}
	}

	protected final void keyPressed(int keyCode) {
		this.message = null;
		int key = normalizeKey(keyCode);
		if(this.menu != null && this.menu.handleKey(key)) {
			repaint();
			return;
		}

		if(key == backKey) {
			if(!this.erase()) {
				this.closeMenu();
			}
		} else if(key == menuKey) {
			this.openMainMenu();
		} else if(this.screen == FORECAST) {
			if(key == 2 && this.day > 0) {
				--this.day;
			} else if(key == 5 && this.day < this.forecastDays - 1) {
				++this.day;
			} else if(key == downloadKey && shownTown < menuItemCount()) {
				townIndex = shownTown;
				prepareDownloadShown();
				((ClimateControl) midlet).startDownload();
				return;
			}
		} else if(key == 8) {
			this.select(this.menu.selectedIndex);
		}

		repaint();
	}

	// The back key first erases the last character of a text field
	private boolean erase() {
		TextField[] fields = new TextField[]{this.nameField, this.zoneField, this.lengthField, this.dateStyleField, this.heightField};
		for(int i = 0; i < fields.length; ++i) {
			if(fields[i] != null && fields[i].isFocused() && this.menu != null) {
				String text = fields[i].getText();
				if(text.length() > 0) {
					fields[i].setText(text.substring(0, text.length() - 1));
					return true;
				}
			}
		}

		return false;
	}

	private Menu newMenu(int screen, String title, boolean framed, int rows) {
		this.closeMenu();
		this.screen = screen;
		this.nameField = this.zoneField = this.lengthField = this.dateStyleField = this.heightField = null;
		if(framed) {
			screenWidth = menuWidth;
			screenHeight = Math.min(clipHeight, framedTop + rows * itemHeight);
		}

		this.menu = new Menu(title);
		this.menu.framed = framed;
		return this.menu;
	}

	private void openMainMenu() {
		Menu m = this.newMenu(MAIN_MENU, null, true, labels.length);
		for(int i = 0; i < labels.length; ++i) {
			m.addItem(new MenuRow(labels[i], false, false));
		}
	}

	private void select(int row) {
		if(this.screen == MAIN_MENU) {
			this.selectMain(row);
		} else if(this.screen == TOWNS) {
			shownTown = this.townIndexes[row];
			this.day = 0;
			this.closeMenu();
		} else if(this.screen == CHOOSE && row == menuRows.size()) {
			applyMenuState(menuRows);
			this.closeMenu();
		} else if(this.screen == ADD_TOWN && row > 1) {
			this.addTown(row == 3);
		} else if(this.screen == SETTINGS && row == 9) {
			this.applySettings();
		} else if(this.screen == SERVICE && row == 5) {
			clearRecords();
			saveAll();
			this.openService();
		}
	}

	private void selectMain(int row) {
		switch(row) {
		case 0:
			this.openTowns();
			break;
		case 1:
			rebuildSelection();
			isEmpty = selectedIndexes.size() < 1;
			if(isEmpty) {
				this.closeMenu();
				this.message = getText(7);
			} else {
				prepareDownloadChosen();
				((ClimateControl) midlet).startDownload();
			}
			break;
		case 2:
			rebuildMenuRows();
			Menu m = this.newMenu(CHOOSE, labels[2], false, 0);
			for(int i = 0; i < menuRows.size(); ++i) {
				m.addItem((MenuRow) menuRows.elementAt(i));
			}
			m.addItem(new MenuRow(getText(10), false, false));
			break;
		case 3:
			Menu add = this.newMenu(ADD_TOWN, labels[3], false, 0);
			add.addItem(new MenuRow(getText(29), false, false));
			this.nameField = new TextField(20, clipWidth);
			add.addItem(this.nameField);
			add.addItem(new MenuRow(getText(10), false, false));
			add.addItem(new MenuRow(getText(11), false, false));
			add.setSelected(1);
			break;
		case 4:
			this.openSettings();
			break;
		case 5:
			this.openService();
			break;
		default:
			saveAll();
			((ClimateControl) midlet).exit();
		}
	}

	private void openTowns() {
		int count = 0;
		this.townIndexes = new int[menuItemCount()];
		for(int i = 0; i < menuItemCount(); ++i) {
			if(getMenuItem(i).getState() == 2) {
				this.townIndexes[count++] = i;
			}
		}

		if(count == 0) {
			this.closeMenu();
			this.message = getText(6);
			return;
		}

		Menu m = this.newMenu(TOWNS, null, true, count);
		for(int i = 0; i < count; ++i) {
			m.addItem(new MenuRow(getMenuItem(this.townIndexes[i]).getTitle(), false, false));
		}
	}

	private void addTown(boolean download) {
		String name = this.nameField.getText().trim();
		if(name.length() == 0) {
			this.message = getText(8);
			return;
		}

		if(download) {
			prepareAddAndDownload(name);
		} else {
			prepareAddTown(name);
		}

		((ClimateControl) midlet).startDownload();
	}

	private TextField addField(Menu m, int caption, String text) {
		m.addItem(new MenuRow(getText(caption), false, false));
		TextField field = new TextField(5, clipWidth);
		field.setText(text);
		m.addItem(field);
		return field;
	}

	private void openSettings() {
		Menu m = this.newMenu(SETTINGS, labels[4], false, 0);
		this.zoneField = this.addField(m, 12, dataName);
		this.soundRow = new MenuRow(getText(13), settings[1].equals("1"), true);
		m.addItem(this.soundRow);
		this.lengthField = this.addField(m, 14, String.valueOf(forecastLength));
		this.dateStyleField = this.addField(m, 15, String.valueOf(dateStyle));
		this.heightField = this.addField(m, 17, String.valueOf(clipHeight));
		m.addItem(new MenuRow(getText(10), false, false));
		m.setSelected(1);
	}

	private void applySettings() {
		String zone = this.zoneField.getText();
		if(!DateTimeFormatter.isValidOffset(zone)) {
			this.message = getText(18);
			return;
		}

		dataName = zone;
		this.calendar.setTimeOffset(DateTimeFormatter.parseOffset(zone) * 60L);
		settings[1] = this.soundRow.selected ? "1" : "0";
		try {
			forecastLength = Integer.parseInt(this.lengthField.getText());
			dateStyle = Integer.parseInt(this.dateStyleField.getText()) % 3;
			int height = Integer.parseInt(this.heightField.getText());
			if(height > 0) {
				clipHeight = height;
			}
		} catch(NumberFormatException e) {
		}

		saveAll();
		this.closeMenu();
	}

	private void openService() {
		Menu m = this.newMenu(SERVICE, labels[5], false, 0);
		m.addItem(new MenuRow(getText(19) + " " + sessionBytes, false, false));
		m.addItem(new MenuRow(getText(20) + " " + (earlierBytes + sessionBytes), false, false));
		m.addItem(new MenuRow(getText(21) + " " + totalStoreSize(), false, false));
		m.addItem(new MenuRow(getText(22) + " " + freeSpace(), false, false));
		m.addItem(new MenuRow(getText(23) + " " + countNames(listStoreNames()), false, false));
		m.addItem(new MenuRow(getText(27), false, false));
	}
}
