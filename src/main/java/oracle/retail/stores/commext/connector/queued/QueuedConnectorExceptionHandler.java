package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 * QueuedConnectorExceptionHandler handles queue exceptions.
 * 
 */
public class QueuedConnectorExceptionHandler implements QueuedConnectorExceptionHandlerIfc
{
    /**
     * logger
     */
    protected static Logger logger = Logger.getLogger(QueuedConnectorExceptionHandler.class);

    /**
     * Returns the action to be taken on the exception that was actually thrown.
     *
     * @param emsg the message exception received from the connector.
     * @return the message exception action.
     */
    public QueuedConnectorExceptionActionEnum getExceptionAction(MessageException emsg)
    {
        // a connection error is retried, everything else is removed
        if (emsg.getErrorCode() == MessageException.CONNECTION_ERROR)
        {
            // With retry, handleException takes no action and the message stays queued.
            return (QueuedConnectorExceptionActionEnum.MESSAGE_RETRY);
        }
        else
        {
            // Every other code is removed, including UNKNOWN, which the queued connectors use to
            // wrap read failures.
            return (QueuedConnectorExceptionActionEnum.MESSAGE_REMOVE);
        }
    }

    /**
     * Determines what to do after the message is removed from the queue.
     *
     * @param connector the connector that threw the exception.
     * @param messageData the raw message that was processed.
     * @param exception the exception to handle.
     */
    public void postRemoval(ConnectorIfc connector, Serializable messageData, MessageException exception)
    {
        // Only the connector name and the exception are logged; the message data is not.
        logger.error("Removed message from queued connector " + connector.getName() + " because of exception",
                     exception);
    }
}
