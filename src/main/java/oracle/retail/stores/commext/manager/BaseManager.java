/*
 * Builds a message dispatcher from a factory class named by a string and routes messages through
 * it. startUp loads that factory by reflection, asks it for a dispatcher keyed by this manager's
 * name, the config script and the platform MBean server, then starts it. sendMessage only
 * delegates to the dispatcher, so it works only after startUp has set msgDispatcher. shutdown
 * unregisters the manager's MBean and then stops the dispatcher.
 */
package oracle.retail.stores.commext.manager;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryIfc;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryImpl;
import oracle.retail.stores.foundation.tour.manager.Manager;
import oracle.retail.stores.foundation.utility.config.ConfigurationException;

import org.apache.log4j.Logger;

/**
 * Generic manager that will instantiate a configurable factory
 * to manage messages and connectors.
 * 
 */
public class BaseManager extends Manager implements BaseManagerIfc, BaseManagerMBean
{
    /** The default message dispatcher factory. */
    protected static final String DEFAULT_FACTORY_CLASS = MessageDispatcherFactoryImpl.class.getName();
    /** The logger for the manager */
    protected static final Logger logger = Logger.getLogger(BaseManager.class);

    /** The custom configurable message dispatcher factory */
    protected MessageDispatcherIfc msgDispatcher;

    /** The configuration script */
    protected String configScript;

    /** The factory class */
    protected String factoryClass;

    /**
     * The constructor
     */
    public BaseManager()
    {
        super();

        setName("BaseManager");
        // The default can be replaced through setFactoryClass, and both setters take effect only
        // if called before startUp, because the class name and script are read only there.
        factoryClass = DEFAULT_FACTORY_CLASS;
    }

    public void setConfigScript(String script)
    {
        configScript = script;
    }

    public String getConfigScript()
    {
        return configScript;
    }

    public void setFactoryClass(String className) throws ConfigurationException
    {
        factoryClass = className;
    }

    /**
     * Route the message.
     * 
     * @param msg The message to send.
     * @return The response of the operation.
     */
    public final MessageResponseIfc sendMessage(MessageIfc msg) throws MessageException
    {
        return msgDispatcher.sendMessage(msg);
    }

    /**
     * Start up the manager.
     */
    public void startUp()
    {
        try
        {
            MBeanServer mbSvr = ManagementFactory.getPlatformMBeanServer();
            // The named class needs a public no-argument constructor and must implement
            // MessageDispatcherFactoryIfc; a missing class or wrong type lands in the catch below.
            MessageDispatcherFactoryIfc factory = 
            	(MessageDispatcherFactoryIfc)Class.forName(factoryClass).newInstance();
            msgDispatcher = factory.createMessageDispatcher(this.name, configScript, mbSvr);
            msgDispatcher.startUp();
            // A dispatcher that starts without error but reports itself unavailable still counts
            // as a failed startup.
            if (msgDispatcher.isAvailable() == false)
            {
                throw new IllegalStateException("Must have a default router specified and configured");
            }
        }
        catch (Exception e)
        {
            logger.error("Exception during startup of BaseManager.", e);
            // Every failure, including the one thrown just above, leaves as a single
            // IllegalStateException that keeps the original as its cause.
            throw new IllegalStateException("Exception during startup of BaseManager.", e);
        }
    }

    /**
     * Shutdown the manager.
     */
    public void shutdown()
    {
        super.shutdown();
        MBeanServer mbSvr = ManagementFactory.getPlatformMBeanServer();

        try
        {
            // A failure here is only logged, so the dispatcher below is still shut down.
            mbSvr.unregisterMBean(new ObjectName(this.name, "agent", this.name));
        }
        catch (Exception e)
        {
            logger.warn("Unable to register mbean for manager: " + this.name, e);
        }

        // Guards the case where startUp failed before a dispatcher was created.
        if (msgDispatcher != null)
        {
            msgDispatcher.shutdown();
        }
    }
}
