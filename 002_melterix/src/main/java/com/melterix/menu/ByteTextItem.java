/*
 * Menu item that shows a byte-encoded text on a coloured background and sizes its height to the
 * number of wrapped lines.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class ByteTextItem extends MenuItem {
	protected byte[] bytes;

	public ByteTextItem(byte[] bytes, int color) {
		this.bytes = bytes;
		backColor = color;
		int textWidth = byteTextWidth(bytes);
		// A trailing byte 46 is left out of the width. Each line holds width - 5 pixels, so with
		// width 100 a text 200 wide takes 3 lines (200, 105, 10).
		if (this.bytes[this.bytes.length - 1] == 46) textWidth -= charWidth(46);
		int lines = 1;
		while (textWidth > width - 5) {
			lines++;
			textWidth -= width - 5;
		}
		setLineCount(lines);
	}

	public final void paint(Graphics g) {
		g.setColor(backColor);
		g.fillRect(0, top, width, getItemHeight());
		int y2 = top + 1, alignment = 0;
		int bl1 = (int) bytes[1];
		// Reads the byte as unsigned; alignment is 5 when that value is at most '9' and not a
		// space.
		if (bl1 < 0) bl1 += 256;
		if (bl1 <= '9' && bl1 != ' ') alignment = 5;
		drawBytes(g, bytes, 1, y2, alignment);
	}
}
