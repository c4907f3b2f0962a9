package oracle.retail.stores.commext.utility.jmx;

import java.util.HashMap;

import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;

import oracle.retail.stores.foundation.jmx.FoundationNotificationIfc;

/**
 * This class determines which notifications a Shutdownhook will receive.
 *
 */
public class ShutdownFilter implements NotificationFilter, FoundationNotificationIfc
{
    /** This field is used for serialization */
    private static final long serialVersionUID = 1523773151732639688L;
    
    /** Hashmap containing the notification types to be received.*/
    private HashMap<String,String> eventTypes;

    public ShutdownFilter()
    {
        // Each type maps to itself, and only the presence of a key matters.
        eventTypes = new HashMap<String,String>(3);

        // The dispatcher's completion notification, which the hook waits for.
        eventTypes.put(ShutdownHook.SHUTDOWN_COMPLETED_EVENT,
                ShutdownHook.SHUTDOWN_COMPLETED_EVENT);

        eventTypes.put(MBeanServerNotification.REGISTRATION_NOTIFICATION,
                MBeanServerNotification.REGISTRATION_NOTIFICATION);

        eventTypes.put(MBeanServerNotification.UNREGISTRATION_NOTIFICATION,
                MBeanServerNotification.UNREGISTRATION_NOTIFICATION);
    }

    /**
     * @see javax.management.NotificationFilter#isNotificationEnabled(Notification)
     * @return true if specified notification type is in eventTypes.
     */
    @Override
    public boolean isNotificationEnabled(Notification notification)
    {
        // Get the type of the notification
        final String eventType = notification.getType();

        // Any type outside these three, including a null type, finds no entry and is rejected.
        Object obj = eventTypes.get(eventType);

        return obj != null;
    }
}
