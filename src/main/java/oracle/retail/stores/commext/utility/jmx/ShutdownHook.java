package oracle.retail.stores.commext.utility.jmx;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import oracle.retail.stores.foundation.jmx.NotificationRegistry;
import oracle.retail.stores.foundation.tour.gate.DispatcherIfc;
import oracle.retail.stores.foundation.tour.gate.Gateway;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * JVM shutdown hook that requests the shutdown of the dispatcher and waits for
 * its shutdown completed notification.
 *
 */
public class ShutdownHook implements ShutdownHookMBean, MBeanRegistration, NotificationListener, NotificationBroadcaster, Runnable
{
    // log4j logger
    private static final Logger logger = Logger.getLogger(ShutdownHook.class);

    /**
     * The type of the dispatcher's shutdown completed notification, which ShutdownFilter passes.
     */
    public static final String SHUTDOWN_COMPLETED_EVENT = "foundation.dispatcher.shutdown.completed";
    
    /** Default number of seconds to wait for the dispatcher shutdown to complete. */
    private static final int DEFAULT_WAIT_INTERVAL = 60;

    /** This registry is used to store the listeners to this hook's notifications. */
    private NotificationRegistry registry = null;


    /** This Field is the reference to the MBean Server **/
    private MBeanServer server = null;

    /** This field is the reference to the MBean Server delegate. */  
    private ObjectName svrDelegate = null;

    /**
     * This Field is synchronized on so the shutdown can wait for the
     * dispatcher to report completion.
     */
    private Object shutdownSynch = null;

    /** Set once the dispatcher shutdown completed notification has been received. */
    private boolean dispatcherShutdown = false;

    /**
     * In seconds; shutdownTier multiplies it by 1000 for Object.wait.
     */
    private int waitInterval = DEFAULT_WAIT_INTERVAL;

    /**
     * The same filter is applied to the server delegate and to every MBean this hook starts
     * listening to.
     */
    private NotificationFilter filter = new ShutdownFilter();

    /**
     * Instantiates a new shutdown hook.
     */
    public ShutdownHook()
    {

        registry = new NotificationRegistry();
        shutdownSynch = new Object();
        dispatcherShutdown = false;

        // Each instance adds its own JVM shutdown hook thread, and that thread calls shutdownTier
        // when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(this, "ShutdownHookThread"));
    }


