/*
 * Lays out a vertical list of BaseItem objects below an optional title, keeping a selected index
 * and a pixel scrollOffset. handleKey offers each key to the selected item first; otherwise it
 * moves the selection, scrolling or wrapping around when no selectable item lies that way.
 * Selection changes set scrollDirty, and the next paint reaches fixScroll through drawItems, which
 * moves scrollOffset so the selected item fits on screen. Each item's posY and visible are then
 * set before it draws itself. In framed mode the menu is a box centred in the clip area.
 */
package com.melterix.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.elnodor.MenuCanvas;

public final class Menu extends MenuCanvas
{
    /** Количество пикселей на которе перемещается скрол */
    protected static int scrollStep= 10;

    /** Вектор содержит элементы меню */
    protected Vector items= null;

    /** Номер выбранного элемента */
    public int selectedIndex= -1;

    /**
     * Pixels of content scrolled off the top; 0 shows the first item at topOffset.
     */
    protected int scrollOffset = 0;

    /**
     * Set when the selection changes so the next drawItems recomputes scrollOffset through
     * fixScroll.
     */
    protected boolean scrollDirty = false;
    protected int topOffset;
    protected int viewHeight;
    protected String title;

    /** Если true, то меню отображается посередине экрана  */
    public boolean framed= false;

    private int contentHeight= 0;

    private ScrollBar scrollBar= null;

    public Menu()
    {
        this( null );
    }

    public Menu( String title )
    {
        this.title= title;
        topOffset= ( this.title != null ? headerHeight + 1 : 0 );
        // scrollStep is static, so each new Menu resets it for all menus.
        scrollStep= lineHeight + 2;
        items= new Vector();
    }

    public final void paint( Graphics g )
    {
        if( framed )
        {
            // Centres the screenWidth by screenHeight box in the clip area. topOffset then comes
            // from framedTop instead of the title.
            g.translate( clipWidth / 2 - screenWidth / 2, clipHeight / 2 - screenHeight / 2 );
            topOffset= framedTop;
        }

        viewHeight= screenHeight - topOffset;
        contentHeight= totalHeight();

        clearScreen( g );

        if( framed )
        {
            g.setColor( 0x00E3EEFE );
            g.fillRect( 0, 0, screenWidth, screenHeight );
        }

        drawItems( g );

        // The header is drawn after the items so items scrolled above topOffset are covered.
        if( title != null )
        {
            if( framed )
                drawHeader( g, title );
            else drawHeaderWithArrows( g, 0, 0, 0, title );
        }

        if( contentHeight > viewHeight )
        {
            // The scroll bar is created only once content is taller than the view.
            if( scrollBar == null ) scrollBar= new ScrollBar();
            drawScrollBar( g );
        }

        if( framed )
        {
            g.setColor( 0x00333300 );
            g.drawRect( 0, 0, screenWidth - 1, screenHeight - 1 );
        }
    }

    private void drawScrollBar( Graphics g )
    {
        // Resets the clip, which items such as text fields narrow while drawing.
        g.setClip( 0, 0, screenWidth, screenHeight );
        int percentage= viewHeight + 1;
        // Thumb size and position are percentages of contentHeight. Example: viewHeight 150,
        // contentHeight 300 and scrollOffset 60 give 151*100/300 = 50 and 20.
        percentage= percentage * 100 / contentHeight;

        int position= scrollOffset;
        position= position * 100 / contentHeight;

        scrollBar.paint( g, screenWidth - (framed ? 5 : 4), topOffset - 1, viewHeight + 1, position, percentage );
    }

