package com.melterix.menu;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class MarqueeLabel extends MenuItem {
	protected String text;
	protected int overflow = 0;
	protected Timer scrollTimer = null;
	protected int scrollPos = 0;
	protected boolean paused = false;
	/** A step is scheduled: a paint for another reason schedules no second one. */
	protected boolean stepPending = false;

	public MarqueeLabel(String text, int mode, int align) {
		super();
		setItemHeightMode(mode);
		this.text = text;
		// Number of characters to scroll off, e.g. 30 characters, itemGap 6, width 130 give (180 -
		// 120) / 6 = 10.
		overflow = (text.length() * itemGap - (width - 10)) / itemGap;
		this.index = align;
	}

	public void paint(Graphics g) {
		int y2 = top + getItemHeight() / 2 - lineHeight / 2;
		int width1 = textWidth(text);
		// Text that fits, or an unfocused item, is drawn unscrolled and its timer stopped.
		if (width1 + 10 <= width - 5 || !isFocused()) {
			scrollPos = 0;
			paused = false;
			stepPending = false;
			if (scrollTimer != null) {
				scrollTimer.cancel();
				scrollTimer = null;
			}
			drawText(g, text, y2, index);
			super.paint(g);
			return;
		}
		drawBackground(g);
		if (paused) scrollTimer.cancel();
		// After passing overflow the text restarts at the beginning and scrolling pauses.
		if (scrollPos > overflow) {
			scrollPos = 0;
			paused = true;
		}
		drawText(g, text.substring(scrollPos), y2, index);
		if (!paused && !stepPending) {
			if (scrollTimer == null) scrollTimer = new Timer();
			stepPending = true;
			// A paint schedules one step, unless one is pending, that repaints and advances;
			// delays are 1500 ms at the start, 1700 ms at the end and 300 ms otherwise.
			scrollTimer.schedule(new TimerTask() {
				public final void run() {
					stepPending = false;
					MenuItem.guide.repaint();
					scrollPos++;
				}
			}, scrollPos == 0 ? 1500L : scrollPos == overflow ? 1700L : 300L);
		}
	}

	private void drawBackground(Graphics g) {
		g.setClip(0, top, width, getItemHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(0, top, width, getItemHeight());
	}
}
