package oracle.retail.stores.commext.message.handler;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 * A simple worker thread used to monitor connectors for the connector
 * status notification handler
 */
class ReconnectMonitor implements Runnable
{
  private static final Logger logger = Logger.getLogger(ReconnectMonitor.class);
  /**
   * Loop flag. run() checks it at the top of each pass and again before waiting. stopMonitor()
   * clears it.
   */
  private volatile boolean monitor;
  /**
   * Guards connectors. It is also the object run() waits on and submit() and stopMonitor() notify.
   */
  private Object monitorSynch;
  private long reconnectInterval;
  private ArrayList<ConnectorIfc> connectors;
  
  /**
   * Constructor
   * @param interval the interval, in milliseconds, used to wait 
   * between attempts to open connectors which are in the error
   * state
   */
  public ReconnectMonitor(long interval)
  {
    reconnectInterval = interval;
    monitor = true;
    monitorSynch = new Object();
    connectors = new ArrayList<ConnectorIfc>();
  }
  
  
  /* (non-Javadoc)
   * @see Runnable#run()
   */
  public void run()
  {
    // Each pass tries to open every connector still in CONNECTOR_ERROR and drops those no longer
    // in error. It then waits: without a timeout when none are left, otherwise for
    // reconnectInterval ms before the next try.
    ConnectorIfc connector = null;
    Iterator<ConnectorIfc> itrConnectors = null;
    ConnectorStatus status = null;
    
    ArrayList<ConnectorIfc> connected = new ArrayList<ConnectorIfc>();
    
    while(monitor)
    {
      connected.clear();
      synchronized(monitorSynch)
      {
        itrConnectors = connectors.iterator();
        while(itrConnectors.hasNext())
        {
          connector = itrConnectors.next();
          status = connector.getStatus();
          if(ConnectorStatus.CONNECTOR_ERROR.equals(status))
          {
            try
            {
              connector.open();
              // Dropped only if open() did not throw. A MessageException leaves it queued for the
              // next pass.
              connected.add(connector);
            }
            catch(MessageException me)
            {
                if (logger.isInfoEnabled())
                {
                    logger.info("Unable to open " + connector.getName(), me);
                }
            }
          }
          else
          {
            // A connector that left the error state by other means is dropped without an open
            // attempt.
            connected.add(connector);
          }
        }
      }
      // remove any connectors which are no longer in the error state.
      synchronized(monitorSynch)
      {
        Iterator<ConnectorIfc> itrConnected = connected.iterator();
        while(itrConnected.hasNext())
        {
          // A connector submitted twice appears twice in both lists, so both copies are removed.
          connectors.remove(itrConnected.next());
        }
      }

      if(monitor)
      {
        // there are no pending attempts to open connectors, 
        // just go wait for the next notification.
        if(connectors.isEmpty())
        {
          synchronized(monitorSynch)
          {
            if(logger.isDebugEnabled())
              logger.debug("Waiting for notification - no connectors in error state");
            try
            {
              // Woken by submit() or stopMonitor(). Both are checked again under the lock, so
              // one made since the check above is not missed.
              if(monitor && connectors.isEmpty())
                monitorSynch.wait();
            }
            catch (InterruptedException e)
            {
                logger.debug("Wait state interrupted.", e);
            }
          }
          if(logger.isDebugEnabled())
            logger.debug("Exiting wait state - now have " + connectors.size() + " in error state");
        }
        else
        {
          // we still have some connectors which need to be open
          // wait for the reconnect interval to pass so that 
          // we might attempt to open them again.
          if(logger.isDebugEnabled())
            logger.debug("Waiting for " + reconnectInterval + " with " + connectors.size() + " in error state before attempting reconnect");
          synchronized(monitorSynch)
          {
            try
            {
              // Returns early when submit() notifies, so a newly submitted connector is tried at
              // once rather than after the full interval.
              if(monitor)
                monitorSynch.wait(reconnectInterval);
            }
            catch (InterruptedException e)
            {
                logger.debug("Wait state interrupted.", e);
           }
          }
          if(logger.isDebugEnabled())
            logger.debug("Exiting wait state with " + connectors.size() + " in error state");
        }
      }
    }
    if(logger.isInfoEnabled())
      logger.info("Exiting ReconnectMonitor.run()");
  }
  
  
  /**
   * Submits a connector for an attempt to re-open it
   * @param connector the connector to re-open
   */
  public void submit(ConnectorIfc connector)
  {
    synchronized(monitorSynch)
    {
      connectors.add(connector);
      // Wakes run() from either wait so the new connector is tried on the next pass.
      monitorSynch.notifyAll();
    }
  }
  
  /**
   * Stops the monitor
   */
  public void stopMonitor()
  {
    // Cleared before notifying so the woken run() leaves its loop. A pass already in progress
    // still finishes.
    monitor = false;
    synchronized(monitorSynch)
    {
      monitorSynch.notifyAll();
    }
  }

}
