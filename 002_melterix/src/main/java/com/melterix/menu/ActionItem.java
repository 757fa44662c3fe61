/*
 * Focusable text label that paints its background before the label text.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class ActionItem extends TextLabel
{
	public ActionItem(String label)
	{
		super(label);
		focusable = true;
		// Starts the width at the shared menu padding rather than at the label's own measure.
		width = getPadding();
	}
	
	public final void paint(Graphics g)
	{
		paintBackground(g);

		super.paint(g);
	}
}
