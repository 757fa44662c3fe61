/*
 * Menu item with a fixed height, 2 unless given, that paints as a plain MenuItem.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class PaintableMenuItem extends MenuItem {
    public PaintableMenuItem(int n) {
        itemHeight = n;
    }

    public PaintableMenuItem() {
        this(2);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
