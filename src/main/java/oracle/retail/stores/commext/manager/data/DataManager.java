package oracle.retail.stores.commext.manager.data;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import oracle.retail.stores.commext.connector.ChainedConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.connector.ConnectorStatusNotification;
import oracle.retail.stores.commext.connector.ConnectorStatusNotificationFilter;
import oracle.retail.stores.commext.connector.queued.DataTransactionQueueConnector;
import oracle.retail.stores.commext.connector.technician.TechnicianConnector;
import oracle.retail.stores.commext.manager.BaseManager;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.commext.message.MessageRouterIfc;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.manager.ifc.DataManagerIfc;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionQueueIfc;
import oracle.retail.stores.foundation.manager.ifc.data.OnlineListenerIfc;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.utility.BaseException;

/**
 * This class is responsible for maintaining messages and a service facade
 * for usage by the application.
 *
 */
public class DataManager extends BaseManager implements DataManagerIfc, NotificationListener
{
    /** Listeners for connector */
    protected List<OnlineListenerIfc> onlineListeners;
    /** Names of notification listeners */
    protected List<ObjectName> notificationListeners;

    /**
     * Create a new DataManager.
     */
    public DataManager()
    {
        super();
        // Replaces the "BaseManager" name set by super(). This name reaches the dispatcher factory
        // in startUp and forms the MBean name in shutdown.
        setName("RPDataManager");
        onlineListeners = new ArrayList<OnlineListenerIfc>();
        notificationListeners = new ArrayList<ObjectName>();
    }

    /**
     * Starts up this manager.
     */
    public void startUp()
    {        
        // Must run first, because it creates msgDispatcher, which is used below. If it throws, no
        // listeners are registered.
        super.startUp();
        Iterator<ConnectorIfc> itrConnectors = msgDispatcher.getConnectors();
        ConnectorIfc connector = null;
        ObjectName conName = null;
        // Connector MBeans are looked up as "<dispatcher name>:connector=<connector name>".
        String domainName =  msgDispatcher.getName();

        MBeanServer mbSvr = ManagementFactory.getPlatformMBeanServer();
        if (mbSvr != null)
        {
            ConnectorStatusNotificationFilter conStatusFilter =
                new ConnectorStatusNotificationFilter(msgDispatcher.getName(),true,false,false,true);

            // Add listener for connection notifications
            while (itrConnectors.hasNext())
            {
                connector = itrConnectors.next();
                // Queue connectors are skipped, so their status changes never reach the online
                // listeners.
                if (connector instanceof DataTransactionQueueConnector == false)
                {
                    try
                    {
                        // Register the notification
                        conName = new ObjectName(domainName, "connector", connector.getName());
                        // The name is recorded before registration is attempted. A failed
                        // registration therefore still appears in the list, and shutdown's removal
                        // attempt for it is only logged.
                        notificationListeners.add(conName);
                        // The manager itself is passed as handback. handleNotification ignores any
                        // notification whose handback is not this manager.
                        mbSvr.addNotificationListener( conName, this, conStatusFilter, this);
                    }
                    catch (Throwable eth)
                    {
                        // Catches Throwable so that one failing connector neither stops the
                        // remaining registrations nor aborts startup.
                        logger.warn("Failed to add notification listener for connector " + connector.getName(), eth);
                    }                        
                }
            }                        
        }
    }

    /**
     * Shutdown the manager.
     */
    public void shutdown()
    {
        // Get notification listener name
        Iterator<ObjectName> itrListenerNames = notificationListeners.iterator();
        MBeanServer mbSvr = ManagementFactory.getPlatformMBeanServer();
        ObjectName conName = null;

        // Listeners are removed before super.shutdown, while the dispatcher and its connector
        // MBeans still exist. Each failure is only logged, so every name is attempted.
        if (mbSvr != null)
        {
            // Remove notification listeners from all of the connectors.
            while (itrListenerNames.hasNext())
            {
                conName = itrListenerNames.next();
                try
                {
                    mbSvr.removeNotificationListener(conName, this);
                }
                catch (Throwable eth)
                {
                    logger.warn("Exception removing notification listener", eth);
                }
            }
        }
        super.shutdown();
    }

