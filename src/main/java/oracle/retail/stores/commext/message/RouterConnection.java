package oracle.retail.stores.commext.message;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.filter.FilterIfc;
import oracle.retail.stores.commext.message.formatter.FormatterIfc;

import org.apache.log4j.Logger;

/**
 * Routing rules composed of a filter, a formatter, and a connector.
 * 
 */
public class RouterConnection
{
    /** Logger */
    private static final Logger logger = Logger.getLogger(RouterConnection.class);

    /** Connector filter */
    protected FilterIfc filter;

    /** Formatter */
    protected FormatterIfc formatter;

    /** Connector */
    protected ConnectorIfc connector;

    /**
     * Constructor
     * 
     * @param typeFormatter The formatter for this connection
     * @param typeConnector The connector for this connection
     */
    public RouterConnection(FormatterIfc typeFormatter, ConnectorIfc typeConnector)
    {
        // A null filter means every message is accepted.
        this(null, typeFormatter, typeConnector);
    }

    /**
     * Constructor
     * 
     * @param typeFilter The filter for this connection
     * @param typeFormatter The formatter for this connection
     * @param typeConnector The connector for this connection
     */
    public RouterConnection(FilterIfc typeFilter, FormatterIfc typeFormatter, ConnectorIfc typeConnector)
    {
        filter = typeFilter;
        connector = typeConnector;
        formatter = typeFormatter;

    }

    /**
     * Formats and sends the message through the connector and returns the translated response.
     * 
     * @param msg Message to be sent
     * @return MessageResponse The response from the connector
     * @throws MessageException
     */
    public MessageResponseIfc sendMessage(MessageIfc msg) throws MessageException
    {
        if (logger.isDebugEnabled()) logger.debug("Sending message down route \"" + msg.getMessageType() + "\".");
        // Sending checks isOpen(false) while isOpen() below asks isOpen(true), so a connection can
        // accept a send yet not count as open for a route check.
        if (connector.isOpen(false))
        {
            if (filter == null || filter.accept(msg))
            {
                if (logger.isDebugEnabled()) logger.debug("Formatting message connection with type " + formatter.getClass().getName());
                // The same formatter builds the connector request and translates the connector's
                // reply back into a MessageResponseIfc.
                Serializable connectorMsg = formatter.formatConnectorMessage(msg);
                if (logger.isDebugEnabled()) logger.debug("Sending to connection \"" + connector.getName() + "\".");
                Serializable connectorResp = connector.sendMessage(connectorMsg);
                if (logger.isDebugEnabled()) logger.debug("Translating response.");
                return formatter.translateConnectorResponse(connectorResp);
            }
            else
            {
                if (logger.isDebugEnabled()) logger.debug("Connector \"" + connector.getName() + "\" filtered out this message: " + msg);
                // Filtering and a closed connector are reported as exceptions with distinct codes
                // (FILTERED, CONNECTION_OPEN_ERROR). The router's dispatch rule then decides
                // whether to retry, move on or stop.
                throw new MessageException(MessageException.FILTERED, "Connector \"" + connector.getName() + "\" filtered out the message.");
            }
        }
        if (logger.isDebugEnabled()) logger.debug("Connection \"" + connector.getName() + "\" was not open.");
        throw new MessageException(MessageException.CONNECTION_OPEN_ERROR, "Connector \"" + connector.getName() + "\" is not available.");
    }

    /**
     * Is the connection open.
     * 
     * @return true or false
     */
    public boolean isOpen()
    {
        // Used by MessageRouter for both the all-routes and the one-route checks.
        return connector.isOpen(true);
    }
}
