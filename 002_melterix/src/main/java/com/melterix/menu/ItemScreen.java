/*
 * Shows a vertical list of menu items on a canvas, optionally as a centred popup, with a title, a
 * soft-key bar, a scroll bar and a clock footer. Items are stacked by height and shifted up by
 * focusOffset. On each paint the view height is recomputed, updateScroll brings the selected item
 * into view if a selection change set needsRelayout, and only items near the view are painted.
 * handleKey gives the selected item the key first, then moves focus to the previous or next
 * focusable item or scrolls by scrollStep, wrapping to the other end when neither is possible.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

import com.melterix.ObjectVector;
import com.melterix.TvCanvas;

public final class ItemScreen extends TvCanvas {
	/**
	 * The step of this screen, set from its presentation.
	 */
	protected int scrollStep = 10;

	protected ObjectVector items = null;
	/**
	 * Index of the focused item, or -1 while no item is focusable.
	 */
	public int selected = -1;
	/**
	 * Scroll offset in pixels: how far the content is moved up above topY.
	 */
	public int focusOffset = 0;
	protected boolean needsRelayout = false;
	protected boolean showFooter = false;
	protected int topY, footerHeight2, viewHeight;
	protected String title, footer;
	protected int titleY, titleX;
	protected int style = 0;
	public boolean popup = false;

	private int contentHeight = 0;
	private Runtime runtime = Runtime.getRuntime();
	private ScrollBar scrollBar = null;
	protected boolean colonVisible = true;

	public ItemScreen() {
		this(null);
	}

	public ItemScreen(String title) {
		this(title, null, 0, 0, 0, false);
	}

	public ItemScreen(String title, String footer, int titleY, int titleX,
			int presentation, boolean showFooter) {
		super();
		this.title = title;
		this.footer = footer;
		this.titleY = titleY;
		this.titleX = titleX;
		this.style = presentation;
		this.showFooter = showFooter;
		footerHeight2 = showFooter ? glyphHeight + 3 : 0;
		// topY is where items start: header plus footer height with both title and footer, header
		// height with only a title, and 0 without a title.
		topY = this.title != null ? this.footer != null ? headerHeight + footerHeight
				: headerHeight
				: 0;

		// Presentations 1 and 3 scroll almost a page at a time (the view minus 10 pixels) and
		// never move focus by key; the others scroll one line plus 2 pixels.
		scrollStep = presentation == 1 || presentation == 3 ? screenHeight
				- topY - 10 : lineHeight + 2;
		items = new ObjectVector(25);
	}

	public final void setTitlePosition(int x, int y) {
		titleX = x;
		titleY = y;
	}

	public final void blinkColon() {
		colonVisible = !colonVisible;
	}

	public final void paint(Graphics g) {
		// Requests a garbage collection before painting when less than 35 KB is free.
		if (runtime.freeMemory() < 35 * 1024) System.gc();
		if (popup) {
			g.translate(fullWidth / 2 - screenWidth / 2, fullHeight / 2
					- screenHeight / 2);
			// A popup is translated to the centre of the full screen and its items start at
			// margin; topY keeps this value afterwards.
			topY = margin;
		}
		viewHeight = screenHeight - topY - footerHeight2;
		this.contentHeight = totalHeight();
		clearBackground(g);
		if (popup) {
			g.setColor(0xe3eefe);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		paintItems(g);
		if (title != null) {
			if (popup) drawTitleBar(g, title);
			else drawSelector(g, titleY, titleY - 1, titleX, title);
		}
		if (footer != null) drawSoftKeyBar(g, footer, style);
		// The scroll bar appears only when the items are taller than the view, which also keeps
		// contentHeight above zero for the divisions in drawScrollBar.
		if (contentHeight > viewHeight) {
			if (scrollBar == null) scrollBar = new ScrollBar();
			drawScrollBar(g);
		}
		if (popup) {
			g.setColor(0x333300);
			g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		}
		if (showFooter) drawFooter(g);
		if (!popup) {
			// The clip confines this fill to the 40 pixels below screenHeight.
			g.setClip(0, 0, screenWidth, screenHeight + 40);
			g.setColor(0, 255, 0);
			g.fillRect(0, screenHeight, screenWidth, screenHeight + 40);
		}
	}

	private void drawFooter(Graphics g) {
		g.setColor(0xaaaaff);
		g.fillRect(0, screenHeight - footerHeight2, screenWidth, screenHeight);
		g.setColor(0x886600);
		g.drawLine(0, screenHeight - footerHeight2, screenWidth, screenHeight - footerHeight2);
		// The time text is split into its first two characters and everything from the fourth on;
		// the blinking colon takes the place of the character between them.
		String time = currentTimeText(), h = time.substring(0, 2), m = time
				.substring(3);
		// blinking colon between hours and minutes
		int colonCode = colonVisible ? ':' : ' ';
		drawSmallText(g, calendar.formatDate(11), smallGlyphWidth,
				screenHeight - glyphHeight - 1);
		// The clock is right-aligned: with smallGlyphWidth 6 and screenWidth 240 it starts at 240
		// - (30 + 4) = 206.
		drawSmallText(g, h + ((char)(colonCode)) + m, screenWidth - (smallGlyphWidth * 5 + (smallGlyphWidth - 2)),
				screenHeight - glyphHeight - 1);
	}

	private void drawScrollBar(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Size and position are percentages of the content height: a 200-pixel view over 400
		// pixels of content at offset 100 gives size 50 and pos 25.
		int size = viewHeight * 100 / this.contentHeight, pos = focusOffset
				* 100 / this.contentHeight;
		scrollBar.paint(g, screenWidth - (popup ? 5 : 4), topY - (popup ? 1 : 0), viewHeight + 1, pos,
				size);
	}

	public final boolean handleKey(int key) {
		MenuItem item = null;
		int pos, index = 0;
		if (selected >= 0 && (selected < items.size())) {
			item = (MenuItem) items.get(selected);
			// If the focused item consumes the key, nothing moves.
			if (item.handleKey(key)) return true;
		}
		// Key code 50 counts as up, and 56 as down, only while keyMapEnabled or softKeysEnabled is
		// set; otherwise the second test just repeats upKey.
		if (key == upKey
				|| (key == (keyMapEnabled || softKeysEnabled ? 50 : upKey))) // u
		{
			// Focus moves to the previous focusable item unless the presentation is 1 or 3.
			// Failing that the list scrolls up, and at the top focus wraps to the last focusable
			// item.
			if ((pos = findPrevSelectable()) != -1 && (style != 1 && style != 3)) select(pos);
			else if (!scrollUp()) select(findLastSelectable());

			return true;
		} else if (key == downKey
				|| (key == (keyMapEnabled || softKeysEnabled ? 56 : downKey))) // d
		{
			if ((pos = findNextSelectable()) != -1 && (style != 1 && style != 3)) select(pos);
			else if (!scrollDown()) select(findFirstSelectable());

			return true;
		}
		return false;
	}

	public final int getScrollRange() {
		return totalHeight() - viewHeight;
	}

	/**
	 * Bit 0x1 means content lies above the view, and bit 0x2 that some lies below it.
	 */
	private int scrollFlags() {
		int flags = 0;
		if (focusOffset > 0) flags |= 0x1;
		if (focusOffset + viewHeight < totalHeight()) flags |= 0x2;
		return flags;
	}

	public final void addItem(MenuItem item) {
		items.add(item);
		// The first focusable item added becomes focused and selected.
		if (item.focusable && selected == -1) {
			item.focus();
			selected = items.size() - 1;
		}
	}

	public final void insertItem(MenuItem item, int index) {
		// Index -1 appends. Inserting at or before the selection moves the selection index along,
		// so it keeps the same item.
		if (index == -1) addItem(item);
		else {
			items.insert(item, index);
			if (selected == -1) {
				if (item.focusable ) {
					item.focus();
					selected = index;
				}
			} else if (selected >= index) selected++;
		}
	}

	public final void removeItem(int index) {
		// Removing an item at or before the selection moves the selection back, so removing the
		// selected item selects the one before it.
		if (selected >= index) selected--;
		items.removeAt(index);
	}

	private void paintItems(Graphics g) {
		MenuItem item = null;
		int y = 0, h = 0, h2 = 0, y1 = 0;
		updateScroll();
		// Every item gets its top, even unpainted ones. Non-popup screens also paint items up to
		// two lines below the bottom.
		for (int i = 0, size = items.size(), bottom = screenHeight; i < size; i++) {
			item = (MenuItem) items.get(i);
			h = item.getItemHeight();
			// Every item gets its top, and highlighted records whether it is painted. A popup
			// skips items that would cross its bottom edge.
			y1 = item.top = y - focusOffset + topY - (popup ? 1 : 0);
			item.highlighted = (y1 + h > topY) && (y1 < bottom - (popup ? h : -lineHeight * 2));
			if (item.highlighted) item.paint(g);
			y += h;
		}
	}

	private void updateScroll() {
		// Runs only after a selection change, so later paints do not undo manual scrolling.
		if (!needsRelayout) return;

		MenuItem item = null;
		int y = 0, h;
		int bottom = screenHeight - footerHeight2;
		if (selected >= 0 && selected < items.size()) {
			y = -focusOffset + topY;
			for (int i = 0; i < selected; i++) {
				y += ((MenuItem) items.get(i)).getItemHeight();
			}
			h = y + ((MenuItem) items.get(selected)).getItemHeight();
			// The item must lie fully between topY and the bottom above the footer. Otherwise the
			// offset shifts so its top meets topY when it is above, or its bottom meets the
			// bottom: with topY 20, bottom 300 and an item spanning 280 to 320, focusOffset grows
			// by 20.
			boolean isShown = h > topY && y < bottom && h <= bottom && y >= topY;
			if (!isShown) {
				if (y < topY) focusOffset -= topY - y;
				else focusOffset += h - bottom;
			}
		}
		needsRelayout = false;
	}

	private int totalHeight() {
		int h = 0;
		MenuItem item = null;
		for (int i = 0, size = items.size(); i < size; i++) {
			h += ((MenuItem) items.get(i)).getItemHeight();
		}
		return h;
	}

	private boolean scrollUp() {
		if ((scrollFlags() & 0x1) > 0) {
			// Never scrolls above 0: an offset of 6 with a step of 22 goes to 0.
			focusOffset -= focusOffset > scrollStep ? scrollStep : focusOffset;
			repaintNow();
			return true;
		}
		return false;
	}

	private boolean scrollDown() {
		if ((scrollFlags() & 0x2) > 0) {
			int remaining = this.totalHeight() - viewHeight - focusOffset;
			// The step is cut to what remains below the view: with a step of 22 and 10 remaining,
			// the offset grows by 10 and the last page lands flush.
			focusOffset += scrollStep - (remaining < scrollStep ? scrollStep - remaining : 0);
			repaintNow();
			return true;
		}
		return false;
	}

	private int findPrevSelectable() {
		int result = -1;
		MenuItem item = null;
		if (selected == 0) return -1;
		for (int i = selected - 1; i >= 0; i--) {
			if ((item = (MenuItem) items.get(i)).focusable) {
				result = i;
				break;
			}
		}
		return result;
	}

	private int findNextSelectable() {
		int result = -1;
		MenuItem item = null;
		if (selected == items.size()) return -1;
		// With no selection (-1), the search starts at the first item.
		for (int i = selected + 1; i < items.size(); i++) {
			if ((item = (MenuItem) items.get(i)).focusable) {
				result = i;
				break;
			}
		}
		return result;
	}

	private int findFirstSelectable() {
		int result = -1;
		MenuItem item = null;
		for (int i = 0, size = items.size(); i < size; i++) {
			if ((item = (MenuItem) items.get(i)).focusable) {
				result = i;
				break;
			}
		}
		return result;
	}

	private int findLastSelectable() {
		int result = -1;
		MenuItem item = null;
		for (int i = items.size() - 1; i >= 0; i--) {
			if ((item = (MenuItem) items.get(i)).focusable) {
				result = i;
				break;
			}
		}
		return result;
	}

	public final void select(int index) {
		// Unfocuses the old item, focuses the new one and repaints at once with needsRelayout set,
		// so the new item is scrolled into view.
		if (index != selected) {
			MenuItem item = null;
			if (selected >= 0 && selected < items.size()) {
				item = (MenuItem) items.get(selected);
				item.unfocus();
			}
			selected = index;
			(item = (MenuItem) items.get(selected)).focus();
			markDirty();
		}
	}

	public final void setSelectedSilently(int i) {
		MenuItem item = null;
		// Unfocuses every item and does not repaint; the scroll correction waits for the next
		// paint.
		for (int j = 0, size = items.size(); j < size; j++) {
			(item = (MenuItem) items.get(j)).unfocus();
		}
		selected = i;
		(item = (MenuItem) items.get(selected)).focus();
		needsRelayout = true;
	}

	private void markDirty() {
		needsRelayout = true;
		repaintNow();
	}

	private synchronized void repaintNow() {
		repaint();
		// serviceRepaints blocks until the pending paint is done, so focusOffset and the item tops
		// are current when this returns.
		serviceRepaints();
	}

	public final void dispose() {
		if (items != null) {
			items.clear();
			// The screen holds no item list after this.
			items = null;
		}
	}
}
