package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

import com.elnodor.MenuCanvas;

/**
 * A row of a menu: with checkBox, a town of the town list that the fire key ticks and the
 * removeKey marks for removal; without, a plain centred line.
 */
public final class MenuRow extends BaseItem
{
    public boolean selected;
    public boolean removed= false;
    private String title;
    private boolean checkBox;

    public MenuRow( String title, boolean selected, boolean checkBox )
    {
        this.title= title;
        this.selected= selected;
        this.checkBox= checkBox;
        selectable= true;
        setItemHeight( 0 );
    }

    public final void drawContent( Graphics g )
    {
        fillBackground( g );
        int y= posY + getHeight() / 2 - lineHeight / 2;
        if( !checkBox )
        {
            drawTitle( g, title, y, 1 );
            return;
        }
        drawTitle( g, title, y, 0 );
        int by= posY + getHeight() / 2 - 6;
        g.setColor( 0x3C3C3C );
        g.drawRect( 5, by, 11, 11 );
        if( selected )
        {
            g.setColor( 0x21A121 );
            g.fillRect( 8, by + 3, 6, 6 );
        }
        if( removed )
        {
            g.setColor( 0xFF0000 );
            g.drawLine( 5, by, 16, by + 11 );
            g.drawLine( 16, by, 5, by + 11 );
        }
    }

    protected final boolean handleKey( int keyCode )
    {
        if( checkBox && keyCode == 8 ) selected= !selected;
        else if( checkBox && keyCode == MenuCanvas.removeKey ) removed= !removed;
        else return false;
        return true;
    }
}