    /**
     * Do not encourage this method.  The DataTransactionIfc is the accepted
     * collaboration object for all data based transactions.
     * 
     * @param name The name of the data transaction.
     * @param value The data to send.
     */
    public Object executeTransaction(String name, Serializable value) throws Exception
    {
        // Always throws; callers must use execute(DataTransactionIfc).
        throw new Exception("Unsupported operation - use execute(DataTransactionIfc)");
    }

    /**
     * Submit for execution
     * 
     * @param dt The data transaction to execute
     * @return The response after executing data request
     */
    public Serializable execute(DataTransactionIfc dt) throws DataException
    {
        DataException edata = null;
        try 
        {
            // The transaction name selects the route, and the whole transaction travels as the
            // payload.
            MessageIfc msg = msgDispatcher.createMessage(dt.getTransactionName(), dt);
            MessageResponseIfc msgResp = super.sendMessage(msg);
            return msgResp.getResponse();
        }
        catch (MessageException e)
        {
            // Listeners are told the recomputed online state on every failure, even if it has not
            // changed. They run before the translated exception is thrown, so an exception from a
            // listener replaces it.
            edata = translateMessageException(e);

            // Update the online status
            updateOnlineListeners(getOnlineState());
            throw edata;
        }
    }

    /**
     * Indicates if the underlying data technician is online.
     * 
     * @return true if the data technician is online; false otherwise
     * @throws DataException
     */
    public boolean getTransactionOnline(String name) throws DataException
    {
        return msgDispatcher.isOpen(name,false);
    }

    /** Returns the data transaction queue with the given name, or null. */
    public DataTransactionQueueIfc getTransactionQueue(String queueName)
    {
        // Returns null when no queue has this name.
        return (DataTransactionQueueIfc)getDataTransactionQueueMap().get(queueName);
    }

    /** Returns the names of the data transaction queues handled by the manager. */
    public String[] getTransactionQueues()
    {
        return getQueueNames();
    }

    /** Returns the data transaction queues handled by the manager. */
    public DataTransactionQueueIfc[] getDataTransactionQueues()
    {
        return getDataTransactionQueueMap().values().toArray(new DataTransactionQueueIfc[0]);
    }

    /** Returns the names of the data transaction queues handled by the manager. */
    public String[] getQueueNames()
    {
        return getTransactionQueueKeys();
    }

    /** Returns the data transaction queues handled by the manager, keyed by name. */
    protected Map<String, ConnectorIfc> getDataTransactionQueueMap()
    {
        // Rebuilt from the dispatcher on every call, with nothing cached. If two queues share a
        // name, the later one wins. HashMap order is unspecified, so the arrays built from this
        // map have no fixed order.
        Map<String, ConnectorIfc> queueMap = new HashMap<String, ConnectorIfc>(4);
        Iterator<ConnectorIfc> itrCons = msgDispatcher.getConnectors();
        ConnectorIfc con = null;

        while (itrCons.hasNext())
        {
            con = itrCons.next();
            if (con instanceof DataTransactionQueueIfc)
            {
                queueMap.put(con.getName(), con);
            }
        }

        return queueMap;
    }

    /** Returns the names of the data transaction queues handled by the manager. */
    public String[] getTransactionQueueKeys()
    {
        List<String> queueList = new ArrayList<String>();
        Iterator<ConnectorIfc> itrCons = getDataTransactionQueueMap().values().iterator();
        ConnectorIfc con = null;

        // Get all of the queue names
        while (itrCons.hasNext())
        {
            con = itrCons.next();
            queueList.add(con.getName());
        }

        String[] qNames = new String[queueList.size()];
        return queueList.toArray(qNames);                
    }
    
    /** Returns the names of the data transaction types handled by the manager. */
    public String[] getTransactionNames()
    {
        Iterator<MessageRouterIfc> itrRouters = msgDispatcher.getRouters();
        List<String> tranNames = new ArrayList<String>();
        MessageRouterIfc router = null;

        while (itrRouters.hasNext())
        {
            router = itrRouters.next();
            tranNames.add(router.getTypeName());
        }

        return tranNames.toArray(new String[tranNames.size()]);
    }
    