    /**
    *Обработчик нажатых кнопок
    */
    public final boolean handleKey( int key )
    {
        boolean handled= false;

        //Получение нового позиции курсора
        BaseItem item;
        if( selectedIndex >= 0 && selectedIndex < items.size() )
        {
            item= ( BaseItem )items.elementAt( selectedIndex );
            // A key the selected item consumes is not used for navigation.
            if( item.handleKey( key ) ) return true;
        }

        handled= false;
        int x;

        // Up moves to the previous selectable item, else scrolls up, and when already at the top
        // wraps to the last selectable item.
        if( ( key == 1 || key == 50 ) )
        {
            //Перемещение вверх
            x= findPrevSelectable();
            if( x != -1 ) setSelected( x );
            else
                if( !scrollUp() ) setSelected( findLastSelectable() );
            handled= true;
        }
        else
            if( key == 6 || key == 56 )
            {
                //Перемещение вниз
                x= findNextSelectable();
                // Down mirrors up: next selectable item, else scroll down, else wrap to the first.
                if( x != -1 ) setSelected( x );
                else
                    if( !scrollDown() ) setSelected( findFirstSelectable() );
                handled= true;
            }

        return handled;
    }
    //Прокрутка в бок! - не существует!

    /**
    *Получение позиции скрола
    */
    private int scrollFlags()
    {
        int scroll= 0;
        // Bit 1 means content is hidden above the view, bit 2 that content is hidden below it.
        if( scrollOffset > 0 ) scroll |= 1;
        if( scrollOffset + viewHeight < totalHeight() ) scroll |= 2;
        return scroll;
    }

    /**
    *Добавление пунктов меню
    */
    public final void addItem( BaseItem item )
    {
        items.addElement( item );
        // The first selectable item added takes focus and the selection.
        if( ( item.selectable ) && ( selectedIndex == -1 ) )
        {
            item.focus();
            selectedIndex= items.size() - 1;
        }
    }

    /**
    *Вставка пунктов меню
    */
    public final void insertItem( BaseItem item, int beforeIndex )
    {
        // append instead if necessary
        if( beforeIndex == -1 )
        {
            addItem( item );
            return;
        }

        items.insertElementAt( item, beforeIndex );
        // With no selection, a selectable inserted item takes it. Inserting at or before the
        // selection shifts it up by one so the same item stays selected. Example: selection 3,
        // insert at 2, selection becomes 4.
        if( selectedIndex == -1 )
        {
            if( item.selectable )
            {
                item.focus();
                selectedIndex= beforeIndex;
            }
        }
        else
            if( selectedIndex >= beforeIndex ) selectedIndex++ ;
    }

    /**
    *Удаление пунктов меню
    */
    public final void removeItem( int index )
    {
        // Removing at or before the selection shifts it down by one; removing index 1 with
        // selection 3 gives 2.
        if( selectedIndex >= index ) selectedIndex-- ;
        items.removeElementAt( index );
    }

    private void clearItems()
    {
        selectedIndex= -1;
        items.removeAllElements();
    }

    /**
    *Отрисовка меню
    */
    private void drawItems( Graphics g )
    {
        BaseItem item= null;
        int h= 0;
        int y= 0;
        int max;

        fixScroll();

        max= items.size();
        int bottom= screenHeight;
        int x;

        for( int i= 0; i < max; i++ )
        {
            item= ( BaseItem )items.elementAt( i );
            h= item.getHeight();
            // y is the item's top within the whole list; subtracting scrollOffset and adding
            // topOffset gives its screen position, one pixel higher when framed.
            x= y - scrollOffset + topOffset - ( framed ? 1 : 0 );

            item.posY= x;
            // An item is visible when any part lies below topOffset and its top is above the
            // screen bottom; in framed mode its whole height must fit above the bottom. Hidden
            // items still get posY.
            item.visible=
            x + h > topOffset && x < bottom - ( framed ? h : 0 );

            if( item.visible ) item.drawContent( g );

            y += h;
        }
    }

    /**
    *Обновление позицию скрола
    */
    private void fixScroll()
    {
        if( scrollDirty )
        {
            BaseItem item= null;
            int h;

            int bottom= screenHeight;

            if( selectedIndex >= 0 && selectedIndex < items.size() )
            {
                // top and h are the selected item's top and bottom edges in screen coordinates.
                int top=  - scrollOffset + topOffset;
                for( int i= 0; i < selectedIndex; i++ )
                    top += ( ( BaseItem )items.elementAt( i ) ).getHeight();

                h= top
                + ( ( BaseItem )items.elementAt( selectedIndex ) ).getHeight();

                boolean z= h > topOffset && top < bottom
                    && h <= bottom && top >= topOffset;

                // When the item is not wholly between topOffset and the screen bottom, scroll by
                // exactly the overhang. Example: topOffset 18, bottom 160 and an item from 150 to
                // 164 give scrollOffset + 4.
                if( !z )
                    scrollOffset=
                top < topOffset ?
                scrollOffset - ( topOffset - top ) :
                scrollOffset + ( h - bottom );
            }
            scrollDirty= false;
        }
    }

