package com.melterix.menu;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Multi-tap key entry on top of BaseItem: presses of one key cycle through its characters; another
 * key, or a pause, settles the pending one and the cursor steps past it.
 */
public abstract class Control extends BaseItem
{
    /** Characters of the keys '0' to '9', then '#'. */
    private static final String[] keyChars=
    {
        " 0+-", ".,-1", "абвг2abc", "деёжз3def", "ийкл4ghi", "мноп5jkl",
        "рсту6mno", "фхцч7pqrs", "шщъы8tuv", "ьэюя9wxyz", "#"
    };

    /** true while no character is pending */
    public boolean keyHeld= true;

    /** Keypad text entry is on. */
    public boolean numericMode= true;

    public int lastKey= 0;

    private int cycleIndex= 0;

    private Timer timer= null;

    public Control( int width )
    {
        this.width= width;
        selectable= true;
    }

    protected abstract BasicTextEditor getBuffer();

    /** Stops the pause that would settle the pending character. */
    protected final void beginKey()
    {
        if( timer != null )
        {
            timer.cancel();
            timer= null;
        }
    }

    /** A key other than the last one settles the pending character. */
    protected final boolean isBackspace( int key )
    {
        if( key == lastKey ) return false;
        keyHeld= true;
        cycleIndex= 0;
        return true;
    }

    /**
     * The next character of the key's cycle; it stays pending while the key has more. '\u0000'
     * for a key without characters.
     */
    protected final char keyToChar( int key )
    {
        int k= key == '#' ? 10 : key - '0';
        if( k < 0 || k > 10 ) return '\u0000';

        String chars= keyChars[k];
        if( keyHeld || key != lastKey ) cycleIndex= 0;
        char c= chars.charAt( cycleIndex % chars.length() );
        cycleIndex++;
        keyHeld= chars.length() < 2;
        return c;
    }

    /** A pending character is settled after 900 ms without a key. */
    protected final void endKey()
    {
        if( keyHeld ) return;
        timer= new Timer();
        timer.schedule( new TimerTask()
        {
            public final void run()
            {
                synchronized( Control.this )
                {
                    keyHeld= true;
                    cycleIndex= 0;
                    getBuffer().moveRight();
                }
                display.repaint();
            }
        }, 900L );
    }
}