    /** Returns the names of the data technicians used by the manager. */
    public String[] getTechnicianNames()
    {
        List<String> conList = new ArrayList<String>(); 
        Iterator<ConnectorIfc> itrCon = msgDispatcher.getConnectors();
        ConnectorIfc con = null;
        TechnicianConnector techCon = null;

        while (itrCon.hasNext())
        {
            con = itrCon.next();
            if (con instanceof TechnicianConnector)
            {
                techCon = (TechnicianConnector)con;
                conList.add(techCon.getTechnicianName());
            }
        }

        String[] conNames = new String[conList.size()];
        return conList.toArray(conNames);
    }

    /** Returns the names of the data transactions supported by the technician. */
    public String[] getTechnicianTransactions(String technicianName)
    {
        // Always empty, whatever name is given.
        return new String[]{};
    }

    /**
     * Gets the last technician error code.
     * @param technicianName The name of the technician.
     * @return The last error code.
     */
    public int getTechnicianLastExceptionCode(String technicianName) throws DataException
    {
        // Always throws (error code 5).
        throw new DataException(5, "getTechnicianLastExceptionCode not supported operation");
    }    

    /**
     * Sets the online listener.  The listener provided will be notified of an online change.
     * 
     * @param listener The listener that will receive notification during an online state change.
     */
    public void addOnlineListener(OnlineListenerIfc listener)
    {
        // Duplicates are allowed, and a listener added twice is notified twice. remove takes out
        // only the first occurrence.
        onlineListeners.add(listener);
    }

    /**
     * Remove a previously registered listener.
     * 
     * @param listener The listener to remove from the online notification.
     */
    public void removeOnlineListener(OnlineListenerIfc listener)
    {
        onlineListeners.remove(listener);
    }

    /**
     * Returns the current online state.
     * 
     * @return True if the connector is online.  Otherwise false if offline.
     */
    public boolean getOnlineState()
    {
        // With no connectors, or only chained ones, the result is true. A single closed
        // non-chained connector makes it false.
        boolean online = true;
        ConnectorIfc connector = null;
        Iterator<ConnectorIfc> itrCons = msgDispatcher.getConnectors();

        while (itrCons.hasNext())
        {
            connector = itrCons.next();
            // Skip chained connectors
            if (connector instanceof ChainedConnectorIfc)
            {
                continue;
            }
            // If at least one is closed then assume closed state
            if (!connector.isOpen(false))
            {
                online = false;
                break;
            }
        }

        return online;
    }

    /**
     * Determines if there are pending transactions in the queue
     * 
     * @return true there are 0 pending transactions; false there are pending transactions
     */
    public boolean areQueuesEmpty()
    {
        // With no queues at all, the result is true.
        Iterator<?> itrQueues = getDataTransactionQueueMap().values().iterator();
        DataTransactionQueueIfc dtQueue = null;
        boolean allEmpty = true;

        while (itrQueues.hasNext())
        {
            dtQueue = (DataTransactionQueueIfc)itrQueues.next();
            if (!dtQueue.isEmpty())
            {
                allEmpty = false;
                break;
            }
        }
        
        return allEmpty;
    }

    /**
     * Returns the total pending transaction count for all queues.
     * 
     * @return The total number of transactions across all queues.
     */
    public int getTotalQueuedTransactionCount()
    {
        Map<String, ConnectorIfc> queueMap = getDataTransactionQueueMap();
        Iterator<ConnectorIfc> itrQueues = queueMap.values().iterator();
        ConnectorIfc dtQueue = null;
        int tranCount = 0;

        while (itrQueues.hasNext())
        {
            dtQueue = itrQueues.next();
            tranCount += ((DataTransactionQueueIfc)dtQueue).getQueuedTransactionCount();
        }

        return tranCount;
    }

    /**
     * Returns the queued transactions in a specific queue.
     * 
     * @param queueName
     * @return The transactions that are queued.
     */
    public Enumeration<DataTransactionIfc> getQueuedTransactions(String queueName)
    {
        DataTransactionQueueIfc dtQueue = (DataTransactionQueueIfc)getDataTransactionQueueMap().get(queueName);
        if (dtQueue != null)
        {
            return dtQueue.getTransactions();
        }

        // An unknown queue name gives an empty enumeration, never null.
        return (new Vector<DataTransactionIfc>()).elements();
    }

    /**
     * Returns the queue interval delay.
     * 
     * @return The delay interval.  The default value is 0.
     */
    public int getQueuedIntervalDelay()
    {
        // Fixed values; a subclass must override these three methods to enable delays or retries.
        return 0;
    }

