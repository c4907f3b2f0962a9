package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.utility.DirectoryQueue;
import oracle.retail.stores.foundation.utility.FileQueue;
import oracle.retail.stores.foundation.utility.FileQueueException;
import oracle.retail.stores.foundation.utility.StoreAndForwardQueue;

/**
 * FileQueueConnector is a queued file-based connector.
 */
public class FileQueueConnector extends QueuedConnector implements Runnable, QueuedConnectorMBean
{
    /**
     * Location of the queue.
     */
    protected String queueFilePath = ".";

    /**
     * Name of the queue.
     */
    protected String queueFileName = "ConnectorQueue";

    /**
     * Adds an object to the tail of the queue and notifies the monitor.
     * Null objects are ignored.
     *
     * @param msg the object to be stored in the queue
     */
    protected void put(Serializable msg) throws MessageException
    {
        try
        {
            // Null messages are dropped silently, and the monitor is not notified.
            if (msg != null)
            {
                queue.addTailElement(msg);          
                // The monitor is notified only after a successful add, so it never wakes to an
                // unchanged queue.
                notifyMonitor();
            }
        }
        catch (FileQueueException e)
        {
            String message = "Failed to enqueue on connector \"" + getName() + "\"";
            getLogger().error(message, e);
            // An enqueue failure reaches the sender as QUEUE_OP_FAILED.
            throw new MessageException(MessageException.QUEUE_OP_FAILED, message, e);
        }
    }

    /**
     * Opens the connection, creating and initializing the queue.
     */
    protected void openConnector() throws MessageException
    {
        try
        {
            // The queue is built at open time, so path, name and class settings made earlier take
            // effect. The order is create, initialize, then super.openConnector(), which starts
            // the monitor thread, so run() only sees an initialized queue.
            queue = createQueue();

            //let's make sure the directory structure exists
            queue.initQueue();

            super.openConnector();
        }
        catch (FileQueueException e)
        {
            // On a queue failure the status becomes an error and the monitor thread is never
            // started.
            setStatus(ConnectorStatus.CONNECTOR_ERROR);
            throw new MessageException(MessageException.CONNECTION_OPEN_ERROR, "Failed to start connector " + getName(), e);
        }
    }

    /**
     * Get the number of entries in the queue.
     *
     * @return the number of entries in the queue
     */
    public int getQueuedMessageCount()
    {
        return (queue.getActiveCount());
    }

    /**
     * Gets the oldest data element deposited into the queue.
     * FileQueue can store messages as Serializable objects, thus this
     * implementation will add and remove objects of type MessageIfc.
     *
     * @return the object at the top of the queue or null if none.
     */
    protected Serializable get()
    {
        Serializable retObj = null;

        try
        {
            // Only a read: the head stays queued until delete() runs, and an empty queue returns
            // null.
            if (queue.isEmpty() == false)
            {
                retObj = (Serializable)queue.getHeadElement();
            }
        }
        catch (Throwable eth)
        {
            // retObj is still null if getHeadElement threw, so the handler receives null message
            // data.
            handleException(retObj,
                            new MessageException(MessageException.UNKNOWN, "Unknown exception from queued connector " + name, eth));
        }

        return (retObj);
    }

    /**
     * Deletes the message from the queue after it has been sent to the chain
     * connector.
     *
     * @param message a MessageIfc that should be removed.
     */
    protected void delete(Serializable message)
    {
        try
        {
            // The argument is ignored and the head is removed. This relies on the message from
            // get() still being at the head.
            queue.removeHeadElement();
        }
        catch (FileQueueException e)
        {
            getLogger().error("Error while removing tail element from queue :" + e);
        }
    }

    /**
     * Gets the location of the queue.
     *
     * @return the queue file path
     */
    public String getQueueFilePath()
    {
        return (queueFilePath);
    }

    /**
     * Sets the location of the queue.
     *
     * @param queueFilePath the queue file path
     */
    public void setQueueFilePath(String queueFilePath)
    {
        this.queueFilePath = queueFilePath;
    }

    /**
     * Gets the name of the queue.
     *
     * @return the queue file name
     */
    public String getQueueFileName()
    {
        return (queueFileName);
    }

    /**
     * Sets the name of the queue.
     *
     * @param queueFileName the queue file name
     */
    public void setQueueFileName(String queueFileName)
    {
        this.queueFileName = queueFileName;
    }

    /**
     * Returns a directory queue or an instance of the configured queue class.
     *
     * @return the created queue instance.
     */
    protected StoreAndForwardQueue createQueue() throws FileQueueException
    {
        // A null class or DirectoryQueue uses the name-and-path constructor. Any other class needs
        // a public no-argument constructor.
        if ((getQueueClass() == null) || (getQueueClass().equals(DirectoryQueue.class)))
        {
            return (new DirectoryQueue(getQueueFileName(), getQueueFilePath()));
        }
        else
        {
            try
            {
                // This assigns the queue field as well as returning the queue.
                queue = getQueueClass().newInstance();
            }
            catch (Exception e)
            {
                throw (new FileQueueException(0, "Unable to create specifed queue.", e));
            }

            // Only FileQueue types receive the file path; every queue type receives the name.
            if (queue instanceof FileQueue)
            {
                ((FileQueue)queue).setFilePath(getQueueFilePath());
            }

            queue.setName(getQueueFileName());

            return (queue);
        }
    }
}
