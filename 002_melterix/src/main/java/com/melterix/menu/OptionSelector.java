/*
 * Shows one string from a list in a framed box with arrows, and steps through the list with left
 * and right keys. index2 is 1-based: it runs from 1 to count and selects options[index2 - 1].
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

import com.melterix.TvCanvas;

public final class OptionSelector extends MenuItem {
	protected int index2, count;
	protected String[] options;

	public OptionSelector(String[] items, int index) {
		super();
		focusable = true;
		setItemHeightMode(1);
		options = items;
		index2 = index;
		count = items.length;
	}

	public final int getIndex() {
		return index2;
	}

	public final void paint(Graphics g) {
		final String option = options[index2 - 1];
		final int max_h = getItemHeight();
		final int y2 = top + (max_h / 2 - lineHeight / 2);
		final int y3 = top + (max_h / 2 - 4);
		if (isFocused()) paintBevel(g, 5, top, width - 11, max_h - 1);
		g.setColor(0x000000);
		g.drawRect(5, top, width - 11, max_h - 1);
		g.setClip(8, y3, 5, 8);
		// The clip is 5 pixels wide, and the image offset chooses which slice of arrowImage shows,
		// depending on whether a previous option exists; the right arrow does the same for a next
		// option.
		g.drawImage(TvCanvas.arrowImage, 5 + (index2 > 1 ? -7 : 3), y3, 0);
		g.setClip(width - 13, y3, 5, 8);
		g.drawImage(TvCanvas.arrowImage, 5 + (index2 < count ? width - 33
				: width - 23), y3, 0);
		g.setClip(5, top, width - 10, max_h);
		drawText(g, option, y2, 1);
		super.paint(g);
	}

	public final boolean handleKey(int key) {
		// Key code 2 or leftKey steps back, and 5 or rightKey steps forward; at either end the key
		// passes to MenuItem.handleKey.
		if ((key == 2 || key == TvCanvas.leftKey)) {
			if (index2 > 1) {
				index2--;
				return true;
			}
		} else if ((key == 5 || key == TvCanvas.rightKey)) {
			if (index2 < count) {
				index2++;
				return true;
			}
		}
		return super.handleKey(key);
	}
}
