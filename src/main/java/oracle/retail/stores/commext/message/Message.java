package oracle.retail.stores.commext.message;

import java.io.Serializable;

/**
 * Message carrying a type name and serializable data.
 * 
 */
public class Message implements MessageIfc
{
    private static final long serialVersionUID = 4020339523289165751L;

    /**
     * Message type name
     */
    protected String msgType;

    /**
     * Serializable message data
     */
    protected Serializable msgData;

    /**
     * Constructor.
     * 
     * @param type message type name
     * @param data serializable message data
     */
    public Message(String type, Serializable data)
    {
        // Type and data are stored as given, without null checks. The dispatcher uses the type as
        // the key to choose a router.
        msgType = type;
        msgData = data;
    }

    /**
     * {@inheritDoc}
     */
    public Serializable getMessageData()
    {
        return msgData;
    }

    /**
     * {@inheritDoc}
     */
    public void setMessageData(Serializable msgData)
    {
        // Only the payload can be replaced. The type stays fixed for the life of the message.
        this.msgData = msgData;
    }

    /**
     * {@inheritDoc}
     */
    public String getMessageType()
    {
        return msgType;
    }
}
