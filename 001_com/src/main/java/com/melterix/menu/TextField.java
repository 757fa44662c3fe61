package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

/**
 *Текстовое поле для ввода данных
 *
 */
public final class TextField extends Control
{
    protected BasicTextEditor buffer;

    /**
     * Символ вместо вводимых (например для пароля) 
     */
    public char passwordChar= '\u0000';

    /**
     * Текущая скроллирования горизонтальная
     */
    public int scrollX= 0;

    protected int cursorPos, cursorX, length;

    public TextField( int textCount, int width )
    {
        super( width );
        selectedColor= normalColor= 0x000000;
        initBuffer( textCount );
        setText( null );
    }

    private void initBuffer( int textCount )
    {
        setFont( Fonts.inputFont );

        if( textCount > 0 ) buffer= new BasicTextEditor( textCount );
    }

    public final String getText()
    {
        return ( buffer.getText() );
    }

    public final void setText( String text )
    {
        if( buffer != null )
            buffer.setText( text );
    }

    protected final BasicTextEditor getBuffer()
    {
        return buffer;
    }

    private char[] getChars( boolean hasFocus )
    {
        char[] str= null;
        length= buffer.length();

        if( passwordChar != 0 )
        {
            str= new char[length];
            for( int i= 0; i < length; i++ )
                str[i]= passwordChar;

        }else str= buffer.getChars();

        if( hasFocus )
        {
            cursorPos= buffer.getCursor();
            cursorX= measureWidth( str, cursorPos );
        }

        return str;
    }

    @Override
    public final void drawContent( Graphics g )
    {
        int height= getHeight();
        int fieldWidth= width - 10;

        //устанавливаем фон
        if( isFocused() )
            drawFrame( g, 5, posY, fieldWidth - 1, height - 1 );

        g.setColor( 0x000000 );

        //рисует черный прямоугольник
        g.drawRect( 5, posY, fieldWidth - 1, height - 1 );

        applyStyle( g );

        char[] chars= getChars( isFocused() );

        int fP= cursorX + 5, dD= cursorPos, hH= length;

        if( chars.length != 0 )
        {
            int y= posY + 2;
            g.setClip( 2, posY, fieldWidth - 2, height);
            int x= 2 - scrollX + 5;

            try
            {
                if(indent!=0  && !isFocused())
                {
                    if( indent == 2 ) //right align
                        g.drawChars( chars, 0, hH, fieldWidth - x, y, Graphics.TOP | Graphics.RIGHT );
                    else if( indent == 1 ) //center align
                        g.drawChars( chars, 0, hH, fieldWidth / 2 - x, y, Graphics.TOP | Graphics.HCENTER );
                }
                else g.drawChars( chars, 0, hH, x, y, Graphics.TOP | Graphics.LEFT);
            }
            catch( NullPointerException exception )
            {
            }
        }

        g.setClip( 6, posY + 1, fieldWidth - 1, height - 3 );
        if( isFocused() )
            drawCursor( g, chars, dD, fP, keyHeld ? ( byte )0x0002 : ( byte )0x0001 );
    }

    private int measureWidth( char[] chars, int numChars )
    {
        int w = 2 - scrollX;
        return passwordChar == '\u0000' ? w +
        getFont().charsWidth( chars, 0, numChars ) :
        w + getFont().charWidth( passwordChar ) * numChars;
    }

    /**
    *Рисует указатель на ввод
    */
    private void drawCursor( Graphics g, char[] charBuffer, int c, int x, byte mode )
    {
        int y= posY + 2;
        int height= getHeight();
        g.setColor( 0x00000055 );

        // the block needs a character under the cursor: past the text (a key refused by a full
        // field) the thin caret is drawn
        if( mode == 1 && c < length )
        {
            char ch= charBuffer[c];
            int charWidth= font.charWidth( ch );
            g.fillRect( x, y, charWidth + 1, height );
            g.setColor( 0x00FFFFFF );
            g.setClip( x, y, charWidth, height );
            g.drawChar( ch, x, y, Graphics.TOP | Graphics.LEFT );
            g.setClip( 0, 0, Menu.screenWidth, Menu.screenHeight );
        }
        else g.fillRect( x, y, 1, height );
    }

    /**
    *Обработчик нажатых кнопок
    *Переход по символам и очистка
    */
    @Override
    public final synchronized boolean handleKey( int key )
    {
        boolean handled= false;
        boolean hold;

        beginKey();

        if( !keyHeld && isBackspace( key ) )
            buffer.moveRight();

        hold= keyHeld;

        if( key == 0x0002 )
            handled= buffer.moveLeft();

        if( key == 0x0005 )
            handled= buffer.moveRight();

        if( numericMode )
        {
            if( key == 0x002A )
                handled= buffer.cycleCase();

            if( key == 0x0023 || ( key >= 0x0030 && key <= 0x0039 ) )
            {
                char c= keyToChar( key );
                if( c == '\u0000' ) return false;

                handled= buffer.insert( c, hold );

                if( keyHeld ) buffer.moveRight();
            }
        }

        if( handled ) display.repaint();

        endKey();
        lastKey= key;

        return handled;
    }
}
