package com.melterix.menu;

import javax.microedition.lcdui.Font;

/**
 * The two lcdui fonts of the menu items: the default one and the one of the text fields.
 */
public final class Fonts
{
    public static final Font defaultFont= Font.getDefaultFont();
    public static final Font inputFont= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
}
