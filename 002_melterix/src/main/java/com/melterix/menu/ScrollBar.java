/*
 * Vertical scroll indicator that paints a four-pixel track and then a thumb. The thumb position
 * and size are given as percentages of the track height. paint stores that height for paintThumb,
 * so paint has to set it before paintThumb runs.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
	private int trackHeight;
	
	public final void paint(Graphics g, int x, int y, int h, int value, int sliderSize)
	{
		trackHeight = h;
		// The track columns get lighter from left to right.
		g.setColor(0x84a4c4);
		g.drawLine(x, y, x, y+h);
		g.setColor(0x9fbcd8);
		g.drawLine(x+1, y, x+1, y+h);
		g.setColor(0xc4dbf2);
		g.drawLine(x+2, y, x+2, y+h);
		g.setColor(0xe7f7ff);
		g.drawLine(x+3, y, x+3, y+h);
		
		paintThumb(g, x, y, value, sliderSize);
	}

	private void paintThumb(Graphics g, int x, int y, int value, int sliderSize)
	{
		final int railY = y-0;
		// With a height of 200, a value of 25 and a size of 10, the thumb starts 50 pixels down
		// and is 20 tall. Any value maps to at least 1 pixel down.
		final int sliderY = railY + Math.max(1, value*(trackHeight-0)/100);
		int sliderH = sliderSize*(trackHeight-0)/100;
		// A size that rounds to 0 becomes a 2-pixel thumb; one larger than the track is clamped to
		// the track height.
		if(sliderH == 0)
			sliderH = 2;
		else if(sliderH > (trackHeight-0))
			sliderH = trackHeight-0;
		
		g.setColor(0xc4c4ff);
		// Each thumb column runs from one pixel above sliderY to sliderY + sliderH, covering
		// sliderH + 2 pixels.
		g.drawLine(x, sliderY-1, x, sliderY-1+sliderH+1);
		g.setColor(0x7072ff);
		g.drawLine(x+1, sliderY-1, x+1, sliderY-1+sliderH+1);
		g.setColor(0x3e3ef6);
		g.drawLine(x+2, sliderY-1, x+2, sliderY-1+sliderH+1);
		g.setColor(0x1111d9);
		g.drawLine(x+3, sliderY-1, x+3, sliderY-1+sliderH+1);
	}
}
