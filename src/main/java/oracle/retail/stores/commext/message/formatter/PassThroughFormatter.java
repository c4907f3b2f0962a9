package oracle.retail.stores.commext.message.formatter;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponse;
import oracle.retail.stores.commext.message.MessageResponseIfc;

/**
 * This formatter simply translates the data object to the message data and sends
 * it on.
 */
public class PassThroughFormatter implements FormatterIfc {

    /*
     * (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#formatConnectorMessage(oracle.retail.stores.commext.message.MessageIfc)
     */
    @Override
    public Serializable formatConnectorMessage(MessageIfc data) throws MessageException {
        // Only the message data is sent, not the message, and null data is passed on as null.
        return data.getMessageData();
    }

    /*
     * (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#translateConnectorResponse(java.io.Serializable)
     */
    @Override
    public MessageResponseIfc translateConnectorResponse(Serializable response) throws MessageException {
        // The response is wrapped as received, with no translation.
        return new MessageResponse(response);
    }

}
