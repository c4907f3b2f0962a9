package oracle.retail.stores.commext.message.handler;

import javax.management.Notification;

import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.connector.ConnectorStatusNotification;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.config.ConfigurationException;

/**
 * Hands connectors that report CONNECTOR_ERROR to a ReconnectMonitor thread, which keeps trying to
 * reopen them.
 */
public class ConnectorStatusNotificationHandler extends NotificationHandler
{
  /**
   * 30000 ms, i.e. 30 seconds between reopen attempts.
   */
  private static final long DEFAULT_RECONNECT_INTERVAL = 30000l;
  private ReconnectMonitor reconnect;
  private long reconnectInterval;

  public ConnectorStatusNotificationHandler()
  {
    super();
    reconnectInterval = DEFAULT_RECONNECT_INTERVAL;
  }


  /* (non-Javadoc)
   * @see NotificationHandler#HandleNotification(MessageDispatcherIfc, Notification)
   */
  public void HandleNotification(MessageDispatcherIfc dispatcher, Notification notification)
  {
    // reconnect is only created in open(), so open() must run before notifications arrive.
    // Statuses other than CONNECTOR_ERROR cause no action.
    if(notification instanceof ConnectorStatusNotification)
    {
      ConnectorStatusNotification conNotif = (ConnectorStatusNotification)notification;
      ConnectorStatus status = conNotif.getNewStatus();
      if(ConnectorStatus.CONNECTOR_ERROR.equals(status))
      {
        // The connection is in error state, request the reconnect
        // monitor to try to re-open it.
        reconnect.submit(conNotif.getConnector());
      }
      else if(ConnectorStatus.CONNECTOR_CLOSED.equals(status))
      {
        // if the connector is administratively closed, just exit.
      }
    }
    else
    {
      logger.warn("Unsupported notificiation class " + notification.getClass().getName());
    }
  }

  /* (non-Javadoc)
   * @see NotificationHandler#open()
   */
  public void open() throws ConfigurationException
  {
    // start the reconnect monitor thread
    reconnect = new ReconnectMonitor(reconnectInterval);
    // No reference to the thread is kept. close() ends it only through stopMonitor().
    Thread reconnectThread = new Thread(reconnect);
    reconnectThread.start();
  }

  /* (non-Javadoc)
   * @see NotificationHandler#close()
   */
  public void close()
  {
    // stop the reconnect monitor thread
    reconnect.stopMonitor();
  }
}