    /**
    *Возвращение высоты списка
    */
    private int totalHeight()
    {
        int result= 0;
        int max;
        BaseItem item= null;

        max= items.size();
        for( int i= 0; i < max; i++ )
            result += ( ( BaseItem )items.elementAt( i ) ).getHeight();

        return result;
    }

    private boolean scrollUp()
    {
        if( ( scrollFlags() & 1 ) > 0 )
        {
            // Scrolls by scrollStep but never below 0.
            scrollOffset -= ( scrollOffset > scrollStep ? scrollStep : scrollOffset );
            repaint();
            return true;
        }
        return false;
    }

    private boolean scrollDown()
    {
        if( ( scrollFlags() & 2 ) > 0 )
        {
            int max= totalHeight() - viewHeight - scrollOffset;
            // Scrolls by scrollStep, cut to the remaining hidden height. Example: total 300, view
            // 150 and offset 140 leave 10, so a step of 14 adds only 10.
            scrollOffset += scrollStep - ( max >= scrollStep ? 0 : scrollStep - max );
            repaint();
            return true;
        }
        return false;
    }

    private int findPrevSelectable()
    {
        int retval= -1;
        // With no selection (-1) the loop below starts at -2 and also returns -1.
        if( selectedIndex == 0 ) return -1;
        BaseItem item= null;

        for( int i= selectedIndex - 1; i >= 0; i-- )
        {
            item= ( BaseItem )items.elementAt( i );
            if( item.selectable )
            {
                retval= i;
                break;
            }
        }

        return retval;
    }

    private int findNextSelectable()
    {
        int retval= -1;
        BaseItem item= null;

        if( selectedIndex == items.size() ) return -1;

        for( int i= selectedIndex + 1; i < items.size(); i++ )
        {
            item= ( BaseItem )items.elementAt( i );
            if( item.selectable )
            {
                retval= i;
                break;
            }
        }

        return retval;
    }

    private int findFirstSelectable()
    {
        int retval= -1;
        int max= 0;
        BaseItem item= null;

        max= items.size();
        for( int i= 0; i < max; i++ )
            if( ( item= ( BaseItem )items.elementAt( i ) ).selectable )
            {
                retval= i;
                break;
            }
        return retval;
    }

    private int findLastSelectable()
    {
        BaseItem item;
        int retval= -1;
        for( int i= items.size() - 1; i >= 0; i-- )
        {
            if( ( item= ( BaseItem )items.elementAt( i ) ).selectable )
            {
                retval= i;
                break;
            }
        }
        return retval;
    }

    /**
    * Активация пунктов меню
    */
    public final void setSelected( int index )
    {
        if( index != selectedIndex )
        {
            // The old item is unfocused only when the index is in range, since selectedIndex may
            // be -1.
            if( selectedIndex >= 0 && selectedIndex < items.size() )
                ( ( BaseItem )items.elementAt( selectedIndex ) ).unfocus();
            selectedIndex= index;
            ( ( BaseItem )items.elementAt( selectedIndex ) ).focus();
            requestRepaint();
        }
    }

    /**
     * Moves the selection without repainting: every item is unfocused, the new one focused, and
     * scrollDirty makes the next paint scroll it into view.
     */
    public final void setSelectedQuiet( int index )
    {
        int max= items.size();

        for( int i= 0; i < max; i++ )
            ( ( BaseItem )items.elementAt( i ) ).unfocus();

        selectedIndex= index;
        ( ( BaseItem )items.elementAt( selectedIndex ) ).focus();
        scrollDirty= true;
    }

    private void requestRepaint()
    {
        scrollDirty= true;
        repaint();
    }

    public final void clearAll()
    {
        // Drops every item and the selection, then runs gc.
        clearItems();
        System.gc();
    }

}
