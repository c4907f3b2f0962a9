package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageComponentIfc;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;

/**
 * This interface specifies the method to send a message to a connector.
 */
public interface ConnectorIfc extends MessageComponentIfc
{
    /**
     * This method sets the message dispatcher to receive messages.
     * @param dispatcher The message dispatcher for this connector
     */
    void setMessageDispatcher(MessageDispatcherIfc dispatcher);

    /**
     *  This method validates the contents of the message and returns
     *  a response.  This method handles the details of creating
     *  a new response and checking for exceptions.
     *  @param message the Serializable object to use
     *  @return the Serializable result object
     *  @exception MessageException thrown if an error occurs in processing
     */
    Serializable sendMessage(Serializable message) throws MessageException;

    /**
     *  This method dispatches messages to the Message Dispatcher.  This
     *  is used when the connector needs to send an event to the dispatcher
     *  for processing.
     *  @param message The message to be send to the Messgaes Dispatcher.
     *  @return the response from the dispatcher
     *  @exception MessageException Thrown if an error occurs.
     */
    MessageResponseIfc dispatchMessage(MessageIfc message) throws MessageException;

    /**
     * Redirect the message to the dispatcher with the intention the
     * dispatcher will do something useful with the message.
     * @param msg The message to redirect
     * @throws MessageException
     */
    void redirectMessage(MessageIfc msg) throws MessageException;

    /**
     * Open the connection.
     * @exception MessageException Thrown if an error occurs
     */
    void open() throws MessageException;

    /**
     * Close the connection.
     */
    void close();

    /**
     *  updateStatus
     *  @exception MessageException thrown if an error occurs
     */
    void updateStatus() throws MessageException;

    /**
     *  This method returns true if the connector is open, which indicates
     *  it is able to process messages.  If the includeChained parameter is
     *  true, then we recursively check to make sure all of the chained
     *	connectors are also open.
     *	@param includeChained A flag that indicates to check that all
     *                        chained connectors are open as well.
     *  @return True if the connector is open that is responsible for sending
     *               messages.  It also checks that all chained connectors
     *               are open if requested.
     */
    boolean isOpen(boolean includeChained);

    /**
     * Set the name of the connector
     * @param s String
     */
    void setName(String s);

    /**
     * Get the connector status.
     * @return the connector status
     */
    ConnectorStatus getStatus();
}
