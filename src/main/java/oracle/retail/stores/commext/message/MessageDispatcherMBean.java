package oracle.retail.stores.commext.message;

/**
 * Sends and routes messages based on configuration settings.
 * 
 */
public interface MessageDispatcherMBean
{
    /** Notification type indicating the dispatcher has been opened. */
    public static final String NOTIFICATION_TYPE_OPEN = "message.dispatcher.open";

    /** Notification type indicating the dispatcher has been closed. */
    public static final String NOTIFICATION_TYPE_CLOSE = "message.dispatcher.close";

    /** Notification type indicated that the dispatcher is close pending */
    public static final String NOTIFICATION_TYPE_CLOSE_PENDING = "message.dispatcher.closepending";
}