    /**
     * @see javax.management.MBeanRegistration#postDeregister()
     */
    @Override
    public void postDeregister()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("ShutdownHook.postDeregister()");    
        }
    } 


    /** @see javax.management.MBeanRegistration#postRegister(java.lang.Boolean) */
    @Override
    public void postRegister(Boolean registrationDone)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("ShutdownHook.postRegister()");    
        }
    }


    /**
     * @see javax.management.MBeanRegistration#preDeregister()
     * @throws Exception The exception
     */
    @Override
    public void preDeregister() throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("ShutdownHook.preDeregister()");    
        }       
    }


    /**
     * Returns a reference to the MBeanServer
     * 
     * @return A reference to the MBeanServer
     */
    protected MBeanServer getMBeanServer()
    {
        // Falls back to the platform server when preRegister has not supplied one.
        if (server == null)
        {
            server = ManagementFactory.getPlatformMBeanServer();
        }
        return server;
    }


    /**
     * This method will pre-register this class with the MBeanServer.
     * 
     * @return The ObjectName instance to be used.
     * @see javax.management.MBeanRegistration#preRegister(MBeanServer, javax.management.ObjectName)
     */
    @Override
    public ObjectName preRegister(MBeanServer mBeanServer, ObjectName name) throws Exception
    {
        try
        {
            // Save the MBeanServer reference for later use
            server = mBeanServer;

            // Lookup the MBeanServer delegate within this MBeanServer using a wildcard
            ObjectName delObj = new ObjectName("*:type=MBeanServerDelegate");
            // The wildcard finds the delegate whatever domain this server uses for it.
            Set<?> delSet = getMBeanServer().queryNames(delObj, null); 
            if (delSet.isEmpty())
            {
                // This is caught below and only logged, so registration still goes ahead without a
                // delegate listener.
                throw new IllegalStateException("MBeanServerDelegate not found"); 
            }

            // Only one matching query name is supported. 
            Iterator<?> itr = delSet.iterator();
            // Only the first match is used if the query returns several.
            svrDelegate = (ObjectName)itr.next();

            // Listen for notifications from the delegate
            getMBeanServer().addNotificationListener(svrDelegate, this, filter, "ShutdownHook");
        }
        catch (Exception e)
        {
            // Failures are logged and the passed-in name is still returned, so registration is not
            // vetoed.
            logger.error("ShutdownHook.preRegister()", e);
        }
        // Return name passed into this method
        return name;
    }


    /**
     * Registration events from the delegate make this hook listen to each newly registered MBean.
     * That way a dispatcher registered later can still deliver its shutdown completed event.
     */
    public void handleNotification(Notification notification, Object handback)
    {
        // Get the type of notification
        final String type = notification.getType();

        if (notification instanceof MBeanServerNotification)
        {
            // ObjectName of the MBean that was registered
            ObjectName name = ((MBeanServerNotification)notification).getMBeanName();
            try
            {
                if (MBeanServerNotification.REGISTRATION_NOTIFICATION.equals(type))
                {
                    // MBeans that do not broadcast notifications make this call throw
                    // RuntimeOperationsException, which is deliberately ignored below.
                    getMBeanServer().addNotificationListener(name, this, filter, name);
                }
                else if (MBeanServerNotification. UNREGISTRATION_NOTIFICATION.equals(type))
                {
                    getMBeanServer().removeNotificationListener(name, this);
                }
            }
            catch (RuntimeOperationsException ejmx)
            {
                    // Don't want to flood the log with error messages
            }
            catch (InstanceNotFoundException infe)
            {
                logger.info("Unable to unregister this shutdown hook for bean: " + name);
            }
            catch(Exception e)
            {
                logger.error("Error with " + notification + " of type " + type, e);
            }
        }      
        else if (SHUTDOWN_COMPLETED_EVENT.equals(type))
        {

            if (logger.isDebugEnabled())
            {
                logger.debug("ShutdownHook.handleNotifcation() - Received shutdown completed event");   
            }

            // The flag is set before waking waiters, so a later shutdownTier call skips requesting
            // the shutdown and waiting.
            dispatcherShutdown = true;

            /* This is the notification from the dispatcher, indicating that it's shutdown is complete */
            synchronized (shutdownSynch)
            {
                // Wakes the thread blocked in shutdownTier before its timeout expires.
                shutdownSynch.notifyAll();
            }
        }
        else
        {
            // Print any other notification type
            System.out.println(type);
        }
    }

    /**
     * @see javax.management.NotificationBroadcaster#addNotificationListener(javax.management.NotificationListener, 
     *      javax.management.NotificationFilter, java.lang.Object)
     * @param listener The listener to listen to
     * @param filter The filter
     * @param handback The handback
     * @exception IllegalArgumentException if the listener parameter is null.
     */
    public void addNotificationListener(NotificationListener listener,
            NotificationFilter filter,
            Object handback)  throws IllegalArgumentException
    {
        registry.addNotificationListener(listener, filter, handback);      
    }


    /**
     * Returns the list of notifications that send out notifications.
     * 
     * @return An empty array.
     * @see javax.management.NotificationBroadcaster#getNotificationInfo()
     */
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // This hook declares no notification types of its own.
        return new MBeanNotificationInfo[0];
    }

    /**
     * @see javax.management.NotificationBroadcaster#removeNotificationListener(javax.management.NotificationListener)
     * @param listener The listener to remove
     * @exception ListenerNotFoundException if the listener is not a registered listener
     */
    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException 
    {
        registry.removeNotificationListener(listener); 
    }

    /**
     * Registers this MBean with a MBeanServer and listens to the server delegate.
     * 
     * @param server the server to register with
     */
    public void registerMBean(javax.management.MBeanServer server)
    {
        try
        {
            // Registered as "Adapter:name=ShutdownHook".
            ObjectName objName = new ObjectName("Adapter", "name", "ShutdownHook");

            // Register the MBean to receive notifications
            server.registerMBean(this, objName);

            // Uses the standard delegate name directly, unlike the wildcard lookup in preRegister.
            ObjectName delName = new ObjectName("JMImplementation:type=MBeanServerDelegate");
            server.addNotificationListener(delName, this, filter, "MBEANSERVER");      
        }
        catch (Exception e)
        {
            logger.error("ShutdownHook.registerMBean()", e);
        }
    }  


    /**    
     * Run by the JVM shutdown hook thread; shuts down the tier.
     */
    public void run()
    {  
        // Runs on the JVM shutdown hook thread added in the constructor.
        shutdownTier();
    }


    /**
     * Requests the shutdown of the dispatcher, waits up to waitInterval seconds
     * for it to report completion, then shuts down logging.
     */
    public void shutdownTier()
    {
        // Store the dispatcher reference 
        DispatcherIfc dispatcher = Gateway.getDispatcher();

        // Subclass extension point that runs before the dispatcher is asked to shut down.
        preShutdown();
        // If completion was already reported, the dispatcher is not asked again and there is no
        // wait.
        if (!dispatcherShutdown)
        {
            // shutdown() is called while holding the lock. A completion notification from another
            // thread therefore blocks until wait releases the lock, so it cannot be lost.
            synchronized (shutdownSynch)
            {

                // Shutdown the dispatcher
                dispatcher.shutdown();


                // With the default interval of 60 the wait lasts up to 60000 ms. An interval of 0
                // waits with no limit, and a negative one makes wait throw
                // IllegalArgumentException.
                try
                {
                    // Now wait for the message to come back
                    shutdownSynch.wait(waitInterval * 1000);   
                }
                catch (InterruptedException eir)
                {      
                    // An interrupt ends the wait early; logging is shut down anyway.
                    logger.error("Exception on waiting for shutdown to complete");
                }
            }
        }
        // Runs whether or not the completion event arrived within the interval.
        LogManager.shutdown();
          
        // Wait for the last of the log messages to be processed
        try
        {
            Thread.sleep(1000);
        }
        catch (Throwable eth)
        {

        }

        // Runs after LogManager.shutdown, so overrides cannot rely on log4j output.
        postShutdown();

    }

    /**
     * Empty by default; subclasses override it to act before the dispatcher shutdown.
     */
    protected void preShutdown()
    {
        // Nothing
    }
    
    /**
     * Empty by default; subclasses override it to act after logging has shut down.
     */
    protected void postShutdown()
    {
        // Nothing
    }

    /**
     * Returns the wait interval of the shutdown hook.
     * 
     * @return the waitInterval
     */
    public int getWaitInterval()
    {
        return waitInterval;
    }

    /**
     * Sets the wait interval of the shutdown hook.
     * 
     * @param waitInterval the waitInterval to set
     */
    public void setWaitInterval(int waitInterval)
    {
        // In seconds; 0 means shutdownTier waits for the completion event with no time limit.
        this.waitInterval = waitInterval;
    }


   
}
