package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.formatter.FormatterIfc;

import org.apache.log4j.Logger;

/**
 * This class is responsible for implementing common functionality for
 * chained Connectors.  It implements most of the message missing
 * message methods and adds functionality to establish a chain
 * of connectors between this connector and where the messages will
 * be sent.  This enable a Connector to enhance the functionality of a
 * chained Connector.
 * <p>
 * Note at this time, all connectors within the chain must start up and
 * open successfully for the open of the parent connector to be successful.
 * <p>
 */
public abstract class ChainedConnector extends Connector
  implements ChainedConnectorIfc
{
    /** The logger for this class. */
    protected static Logger logger = Logger.getLogger(ChainedConnector.class);

    /** The name of the Connector that this Connector will dispatch messages to. */
    private String chainedConnectorName;

    /** The Connector that this Connector will dispatch messages to. */
    private ConnectorIfc chainedConnector;

    /** The name of a formatter that can be associated with this connector. */
    protected String formatterName;

    /** The message formatter that can be associated with this connector. */
    protected FormatterIfc formatter;

    /**
     *  This method implements sending a message to the next connector
     *  in the connector chain.
     *  @param msg The message to process
     *  @return The response for the message.
     *  @exception MessageException Thrown if an error occurs.
     */
    @Override
    protected Serializable send(Serializable msg) throws MessageException
    {
        // Guarded so the message, which also asks the chained connector for its name, is only
        // built when debug logging is on.
        if (logger.isDebugEnabled())
        {
            logger.debug("Chained Connector " + name
                    + " is sending message to chained connector " + getChainedConnector().getName());
        }
        // Calls the chained connector's send directly, not sendMessage, so that connector's own
        // statistics and status are not updated here. The chained connector must extend Connector,
        // or the cast fails.
        return ((Connector) getChainedConnector()).send(msg);
    }

    /**
     *  This method checks to see if the connector is open, which indicates
     *  it is able to process messages.  If the includeChained parameter is
     *  true, then we recursively check to make sure all of the chained
     *	connectors are also open.
     *	@param includeChained A flag that indicates to check that all
     *                        chained connectors are open as well.
     *  @return True if the connector responsible for sending these
     *          messages is open.  If requested, it also checks
     *          that all chained connectors are open as well.
     */
    @Override
    public boolean isOpen(boolean includeChained)
    {
        // The base check covers only this connector's own status.
        boolean isOpen = super.isOpen(includeChained);

        if (includeChained)
        {
            // The chained connector is asked only when this one is open. If the chained connector
            // is itself chained, the check recurses down the whole chain.
            isOpen = isOpen && chainedConnector.isOpen(includeChained);
        }

        return isOpen;
    }

    /**
     * This method is responsible for making sure that the child chained connector
     * is open before opening this connector.
     * @exception MessageException Thrown if an error occurs.
     */
    @Override
    protected void openConnector() throws MessageException
    {
        // Checked only when assertions are enabled. The chained connector is opened through
        // openConnector, not open(), so its own status is not set to OPEN by this call.
        assert chainedConnector != null : "Chained connector for \"" + getName()
                + "\" has not been set.";

        ((Connector) getChainedConnector()).openConnector();
    }

    /**
     *  This method updates the status of the chained connector.
     *  @exception MessageException Thrown if an error occurs.
     */
    @Override
    protected void updateConnector() throws MessageException
    {
        ((Connector) getChainedConnector()).updateConnector();
    }


    // Implement the ChainedConnectorIfc

    /**
     * This method sets the chained connector to send messages.
     * @param connector The message dispatcher for this connector
     */
    public final void setChainedConnector(ConnectorIfc connector)
    {
        // Enforced only when assertions are enabled; otherwise a null is stored as given.
        assert connector != null : "Chained connector for \"" + getName()
                + "\" cannot be null.";

        // Replaces any previous chained connector without closing it.
        chainedConnector = connector;
    }

    /**
     * This method sets the name the chained connector.
     * @param connectorName The name of the chained connector where messages
     *                      will be sent after processing.
     */
    public final void setChainedConnectorName(String connectorName)
    {
        chainedConnectorName = connectorName;
    }

    /**
     * This method returns the name of the chained connectors
     */
    public final String getChainedConnectorName()
    {
        return chainedConnectorName;
    }

    /**
     * This method returns the chained connector to send messages.
     * @return The message connector for this connector
     */
    protected ConnectorIfc getChainedConnector()
    {
        return chainedConnector;
    }


    /**
     * This method closes the chained connector.
     */
    @Override
    protected void closeConnector()
    {
        // The chained connector is kept, so this connector can be opened again.
        ((Connector) getChainedConnector()).closeConnector();
    }

    /**
     * @return the formatterName
     */
    @Override
    public String getFormatterName()
    {
        return formatterName;
    }

    /**
     * This method sets the name of the message formatter that can be
     * associated with this component.  IoC will use the formatter name
     * to lookup the the component and set the reference for that
     * component.
     *
     * @param formatterName the formatterName to set
     */
    public void setFormatterName(String formatterName)
    {
        this.formatterName = formatterName;
    }

    /**
     * This method is used to set a reference for the formatter that this
     * component can associate with its message message.  It is actually
     * set by IoC using the value of the formatter property.
     *
     * @param formatter to be set.
     */
    @Override
    public void setFormatter(FormatterIfc formatter)
    {
        this.formatter = formatter;
    }

    /**
     * This method retrieves a reference to the formatter being used
     * by this component.
     *
     * @return the current formatter associated with this component
     */
    @Override
    public FormatterIfc getFormatter()
    {
        return formatter;
    }
}
