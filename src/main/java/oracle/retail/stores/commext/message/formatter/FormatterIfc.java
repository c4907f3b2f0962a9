package oracle.retail.stores.commext.message.formatter;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;

/**
 * This interface defines the messages that may be sent to format.
 * Implementations are responsible for formatting messages that may be
 * sent over the wire. They are also responsible for translating responses
 * from connectors.
 */
public interface FormatterIfc {

    /**
     * This method should be used to construct the object that is to be
     * passed to the connector itself. This is the opportunity to format
     * the message that will be sent over the wire.
     * @param message The message to format.
     * @return The formatted message.
     * @throws MessageException When an error occurs formatting the message.
     */
    public Serializable formatConnectorMessage(MessageIfc message)
    throws MessageException;

    /**
     * This method should be used to construct the object that is to be
     * passed as a response from the connector that was used.
     * @param response The response to be translated into a message response.
     * @return The formatted response object.
     * @throws MessageException When an error occurs formatting the message.
     */
    public MessageResponseIfc translateConnectorResponse(Serializable response)
    throws MessageException;


}
