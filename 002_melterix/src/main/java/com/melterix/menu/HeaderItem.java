/*
 * Section header label drawn over a seven-line warm band, from a darker orange at the top to near
 * white at the bottom.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class HeaderItem extends TextLabel
{
	public HeaderItem(String label)
	{
		super(label, 2, 1);
		offset = 2;
	}
	
	public final void paint(Graphics g)
	{
		int y = top+4;
		
		// The top line is inset to x = 7, the next two to x = 5 and the rest to x = 4, so the band
		// looks rounded at its top corners.
		g.setClip(4, top, width-5, 20);
		g.setColor(0xffcb6b);
		g.drawLine(7, y, width-8, y);
		g.setColor(0xffd280);
		g.drawLine(5, y+1, width-6, y+1);
	
		g.setColor(0xffda95);
		g.drawLine(5, y+2, width-6, y+2);
		
		g.setColor(0xffe1aa);
		g.drawLine(4, y+3, width-5, y+3);
		
		g.setColor(0xffe9bf);
		g.drawLine(4, y+4, width-5, y+4);
		
		g.setColor(0xfff0d5);
		g.drawLine(4, y+5, width-5, y+5);
		
		g.setColor(0xfff7ea);
		g.drawLine(4, y+6, width-5, y+6);
		
		super.paint(g);
	}
}
