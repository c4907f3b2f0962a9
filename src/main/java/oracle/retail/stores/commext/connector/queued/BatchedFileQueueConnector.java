package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;
import java.util.Vector;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.utility.FileQueueException;

/**
 * BatchedFileQueueConnector is a queued file-based connector that is capable of
 * sending a set of messages as one delivery.
 */
public class BatchedFileQueueConnector extends FileQueueConnector
{
    /**
     * Number of messages to send at one time; 1 until it is set.
     */
    public int batchSize = 1;

    /**
     * Gets the size of the chunks that messages will be delivered in.
     *
     * @return the number of messages to send at one time.
     */
    public int getBatchSize()
    {
        return batchSize;
    }

    /**
     * Sets the size of the chunks that messages will be delivered in.
     *
     * @param batchSize the number of messages in one batch.
     */
    public void setBatchSize(String batchSize)
    {
        // Any value of zero or less becomes 1, so get() always asks for at least one message. A
        // null value reaches Integer.parseInt in the else branch, which throws
        // NumberFormatException, as it does for any non-numeric text.
        if ((batchSize != null) && (Integer.parseInt(batchSize) <= 0))
        {
            this.batchSize = 1;
        }
        else
        {
            this.batchSize = Integer.parseInt(batchSize);
        }
    }

    /**
     * Gets the oldest set of data data element deposited into the queue.
     * FileQueue can store messages as Serializable objects, thus this
     * implementation will add and remove objects of type MessageIfc.
     *
     * @return the objects at the top of the queue or null if none.
     */
    protected Vector<Serializable> get()
    {
        Object retObj = null;
        Vector<Serializable> messageVector = null;
        boolean headElement = true;
        int iterationCount = 0;

        if (queue.isEmpty() == false)
        {
            messageVector = new Vector<Serializable>(batchSize);

            synchronized (queue)
            {
                // A batch holds at most batchSize messages. For example, with 7 active entries and
                // a batch size of 5, five are read; with 3 entries, all three are read.
                if (queue.getActiveCount() < batchSize)
                {
                    iterationCount = queue.getActiveCount();
                }
                else
                {
                    iterationCount = batchSize;
                }

                for (int messageCount = 0; messageCount < iterationCount; messageCount++)
                {
                    try
                    {
                        // retrieve the first element
                        if (headElement)
                        {
                            // The first read takes the head and locks the queue. Later reads walk
                            // forward with getNextElement, and nothing is removed until delete()
                            // runs.
                            retObj = queue.getHeadElement();
                            headElement = false;
                            queue.setLocked(true);
                        }
                        // iterate through the queue contents without removing
                        // anything until delete(Serializable message) is called
                        // the messages in this vector
                        else
                        {
                            retObj = queue.getNextElement();
                        }

                        if (retObj != null)
                        {
                            messageVector.add((Serializable)retObj);
                        }
                    }
                    catch (Throwable eth)
                    {
                        // If the head read throws, retObj is still null, so the handler gets no
                        // message data; a remove action drops the unreadable head.
                        handleException((Serializable)retObj,
                                        new MessageException(MessageException.UNKNOWN, "Unknown exception from queued connector " + name, eth));
                    }
                }
                // This is reached after every pass, because exceptions inside the loop are caught.
                queue.setLocked(false);
            }
        }

        // Null when the queue is empty, which makes run() wait. Otherwise the vector may be empty
        // if every read returned null.
        return (messageVector);
    }

    /**
     * Delete the set of messages from the queue.
     *
     * @param message the message that should be removed.
     */
    protected void delete(Serializable message)
    {
        Vector<Serializable> messageVector = (Vector<Serializable>)message;

        // Each entry in the batch removes one head element, so the batch must still be at the head
        // of the queue in the order get() read it. An entry leaves the vector only after its head
        // removal succeeded; a failed removal ends the delete and leaves the rest queued.
        while (messageVector.size() > 0)
        {
            try
            {
                queue.removeHeadElement();
                messageVector.remove(0);
            }
            catch (FileQueueException e)
            {
                getLogger().error("Error while removing head element from queue :" + e);
                break;
            }
        }
        message = null;
    }
}
