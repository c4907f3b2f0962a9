package oracle.retail.stores.commext.manager;

import java.io.Serializable;
import java.rmi.RemoteException;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;

import org.apache.log4j.Logger;

/**
 * This class is a valet used to send messages through the connection.
 */
public class ConnectorValet implements ConnectorValetIfc
{
    /** Serial Version UID serialVersionUID*/
    private static final long serialVersionUID = -2508722685309124444L;
    /** Log file */
    protected static final Logger logger = Logger.getLogger(ConnectorValet.class);    
    /** The message to push through */
    private MessageIfc message;

    /**
     * Creates a new message valet
     * @param message
     */
    public ConnectorValet(MessageIfc message)
    {
        // Keeps the caller's message reference as given.
        this.message = message;
    }

    /**
     * This implementation does not support this method.
     * @return An exception is always thrown.
     * @throws MessageException 
     * @throws RemoteException 
     */
    public Serializable execute(Object technician) throws MessageException, RemoteException, IllegalArgumentException
    {
        // Always throws (WARNING). This valet only carries the message, which the receiving
        // side reads through getMessage.
        throw new MessageException(MessageException.WARNING, "Unexpected ConnectorValet execution request.");
    }

    /**
     * Returns the message
     * @return The message
     */
    public MessageIfc getMessage()
    {
        return message;
    }
}
