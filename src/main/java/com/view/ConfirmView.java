package com.view;

import com.dorrevik.j2me.smspack.util.SmsCodeResolver;
import com.dorrevik.j2me.smspack.util.SmsInfo;
import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * View 7: pays by SMS. Type 0 buys the full game after the trial and shows its offer first;
 * types 1..6 are the shop's items, already confirmed by GameCanvas's dialog, and send at once.
 * States: 0 offer, 1 sending, 2 bought, 3 failed.
 */
public final class ConfirmView extends Camera implements Runnable
{
    private static final String CP_ID = "101";
    private static final String GAME_ID = "001";
    private static final String PACKAGE_ID = "000";
    private static final String FULL_GAME_PRICE = "4";

    public static int itemType;

    // set by the sending thread: 0 while sending, then 2 or 3
    private volatile int result;

    private Image dialogImage;

    public ConfirmView( GameCanvas gameCanvas )
    {
        super( gameCanvas );
    }

    public static void setItemType( int type )
    {
        itemType = type;
    }

    public final void loadImages()
    {
        dialogImage = GameUtil.loadImage( "/systemDialog.png" );
    }

    public final void unload()
    {
        dialogImage = null;
    }

    public final void init()
    {
        result = 0;
        if ( itemType != 0 )
        {
            send();
        }
    }

    private void send()
    {
        GameManager.setTargetScreen( 1 );
        new Thread( this ).start();
    }

    public final void run()
    {
        try
        {
            String price = itemType == 0 ? FULL_GAME_PRICE : String.valueOf( GameManager.payAmount );
            SmsInfo info = SmsCodeResolver.getSmsInfo( CP_ID, GAME_ID, "0" + itemType, PACKAGE_ID, price );
            for ( int i = 0; i < info.getCount(); i++ )
            {
                sendMessage( info.getChargeNumber(), info.getChargeContent() );
            }
            if ( info.getFreeNumber() != null )
            {
                sendMessage( info.getFreeNumber(), info.getFreeContent() );
            }
            result = 2;
        }
        catch ( Exception e )
        {
            result = 3;
        }
    }

    private void sendMessage( String number, String text ) throws IOException
    {
        MessageConnection connection = (MessageConnection) Connector.open( "sms://" + number );
        try
        {
            TextMessage message = (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );
            message.setPayloadText( text );
            connection.send( message );
        }
        finally
        {
            connection.close();
        }
    }

    private void grant()
    {
        switch ( itemType )
        {
            case 0:
                GameConfig.gameOver = true;
                GameManager.saveGameState();
                break;
            case 1:
                itemCounts[ 1 ] += 1;
                break;
            case 2:
                itemCounts[ 3 ] += 1;
                break;
            case 3:
                itemCounts[ 2 ] += 1;
                break;
            case 4:
                GameConfig.currentLevel = Math.min( GameConfig.currentLevel * 2, 8 );
                GameConfig.gameOver = GameManager.readSavedFlag();
                GameManager.saveGameState();
                break;
            case 5:
                itemCounts[ 0 ] += 5;
                break;
            case 6:
                GameConfig.score = Math.min( GameConfig.score + 300, 999 );
                GameManager.saveGameInfo();
                break;
        }
    }

    public final void update()
    {
        switch ( screenState )
        {
            case 0:
                if ( keyLeftSoft == 1 || keyFire == 1 )
                {
                    send();
                }
                else if ( rightSoftKey == 1 )
                {
                    leaveTrial();
                }
                break;
            case 1:
                // read once: the sending thread may set it between two reads
                int done = result;
                if ( done == 2 )
                {
                    grant();
                }
                if ( done != 0 )
                {
                    GameManager.setTargetScreen( done );
                }
                break;
            default:
                if ( anyKeyPressed == 1 )
                {
                    if ( itemType == 0 && screenState == 3 )
                    {
                        leaveTrial();
                    }
                    else
                    {
                        unload();
                        GameManager.changeScreen( returnScreen, returnMode, 2 );
                    }
                }
        }
    }

    // the trial cannot go on unpaid: back to the main menu, as the system menu's exit does
    private void leaveTrial()
    {
        unload();
        GameManager.getView( 1 ).reset();
        GameManager.changeScreen( 0, 3, 2 );
        GameManager.restartCurrentView();
    }

    public final void paint( Graphics g )
    {
        String text;
        switch ( screenState )
        {
            case 0:
                text = "B\u1ea1n \u0111\u00e3 ch\u01a1i th\u1eed xong. Tr\u1ea3 " + FULL_GAME_PRICE + " \u0111\u1ed3ng \u0111\u1ec3 m\u1edf to\u00e0n b\u1ed9 tr\u00f2 ch\u01a1i?";
                break;
            case 1:
                text = "\u0110ang g\u1eedi tin nh\u1eafn . .";
                break;
            case 2:
                text = "Mua th\u00e0nh c\u00f4ng!";
                break;
            default:
                text = "G\u1eedi tin nh\u1eafn th\u1ea5t b\u1ea1i!";
        }
        GameUtil.fillBackground( 0, g );
        GameUtil.drawImageWithAnchor( dialogImage, 120, 100, 17, g );
        GameManager.textRenderer.drawLines( GameManager.textRenderer.wrapText( text, 184, getFont() ), 120, 140, -1, getFont(), g );
        if ( screenState == 0 )
        {
            GameUtil.drawOutlinedText( "X\u00e1c \u0111\u1ecbnh", 10, 318, 0, -1, getFont(), g );
            GameUtil.drawOutlinedText( "H\u1ee7y b\u1ecf", 230 - stringWidth( "H\u1ee7y b\u1ecf" ), 318, 0, -1, getFont(), g );
        }
        else if ( screenState > 1 )
        {
            g.setColor( -1 );
            g.drawString( GameConfig.continuePrompt, 120, 310, 33 );
        }
    }
}
