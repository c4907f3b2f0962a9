/*
 * Accepts only ConnectorNotification instances whose message dispatcher name equals the name given
 * at construction. A null or empty configured name accepts every ConnectorNotification.
 */
package oracle.retail.stores.commext.connector;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Filter for <code>ConnectorNotification</code>.
 */
public class ConnectorNotificationFilter
implements NotificationFilter
{

	private static final long serialVersionUID = 7153019047336525213L;

	private String dispName;
	
	public ConnectorNotificationFilter(String dispatcherName)
	{
		dispName = dispatcherName;
	}
	
	@Override
	public boolean isNotificationEnabled(Notification notification)
	{
		boolean enableNotification = false;
		if(notification instanceof ConnectorNotification)
		{
			ConnectorNotification conNot = (ConnectorNotification)notification;
			String sourceName = conNot.getMessageDispatcherName();
			// The blank check runs first, so a null configured name never reaches equals. A null
			// source name is rejected when the configured name is not blank.
			if(dispName == null || dispName.length() == 0)
			{
				enableNotification = true;
			}
			else if(dispName.equals(sourceName))
			{
				enableNotification = true;
			}
		}
		return enableNotification;
	}
}
