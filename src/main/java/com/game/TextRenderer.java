package com.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out and draws the game's texts. setText keeps one text in one of three modes:
 * 1 a scrolling window of wrapped lines, 2 pages of a dialog typed out character by character
 * (a new line in the text starts a new page), 3 the whole text.
 */
public final class TextRenderer
{
    public String[] lines = new String[ 0 ];

    // current page (mode 2) or first visible line (mode 1)
    public int lineIndex;

    public int wrapWidth;

    private int mode;

    private int height;

    private Font font;

    // characters of the current page shown so far (mode 2)
    private int shown;

    private int tick;

    public final String[] wrapText( String text, int width, Font f )
    {
        Vector out = new Vector();
        Vector paragraphs = paragraphs( text );
        for ( int i = 0; i < paragraphs.size(); i++ )
        {
            wrapParagraph( (String) paragraphs.elementAt( i ), width, f, out );
        }
        String[] result = new String[ out.size() ];
        out.copyInto( result );
        return result;
    }

    private Vector paragraphs( String text )
    {
        Vector out = new Vector();
        int start = 0;
        while ( start <= text.length() )
        {
            int end = text.indexOf( '\n', start );
            if ( end == -1 )
            {
                end = text.length();
            }
            out.addElement( text.substring( start, end ).replace( '\r', ' ' ).trim() );
            start = end + 1;
        }
        return out;
    }

    private void wrapParagraph( String text, int width, Font f, Vector out )
    {
        StringBuffer line = new StringBuffer();
        int i = 0;
        while ( i < text.length() )
        {
            int next = text.indexOf( ' ', i + 1 );
            if ( next == -1 )
            {
                next = text.length();
            }
            String word = text.substring( i, next );
            if ( line.length() > 0 && f.stringWidth( line.toString() + word ) > width )
            {
                out.addElement( line.toString() );
                line.setLength( 0 );
                word = word.trim();
            }
            // a word wider than the line is cut where it fills the line
            while ( f.stringWidth( word ) > width && word.length() > 1 )
            {
                int cut = word.length() - 1;
                while ( cut > 1 && f.stringWidth( word.substring( 0, cut ) ) > width )
                {
                    cut--;
                }
                out.addElement( word.substring( 0, cut ) );
                word = word.substring( cut );
            }
            line.append( word );
            i = next;
        }
        out.addElement( line.toString() );
    }

    public final void drawLines( String[] text, int x, int y, int color, Font f, Graphics g )
    {
        g.setColor( color );
        g.setFont( f );
        for ( int i = 0; i < text.length; i++ )
        {
            g.drawString( text[ i ], x, y + i * f.getHeight(), Graphics.HCENTER | Graphics.TOP );
        }
    }

    public final void setText( String text, int width, int height, int mode, Font f )
    {
        this.mode = mode;
        this.height = height;
        font = f;
        wrapWidth = width;
        if ( mode == 2 )
        {
            // pages of height / line height lines; every paragraph starts a new page
            int perPage = Math.max( 1, height / f.getHeight() );
            Vector pages = new Vector();
            Vector paragraphs = paragraphs( text );
            for ( int p = 0; p < paragraphs.size(); p++ )
            {
                Vector wrapped = new Vector();
                wrapParagraph( (String) paragraphs.elementAt( p ), width, f, wrapped );
                for ( int i = 0; i < wrapped.size(); i += perPage )
                {
                    StringBuffer page = new StringBuffer();
                    for ( int j = i; j < wrapped.size() && j < i + perPage; j++ )
                    {
                        page.append( j > i ? "\n" : "" ).append( (String) wrapped.elementAt( j ) );
                    }
                    if ( page.length() > 0 )
                    {
                        pages.addElement( page.toString() );
                    }
                }
            }
            lines = new String[ pages.size() ];
            pages.copyInto( lines );
        }
        else
        {
            lines = wrapText( text, width, f );
        }
        clear();
    }

    public final void draw( int x, int y, Graphics g )
    {
        g.setFont( font );
        int lineHeight = font.getHeight();
        switch ( mode )
        {
            case 1:
                g.setColor( -1 );
                for ( int i = lineIndex; i < lines.length && i < lineIndex + visibleLines(); i++ )
                {
                    g.drawString( lines[ i ], x, y + ( i - lineIndex ) * lineHeight, Graphics.LEFT | Graphics.TOP );
                }
                break;
            case 2:
                g.setColor( -1 );
                String[] pageLines = wrapText( lines[ lineIndex ].substring( 0, Math.min( shown, lines[ lineIndex ].length() ) ), wrapWidth, font );
                for ( int i = 0; i < pageLines.length; i++ )
                {
                    g.drawString( pageLines[ i ], x, y + i * lineHeight, Graphics.LEFT | Graphics.TOP );
                }
                break;
            default:
                for ( int i = 0; i < lines.length; i++ )
                {
                    g.drawString( lines[ i ], x, y + i * lineHeight, Graphics.LEFT | Graphics.TOP );
                }
        }
    }

    public final void drawText( String s, int x, int y, int width, int color, Font f, Graphics g )
    {
        drawTextAnchored( s, x, y, width, color, f, Graphics.LEFT | Graphics.TOP, g );
    }

    public final void drawTextAnchored( String s, int x, int y, int width, int color, Font f, int anchor, Graphics g )
    {
        String[] text = wrapText( s, width, f );
        g.setColor( color );
        g.setFont( f );
        for ( int i = 0; i < text.length; i++ )
        {
            g.drawString( text[ i ], x, y + i * f.getHeight(), anchor );
        }
    }

    // one frame: types out the page and makes the scroll hint blink
    public final void update()
    {
        tick++;
        shown += 2;
    }

    public final boolean isFullyShown()
    {
        return mode != 2 || shown >= lines[ lineIndex ].length();
    }

    public final boolean hasMorePages()
    {
        return lineIndex < lines.length - 1;
    }

    public final void nextPage()
    {
        lineIndex++;
        shown = 0;
    }

    public final void clear()
    {
        lineIndex = 0;
        shown = 0;
    }

    public final void scrollUp()
    {
        if ( lineIndex > 0 )
        {
            lineIndex--;
        }
    }

    public final void scrollDown()
    {
        if ( lineIndex < lines.length - visibleLines() )
        {
            lineIndex++;
        }
    }

    // arrows above and below x while more text lies in that direction (the hint image, if any, between them)
    public final void drawScrollHint( Image hint, int x, int y, Graphics g )
    {
        if ( hint != null )
        {
            g.drawImage( hint, x, y, Graphics.HCENTER | Graphics.VCENTER );
        }
        if ( tick % 10 < 5 )
        {
            if ( lineIndex > 0 )
            {
                GameUtil.drawTriangleIndicator( x - 20, y, 1, -1, g );
            }
            if ( lineIndex < lines.length - visibleLines() )
            {
                GameUtil.drawTriangleIndicator( x + 10, y, 0, -1, g );
            }
        }
    }

    public final int lineCount()
    {
        return lines.length;
    }

    private int visibleLines()
    {
        return Math.max( 1, height / font.getHeight() );
    }
}
