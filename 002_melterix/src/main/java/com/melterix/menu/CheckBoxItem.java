/*
 * Check-box row that paints a 12-pixel box at x = 5 next to the label drawn by the superclass. It
 * adds a focus bevel and a green tick when checked, and the fire key flips the public checked
 * flag.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends MarqueeLabel
{
	public boolean checked;

	public CheckBoxItem(String label, boolean checked)
	{
		super(label, 1, 0);
		
		this.checked = checked;
		this.focusable = true;
	}
	
	public final void paint(Graphics g)
	{
		super.paint(g);

		int bx = 5;
		int by = top;
		
		// Clips to the box so the bevel and tick cannot spill into the label area.
		g.setClip(bx, by, 12, 12);
		paintBox(g, bx, by);

		if (isFocused())
		{
			paintBevel(g, bx, by, 11, 11);
		}

		if (checked)
		{
			paintTick(g, bx, by);
		}
	}
	
	private static void paintBox(Graphics g, int x, int y)
	{
		g.setColor(0x3c, 0x3c, 0x3c);
	    g.drawRect(x, y, 11, 11);
	}
	
	private static void paintTick(Graphics g, int x, int y)
	{
		g.setColor(33, 161, 33);
		
		// The tick is three pixels thick: a short stroke down to the right, then a long stroke up
		// to the right.
		g.drawLine(x+2, y+5, x+4, y+7);
		g.drawLine(x+2, y+6, x+4, y+8);
		g.drawLine(x+2, y+7, x+4, y+9);
		g.drawLine(x+5, y+6, x+9, y+2);
		g.drawLine(x+5, y+7, x+9, y+3);
		g.drawLine(x+5, y+8, x+9, y+4);
	}

	public final boolean handleKey(int code)
	{
		if (code == fireKey) // action key
		{
			checked = !checked;
			return true;
		}
		else
			return super.handleKey(code);
	}
}
