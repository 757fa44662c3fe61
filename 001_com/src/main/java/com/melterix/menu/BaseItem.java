package com.melterix.menu;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.elnodor.Config;
import com.elnodor.MenuCanvas;

/**
 * Описание свойств каждого элемента меню
 */
public abstract class BaseItem
{
    /**
     * A single static value shared by all items. Each drawTitle overwrites it, so getTitleX is
     * only meaningful right after that call.
     */
    public static int titleOffset= 16;
    /**
     * Copied once when BaseItem is initialised. Later changes to the MenuCanvas values are not
     * seen, so glyph metrics must be set before this class first loads.
     */
    public static final int lineHeight= MenuCanvas.lineHeight;
    public static final int charWidth= MenuCanvas.charWidth;

    /**
     * Выравнивание: 1 - по центру, 2 - вправо
     */
    public int indent = 0;

    /**
     * Высота ячейки на которой расположен элемент
     */
    protected int height = 0;

    /**
     * Ширина экрана (изначально она полная)
     */
    public int width= Menu.screenWidth;

    /**
     * Стандартный цвет текста
     */
    public int normalColor= 0x000000;

    /**
     * Стандартный цвет фона
     */
    public int normalBackground= 0xFFFFFF;

    /**
     * Цвет текста в выделенном (сфокусиросвщанном) поле
     */
    public int selectedColor= 0x000000;

    /**
     * Цвет фона в выделенном поле
     */
    public int selectedBackground= 0x009F9BFD;

    /**
     * Шрифт надписи internal use
     */
    protected Font font= Fonts.defaultFont;

    /**
     * Если true, элемент может получить фокус
     */
    public boolean selectable= false;

    /**
     * Вертикальная позиция элемента на экране
     */
    protected int posY= 0;

    /**
     * Если true значит элемент находится на экране
     */
    protected boolean visible = false;

    /**
     * Если true значит элемент на который указывает курсор
     */
    protected boolean focused = false;

    /**
     * One instance shared by every item; TextField repaints through it.
     */
    public static Config display= null;

    public void drawContent( Graphics g )
    {
    }

    /**
     * Возвращает высоту ячейки на которой расположен элемент
     */
    public final int getHeight()
    {
        return height;
    }

    protected static int getScrollPos()
    {
        return MenuCanvas.menuWidth;
    }

    /**
     * Фокус находится на этом элементе
     */
    public final boolean isFocused() /*возвращает в "активном" состоянии*/
    {
        return focused;
    }

    /**
     * Обработчик нажатых клавиш
     */
    protected boolean handleKey( int keyCode )
    {
        return false;
    }

    /**
     * Задать фокус этому элементу*/
    public final void focus()
    {
        // Non-selectable items never take or lose focus.
        if( !selectable ) return;
        focused= true;
    }

    /**
     * Убрать с элемента фокус
     */
    public final void unfocus()
    {
        if( !selectable ) return;
        focused= false;
    }


    /**
     * Устанавливает стиль шрифта
     *
     */
    public final void setFont( Font font )
    {
        this.font= font;
        
        // A null font gives height 0, so the item takes no space in the menu.
        if( font != null )
        {
            updateHeight();
        }
        else height= 0;
    }

    /**
     * Возвращает текущий шрифт
     *
     */
    public final Font getFont()
    {
        return font;
    }

    public final int getTextColor()
    {
        return isFocused() ? selectedColor : normalColor;
    }

    public final int getBackgroundColor()
    {
        return isFocused() ? selectedBackground : normalBackground;
    }

    protected static int[] makeColorSet( int l1, int l2, int r1, int r2, int t1, int t2, int b1, int b2, int bw )
    {
        return MenuCanvas.blendColor( l1, l2, r1, r2, t1, t2, b1, b2, bw );
    }

    /**
     * Заливка фона
     *
     */
    protected final void fillBackground( Graphics g )
    {
        // White means no fill. An unfocused item with default colours leaves the background
        // untouched.
        if( getBackgroundColor() != 0xFFFFFF )
        {
            g.setColor( getBackgroundColor() );
            g.fillRect( 0, posY, width, getHeight() );
        }
    }


    protected final void setTitleAlign( String title, int align )
    {
        int i= 18;

        // Align 2 ends the text 16 pixels from the right edge, align 1 centres it, and any other
        // value starts at 18. For width 176 and text width 40: right gives 120, centre gives 69.
        if (align == 2) i=width -MenuCanvas.measureText( title ) -16;
        else if (align == 1) i=width /2 -getStringWidth( title ) /2 +1;

        titleOffset= i;
    }

    public static int getTitleX()
    {
        return titleOffset;
    }

    protected static int getStringWidth( String title )
    {
        return MenuCanvas.measureText( title );
    }

    protected final void drawTitle( Graphics g, String title, int y, int align )
    {
        setTitleAlign( title, align );
        drawString( g, title, getTitleX(), y );
    }

    protected static void drawString( Graphics g, String text, int x, int y )
    {
            MenuCanvas.drawText( g, text, x, y );
    }

    /**
     * Задаёт надписи цвет и шрифт
     */
    protected final void applyStyle( Graphics g )
    {
        // A white text colour is never set, so the current colour stays in effect.
        if (getTextColor()!=0xFFFFFF) g.setColor(getTextColor());
        if (getFont()!=null) g.setFont(font);
    }

    protected static void drawFrame( Graphics g, int startX, int startY,
    int width, int height )
    {
        g.setColor( 0, 0, 0 );
        g.setColor( 0xFB, 0xCA, 0x6A );
        // Rectangles one pixel wide draw two-pixel vertical bars at the left and right edges. Two
        // horizontal lines sit at each of the top and bottom.
        g.drawRect( startX + 1, startY + 2, 1, height - 3 );
        g.drawRect( startX + width - 2, startY + 2, 1, height - 3 );
        g.setColor( 0xE5, 0x97, 0x00 );
        g.drawLine( startX + 1, startY + 1, startX + width - 1, startY + 1 );
        g.drawLine( startX + 1, startY + height - 1,
                startX + width - 1, startY + height - 1 );
        g.setColor( 0xF8, 0xB3, 0x30 );
        g.drawLine( startX + 1, startY + 2, startX + width - 1, startY + 2 );
        g.drawLine( startX + 1, startY + height - 2,
                startX + width - 1, startY + height - 2 );
    }

    protected final void updateHeight()
    {
        // Three pixels of padding above the font height.
        height= font.getHeight() + 3;
    }

    protected final void setItemHeight( int mode )
    {
        // Mode 0 uses itemHeight, mode 1 uses at least 13, and mode 2 adds 4. Any other mode
        // leaves the height unchanged. With itemHeight 10 these give 10, 13 and 14.
        int h= MenuCanvas.itemHeight;

        if( mode == 0 ) height= h;
        else
            if( mode == 1 ) height= h >= 13 ? h : 13;
            else
                if( mode == 2 )
                    height= h + 0x0004;
    }
}
