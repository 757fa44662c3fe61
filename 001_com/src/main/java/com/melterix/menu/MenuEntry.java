package com.melterix.menu;

/**
 * One town: its title, the code the server knows it by (its forecast is stored in the record
 * store of that name) and its state: 0 not chosen, 1 chosen, 2 chosen and downloaded.
 */
public final class MenuEntry
{
    private String title;
    private String code;
    private int state;

    public MenuEntry( String title, String code, int state )
    {
        this.title= title;
        this.code= code;
        this.state= state;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getCode()
    {
        return code;
    }

    public final String getStoreName()
    {
        return code;
    }

    public final int getState()
    {
        return state;
    }

    public final void setState( int state )
    {
        this.state= state;
    }
}
