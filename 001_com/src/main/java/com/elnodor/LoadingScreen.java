/*
 * Shows a progress bar while a worker thread loads language strings, key codes, icons, the glyph
 * sheet, and the cities and settings kept in a record store or in bundled files. Each load stage
 * ends with step, which advances the tick painted by paint and waits for that repaint. Results go
 * into fields this class writes but does not declare. loadCities must run before applySettings,
 * because applySettings builds menu entries from the cities array.
 */
package com.elnodor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends MenuCanvas implements Runnable
{
    private int tick = 0;
    private String[] cities;
    private String[] settings2 = splitFields( readResource("seting.ini") );
    int screenWidth2, screenHeight2;

    public LoadingScreen()
    {
        // Field 0 of seting.ini, when above zero, replaces the device height; zero or less keeps
        // getHeight.
        int height= Integer.parseInt( settings2[0] );
        screenWidth2= getWidth();

        screenHeight2= height>0 ?height :getHeight();
        screenHeight= clipHeight= screenHeight2;
        screenWidth= clipWidth= screenWidth2;

        // The thread runs run and is created here but not started; MAX_PRIORITY is 10, so it gets
        // 7.
        worker= new Thread( this );
        worker.setPriority( Thread.MAX_PRIORITY - 3 );
    }

    private synchronized void step( boolean gc )
    {
        tick ++;
        repaint();
        // serviceRepaints blocks until the pending paint finishes, so each tick is shown before
        // the next load begins.
        serviceRepaints();
        if( gc ) System.gc();
    }

    protected final void paint( Graphics g )
    {
        // 24 equals the number of step calls in run, so tick reaches 24 when loading completes.
        drawProgressBar( g, 0, screenHeight - 13, screenWidth - 1, screenHeight - 1, 24, tick, null );
    }

    public final void run()
    {
        try
        {
            if( memoryAtStart > 256 * 1024 - 1 )
                logo= Image.createImage( "/res/splash.png" );
            step( false );

            String txt= readResource( "langpack.ini" );
            step( true );
            StringTable.strings= splitFields( txt );

            String txt2[];
            // key.ini holds seven integer fields in a fixed order: four key codes, then bestScore,
            // timeLeft and moves.
            menuKey= Integer.parseInt( ( txt2= splitFields( readResource( "key.ini" ) ) )[0] );
            backKey= Integer.parseInt( txt2[1] );
            downloadKey= Integer.parseInt( txt2[2] );
            removeKey= Integer.parseInt( txt2[3] );

            bestScore= Integer.parseInt( txt2[4] );
            timeLeft= Integer.parseInt( txt2[5] );
            moves= Integer.parseInt( txt2[6] );
            step( false );

            weatherIcons= new Vector();
            // Icons are named by hexadecimal index, 0.png to d.png; garbage collection runs after
            // each even index.
            for( short n= 0; n < 14; n++ )
            {
                weatherIcons.addElement(
                    Image.createImage( "/res/" + Integer.toHexString( n ) + ".png" ) );
                step( n % 2 == 0 );
            }

            iconHeight= ( ( Image )( weatherIcons.elementAt( 1 ) ) ).getHeight();

            arrowImage= Image.createImage( "/res/res.png" );
            step( false );

            glyphSheet= Image.createImage( "/res/font.png" );
            // The glyph sheet is a grid of 16 columns by 14 rows. A 128x168 sheet gives charWidth
            // 8 and lineHeight 12. That leads to itemHeight 14, spacing 15, headerHeight 18,
            // footerHeight 14, framedTop 16 and tickCounter 99.
            charWidth= glyphSheet.getWidth() / 16;
            lineHeight= glyphSheet.getHeight() / 14;
            itemHeight= lineHeight + 2;
            spacing= lineHeight + 3;
            headerHeight= lineHeight + 6;
            footerHeight= itemHeight < 11 ? 11 : itemHeight;
            framedTop= lineHeight + 4;
            tickCounter= spacing * 5 + lineHeight * 2;
            step( true );

            // The header strip is drawn once into an image: light lines on the top and left edges,
            // dark on the bottom and right, and a gradient inside them.
            headerBg= Image.createImage( screenWidth, headerHeight );
            Graphics g= headerBg.getGraphics();
            g.setColor( 0x00FFEFBD );
            g.drawLine( 0, 0, screenWidth, 0 );
            g.drawLine( 0, 0, 0, headerHeight - 1 );
            step( false );

            g.setColor( 0x00846B00 );
            g.drawLine( 1, headerHeight - 1, screenWidth, headerHeight - 1 );
            g.drawLine( screenWidth - 1, 1, screenWidth - 1, headerHeight - 1 );
            drawGradient( g, 0x0001,1,screenWidth-0x0001,headerHeight - 0x0002,0x00FFCC00,0x00B38F03 );
            step( false );

            footerBg= Image.createImage( screenWidth, footerHeight );
            g= footerBg.getGraphics();
            drawGradient( g, 0,0,screenWidth,footerHeight,0x00E3EEFE,0x009F9BFD );
            step( false );

            loadCities();
            step( true );

            applySettings();
            step( false );
        }
        catch( Exception e )
        {
            // Any failure stops loading at that point, so later stages are skipped and tick stops
            // short of 24.
            System.out.println( "ебом!" );
        }
    }

    private void loadCities() /*Загрузка городов*/
    {
        // Record 2 of the setings store takes precedence; a null result falls back to the bundled
        // sity.ini.
        String c= readRecord( "setings", 2 );
        if( c == null )
            c= readResource( "sity.ini" );

        cities= splitFields( c );
    }

    private void applySettings()
    {
        String c= readRecord( "setings", 1 );
        if( c == null )
        {
            /*создание настроек по умолчанию*/
            settings[0]= "100";
            settings[1]= "0";
            settings[2]= "+0000";
            settings[3]= "1";
            settings[4]= "0";
            settings[5]= "2";
            settings[6]= "0";
            settings[7]= "0";
            settings[8]= "0";
            settings[9]= "0";
        }
        else
        {
            // Pads a short saved record with "0" fields until it has ten, so indexes 0 to 9 below
            // exist; a record with eight fields gets two more.
            while( countFields( c ) < 10 )
                c= c + "0|";
            settings= splitFields( c );
        }
        labels= new String[]
        {
            getText( 4 ),
            getText( 2 ),
            getText( 5 ),
            getText( 3 ),
            getText(108),
            getText( 1 ),
            getText( 0 )
        };
        menuWidth= charWidth * maxLength( labels );
        // The menu is as wide as the longest label in glyph widths, but at least half the clip
        // width. Example: 9 characters at width 8 give 72, raised to 88 on a 176-pixel clip.
        menuWidth= clipWidth / 2 < menuWidth ? menuWidth : clipWidth /2;
        
        int counter= 0;
        // cities is read as triples of two strings and an integer; fields beyond the last full
        // triple are ignored.
        for( int i= 0, index= cities.length / 3; counter < index; counter++ )
        {
            menuItems.addElement( new com.melterix.menu.MenuEntry(
            cities[i], cities[i + 1], Integer.parseInt( cities[i + 2] ) ) );
            i+= 3;
        }

        soundOn= settings[3].equals( "1" );
        shownTown= Integer.parseInt( settings[0] );
        earlierBytes= Integer.parseInt( settings[4] );
        forecastLength= Integer.parseInt( settings[5] );
        dateStyle= Integer.parseInt( settings[6] );
        int height= Integer.parseInt( settings[9] );
        // A positive saved height overrides the screen and clip height set from seting.ini; the
        // width is unchanged.
        if (height>0) {
            screenHeight= clipHeight= height;
        }
    }

    private static int maxLength( String[] names )
    {
        int max= 0;
        for( int i= 0; i < names.length; i++ )
            max= Math.max( names[i].length(), max );
        return max;
    }
    
    private String readResource( String path )
    {
        ByteArrayOutputStream buf= new ByteArrayOutputStream(); // будущая строка

        try
        {
            InputStream is= getClass().getResourceAsStream( "/res/" + path );
            int i= 0;
            // Reads byte by byte into the buffer. A missing resource gives a null stream, and that
            // or any read error is swallowed, so the decoded result holds only what was read,
            // possibly nothing.
            while( ( i= is.read() ) != -1 )
                buf.write( i );
            buf.close();
            is.close();
        }
        catch( Exception ex )
        {
        }
        return codec.decode( buf.toByteArray() );
    }
}
