package oracle.retail.stores.commext.connector;

/**
 *  Notification for when one gets a new status.
 */
public class ConnectorStatusNotification extends ConnectorNotification
{

    private static final long serialVersionUID = -5415947428737483604L;

    /**
     * Previous connection status
     */
    protected ConnectorStatus oldStatus;

    /**
     *  Constructor
     *  @param msgType    Message type
     *  @param connector
     *  @param seqNbr
     *  @param oldStatus The status prior to change
     *  @param newStatus the new connection status
     */
    public ConnectorStatusNotification(String msgType,
                                       ConnectorIfc connector,
                                       long seqNbr,
                                       ConnectorStatus newStatus,
                                       ConnectorStatus oldStatus,
                                       String dispName)
    {
        // The new status comes before the old one in the argument list, the order
        // Connector.setStatus passes them; swapping them reverses what listeners see.
        super(msgType, connector, seqNbr, dispName);
        this.newStatus = newStatus;
        this.oldStatus = oldStatus;
    }

    /**
     * Connection status
     */
    protected ConnectorStatus newStatus;

    /**
     *  Get the previous status for this notifiacation.
     *  @return previous connection status
     */
    public ConnectorStatus getOldStatus()
    {
        return oldStatus;
    }

    /**
     *  Get the status of the connection.
     *  @return its status
     */
    public ConnectorStatus getNewStatus()
    {
        return newStatus;
    }
}
