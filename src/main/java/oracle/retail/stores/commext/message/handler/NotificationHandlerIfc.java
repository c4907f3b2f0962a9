package oracle.retail.stores.commext.message.handler;

import javax.management.Notification;

import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.config.ConfigurationException;

/**
 * Base interface for all notification handlers.  A notification handler
 * encapsulates the processing logic required for a particular notification.
 */
public interface NotificationHandlerIfc
{

  /**
   * Handles the notification
   * @param dispatcher the MessageDispatcher containing the connectors
   * @param notification the notification
   */
  public void HandleNotification(MessageDispatcherIfc dispatcher, Notification notification);

  /**
   * @return the notification type handled by this notification handler
   */
  public String getNotificationType();

  /**
   * Set the notification type handled by this notification handler
   * @param type
   */
  public void setNotificationType(String type);

  /**
   * Open the hander.  Opening a handler is intended to allocate,
   * acquire, or instantiate any resources required by the handler
   * for execution.
   * @throws ConfigurationException
   */
  public void open() throws ConfigurationException;

  /**
   * Close the handler.  Closing the handler is intended to release
   * (free, close, destroy, etc.) any resources related to the
   * handler, thus making the object available for garbage
   * collection.
   */
  public void close();

}
