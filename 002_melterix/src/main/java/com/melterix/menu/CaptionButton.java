/*
 * Push-button menu row that draws a framed, gradient-filled caption box and toggles a checked flag
 * on the fire key. Alignment 0 uses the left half of the row, 1 the full width, and 2 the right
 * half. An alignment-2 button draws itself on the row above, beside the button before it. It gets
 * its height from the static rowHeight, which the last painted button with another alignment sets.
 * So that other button must paint first.
 */
package com.melterix.menu;

import com.melterix.GradientFill;
import javax.microedition.lcdui.Graphics;

public final class CaptionButton extends MenuItem
{
	protected boolean checked;
	/**
	 * Shared by all instances, so a right-half button reuses the height of whichever button set it
	 * last.
	 */
	protected static int rowHeight;
	protected int alignment;
	protected String caption;

	public CaptionButton(String caption)
	{
		this(caption, 1);
	}
	
	public CaptionButton(String caption, int align)
	{
		// A right-half button keeps its own item height unset because it draws inside the previous
		// row.
		if(align != 2)
			setItemHeightMode(1);
		alignment = align;
		this.caption = caption;
		this.focusable = true;
	}
	
	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	public final boolean isChecked()
	{
		return checked;
	}
	
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, width, height);
		if(alignment != 2)
			rowHeight = getItemHeight();
		// Half-row box width: with width 240, w = 113 and the left caption starts at 5 + 56 -
		// length/2.
		int w = width/2-7;
		int length = textWidth(caption);
		int margX = 5;
		int offX = 0;
		if(alignment == 0) // left half
			offX = 5 + w/2 - length/2;
		else if(alignment == 2) // right half, on the previous row
		{
			// With width 240 and w = 113, the box starts at x = 121 and top moves up one shared
			// row.
			margX = width - w - 6;
			offX = width - 6 - w/2 - length/2;
			top -= rowHeight;
		}
		else // full width, centered
		{
			// Full-width box spans 229 pixels at width 240, and the caption is centred on 120.
			w = width - 10 - 1;
			offX = width/2 - length/2;
		}

		g.setClip(margX, top, width, rowHeight);
		paintFrame(g, margX, top+1, rowHeight-2, w);
		final int textY = top + (rowHeight/2) - (lineHeight/2);
		drawTextAt(g, caption, offX+1, textY+1);

		super.paint(g);
	}
	
	private void paintFrame(Graphics g, int x, int y, int height, int width)
	{
		final int right = x + width;
		final int bottom = y + height;

		// Light edge on the left and top, dark edge on the right and bottom, giving a raised look
		// before the gradient fills the inside.
		g.setColor(0x9495a2);
		g.drawLine(x, bottom-1, x, y+1);
		g.drawLine(x+1, y, right-1, y);
		
		g.setColor(0x5a5b64);
		g.drawLine(right, y+1, right, bottom-1);
		g.drawLine(right-1, bottom, x+1, bottom);
		
	    new GradientFill(x, y, right, bottom, 0x00ffffff, 0x00bcd4f6, 2).drawGradient(g);

		if (isFocused())
			paintBevel(g, x, y, width, height);
	}

	public final boolean handleKey(int code)
	{
		if (code == fireKey) // action key
		{
			setChecked(!checked);
			return true;
		}
		return super.handleKey(code);
	}
}
