package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.MessageException;

/**
 * QueuedConnectorExceptionHandler describes what to when an exception occurs in the
 * processing of a queued connector.
 * 
 */
public interface QueuedConnectorExceptionHandlerIfc
{
    /**
     * Returns the action to be taken on the exception that was actually thrown.
     *
     * @param emsg the message exception received from the connector.
     * @return the message exception action.
     */
    public QueuedConnectorExceptionActionEnum getExceptionAction(MessageException emsg);

    /**
     * Determines what to do after the message is removed from the queue.
     *
     * @param connector the connector that threw the exception.
     * @param messageData the raw message that was processed.
     * @param exception the exception to handle.
     */
    public void postRemoval(ConnectorIfc connector, Serializable messageData, MessageException exception);
}
