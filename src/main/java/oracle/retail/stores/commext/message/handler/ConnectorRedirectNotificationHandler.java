/*
 * Sends the redirect message carried by a connector redirect notification through the given
 * dispatcher. Other notification types are not sent and only produce a warning. A MessageException
 * from the send is stored on the notification and logged. Any other exception is only logged. open
 * and close do nothing, so no resources are held between calls.
 */
package oracle.retail.stores.commext.message.handler;

import javax.management.Notification;

import oracle.retail.stores.commext.connector.ConnectorRedirectNotification;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.config.ConfigurationException;

public class ConnectorRedirectNotificationHandler extends NotificationHandler
{
  /**
   *  Constructor 
   */
  public ConnectorRedirectNotificationHandler()
  {
  }

  /**
   * @see NotificationHandlerIfc#open()
   */
  public void open() throws ConfigurationException
  {
  }

  /**
   * @see NotificationHandlerIfc#close()
   */
  public void close()
  {
  }

  /* (non-Javadoc)
   * @see NotificationHandlerIfc#HandleNotification(MessageDispatcherIfc, Notification)
   */
  public void HandleNotification(MessageDispatcherIfc dispatcher, Notification notification)
  {
    if(notification instanceof ConnectorRedirectNotification)
    {
      ConnectorRedirectNotification redirect = (ConnectorRedirectNotification)notification;
      try
      {
        // Notifications reach this point only after the instanceof check, so the cast above cannot
        // fail.
        dispatcher.sendMessage(redirect.getRedirectMessage());
      }
      catch(MessageException me)
      {
        // Only a MessageException is stored back on the notification; failures caught below leave
        // it unset.
        redirect.setRedirectException(me);
        logger.error("Failed to send redirected message", me);
      }
      catch(Exception e)
      {
        logger.error("Failed to send redirected message", e);
      }
    }
    else
    {
      logger.warn("Unsupported notification class " + notification.getClass().getName());
    }
  }

}