    /**
     * Determines if a delay is required prior to retrying something.
     * 
     * @param queue 
     * @return Determine if a call should be made to delay the queuing.
     */
    public boolean isQueuedIntervalDelayRequired(DataTransactionQueueIfc queue)
    {
        return false;
    }

    /**
     * Called to check on a specific transaction.
     * 
     * @param dt The original transaction.
     * @return True if the transaction needs to be redelivered.  Otherwise
     *         false.
     */
    public boolean shouldRetrySendTransaction(DataTransactionIfc dt)
    {
        return false;
    }
    
    /**
     * Translates exceptions to {@link DataException} instances.
     * @param emsg to translate
     * @return translated exception
     */
    protected DataException translateMessageException(MessageException emsg)
    {
        DataException edata = null;
        // Checked in this order. A nested DataException is reused as the same instance.
        // CommException becomes code 3 and ValetException becomes code 0. Anything else keeps the
        // original message's code and text.
        Throwable eth = resolveNestedException(emsg);
        
        if (eth instanceof DataException)
        {
            edata = (DataException)eth;
        }
        else if (eth instanceof CommException)
        {
            edata = new DataException(3, eth.getLocalizedMessage(), eth);
        }
        else if (eth instanceof ValetException)
        {
            edata = new DataException(0, eth.getLocalizedMessage(), eth);            
        }
        else
        {
            edata = new DataException(emsg.getErrorCode(), emsg.getMessage(), emsg);
        }
        return edata;
    }

    /**
     * Walk the stack until we can determine the root technician exception or null.
     * @return The technician exception
     */
    protected Throwable resolveNestedException(Throwable eParent)
    {
        // Follows causes until it reaches a CommException or DataException. At a ValetException it
        // recurses into that exception's causes and keeps the deeper result if there is one;
        // otherwise it returns the ValetException itself. Without a match, the last cause in the
        // chain is returned, and null only when the parent has no cause. Example: MessageException
        // caused by a RuntimeException caused by a CommException returns the CommException, which
        // is translated to code 3.
        Throwable eNested = getNested(eParent);
        Throwable eTemp = null;
        
        while (eNested != null && 
                   eNested instanceof CommException == false)
        {
            if (eNested instanceof ValetException)
            {
                eTemp = resolveNestedException(eNested);
                if (eTemp != null)
                {
                    eNested = eTemp;
                }
                break;
            }    
            else if (eNested instanceof DataException)
            {
                break;
            }
            else
            {
                eTemp = getNested(eNested);
                if (eTemp == null)
                {
                    break;
                }
                eNested = eTemp;
            }
        }
        return eNested;
    }

    /**
     * Helper method to retrieve nested exception from base exception.
     * 
     * @param eth
     * @return The throwable exception.
     */
    protected Throwable getNested(Throwable eth)
    {
        if (eth instanceof BaseException)
        {
            return ((BaseException)eth).getCause();
        }
        return eth.getCause();
    }
    
    /**
     * Processes notifications generated by the connector.  For example,
     * if the connector goes offline, we will be notified.
     * 
     * @param notification The notification generated
     * @param handback The hand-back information.
     */
    public void handleNotification(Notification notification, Object handback)
    {
        // The handback check matches the registration made in startUp. Notifications of other
        // kinds, or carrying another handback, are ignored.
        if (notification instanceof ConnectorStatusNotification && equals(handback))
        {
            ConnectorStatusNotification conNot = (ConnectorStatusNotification)notification;
            // Any status other than CONNECTOR_OPEN counts as offline. This reflects a single
            // connector, so one connector opening reports online even while another is closed,
            // unlike getOnlineState.
            boolean isOnline = conNot.getNewStatus().equals(ConnectorStatus.CONNECTOR_OPEN);
            updateOnlineListeners(isOnline);
        }
    }

    /**
     * Updates the online listeners that the online state of the
     * underlying connector has changed.
     * 
     * @param isOnline
     */
    protected void updateOnlineListeners(boolean isOnline)
    {
        OnlineListenerIfc listener = null;
        Iterator<OnlineListenerIfc> itrListeners = onlineListeners.iterator();
        while (itrListeners.hasNext())
        {
            listener = itrListeners.next();
            // Runs on the caller's thread in registration order. An exception from one listener
            // stops notification of the rest.
            listener.onlineStateChange(isOnline);
        }
    }
}
