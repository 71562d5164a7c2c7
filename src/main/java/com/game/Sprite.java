package com.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sheet. The description file holds the frame grid as "cols rows";
 * state s plays row s (row 0 when the sheet has fewer rows), frame by frame along its columns.
 * The position is the bottom centre (the feet); rectangle 0 is the frame box around it.
 */
public final class Sprite
{
    private Image image;
    private int cols;
    private int rows;
    private int frameWidth;
    private int frameHeight;
    private int posX;
    private int posY;
    private int state;
    private int frame;

    public Sprite( String path, Image img )
    {
        image = img;
        StringBuffer text = new StringBuffer();
        try
        {
            InputStream in = getClass().getResourceAsStream( path );
            int c;
            while ( ( c = in.read() ) != -1 )
            {
                text.append( (char) c );
            }
            in.close();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        String grid = text.toString().trim();
        int space = grid.indexOf( ' ' );
        cols = Integer.parseInt( grid.substring( 0, space ) );
        rows = Integer.parseInt( grid.substring( space + 1 ).trim() );
        frameWidth = img.getWidth() / cols;
        frameHeight = img.getHeight() / rows;
    }

    public Sprite( Sprite src )
    {
        image = src.image;
        cols = src.cols;
        rows = src.rows;
        frameWidth = src.frameWidth;
        frameHeight = src.frameHeight;
    }

    public final void setPosition( int x, int y )
    {
        posX = x;
        posY = y;
    }

    public final void setState( int s )
    {
        state = s;
        frame = 0;
    }

    public final int getState()
    {
        return state;
    }

    public final void nextFrame()
    {
        frame = ( frame + 1 ) % cols;
    }

    public final void paint( Graphics g, int x, int y )
    {
        int row = state < rows ? state : 0;
        GameUtil.drawClippedImage( image, frame * frameWidth, row * frameHeight, frameWidth, frameHeight, x - ( frameWidth >> 1 ), y - frameHeight, g );
    }

    public final int getX( int i )
    {
        return posX - ( frameWidth >> 1 );
    }

    public final int getY( int i )
    {
        return posY - frameHeight;
    }

    public final int getWidth( int i )
    {
        return frameWidth;
    }

    public final int getHeight( int i )
    {
        return frameHeight;
    }
}
