package oracle.retail.stores.commext.message;

/**
 * All message routers must implement this interface.
 * 
 */
public interface MessageRouterIfc
{
    /**
     * Retrieves the name of the message type this router is handling. The type returned from this method should match
     * the name returned from {@link MessageIfc#getMessageType()}.
     * 
     * @return Type name
     */
    public String getTypeName();

    /**
     * Sends a Message to the appropriate connectors based on type.
     * 
     * @param msg Message to send
     * @return MessageResponseIfc Response from the connectors
     * @throws MessageException
     */
    public MessageResponseIfc processMessage(MessageIfc msg) throws MessageException;

    /**
     * Tests status of connectors in this router's list of message connections.
     * 
     * @param allRoutes Set to true to require all connectors to be open. False will result in a true return if
     * at least one connector is open and false otherwise.
     * @return True if the test condition is met, False otherwise.
     */
    public boolean isOpen(boolean allRoutes);
}
