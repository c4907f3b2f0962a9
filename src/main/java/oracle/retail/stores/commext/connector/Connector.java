package oracle.retail.stores.commext.connector;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;

import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 *  This class implements the commext Connector component.
 *  <p>
 *  An Connector is a message container that represents an channel where
 *  messages are proccessed.  This class modifies the methods used for
 *  the message component to handle connectors.  It adds functionality
 *  for a connector to track its status and statistics and report errors.
 *  <p>
 *  Each Connector implementation may have various function parameters
 *  that control how it operates.
 *  <p>
 */
public abstract class Connector extends NotificationBroadcasterSupport
implements ConnectorIfc, ConnectorMBean, NotificationListener
{
    /** The message component type for all connectors. */
    public static final String MSG_COMP_TYPE = "connector";

    /** The logger for this class. */
    private Logger logger;

    /**
     * One array shared by every connector and returned as is by getNotificationInfo, so a change
     * made through that return value affects all instances.
     */
    protected static MBeanNotificationInfo[] notificationInfo;

    /** The Message Dispatcher for this connector */
    protected MessageDispatcherIfc dispatcher;

    /** The sequence counters for messages, shared by every connector and thread. */
    protected static final AtomicLong seqNumber = new AtomicLong();

    /** The name of the message component. */
    protected String name;

    /** The statistics for this connector */
    protected ConnectorStatistics statistics;

    /** The status of this connector */
    private ConnectorStatus status;

    /** The name of the logger category to be used for this class. */
    private String loggerCategory;

    /** Determines if redirected connector exceptions are ignored. */
    private boolean ignoreRedirectedMessageExceptions = true;

    /**
     * Lists the three notification types this class sends. The status update type is absent
     * because connectors only receive it, in handleNotification.
     */
    static
    {
        notificationInfo = new MBeanNotificationInfo[3];
        String types[] = {NOTIFICATION_TYPE_STATUS_CHANGE};
        notificationInfo[0] = new MBeanNotificationInfo(types,
                                                        "oracle.retail.stores.commext.connector.ConnectorStatusNotification",
                                                        "Connector Status Change Notifications");
        String types1[] = {NOTIFICATION_TYPE_EXCEPTION};
        notificationInfo[1] = new MBeanNotificationInfo(types1,
                                                        "oracle.retail.stores.commext.connector.ConnectorExceptionNotification",
                                                        "Connector Exception Notifications");
        String types2[] = {NOTIFICATION_TYPE_REDIRECT};
        notificationInfo[2] = new MBeanNotificationInfo(types2,
                                                        ConnectorRedirectNotification.class.getName(),
                                                        "Connector Redirect Notifications");
    }

    /**
     *  This method is used to send messages via the connector.
     *  @param  message the message to send
     *  @return the return value from sending the message
     *  @exception MessageException if an error occurs in processing
     */
    protected abstract Serializable send(Serializable message)
    throws MessageException;

    /**
     *  This method is used to open a connector.  It is also responsible for
     *  setting up the message and response format if they exist
     *  for this connector.
     *  @exception MessageException Thrown if an error occurs.
     */
    protected abstract void openConnector() throws MessageException;

    /**
     *  This method is updates the status of the connector.
     *  Notifications about the new status should be sent
     *  from this method.
     *  @exception MessageException Thrown if an error occurs.
     */
    protected abstract void updateConnector() throws MessageException;

    /**
     *  This method is used to close a connector.
     */
    protected abstract void closeConnector();

    /**
     * Constructor
     */
    public Connector()
    {
        super();
        // A new connector starts CLOSED, so the first successful open() notifies a change from
        // CLOSED to OPEN.
        statistics = new ConnectorStatistics();
        status = ConnectorStatus.CONNECTOR_CLOSED;
    }

    // implement the ConnectorIfc

    /**
     *  This method validates the contents of the message and returns
     *  a response.  This method handles the details of creating
     *  a new response and checking for exceptions.
     *  @param message The message to be processed
     *  @exception   MessageException Thrown if an error occurs.
     */
    public final Serializable sendMessage(Serializable message)
    throws MessageException
    {
        // Elapsed time is recorded only for successful sends. For example, a send started at 1000
        // ms and finished at 1250 ms records 250 ms.
        long timeStamp = System.currentTimeMillis();
        Serializable response = null;
        try
        {
            response = send(message);
            timeStamp = System.currentTimeMillis() - timeStamp;
            updateSuccessStatistics(timeStamp);
        }
        catch (MessageException emsg)
        {
            // add exception to the statistics and check for requested shutdown
            updateExceptionStatistics(emsg);
            // Only CONNECTION_ERROR moves the connector into ERROR; any other code is counted and
            // notified but leaves the status unchanged.
            if (emsg.getErrorCode() == MessageException.CONNECTION_ERROR)
            {
                setStatus(ConnectorStatus.CONNECTOR_ERROR);
            }
            // Rethrown after the statistics and exception notification are updated, so callers
            // still see the failure.
            throw emsg;
        }

        return response;
    }


    /**
     * Close the connection.
     */
    public final void close()
    {
        // CLOSE_PENDING is set before closeConnector runs so listeners see the close begin. If
        // closeConnector throws a runtime exception, the status stays CLOSE_PENDING.
        setStatus(ConnectorStatus.CONNECTOR_CLOSE_PENDING);
        closeConnector();
        setStatus(ConnectorStatus.CONNECTOR_CLOSED);
    }

    /**
     * Open the connection.
     * @exception MessageException Thrown if an error occurs.
     */
    public final void open() throws MessageException
    {
        try
        {
           // The status becomes OPEN only after openConnector returns normally. A MessageException
           // sets ERROR and is rethrown; runtime exceptions pass through with the status
           // unchanged.
           openConnector();
           setStatus(ConnectorStatus.CONNECTOR_OPEN);
        }
        catch (MessageException emsg)
        {
            setStatus(ConnectorStatus.CONNECTOR_ERROR);
            throw emsg;
        }
    }

    /**
     *  This method updates the status of the connector.
     *  @exception MessageException Thrown if an error occurs.
     */
    public final void updateStatus() throws MessageException
    {
        // only an open connector is updated
        if (status.equals(ConnectorStatus.CONNECTOR_OPEN))
        {
            // A connector in ERROR or CLOSED is skipped, so updateStatus never brings a connector
            // out of ERROR.
            try
            {
                updateConnector();
            }
            catch (MessageException emsg)
            {
                setStatus(ConnectorStatus.CONNECTOR_ERROR);
                throw emsg;
            }
        }
    }

    // implement the MessageComponentIfc

    /**
     *  Get the MessageComponent name
     *  @return  MessageComponent name
     */
    public String getName()
    {
        return name;
    }

    /**
     *  Set the MessageComponent name
     *  @param  conName   MessageComponent name
     */
    public void setName(String conName)
    {
        name = conName;
    }

    /**
     *  Get the message component type name.
     *  A connector always returns it's type as "connector".
     *  @return  MessageComponent name
     */
    public String getType()
    {
        return MSG_COMP_TYPE;
    }

    // implement the ConnectorIfc

    /**
     * This method sets the MessageDispatcher to receive messages.
     * @param dispatcher The message dispatcher for this connector
     */
    public void setMessageDispatcher(MessageDispatcherIfc dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    // implement the ConnectorMBean

    /**
     *  Get ConnectorStatistics for this instance
     *  @return  ConnectorStatistics for this connector
     */
    public ConnectorStatisticsIfc getConnectorStatistics()
    {
        return statistics;
    }

    /** Reset statistics for this Connector */
    public void resetConnectorStatistics()
    {
        statistics.reset();
    }

    /**
     *  This method checks to see if the connector is open, which indicates
     *  it is able to process messages.  If the includeChained parameter is
     *  true, then we recursively check to make sure all of the chained
     *	connectors are also open.
     *	@param includeChained A flag that indicates to check that all
     *                        chained connectors are open as well.
     *  @return boolean true if the connector is Open, false otherwise
     */
    public boolean isOpen(boolean includeChained)
    {
        // The flag is ignored here; chained subclasses extend this check.
        return status.equals(ConnectorStatus.CONNECTOR_OPEN);
    }

    /**
     * This method updates the success statistics for this connector.
     * @param elapsedTime The time for this operation.
     */
    protected void updateSuccessStatistics(long elapsedTime)
    {
        statistics.updateSuccess(elapsedTime);
    }

    /**
     * This method updates the exception statistics for this connector.
     * @param eth The exception that occured.
     */
    protected void updateExceptionStatistics(Throwable eth)
    {
        // update the exception statistics
        statistics.updateException(eth);

        // send notification to listeners
        ConnectorExceptionNotification notification =
          new ConnectorExceptionNotification(NOTIFICATION_TYPE_EXCEPTION, this, seqNumber.getAndIncrement(), eth, getDispatcherName());
        // The dispatcher name in the notification is null when no dispatcher has been set.
        this.sendNotification(notification);
    }

    /**
     * Set the connector status and notify listeners. Check that the
     * status is actually changing.
     *
     * @param newStatus - the replacement status
     */
    protected final void setStatus(ConnectorStatus newStatus)
    {
        // No notification is sent when the status is unchanged, so repeated errors produce only
        // one ERROR status change notification. Statuses compare by reference.
        if (!newStatus.equals(status))
        {
            ConnectorStatus oldStatus = status;
            status = newStatus;
            // send notification to listeners
            ConnectorStatusNotification notification =
              new ConnectorStatusNotification(NOTIFICATION_TYPE_STATUS_CHANGE, this, seqNumber.getAndIncrement(), newStatus, oldStatus, getDispatcherName());
            this.sendNotification(notification);
        }
    }

    /**
     * Send the message to the dispatcher.
     *  @param message the MessageIfc to dispatch
     *  @return the response from the dispatcher
     *  @exception MessageException if an error occurs in processing
     */
    public MessageResponseIfc dispatchMessage(MessageIfc message)
    throws MessageException
    {
        // Requires setMessageDispatcher to have been called first.
        return dispatcher.sendMessage(message);
    }

    /**
     * Redirect the message to the dispatcher with the intention the
     * dispatcher will do something useful with the message.
     * @param message The message to redirect
     * @throws MessageException
     */
    public void redirectMessage(MessageIfc message) throws MessageException
    {
        // With the default NotificationBroadcasterSupport constructor, listeners run in the
        // calling thread. Any redirect exception they set is therefore already present when it is
        // read below.
        ConnectorRedirectNotification notification =
          new ConnectorRedirectNotification(this, seqNumber.getAndIncrement(), getDispatcherName(), message);
        sendNotification(notification);

        MessageException redirectException = notification.getRedirectException();

        // Exceptions are ignored by default. They are thrown only after the ignore flag has been
        // set to something other than "true".
        if (!isIgnoreRedirectedMessageExceptions() && redirectException != null)
        {
            throw redirectException;
        }
    }

    /**
     *  Get the status of this connector.
     *  @return   the status of this connector
     */
    public ConnectorStatus getStatus()
    {
        return status;
    }

    public String getLoggerCategory()
    {
        return loggerCategory;
    }

    public void setLoggerCategory(String loggerCategory)
    {
        this.loggerCategory = loggerCategory;
    }

    protected Logger getLogger()
    {
        // The logger is chosen once and cached, so changing the logger category after the first
        // call has no effect. A blank category falls back to the Connector class logger.
        if (null == logger)
        {
            String category = getLoggerCategory();
            if (StringUtils.isNotBlank(category))
            {
                logger = Logger.getLogger(category);
            }
            else
            {
                logger = Logger.getLogger(Connector.class);
            }
        }
        return logger;
    }

    private String getDispatcherName()
    {
        String dispName = null;
        if (null != dispatcher)
        {
            dispName = dispatcher.getName();
        }
        return dispName;
    }

    /**
     * @return true if exceptions from redirected messages are ignored
     */
    public boolean isIgnoreRedirectedMessageExceptions()
    {
        return ignoreRedirectedMessageExceptions;
    }

    /**
     * @param ignoreRedirectedMessageExceptions "true" to ignore exceptions
     *        from redirected messages
     */
    public void setIgnoreRedirectedMessageExceptions(String ignoreRedirectedMessageExceptions)
    {
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // turns ignoring off.
        this.ignoreRedirectedMessageExceptions = Boolean.valueOf(ignoreRedirectedMessageExceptions);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        return notificationInfo;
    }

    /**
     * Only status update requests are acted on; other notification types are just logged at debug
     * level.
     */
    @Override
    public void handleNotification(Notification notification, Object handback)
    {
        if (getLogger().isDebugEnabled())
        {
            getLogger().debug("Connector.handleNotification() for "+name+
                              " - Type: "+notification.getType()+", message: " + notification.getMessage());
        }
        if (NOTIFCATION_TYPE_STATUS_UPDATE.equals(notification.getType()))
        {
            try
            {
                // A failed update is logged rather than rethrown, because updateStatus has already
                // set the status to ERROR.
                updateStatus();
            }
            catch (MessageException e)
            {
                getLogger().warn("Faild updateStatus() on notification", e);
            }
        }
    }
}
