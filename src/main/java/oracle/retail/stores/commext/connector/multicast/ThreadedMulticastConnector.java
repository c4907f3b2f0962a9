package oracle.retail.stores.commext.connector.multicast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.retail.stores.commerceservices.logging.PerformanceLevel;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;

import org.apache.log4j.Logger;

/**
 * Redirects each configured message type on its own new thread, and send() returns without waiting
 * for any of them.
 */
public class ThreadedMulticastConnector extends MulticastConnector
{
	protected static final Logger logger = Logger.getLogger(ThreadedMulticastConnector.class);
	protected static final Logger perfLogger = Logger.getLogger("PerformanceLog");

	// List of routes (destinations to receive the multiplexed messages)
	protected ArrayList<Broadcaster> routes;

	// ----------------------------------------------------------------------
	/**
	   Sends the message to the configured message types.  Each message
	   type is redirected to on its own thread.
	   @param msg the message to be sent
	   @return null
	   @exception MessageException on a failure
	   @see java.io.Serializable
	**/
	// ----------------------------------------------------------------------
	protected Serializable send(Serializable msg)
		throws MessageException
	{
		perfLogger.log(PerformanceLevel.PERF, "ThreadedMulticastConnector: Send starts");

		if (logger.isInfoEnabled())
		{
			logger.info("Broadcasting to " + getMsgTypes() + "...");
		}

		// Only the configured list is used here; unlike the parent, no prefix is added and no
		// types are read from the message.
		if (getMsgTypes() != null && getMsgTypes().size() > 0)
		{
			Iterator<String> i = getMsgTypes().iterator();
			while (i.hasNext())
			{
				String msgType = i.next();
				// Every thread gets the same message instance, not a copy.
				Broadcaster broadcaster = new
					Broadcaster(msgType, this, msg);
				Thread broadcastThread = new Thread(broadcaster);
				// The thread is named after its route, so route "x" runs on thread "xThread".
				broadcastThread.setName(broadcaster.getRoute() + "Thread");
				broadcastThread.start();
				logger.info("Started thread for " + broadcaster.getRoute());
			}
		}

		// This marks the point where all threads have been started, not where delivery is done.
		// Failures are never reported to the caller.
		perfLogger.log(PerformanceLevel.PERF, "ThreadedMulticastConnector: Send ends");

		return null;
	}

	// ----------------------------------------------------------------------
	/**
	   The Broadcaster class redirects a message to a single route.
	**/
	// ----------------------------------------------------------------------
	protected static class Broadcaster implements Runnable
	{
		protected static final Logger logger = Logger.getLogger(Broadcaster.class);

		protected String route;
		protected Serializable msg;
		protected ConnectorIfc sender;

		// ------------------------------------------------------------------
		/**
		   Constructs a Broadcaster object.

		   @param routeName  name of route associated with destination
		   @param sendingConnector the message sender
		**/
		// ------------------------------------------------------------------
		public Broadcaster(String routeName, ConnectorIfc sendingConnector)
		{
			// With this constructor msg stays null until setMessage is called before run.
			this(routeName, sendingConnector, null);
		}

		// ------------------------------------------------------------------
		/**
		   Constructs a Broadcaster object for the given message.

		   @param routeName route name for message redirection
		   @param sendingConnector the message sender
		   @param msg the message 
		**/
		// ------------------------------------------------------------------
		public Broadcaster(String routeName, ConnectorIfc sendingConnector, Serializable msg)
		{
			route = routeName;
			sender = sendingConnector;
			this.msg = msg;
		}

		// ------------------------------------------------------------------
		/**
		   Uses the sending connector to redirect the message to the route.
		**/
		// ------------------------------------------------------------------
		public void run()
		{
			perfLogger.log(PerformanceLevel.PERF, "ThreadedMulticastConnector: Broadcaster.run starts for route: " + route);

			logger.info(toString() + " is redirecting to " + route);
			try
			{
				MessageIfc redirect = new Message(route, msg);
				sender.redirectMessage(redirect);
			}
			catch (Throwable t)
			{
				logger.error("Error redirecting message '" + msg + "' to route '" + route + "':  " + t.getMessage(), t);
			}

			perfLogger.log(PerformanceLevel.PERF, "ThreadedMulticastConnector: Broadcaster.run ends for route: " + route);
		}

		// ------------------------------------------------------------------
		/**
		   Returns route this redirector expects to redirect to.
		**/
		// ------------------------------------------------------------------
		public String getRoute()
		{
			return route;
		}

		// ------------------------------------------------------------------
		/**
		   Returns the message data to be sent to a single queue.
		   @return msg the payload
		**/
		// ------------------------------------------------------------------
		public Serializable getMessage()
		{
			return msg;
		}

		// ------------------------------------------------------------------
		/**
		   Sets the msg instance data to the parameter passed in.
		**/
		// ------------------------------------------------------------------
		public void setMessage(Serializable msg)
		{
			this.msg = msg;
		}
		
		// ------------------------------------------------------------------
		/**
		   Returns String representation of object.
		**/
		// ------------------------------------------------------------------
		public String toString()
		{ 
		    // The name is based on identity, so log lines can tell apart Broadcasters that share a
		    // route.
		    return (getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())); 
		}
	}
}
