package oracle.retail.stores.commext.connector;

/**
 *  This class is used to represent the status of a Connector.
 */
public class ConnectorStatus
{
    /** The connection is closed. */
    public static final ConnectorStatus CONNECTOR_CLOSED
        = new ConnectorStatus("CLOSED");

    /** The connection is pending close while it finishes the current batch. */
    public static final ConnectorStatus CONNECTOR_CLOSE_PENDING
        = new ConnectorStatus("CLOSE_PENDING");

    /** The connection is open and can process messages
     */
    public static final ConnectorStatus CONNECTOR_OPEN
        = new ConnectorStatus("OPEN");

    /** The connection was not available to process messages. */
    public static final ConnectorStatus CONNECTOR_ERROR
        = new ConnectorStatus("ERROR");

    /** The status message. */
    protected String status;

    /**
     * Constructor
     * @param statusMsg - the status.
     */
    protected ConnectorStatus(String statusMsg)
    {
        // Protected, so only the constants and subclasses create statuses. There is no equals
        // override, so statuses compare by reference and a separately created status never equals
        // a constant.
        super();
        status = statusMsg;
    }

    /**
     * This method prints the status for the connector.
     * @return The status for the connection.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // For example, CONNECTOR_OPEN prints as "Connector Status: OPEN".
        return "Connector Status: " + status;
    }
}
