package oracle.retail.stores.commext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    /** Writes a script resource to a file with each ${key} replaced by its value. */
    public static String script(File folder, String resource, String... keysAndValues) throws Exception
    {
        String text = new String(Files.readAllBytes(Paths.get(Dispatchers.class.getResource("/" + resource).toURI())), "UTF-8");
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            text = text.replace("${" + keysAndValues[i] + "}", keysAndValues[i + 1]);
        }
        File file = File.createTempFile("script", ".xml", folder);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Shuts the dispatcher down (when given), which closes its connectors and stops their
     * threads, and unregisters every agent, which stops its timer.
     */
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

    /** Unregisters a domain's agent, which stops its timer, and then the rest of the domain. */
    public static void unregisterDomain(MBeanServer server, String domain) throws Exception
    {
        ObjectName agent = new ObjectName(domain, "agent", domain);
        if (server.isRegistered(agent))
        {
            server.unregisterMBean(agent);
        }
        for (ObjectName name : server.queryNames(new ObjectName(domain + ":*"), null))
        {
            server.unregisterMBean(name);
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
