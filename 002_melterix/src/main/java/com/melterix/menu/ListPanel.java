/*
 * Draws TvCanvas.searchHistory as a white box at the right of the screen, below the header, with
 * one highlighted row, and lets the caller move through entries and delete them. selectedRow is
 * the highlight among the visible rows and scrollOffset is the first entry shown, so the chosen
 * entry is scrollOffset + selectedRow. init recomputes the sizes and returns to the top after any
 * change to the history.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

import com.melterix.TvCanvas;

public final class ListPanel {
	private int count, visibleRows, top, width, height, selectedRow, scrollOffset;
	private boolean ready = false;

	public ListPanel(int y) {
		this.top = y + TvCanvas.headerHeight;
		init();
	}

	private void init() {
		ready = false;
		// With no history the panel stays not ready and paint draws nothing.
		if (TvCanvas.searchHistory == null) return;
		count = TvCanvas.searchHistory.length;
		// count must be set before maxLength, which reads only that many entries; the width leaves
		// room for one extra character.
		width = (maxLength(TvCanvas.searchHistory) + 1) * TvCanvas.charWidth;
		computeSize();
		scrollOffset = 0;
		selectedRow = 0;
		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void paint(Graphics g) {
		if (ready) {
			int x = TvCanvas.screenWidth - 5 - width;
			g.setClip(0, top, TvCanvas.screenWidth, TvCanvas.screenHeight);
			g.setColor(0xffffff);
			g.fillRect(x, top + 1, width, height);
			g.setColor(0x000000);
			g.drawRect(x, top + 1, width, height);
			g.setColor(0xff6464);
			// Each row is lineHeight + 1 pixels high and the first starts 2 pixels below top.
			g.fillRect(x + 1, top + 2 + ((TvCanvas.lineHeight + 1) * selectedRow), width - 1, TvCanvas.lineHeight + 1);
			for (int i = 0; i < visibleRows; i++) {
				int y2 = top + 2 + ((TvCanvas.lineHeight + 1) * i);
				TvCanvas.drawText(g, TvCanvas.searchHistory[i + scrollOffset], x + 2, y2);
			}
		}
	}

	public final String getSelected() {
		return TvCanvas.searchHistory[scrollOffset + selectedRow];
	}

	public final boolean moveUp() {
		if (selectedRow - 1 >= 0) {
			selectedRow--;
		} else if (scrollOffset + selectedRow - 1 >= 0) scrollOffset--;
		return true;
	}

	public final boolean moveDown() {
		if (selectedRow + 1 < visibleRows) {
			selectedRow += 1;
		} else if (selectedRow + scrollOffset + 1 < count) scrollOffset++;
		return true;
	}

	public final boolean removeSelected() {
		int newSize = count - 1;
		// Builds a new array without the chosen entry. Deleting the only entry leaves the history
		// null, so the panel becomes not ready.
		if (newSize > 0) {
			String[] rows = new String[newSize];
			String[] copy = TvCanvas.searchHistory;
			TvCanvas.searchHistory = rows;
			for (int k = 0, j = 0; k < count; k++) {
				if (k != scrollOffset + selectedRow) {
					TvCanvas.searchHistory[j] = copy[k];
					j++;
				}
			}
		} else TvCanvas.searchHistory = null;
		init();
		return true;
	}

	private int maxLength(String[] items) {
		int result = 0;
		for (int i = 0; i < count; i++) {
			result = Math.max(items[i].length(), result);
		}
		return result;
	}
	
	private void computeSize() {
		int totalHeight = count * (TvCanvas.lineHeight + 1);
		// The box is capped at two thirds of the screen: with screenHeight 300 and lineHeight 19,
		// the limit of 200 gives 10 rows and a height of 201.
		int limit = TvCanvas.screenHeight - TvCanvas.screenHeight / 3;
		if (totalHeight > limit) {
			visibleRows = limit / (TvCanvas.lineHeight + 1);
			height = visibleRows * (TvCanvas.lineHeight + 1) + 1;
		} else {
			visibleRows = count;
			height = totalHeight + 1;
		}
	}
}
