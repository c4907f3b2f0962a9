package oracle.retail.stores.commext.connector;

import oracle.retail.stores.commext.message.formatter.FormatterIfc;

/**
 * This interface is implemented by connectors that can be chained to
 * other connectors.
 */
public interface ChainedConnectorIfc extends ConnectorIfc
{
    /**
     * This method sets the chained connector to send messages.
     * @param connector The message dispatcher for this connector
     */
    public abstract void setChainedConnector(ConnectorIfc connector);

    /**
     * This method sets the name the chained connector.
     * @param connectorName The name of the chained connector where messages
     *                      will be sent after processing.
     */
    public abstract void setChainedConnectorName(String connectorName);

    /**
     * This method returns the name the chained connector.
     * @return The name of the chained connector.
     */
    public abstract String getChainedConnectorName();

    /**
     * This method retrieves the name of the formatter that this component
     * is using in its messages.
     *
     * @return the name of the formatter associated with this component
     */
    public abstract String getFormatterName();

    /**
     * This method retrieves a reference to the formatter being used
     * by this component.
     *
     * @return the current formatter associated with this component
     */
    public abstract FormatterIfc getFormatter();

    /**
     * This method is used to set a reference for the formatter that this
     * component can associate with its message message.  This is the
     * reference that is passed from the component to the formatter when
     * encoding and decoding messages from this component.
     *
     * @param formatter the current formatter
     */
    public abstract void setFormatter(FormatterIfc formatter);
}
