/*
 * Narrows the inherited dispatcher-name filter to ConnectorStatusNotification instances, then
 * passes one only if the flag for its new status was set in the constructor. The four flags are
 * fixed at construction and each matches one ConnectorStatus constant. The old status is never
 * examined.
 */
package oracle.retail.stores.commext.connector;

import javax.management.Notification;

/**
 * Filter for <code>ConnectorStatusNotification</code>
 */
public class ConnectorStatusNotificationFilter
    extends ConnectorNotificationFilter
{

    private static final long serialVersionUID = 2208671774058556100L;

    private boolean close;

    private boolean open;

    private boolean error;

    private boolean closePending;

    /**
     * Argument order is open, close, close-pending, error, which differs from the field order; for
     * example (name, true, false, false, true) passes only changes to OPEN and ERROR.
     */
    public ConnectorStatusNotificationFilter(String dispatcherName,
                                             boolean passOpen,
                                             boolean passClose,
                                             boolean passClosePending,
                                             boolean passError)
    {
        super(dispatcherName);
        close = passClose;
        open = passOpen;
        closePending = passClosePending;
        error = passError;
    }

    @Override
    public boolean isNotificationEnabled(Notification notification)
    {
        boolean enableNotification = false;
        if (super.isNotificationEnabled(notification))
        {
            if (notification instanceof ConnectorStatusNotification)
            {
                ConnectorStatusNotification conStatNot = (ConnectorStatusNotification) notification;
                // ConnectorStatus does not override equals, so these checks compare identity with
                // the shared constants; a status that is none of the four, such as a subclass
                // instance, falls through every branch and is rejected.
                ConnectorStatus status = conStatNot.getNewStatus();
                if (ConnectorStatus.CONNECTOR_OPEN.equals(status))
                {
                    if (open)
                    {
                        enableNotification = true;
                    }
                }
                else if (ConnectorStatus.CONNECTOR_ERROR.equals(status))
                {
                    if (error)
                    {
                        enableNotification = true;
                    }
                }
                else if (ConnectorStatus.CONNECTOR_CLOSED.equals(status))
                {
                    if (close)
                    {
                        enableNotification = true;
                    }
                }
                else if (ConnectorStatus.CONNECTOR_CLOSE_PENDING.equals(status))
                {
                    if (closePending)
                    {
                        enableNotification = true;
                    }
                }
            }
        }
        return enableNotification;
    }

}
