package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.ChainedConnector;
import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.config.ConfigurationException;
import oracle.retail.stores.foundation.utility.DirectoryQueue;
import oracle.retail.stores.foundation.utility.StoreAndForwardQueue;

/**
 * The QueuedConnector handles delivery of messages through an extended
 * <code>ChainedConnector</code>. When messages are received, they are added
 * into the subclassed queue. For each entry in the queue, the methods 'get' and
 * 'delete' will be called in turn. This thread will attempt to deliver each
 * message to the next connector in the chain on the start/open of the queue. If
 * the chained connector's send method throws an exception, the exception handler
 * decides its action; unless it removes the message, the message stays on the
 * queue and delivery is attempted again after the retry interval.
 * <P>
 * The QueuedConnector is an advanced connector, and accordingly also implements
 * the <code>Runnable</code> interface and sends messages on a separate thread.
 * </P>
 * A queued connector (and it's extensions) should contain the following
 * properties:
 * <table border="1">
 * <colgroup>
 * <col align="left" span="2" />
 * <col align="left" span="2" /> </colgroup>
 * <tbody>
 * <tr>
 * <th>Field</th>
 * <th>Type</th>
 * <th>Reference</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>executionInterval</td>
 * <td>long (ms)</td>
 * <td>1 second</td>
 * <td>Sets the number of milliseconds the connector will be idle between the
 * delivery of messages placed on the queue.</td>
 * </tr>
 * <tr>
 * <td>queueMonitorInterval</td>
 * <td>long (ms)</td>
 * <td>-1 or none</td>
 * <td>Sets the number of milliseconds the connector will be idle before it
 * checks if there are new messages in the queue.</td>
 * </tr>
 * <tr>
 * <td>retryInterval</td>
 * <td>long (ms)</td>
 * <td>3 seconds</td>
 * <td>Sets the number of milliseconds the connector will wait before
 * re-delivery after a failed attempt to access a dependent connector.</td>
 * </tr>
 * <tr>
 * <td>exceptionHandlerClass</td>
 * <td>String</td>
 * <td>N/A</td>
 * <td>Fully qualified class name for the
 * <code>QueuedConnectorExceptionHandlerIfc</code></td>
 * </tr>
 * <tr>
 * <td>queueClass</td>
 * <td>String</td>
 * <td>N/A</td>
 * <td>Override the queue implementation class. The default is the
 * oracle.retail.stores.foundation.utility.DirectoryQueue class.</td>
 * </tr>
 * <tr>
 * <td>redirectMessage</td>
 * <td>String</td>
 * <td>"queueException"</td>
 * <td>Sets the message type sent out on a redirect action.</td>
 * </tr>
 * </tbody>
 * </table>
 */
public abstract class QueuedConnector extends ChainedConnector implements Runnable, QueuedConnectorMBean
{
    /**
     * Default value for invalid or unset MONITOR_INTERVAL. A value of
     * -1 will lock the process until a task is queued.
     * If the monitor interval is set to greater than 0, it will not be locked
     * and it will wake up the Monitor Thread after this specified time and try
     * to get the next message.
     */
    public static final long DEFAULT_MONITOR_INTERVAL = -1;

    /**
     * Default value for EXECUTION_INTERVAL not specified.
     */
    public static final long DEFAULT_EXECUTION_INTERVAL = 1000;

    /**
     * Default value for RETRY_INTERVAL.
     */
    public static final long DEFAULT_RETRY_INTERVAL = 3000;

    /**
     * Default redirect message type.
     */
    protected static final String DEFAULT_REDIRECT_MESSAGE = "queueException";

    /**
     * How long the monitor waits for new messages when the queue is empty.
     */
    private long queueMonitorInterval = DEFAULT_MONITOR_INTERVAL;

    /**
     * An idle period to be enforced between messages in the queue. This value
     * is in milliseconds.
     */
    private long executionInterval = DEFAULT_EXECUTION_INTERVAL;

    /**
     * Default value for how long the queued thread will wait between execution
     * attempts (connector delivery exceptions).
     */
    private long retryInterval = DEFAULT_RETRY_INTERVAL;

    /**
     * A handler for queue exceptions.
     */
    protected QueuedConnectorExceptionHandlerIfc exceptionHandler;

    /**
     * The queued connect exception handler class type.
     */
    private Class<? extends QueuedConnectorExceptionHandlerIfc> exceptionHandlerClass;

    /**
     * File queue so that we can retry if necessary.
     */
    protected StoreAndForwardQueue queue;

