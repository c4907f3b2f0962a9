package oracle.retail.stores.commext.message;

import java.io.Serializable;

/**
 * Interface for Message objects.
 * 
 */
public interface MessageIfc extends Serializable
{
    /**
     * Retrieves the type of the message. The message type is used to determine the appropriate dispatcher to send or
     * route the message. These types will be determined from the configuration data.
     * 
     * @return the message type
     */
    public String getMessageType();

    /**
     * Returns the object containing message information. This must be a serializable value so that it can be wrapped up
     * by any underlying messaging libraries.
     * 
     * @return A serializable value
     */
    public Serializable getMessageData();

    /**
     * Set the message data
     * 
     * @param msgData set the message data
     */
    public void setMessageData(Serializable msgData);
}
