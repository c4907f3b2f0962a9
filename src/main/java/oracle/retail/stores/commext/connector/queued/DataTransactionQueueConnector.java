package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionQueueIfc;
import oracle.retail.stores.foundation.manager.ifc.data.QueuedDataTransactionIfc;
import oracle.retail.stores.foundation.utility.FileQueueException;

import org.apache.log4j.Logger;

/**
 * DataTransactionQueueConnector is a queued file-based connector that is
 * tailored to journal queued operations from the DataManagerService.
 */
public class DataTransactionQueueConnector extends FileQueueConnector implements DataTransactionQueueIfc
{
    /**
     * The Logger instance for this class
     */
    protected static final Logger logger = Logger.getLogger(DataTransactionQueueConnector.class);

    /***
     * Method place a new directory for the queue data to be stored.
     */
    public void initQueue()
    {
        try
        {
            // A failure is only logged, so the caller cannot tell whether the queue directory
            // exists.
            queue.initQueue();
        }
        catch (FileQueueException e)
        {
           logger.error(e);
        }
    }

    /**
     * Delete all files associated with the queue. This method should not be
     * issued unless all the transactions in the queue have been processed.
     */
    public void clearQueue()
    {
        try
        {
            // A failure is only logged, and the caller is not told.
            queue.clearQueue();
        }
        catch (FileQueueException e)
        {
            logger.error(e);
        }
    }

    /**
     * Returns the boolean value which represents if the queue is empty.
     *
     * @return truth value.
     */
    public boolean isEmpty()
    {
        return (queue.isEmpty());
    }

    /**
     * Adds a transaction to the queue.
     *
     * @param dt the transaction to be stored in the queue
     */
    public void addTransaction(DataTransactionIfc dt) throws DataException
    {
        try
        {
            // A MessageException from enqueueing is rethrown as DataException code 8 with the
            // cause kept. Code 8 is used for every queue failure in this class.
            sendMessage(dt);
        }
        catch (MessageException e)
        {
            throw (new DataException(8, e.getMessage(), e));
        }
    }

    /**
     * Gets the oldest element deposited into the queue.
     *
     * @return the transaction at the top of the queue or null if none.
     */
    public DataTransactionIfc getHeadTransaction() throws DataException
    {
        try
        {
            // The head is read without being removed. An entry that is not a DataTransactionIfc
            // fails the cast with ClassCastException, which is not wrapped here.
            return ((DataTransactionIfc)queue.getHeadElement());
        }
        catch (FileQueueException efileq)
        {
            throw (new DataException(8, efileq.getMessage(), efileq));
        }
    }

    /**
     * Gets the oldest element deposited into the queue as a queued
     * transaction.
     *
     * @return the queued transaction at the top of the queue or null if none.
     */
    public QueuedDataTransactionIfc getHeadQueuedTransaction() throws DataException
    {
        try
        {
            // This is the same head element as getHeadTransaction, cast to the queued interface
            // instead.
            return ((QueuedDataTransactionIfc) queue.getHeadElement());
        }
        catch (FileQueueException efileq)
        {
            throw (new DataException(8, efileq.getMessage(), efileq));
        }
    }

    /**
     * Removes the transaction at the top of the queue. When the element is
     * successfully deleted, the transaction is returned, otherwise an exception
     * is thrown.
     *
     * @return the removed transaction
     */
    public DataTransactionIfc removeHeadTransaction() throws DataException
    {
        try
        {
            // The head is read before removal so the removed transaction can be returned to the
            // caller.
            DataTransactionIfc dt = (DataTransactionIfc)queue.getHeadElement();
            queue.removeHeadElement();
            return (dt);
        }
        catch (FileQueueException efileq)
        {
            throw (new DataException(8, efileq.getMessage(), efileq));
        }
    }

    /**
     * Determines the number of transactions in the queue.
     *
     * @return int the number of active queue entries.
     */
    public int getQueuedTransactionCount()
    {
        return (queue.getActiveCount());
    }

    /***
     * Does nothing in this implementation.
     */
    public void lockQueue(boolean lock)
    {}

    /**
     * Does nothing in this implementation.
     */
    public void resetQueue() throws DataException
    {}

    /**
     * Gets the transaction at the top of the queue.
     *
     * @return the transaction at the top of the queue or null if none.
     */
    public DataTransactionIfc getNextTransaction() throws DataException
    {
        try
        {
            // Nothing is consumed here, so the "next" transaction is always the head, the same as
            // getHeadTransaction().
            return ((DataTransactionIfc)queue.getHeadElement());
        }
        catch (FileQueueException efileq)
        {
            throw (new DataException(8, efileq.getMessage(), efileq));
        }
    }

    /**
     * The queue is never reported as locked by this implementation.
     *
     * @return false
     */
    public boolean isLocked()
    {
        // This matches lockQueue(), which never changes any state.
        return (false);
    }

    /**
     * get the maximum number of queued transactions allowed. Always 0 here.
     *
     * @return integer maximum transactions allowed.
     */
    public int getMaxQueuedTransactions()
    {
        return (0);
    }

    /**
     * Does nothing in this implementation.
     *
     * @param maxTransactions new transaction limit.
     */
    public void setMaxQueuedTransactions(int maxTransactions)
    {}

    /**
     * get percentage for ratio of max queued transactions at which to issue
     * warning. Always 0 here.
     *
     * @return float warning threshold for queued transactions.
     */
    public float getWarningThresholdPercentage()
    {
        return (0);
    }

    /**
     * Does nothing in this implementation.
     *
     * @param threshold new warning threshold for queued transactions.
     */
    public void setWarningThresholdPercentage(float threshold)
    {}

    /**
     * Returns the transaction at the head of the queue but does not delete it.
     *
     * @return the transaction at the head of the queue
     * @exception DataException upon error
     */
    public DataTransactionIfc getLastTransaction() throws DataException
    {
        try
        {
            // "Last" here means the head element. Only the message text is carried over; the
            // FileQueueException is not chained as the cause.
            return ((DataTransactionIfc)queue.getHeadElement());
        }
        catch (FileQueueException e)
        {
            throw (new DataException(8, e.getMessage()));
        }
    }

    /**
     * Removes the transaction at the head of the queue.
     *
     * @return the removed transaction
     * @exception DataException upon error
     */
    public DataTransactionIfc removeLastTransaction() throws DataException
    {
        try
        {
            // The head is read first so the removed transaction can be returned.
            DataTransactionIfc dt = (DataTransactionIfc)queue.getHeadElement();
            queue.removeHeadElement();
            return (dt);
        }
        catch (Exception e)
        {
            // Any Exception, including a ClassCastException from the cast, becomes DataException
            // code 8 without a cause.
            throw (new DataException(8, e.getMessage()));
        }
    }

    /**
     * Returns the transactions in the queue as an enumeration.
     *
     * @return the queued transactions, or null if the queue contents cannot be
     *         determined
     */
    public Enumeration<DataTransactionIfc> getTransactions()
    {
        try 
        {
        // The enumeration wraps the iterator lazily. Each cast happens in nextElement, so a
        // non-transaction entry fails there, not here.
        final Iterator<Serializable> contents = queue.getQueueContents();
        return (new Enumeration<DataTransactionIfc>()
        {
            public boolean hasMoreElements()
            {
                return (contents.hasNext());
            }
    
            public DataTransactionIfc nextElement()
            {            
                return ((DataTransactionIfc) contents.next());
            }
        });
        } 
        catch (Throwable eth) 
        {
            logger.error("Unable to determine contents of queue.", eth);
            // Callers must handle a null return when the contents cannot be read.
            return null;
        }
    }
}
