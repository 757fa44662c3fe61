/*
 * Menu item drawing one string centred vertically in its height and shifted down by offset pixels;
 * the alignment given at construction is kept in index.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends MenuItem {
	protected String text;
	protected int offset = 0;
	
	public TextLabel(String text) {
		this(text, 0, 1);
	}

	public TextLabel(String text, int mode, int align) {
		super();
		setItemHeightMode(mode);
		this.text = text;
		this.index = align;
	}

	public void paint(Graphics g) {
		int y2 = top + getItemHeight() / 2 - lineHeight / 2;
		drawText(g, text, y2 + offset, index);
		super.paint(g);
	}
}
