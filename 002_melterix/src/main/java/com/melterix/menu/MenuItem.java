/*
 * Base for every menu row. It holds the row geometry, its colours and its focus state, and it
 * supplies drawing helpers that pass text and glyph work to TvCanvas. Subclasses override paint
 * and handleKey. The top field set on an item gives its vertical position on screen.
 */
package com.melterix.menu;

import com.melterix.GuideCanvas;
import com.melterix.TvCanvas;
import javax.microedition.lcdui.Graphics;

public abstract class MenuItem
{
	/**
	 * Copied once at class initialisation; later changes to TvCanvas.selectKey are not seen.
	 */
	public static final int fireKey = TvCanvas.selectKey;

	/**
	 * Shared by every item; alignText writes it and getTextX reads it, so it holds the result of
	 * the most recent alignment.
	 */
	public static int textX = 18;
	
	public final int lineHeight = TvCanvas.lineHeight;
	public final int itemGap = TvCanvas.charWidth;
	public final int highlightWidth = TvCanvas.timeWidth;
	
	public int index = 0;
	protected int itemHeight = 0;
	public int width = ItemScreen.screenWidth;
	public int height = ItemScreen.screenHeight;
	public int foreColor = 0x000000;
	public int backColor = 0xf3f7fd;
	public int focusForeColor = 0x000000;
	public int focusBackColor = 0x9f9bfd;
    public boolean focusable = false;
	protected int top = 0;
	
	protected boolean highlighted = false;
	/**
	 * Changes only through focus and unfocus, which ignore items that are not focusable.
	 */
	protected boolean focused = false;

	public static GuideCanvas guide = null;

	public final int getItemHeight()
	{
		return this.itemHeight;
	}
	
	protected static int getPadding()
	{
		return TvCanvas.menuWidth;
	}

	public final boolean isFocused()
	{
		return this.focused;
	}

	protected boolean handleKey(int code)
	{
		return false;
	}
	
	public void paint(Graphics g)
	{
	}

	public final void focus()
	{
        if (focusable)
		    focused = true;
	}

	public final void unfocus()
	{
	    if (focusable)
	        focused = false;
	}
	
	public final int getForeColor()
	{
		if (isFocused())
			return focusForeColor;
		else
			return foreColor;
	}
	
	public final int getBackColor()
	{
	    if (isFocused())
	        return focusBackColor;
	    else
	        return backColor;
	}

	protected final void paintBackground(Graphics g)
	{
	    // The default background colour is never filled here, so rows that keep it show whatever
	    // the caller drew beneath.
	    if (getBackColor() != 0xf3f7fd)
	    {
		    g.setColor(getBackColor());
		    g.fillRect(0, top, width, getItemHeight());
	    }
	}
	
	protected static void paintBevel(Graphics g, int x, int y, int width, int height)
	{
		g.setColor(0x000000);
		// Two 1-pixel-wide rectangles make 2-pixel side bars, then two pairs of orange lines form
		// the top and bottom edges.
		g.setColor(0xfbca6a);
		g.drawRect(x+1, y+2, 1, height-3);
		g.drawRect(x+width-2, y+2, 1, height-3);

		g.setColor(0xe59700);
		g.drawLine(x+1, y+1, x+width-1, y+1);
		g.drawLine(x+1, y+height-1, x+width-1, y+height-1);

		g.setColor(0xf8b330);
		g.drawLine(x+1, y+2, x+width-1, y+2);
		g.drawLine(x+1, y+height-2, x+width-1, y+height-2);
	}

	/**
	 * Left text starts at 18. Right text ends 16 pixels from the edge. With width 240 and a
	 * 60-pixel text, centred text starts at 91 and right-aligned text at 164.
	 */
	protected final void alignText(String text, int alignment)
	{
		textX = 18;
		if(alignment == 2) // right
    		textX = width-TvCanvas.measureText(text)-16;
		else if(alignment == 1) // centered
    		textX = width/2 - textWidth(text)/2 + 1;
	}
	
	public static int getTextX()
	{
		return textX;
	}

	protected final void drawText(Graphics g, String text, int y, int alignment)
	{
		alignText(text, alignment);
		
		TvCanvas.drawText(g, text, getTextX(), y);
	}

	protected static void drawTextAt(Graphics g, String str, int x, int y)
	{
		TvCanvas.drawText(g, str, x, y);
	}
	
	protected static void drawBytes(Graphics g, byte[] data, int x, int y, int len)
	{
		TvCanvas.drawWrappedText(g, data, x, y, len);
	}

	protected static int textWidth(String text)
	{
		return TvCanvas.measureText(text);
	}

	protected static int byteTextWidth(byte[] data)
	{
		return TvCanvas.measureBytes(data);
	}

	protected static int charWidth(int code)
	{
		return TvCanvas.glyphWidth(code);
	}

	/**
	 * Leaves the current colour when the foreground equals the default background value.
	 */
	protected final void applyForeColor(Graphics g)
	{
		if (getForeColor() != 0xf3f7fd)
			g.setColor(getForeColor());
	}
	
	/**
	 * With a canvas item height of 11, mode 1 gives 13 and mode 2 gives 15. Any other mode leaves
	 * itemHeight as it was.
	 */
	protected final void setItemHeightMode(int heightStyle)
	{
		int newHeight = TvCanvas.itemHeight;
		if(heightStyle == 0)
			itemHeight = newHeight;
		else if(heightStyle == 1) // at least 13 pixels
			itemHeight = newHeight >= 13 ? newHeight : 13;
		else if(heightStyle == 2) // 4 pixels extra height
			itemHeight = newHeight + 4;
	}
	
	/**
	 * Each line takes its line height plus 2 pixels: 12-pixel lines and 3 lines give 42.
	 */
	protected final void setLineCount(int lineCount)
	{
		itemHeight = (lineHeight+2)*lineCount;
	}
}
