/*
 * Menu row for byte text, wrapped over as many lines as its pixel width needs against the screen
 * width. The fire key toggles a selected state, marked by a red strip. Each toggle passes this
 * item's settings to GuideCanvas.mergeTimes.
 */
package com.melterix.menu;

import com.melterix.GradientFill;
import com.melterix.GuideCanvas;
import javax.microedition.lcdui.Graphics;

public final class WrappedTextItem extends MenuItem
{
	protected byte[] data;
	protected boolean selected;
	private long[] settings;

	public WrappedTextItem(byte[] b, int bkColor, boolean focusable)
	{
		this(b, bkColor, focusable, false, null);
	}
	
	public WrappedTextItem(byte[] b, int bkColor, boolean focusable, boolean selected, long[] settings)
	{
		data = b;
		backColor = bkColor;
		this.focusable = focusable;
		this.selected = selected;
		this.settings = settings;
		
		int length = byteTextWidth(data);
		// A trailing '.' is left out of the width, so it never forces an extra line.
		length = data[data.length-1] == '.' ? (length - charWidth('.')) : length;
		int lineCount = 1;

		// Width 240 leaves 235 per line: a 500-pixel text gives 2 lines, then 3, leaving 30
		// pixels.
		while (length > width-5)
		{
			++lineCount;
			length -= (width-5);
		}
		setLineCount(lineCount);
	}
	
	public final void paint(Graphics g)
	{
		int height = getItemHeight();
		int width = this.width;

		g.setColor(backColor);
		g.fillRect(0, top, width, height);
		if(selected)
		{
			// Red marker along the first line, as wide as highlightWidth.
			g.setColor(0x00ff0000);
			g.fillRect(0, top, highlightWidth, lineHeight+2);
		}

		if (isFocused())
		{
			g.setClip(0, top, width, top+height);
		    new GradientFill(0, top, width, top+height, 0x00ffffff, 0x00ffdddd, 1).drawGradient(g);
			// Drawn again because the focus gradient covers the first marker.
			if(selected)
			{
				g.setColor(0x00ff0000);
				g.fillRect(0, top, highlightWidth, lineHeight+2);
			}
		}
		
		int firstChar = data[1] & 0xff;
		// The last argument is 5 for unselected text whose second byte is at most '9' and not a
		// space, and 0 otherwise.
		drawBytes(g, data, 1, top+1, !selected && firstChar <= '9' && firstChar != ' ' ? 5 : 0);
	}

	protected final boolean handleKey(int code)
	{
		if (code == fireKey)
		{
			selected = !selected;
			GuideCanvas.mergeTimes(settings);
			return true;
		}
		return false;
	}
}
