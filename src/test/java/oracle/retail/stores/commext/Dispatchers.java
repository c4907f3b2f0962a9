package oracle.retail.stores.commext;

import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryImpl;

/** Test helper: dispatchers built by the factory, found parts, and their release. */
public final class Dispatchers
{
    private Dispatchers()
    {
    }

    public static MessageDispatcherIfc start(String name, String script, MBeanServer server) throws Exception
    {
        MessageDispatcherIfc dispatcher = new MessageDispatcherFactoryImpl().createMessageDispatcher(name, script, server);
        dispatcher.startUp();
        return dispatcher;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConnectorIfc> T connector(MessageDispatcherIfc dispatcher, String name)
    {
        for (Iterator<ConnectorIfc> it = dispatcher.getConnectors(); it.hasNext();)
        {
            ConnectorIfc connector = it.next();
            if (connector.getName().equals(name))
            {
                return (T) connector;
            }
        }
        throw new AssertionError("no connector " + name);
    }

    /** Shuts the dispatcher down (when given) and unregisters every agent, which stops its timer. */
    public static void release(MessageDispatcherIfc dispatcher, MBeanServer server) throws Exception
    {
        if (dispatcher != null)
        {
            dispatcher.shutdown();
        }
        for (ObjectName agent : server.queryNames(new ObjectName("*:agent=*"), null))
        {
            server.unregisterMBean(agent);
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
