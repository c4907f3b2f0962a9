package oracle.retail.stores.commext.message.handler;

import org.apache.log4j.Logger;

/**
 * Base implementation of NotificationHandlerIfc
 * @see NotificationHandlerIfc
 */
public abstract class NotificationHandler implements NotificationHandlerIfc
{
  /**
   * Logger for all subclasses.
   */
  protected static final Logger logger = Logger.getLogger(NotificationHandler.class);


  /**
   * The notification type handled by this object
   */
  private String notificationType = "";


  /* (non-Javadoc)
   * @see NotificationHandlerIfc#getNotificationType()
   */
  public String getNotificationType()
  {
    return notificationType;
  }

  /* (non-Javadoc)
   * @see NotificationHandlerIfc#setNotificationType(String)
   */
  public void setNotificationType(String type)
  {
    // The type is stored as given. Null or duplicates are not rejected. Unset handlers report an
    // empty string rather than null.
    notificationType = type;
  }
}