    /**
     * Override the queue implementation. The default type is a DirectoryQueue.
     */
    private Class<? extends StoreAndForwardQueue> queueClass = DirectoryQueue.class;

    /**
     * Determines if the monitorQueue thread should continue.
     */
    protected volatile boolean monitorQueue = true;

    /**
     * Whether the monitor runs when the connector opens, as set by setMonitorQueue.
     */
    private boolean monitorOnOpen = true;

    /**
     * The redirect message type.
     */
    protected String redirectMessage = DEFAULT_REDIRECT_MESSAGE;

    /**
     * Queue monitor thread.
     */
    protected Thread queueMonitor;

    /**
     * Object for synchronization
     */
    private Object queueSynch = new Object();

    /**
     * Set by notifyMonitor and cleared when the monitor stops waiting, under queueSynch.
     */
    private boolean monitorNotified;

    /**
     * Retry send to redirect models.
     */
    protected static boolean retrySend = false;

    /**
     * Puts a message on the queue, returning a null reply. We send null
     * because send method should not be used by the subclass that extends
     * QueuedCOnnector.
     *
     * @param msg a MessageIfc reference to be enqueued
     * @return null
     * @throws MessageException if the queue method is dropping messages
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        // Delivery happens later on the monitor thread. The null reply means the sender never sees
        // the chained connector's response.
        if (logger.isInfoEnabled())
        {
            logger.info("QueuedConnector " + name + " is putting message on queue");
        }
        put(msg);
        return (null);
    }

    /**
     * Enqueue a message for delivery.
     *
     * @param message the message to enqueue
     * @exception if the queue is unable to accept the message
     */
    protected abstract void put(Serializable message) throws MessageException;

    /**
     * Removes a Message from the queue and returns it to the client for
     * processing. Each successful get call should be followed by a call to
     * 'delete' if the message was processed successfully.
     *
     * @return the next queued message
     */
    protected abstract Serializable get();

    /**
     * Deletes the designated (head) message from the queue.
     */
    protected abstract void delete(Serializable message);

    /**
     * Starts the queue monitor thread.
     *
     * @throws MessageException if unable to start the monitor
     */
    protected void openConnector() throws MessageException
    {
        try
        {
            // The thread is named after the connector so its log lines can be told apart.
            queueMonitor = new Thread(this, "queueMonitor-" + getName());

            // signal the world and fire up the monitor; a close before this open stopped it
            monitorQueue = monitorOnOpen;
            setStatus(ConnectorStatus.CONNECTOR_OPEN);
            queueMonitor.start();
        }
        catch (Exception e)
        {
            // Any failure creating or starting the thread sets the error status and is reported as
            // CONNECTION_OPEN_ERROR.
            setStatus(ConnectorStatus.CONNECTOR_ERROR);
            throw new MessageException(MessageException.CONNECTION_OPEN_ERROR, "Failed to start connector " + getName(), e);
        }
    }

