package oracle.retail.stores.commext.connector;

import javax.management.Notification;

/**
 * Pass all notifications of type <code>ConnectorExceptionNotification</code>
 * that are publish from a given connector. If the name of the connector is
 * null or an empty string, then all connectors are allowed.
 */
public class ConnectorExceptionNotificationFilter extends ConnectorNotificationFilter
{

    private static final long serialVersionUID = 8509690696502947980L;

    public ConnectorExceptionNotificationFilter(String dispatcherName)
    {
        super(dispatcherName);
    }

    @Override
    public boolean isNotificationEnabled(Notification notification)
    {
        boolean enableNotification = false;

        // The dispatcher name must match first. After that only exception notifications pass, so
        // status and redirect notifications from the same dispatcher are rejected.
        if (super.isNotificationEnabled(notification))
        {
            if (notification instanceof ConnectorExceptionNotification)
            {
                enableNotification = true;
            }
        }
        return enableNotification;
    }
}
