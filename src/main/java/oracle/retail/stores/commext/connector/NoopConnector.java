package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 *
 * This class implements a minimal Connector implementation which is useful
 * when a Connector is mandatory, for example as part of a configuration file,
 * but actually only utilizes Dispatchers to handle the messages.
 */
public class NoopConnector extends Connector
{
    /** The logger for this class. */
    private final static Logger logger = Logger.getLogger(NoopConnector.class);

    /** Number of messages we have processed. */
    protected int msgCount;

    /**
     * This method sends the message into nirvana.
     * @param msg The message to be sent
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        // update the number of messages processed
        msgCount++;

        // msgCount is an int, so it wraps to a negative value after 2,147,483,647 messages.
        logger.debug("Message count: " + msgCount);

        // Always returns null, so sendMessage callers get no response; the message is only
        // counted, then dropped.
        return null;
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
        // NA, no-op.
    }
}