    /**
     * Stops the queue monitor loop and closes the chained connector.
     */
    protected void closeConnector()
    {
        // connector is closing, stop the msg sender
        monitorQueue = false;
        // The run loop sees the flag after its current sleep or wait ends; the notification ends
        // the wait. The close waits for the monitor's pass, so a reopen never runs two monitors.
        notifyMonitor();
        if (queueMonitor != null && queueMonitor != Thread.currentThread())
        {
            try
            {
                queueMonitor.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        super.closeConnector();
    }

    /**
     * Basic connectors have no parameters to update when the configuration
     * changes.
     */
    protected void updateConnector() throws MessageException
    {
    }

    /*
     * Delivers messages to the chained connector on a separate thread.
     */
    public void run()
    {
        while (isMonitorQueue())
        {
            // get() only peeks; the message stays queued until delete() runs.
            Serializable message = get();

            if (message != null)
            {
                try
                {
                    // delete() runs only after a successful send. A failed message goes to the
                    // exception handler; without one it stays at the head and is sent again.
                    getChainedConnector().sendMessage(message);

                    delete(message);
                }
                // something went wrong during the delivery, the handler decides whether this
                // message stays on the queue for a retry.
                catch (Exception e)
                {
                    getLogger().error(e);
                    handleException(message, e instanceof MessageException ? (MessageException)e
                            : new MessageException(MessageException.UNKNOWN, "Unknown exception from queued connector " + name, e));
                    try
                    {
                        // A failed send waits the retry interval and then the execution interval
                        // as well. With the defaults that is 3000 + 1000 = 4000 ms before the next
                        // attempt.
                        Thread.sleep(getRetryInterval());
                    }
                    catch (InterruptedException ex)
                    {
                        getLogger().error(ex);
                    }
                }

                try
                {
                    // This sleep runs after every message. With the default 1000 ms, at most about
                    // one message per second is delivered.
                    Thread.sleep(getExecutionInterval());
                }
                catch (InterruptedException e)
                {
                    getLogger().error(e);
                }
            }
            else
            {
                // A null from get() means nothing to deliver, so the thread blocks instead of
                // polling.
                waitTillMessageArrives();
            }
        }
    }

    /**
     * Puts the monitor in a wait state until a message arrives. The call to
     * notifyMonitor() will notify the monitor.
     */
    protected void waitTillMessageArrives()
    {
        // A value of 0 or less means wait until notified, with no timeout.
        long wait = getQueueMonitorInterval();

        if (getLogger().isDebugEnabled())
        {
            getLogger().debug(getName() +
                              " is waiting until next message arrives for " + wait + "ms.");
        }

        synchronized (queueSynch)
        {
            try
            {
                // A notification that came while the monitor was not waiting ends this wait at
                // once. Object.wait throws IllegalArgumentException for a negative timeout, so
                // only positive values are passed as a timeout.
                if (!monitorNotified && wait > 0)
                {
                    queueSynch.wait(wait);
                }
                else if (!monitorNotified)
                {
                    queueSynch.wait();
                }
                monitorNotified = false;
            }
            catch (InterruptedException e)
            {
                // An interrupt is treated as a wake-up, and the loop checks the queue again.
                getLogger().debug(Thread.currentThread().getName() +
                                  " interrupted while waiting. Will check queue.");
            }
        }
    }

    /**
     * Notifies the monitor that a message has arrived in the queue. If
     * 'waitTillMessageArrives' is not waiting this method will do nothing.
     */
    protected void notifyMonitor()
    {
        if (getLogger().isDebugEnabled())
        {
            getLogger().debug(getName() + " is notifying the queue monitor.");
        }

        synchronized (queueSynch)
        {
            // This wakes one waiter at most. A call made while nothing waits is kept for the next
            // wait.
            monitorNotified = true;
            queueSynch.notify();
        }
    }

    /**
     * Handles an exception from the queue. If an exception handler is not
     * defined, this method will do nothing. The exception handler will
     * determine if the message is removed, redirected or merely tried again.
     *
     * @param msgData the raw message that was processed
     * @param emsg the exception that was thrown during processing
     * @see QueuedConnectorExceptionHandlerIfc
     */
    protected void handleException(Serializable msgData, MessageException emsg)
    {
        if (exceptionHandler != null)
        {
            // With no handler configured, exceptions are ignored and nothing is removed.
            QueuedConnectorExceptionActionEnum action = exceptionHandler.getExceptionAction(emsg);
            if (action == QueuedConnectorExceptionActionEnum.MESSAGE_REMOVE)
            {
                try
                {
                    // This removes the head element, not msgData as such, so the failing message
                    // must be at the head.
                    queue.removeHeadElement();
                }
                catch (Throwable eth)
                {
                    getLogger().error("Exception removing from connector " + this.name, eth);
                }

                // postRemoval runs even if the removal above threw.
                exceptionHandler.postRemoval(this, msgData, emsg);

            }
            else if (action == QueuedConnectorExceptionActionEnum.MESSAGE_RETRY)
            {
            }
            else if (action == QueuedConnectorExceptionActionEnum.MESSAGE_REDIRECT)
            {
                // The raw data is wrapped in a message of the redirect type. The original stays on
                // the queue, and a redirect failure is only logged.
                MessageIfc redirect = new Message(this.redirectMessage, msgData);

                try
                {
                    redirectMessage(redirect);
                }
                catch (MessageException eredir)
                {
                    getLogger().error("Failed to redirect message from connector " + this.name +
                                      " using message " + this.redirectMessage, eredir);
                }
            }
        }
    }

    /**
     * Gets the exception handler class.
     *
     * @return the exception handler class
     */
    public Class<? extends QueuedConnectorExceptionHandlerIfc> getExceptionHandlerClass()
    {
        return (exceptionHandlerClass);
    }

    /**
     * Sets an exception handler by class type.
     *
     * @param handlerClassName
     * @throws ConfigurationException
     */
    public void setExceptionHandlerClass(String handlerClassName) throws ConfigurationException
    {
        try
        {
            // The handler is loaded and instantiated at set time, which needs a public no-argument
            // constructor. Any failure, including a class that does not implement the interface,
            // becomes a ConfigurationException.
            exceptionHandlerClass = Class.forName(handlerClassName).asSubclass(QueuedConnectorExceptionHandlerIfc.class);
            exceptionHandler = exceptionHandlerClass.newInstance();
        }
        catch (Throwable eth)
        {
            throw new ConfigurationException("Invalid exception handler class name: " + handlerClassName, eth);
        }
    }

    /**
     * Gets the override queue class (if any)
     *
     * @return the override queue class, or null if none
     */
    public Class<? extends StoreAndForwardQueue> getQueueClass()
    {
        return queueClass;
    }

    /**
     * Tries and instantiates the given override queue class.
     *
     * @param queueClassName
     * @throws ConfigurationException
     */
    public void setQueueClass(String queueClassName) throws ConfigurationException
    {
        try
        {
            // The instance is created only to prove the class can be instantiated and is then
            // discarded. The real queue is built when the connector opens.
            queueClass = Class.forName(queueClassName).asSubclass(StoreAndForwardQueue.class);
            StoreAndForwardQueue queue = queueClass.newInstance();
            assert (queue != null);
        }
        catch (Throwable eth)
        {
            throw new ConfigurationException("Invalid queue class name: " + queueClassName, eth);
        }
    }

    /**
     * Gets the queue redirect messsage type.
     *
     * @return the message from the queue
     */
    public String getRedirectMessage()
    {
        return redirectMessage;
    }

    /**
     * Sets the queue redirect message type.
     *
     * @param redirectMessage the message type from the queue
     */
    public void setRedirectMessage(String redirectMessage)
    {
        this.redirectMessage = redirectMessage;
    }

    /**
     * Returns how long (in milliseconds) the monitor waits for a new message
     * when the queue is empty. A value of 0 or less waits until notified.
     *
     * @return the queueMonitorInterval
     */
    public long getQueueMonitorInterval()
    {
        return (queueMonitorInterval);
    }

    /**
     * Sets how long (in milliseconds) the monitor waits for a new message
     * when the queue is empty. A value of 0 or less waits until notified.
     *
     * @param queueMonitorInterval the queueMonitorInterval to set
     */
    public void setQueueMonitorInterval(String queueMonitorInterval)
    {
        // Non-numeric text throws NumberFormatException. The same applies to the other interval
        // setters.
        this.queueMonitorInterval = Long.parseLong(queueMonitorInterval);
    }

    /**
     * Gets a interval for checking the input queue. It represents a unit of
     * time (in milliseconds) between the time of processing each queued object.
     * The default is 1000ms.
     *
     * @return the executionInterval
     */
    public long getExecutionInterval()
    {
        return (executionInterval);
    }

    /**
     * Sets a interval for checking the input queue. It represents a unit of
     * time (in milliseconds) between the time of processing each queued object.
     *
     * @param executionInterval the executionInterval to set
     */
    public void setExecutionInterval(String executionInterval)
    {
        this.executionInterval = Long.parseLong(executionInterval);
    }

    /**
     * Gets the retry interval. This represents the wait period (in
     * milliseconds) for the connector to try and redeliver a queued item.
     *
     * @return the retryInterval
     */
    public long getRetryInterval()
    {
        return (retryInterval);
    }

    /**
     * Sets the retry interval. This represents the wait period (in
     * milliseconds) for the connector to try and redeliver a queued item.
     *
     * @param retryInterval the retryInterval to set
     */
    public void setRetryInterval(String retryInterval)
    {
        this.retryInterval = Long.parseLong(retryInterval);
    }

    /**
     * method returns the boolean value as if the queue is still being
     * monitored.
     *
     * @return monitorQueue true if the queue is still being monitored.
     */
    public boolean isMonitorQueue()
    {
        return monitorQueue;
    }

    /**
     * Sets the queue activity monitor on or off.
     *
     * @param monitorQueue the parameter specifies if the queue is to be
     *            monitored.
     */
    public void setMonitorQueue(String monitorQueue)
    {
        // Boolean.valueOf gives true only for "true", ignoring case; null or any other text turns
        // monitoring off. If this is false before open, run() returns at once.
        this.monitorQueue = Boolean.valueOf(monitorQueue);
        monitorOnOpen = this.monitorQueue;
    }
}
