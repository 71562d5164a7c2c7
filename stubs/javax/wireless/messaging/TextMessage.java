// Stand-in for the Wireless Messaging API (JSR-120) of the phone: no registry serves it.
// Only the members the game calls.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText( String text );
}
