package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;
import java.util.Vector;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.manager.data.DataTransaction;

import org.apache.log4j.Logger;

/**
 * A queued connector that will retrieve message data from a DataTransaction.
 */
public class DBQueueConnector extends QueuedConnector
{
	protected static final Logger logger        = Logger.getLogger(DBQueueConnector.class);

	/**
	 * Stores the message in the database queue and notifies the monitor.
	 */
	protected void put(Serializable message) throws MessageException
	{
		// A failure is logged and reaches the sender as QUEUE_OP_FAILED.
		DataTransaction dataTransaction =
			new DataTransaction("DatabaseQueueTransaction");
		try
		{
			dataTransaction.executeSimpleRequest(message,
					"PutInDBQueue");
		}
		catch (DataException e)
		{
			// error code 1 denotes a failed SQL statement
			if (e.getErrorCode() == 1)
			{
				logger
						.error("Error executing SQL Statement "
								+ e.getMessage(), e);
			}
			else
			{
				logger.error("Error querying data from database "
								+ e.getMessage(), e);
			}
			throw new MessageException(MessageException.QUEUE_OP_FAILED, "Failed to enqueue on connector \"" + getName() + "\"", e);
		}
		// The monitor is notified only after the insert succeeded.
		notifyMonitor();
	}

	
	
	
	/**
	 * Returns the next pending messages from the database queue.
	 * 
	 * @return the messages read from the database queue; an empty vector if
	 *         the request fails
	 */
	protected Vector<Serializable> get()
	{
		Vector<Serializable> messageVector = new Vector<Serializable>(0);
		// Each request asks for a single message. The size is sent to the "GetFromDBQueue" request
		// as a string.
		int batchSize = 1;		
		DataTransaction dataTransaction = new DataTransaction(
				"DatabaseQueueTransaction");
		try
		{
			dataTransaction.executeSimpleRequest(
					String.valueOf(batchSize), "GetFromDBQueue");
			// The result replaces the empty vector only when the request succeeds. On a
			// DataException the empty vector, not null, is returned.
			messageVector = (Vector<Serializable>)dataTransaction
					.getResult();
			
		}
		catch (DataException e)
		{
			if (e.getErrorCode() == 1)
			{
				logger
						.error("Error executing SQL Statement "
								+ e.getMessage(), e);
			}
			else
			{
				logger.error("Error querying data from database "
								+ e.getMessage(), e);
			}
		}
		return (messageVector);
	}

	
	/**
	 * Deletes the message from the database queue.
	 * 
	 * @param message the message that should be removed.
	 */
	protected void delete(Serializable message)
	{
		DataTransaction dataTransaction = new DataTransaction(
				"DatabaseQueueTransaction");
		try
		{
			dataTransaction.executeSimpleRequest(message,
					"DeleteFromDBQueue");
		}
		catch (DataException e)
		{
			// Error code 1 marks a failed SQL statement, the same as in put().
			if (e.getErrorCode() == 1)
			{
				logger
						.error("Error executing SQL Statement "
								+ e.getMessage(), e);
			}
			else
			{
				logger.error("Error querying data from database "
								+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Get the number of messages queued (for JMX). Always returns 0.
	 */
	public int getQueuedMessageCount()
	{
		// The database queue is not counted here, so JMX always sees 0.
		return 0;
	}

}
