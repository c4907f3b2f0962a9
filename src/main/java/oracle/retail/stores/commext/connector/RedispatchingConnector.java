package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;

/**
 * Configuration wrapper around the <code>dispatchMessage()</code> method
 */
public class RedispatchingConnector extends Connector
{

    private String messageType;


    @Override
    protected Serializable send(Serializable message)
    throws MessageException
    {
        // Wraps the payload in a Message of the configured type, which is null if never set, and
        // returns the dispatcher's response. A dispatcher must be set first.
        return dispatchMessage(new Message(getMessageType(), message));
    }

    /**
     * @return the type given to redispatched messages
     */
    public String getMessageType()
    {
        return messageType;
    }

    /**
     * @param messageType the type given to redispatched messages
     */
    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    /**
     *  This method can be used to perform implementation specific
     *  processing when a connector is opened.
     */
    @Override
    protected void openConnector() throws MessageException
    {
    }

    /**
     *  This method is updates the status of the connector.
     */
    @Override
    protected void updateConnector() throws MessageException
    {
    }

    /**
     *  This method is used to close a connector.
     */
    @Override
    protected void closeConnector()
    {
    }
}
