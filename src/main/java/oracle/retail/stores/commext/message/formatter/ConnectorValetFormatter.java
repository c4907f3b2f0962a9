/*
 * Prepares messages for a connector by wrapping each whole outgoing message in a ConnectorValet,
 * and turns each connector response into a MessageResponse without parsing it.
 */
package oracle.retail.stores.commext.message.formatter;

import java.io.Serializable;

import oracle.retail.stores.commext.manager.ConnectorValet;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponse;
import oracle.retail.stores.commext.message.MessageResponseIfc;

/**
 * This formatter wraps the message in a ConnectorValet.
 */
public class ConnectorValetFormatter implements FormatterIfc {

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#formatConnectorMessage(oracle.retail.stores.commext.message.MessageIfc)
     */
    @Override
    public Serializable formatConnectorMessage(MessageIfc message)
    throws MessageException {
        // The whole message is wrapped, not just its message data as in PassThroughFormatter, so
        // the connector side gets the full MessageIfc.
        return new ConnectorValet(message);
    }

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#translateConnectorResponse(java.io.Serializable)
     */
    @Override
    public MessageResponseIfc translateConnectorResponse(Serializable response)
    throws MessageException {
        // Unlike JSONMapFormatter, nothing is parsed here; the raw response is handed unchanged to
        // the MessageResponse constructor.
        return new MessageResponse(response);
    }

}
