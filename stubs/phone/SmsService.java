// Stand-in for the phone's SMS service (a device, not rebuilt): it answers sms:// connections
// for MicroEmulator, started with its option "--impl phone.SmsService". Every send fails
// (the purchase is unpaid) unless a test sets accept; it keeps the number and text of each
// message it was given.
package phone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public final class SmsService implements ImplementationInitialization, ConnectorDelegate
{
    public static boolean accept;

    // every message given: { number, text }
    public static final Vector sent = new Vector();

    public void registerImplementation( Map parameters )
    {
        ImplFactory.registerGCF( "sms", this );
    }

    public void notifyMIDletStart()
    {
    }

    public void notifyMIDletDestroyed()
    {
    }

    public Connection open( String name ) throws IOException
    {
        final String number = name.substring( "sms://".length() );
        return new MessageConnection()
        {
            public Message newMessage( String type )
            {
                return new Text();
            }

            public void send( Message message ) throws IOException
            {
                sent.addElement( new String[] { number, ( (Text) message ).text } );
                if ( !accept )
                {
                    throw new IOException( "SMS not sent" );
                }
            }

            public void close()
            {
            }
        };
    }

    public Connection open( String name, int mode ) throws IOException
    {
        return open( name );
    }

    public Connection open( String name, int mode, boolean timeouts ) throws IOException
    {
        return open( name );
    }

    public DataInputStream openDataInputStream( String name ) throws IOException
    {
        throw new IOException( name );
    }

    public DataOutputStream openDataOutputStream( String name ) throws IOException
    {
        throw new IOException( name );
    }

    public InputStream openInputStream( String name ) throws IOException
    {
        throw new IOException( name );
    }

    public OutputStream openOutputStream( String name ) throws IOException
    {
        throw new IOException( name );
    }

    private static final class Text implements TextMessage
    {
        String text;

        public void setPayloadText( String text )
        {
            this.text = text;
        }
    }
}
