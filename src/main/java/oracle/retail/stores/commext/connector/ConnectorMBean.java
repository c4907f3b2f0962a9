package oracle.retail.stores.commext.connector;

/**
 * MBean interface for a connector.
 */
public interface ConnectorMBean
{

    /**
     * Notification type when the status of the bean changes.
     */
    static public final String NOTIFICATION_TYPE_STATUS_CHANGE = "connector.status.change";

    /**
     * Notification type when an error occurs.
     */
    static public final String NOTIFICATION_TYPE_EXCEPTION = "connector.exception";

    /**
     * Notification type requesting a status update.
     */
    static public final String NOTIFCATION_TYPE_STATUS_UPDATE = "connector.status.update";

    /**
     * Notification type when a message is redirected to another dispatcher.
     */
    static public final String NOTIFICATION_TYPE_REDIRECT = "connector.redirect";

    /**
     * This method returns the name of the connector used as a property in
     * retrieving the bean from the container.
     * @return String the name of the connector
     */
    String getName();

    /**
     *  Get ConnectorStatistics for this instance
     *  @return  ConnectorStatistics for this connector
     */
    ConnectorStatisticsIfc getConnectorStatistics();

    /** Reset statistics for this Connector */
    void resetConnectorStatistics();
}
