package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 *
 * This class implements a trivial implementation of the Connector.
 * It increments the number of messages processed, but it does
 * not actually send them anywhere since it is a pass-thru connector.
 * <p>
 *
 */

public class PassThruConnector extends Connector
{
    /** The logger for this class. */
    private final static Logger logger = Logger.getLogger(PassThruConnector.class);

    /** Number of messages we have processed. */
    protected int msgCount;

    /**
     * This method returns the message unchanged.
     * @param msg The message to be sent
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        try
        {
            // update the number of messages processed
            msgCount++;

            logger.debug("Message count: " + msgCount);

            // The same object is returned, so the caller gets its own message back.
            return msg;
        }
        catch (Throwable eth)
        {
            // Uses UNKNOWN, not CONNECTION_ERROR, so sendMessage counts the failure without
            // setting the connector to ERROR.
            throw new MessageException(MessageException.UNKNOWN, "Failed to process message", eth);
        }
    }

    /**
     * Open the connector.
     * @exception MessageException Thrown if an error occurs
     */
    protected void openConnector() throws MessageException
    {
        // NA, no-op.
    }

    /**
     * Close the connection.
     */
    protected void closeConnector()
    {
        // NA, no-op.
    }

    /**
     * Update status
     * @exception MessageException Thrown if an error occurs.
     */
    protected void updateConnector() throws MessageException
    {
        // Reuses openConnector, which does nothing in this class, so an update here does no work.
        openConnector();
    }
}
