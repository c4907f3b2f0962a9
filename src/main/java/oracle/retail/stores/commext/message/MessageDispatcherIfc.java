package oracle.retail.stores.commext.message;

import java.io.Serializable;
import java.util.Iterator;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.config.ConfigurationException;
import oracle.retail.stores.commext.message.formatter.FormatterIfc;

/**
 * All message dispatchers must implement this interface.
 * 
 */
public interface MessageDispatcherIfc extends MessageComponentIfc
{
    /**
     * Send a message to the appropriate connector based on the message type.
     * 
     * @param msg MessageIfc
     * @return MessageResponseIfc
     * @throws MessageException
     */
    public MessageResponseIfc sendMessage(MessageIfc msg) throws MessageException;

    /**
     * Call to bring resources into a usable state.
     * 
     * @throws ConfigurationException
     */
    public void startUp() throws ConfigurationException;

    /**
     * Call to free all resources associated with this dispatcher.
     */
    public void shutdown();

    /**
     * Indicates if the dispatcher is currently available to be used.
     * 
     * @return true if the dispatcher is open and available for use; otherwise, false
     */
    public boolean isAvailable();

    /**
     * Tests status of message types that are handled by all connectors.
     * 
     * @param msgType The message type to check.
     * @param allRoutes Set to true to ensure all routes for the message type are available.
     * @return True if the message type is available. False otherwise.
     */
    public boolean isOpen(String msgType, boolean allRoutes);

    /**
     * Retrieves the connectors managed by this dispatcher.
     * 
     * @return iterator of connectors managed by this dispatcher
     */
    public Iterator<ConnectorIfc> getConnectors();

    /**
     * Retrieves the formatters managed by this dispatcher.
     * 
     * @return iterator of formatters managed by this dispatcher
     */
    public Iterator<FormatterIfc> getFormatters();

    /**
     * Retrieves the message routers managed by this dispatcher.
     * 
     * @return iterator of routers managed by this dispatcher
     */
    public Iterator<MessageRouterIfc> getRouters();

    /**
     * Creates a new message with the provided type and data.
     * 
     * @param msgType type of message to create
     * @param msgData data for message
     * @return MessageIfc object
     * @throws MessageException if unable to create message
     */
    public MessageIfc createMessage(String msgType, Serializable msgData) throws MessageException;

}
