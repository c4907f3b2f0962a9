package oracle.retail.stores.commext.connector;

import javax.management.Notification;

/**
 *  This class is used for root types of notification for
 *  the connector being monitored.
 */
public class ConnectorNotification extends Notification
{

    private static final long serialVersionUID = -4324092586546722595L;

    /** The name of the message dispatcher associated with this connector */
    protected String msgDispName;

    /** The source of the notification */
    protected transient ConnectorIfc connector;

    /**
     * Constructor
     *
     * @param type         the notification type
     * @param connector    The source this notficaiton
     * @param seqNbr       The sequence number
     * @param dispName     The message dispatcher name pair.
     */
    public ConnectorNotification(String type, ConnectorIfc connector, long seqNbr,
            String dispName)
    {
        // The connector is stored for getConnector() and also passed on as the notification source.
        super(type, connector, seqNbr);
        this.connector = connector;
        msgDispName = dispName;
    }

    /**
     * Constructor
     * @param type         the notification type
     * @param connector    The source this notification
     * @param seqNbr       The sequence number
     * @param eventMsg     The user data
     * @param dispName     The message dispatcher name pair
     */
    public ConnectorNotification(String type, ConnectorIfc connector, long seqNbr, String eventMsg,
    String dispName)
    {
        super(type, connector, seqNbr, eventMsg);
        this.connector = connector;
        msgDispName = dispName;
    }

    /**
     * Constructor
     *
     * @param type         the notification type
     * @param connector    The source of this notification
     * @param seqNbr       The sequence number
     * @param timestamp    The timestamp on this notificaiton
     * @param dispName     The message dispatcher name pair.
     */
    public ConnectorNotification(String type, ConnectorIfc connector, long seqNbr, long timestamp,
    String dispName)
    {
        super(type, connector, seqNbr, timestamp);
        this.connector = connector;
        msgDispName = dispName;
    }

    /**
     * Constructor
     *
     * @param type         the notification type
     * @param connector    The source of this notification
     * @param seqNbr       The sequence number
     * @param timestamp    The timestamp on this notification
     * @param msg          The message
     * @param dispName     The message dispatcher name pair.
     */
    public ConnectorNotification(String type, ConnectorIfc connector, long seqNbr, long timestamp,
            String msg, String dispName)
    {
        super(type, connector, seqNbr, timestamp, msg);
        this.connector = connector;
        msgDispName = dispName;
    }

    /**
     * This method returns the message dispatcher name pair.
     */
    public String getMessageDispatcherName()
    {
        return msgDispName;
    }

    /**
     * This method returns the connector.
     * @return The connector sending this notification
     */
    public ConnectorIfc getConnector()
    {
        // The connector field is transient, so a notification that was serialized and restored
        // returns null here.
        return connector;
    }
}
