/*
 * Registers a ShutdownHook MBean, starts a Dispatcher named host holding one ConnectorManager, and
 * calls shutdownTier. The test checks that the manager was shut down and that the call returned
 * well before its long wait. Cleanup unregisters the hook's name and reloads log4j from the test
 * resources.
 */
package oracle.retail.stores.commext.utility.jmx;

import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.retail.stores.commext.manager.ConnectorManager;
import oracle.retail.stores.foundation.tour.gate.Dispatcher;
import oracle.retail.stores.foundation.tour.manager.Technician;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Test;

/** The host is shut down when the JVM exits. */
public class ShutdownHookTest
{
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @After
    public void restore() throws Exception
    {
        // The hook registers under this fixed name, so it must be removed before another test
        // registers it again.
        server.unregisterMBean(new ObjectName("Adapter:name=ShutdownHook"));
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
    }

    @Test
    public void shutdownTierWaitsForTheHostToComplete() throws Exception
    {
        ShutdownHook hook = new ShutdownHook();
        hook.registerMBean(server);
        // A one-element array lets the anonymous subclass record the call from inside its
        // override.
        boolean[] shutDown = new boolean[1];
        ConnectorManager manager = new ConnectorManager()
        {
            @Override
            public void shutdown()
            {
                shutDown[0] = true;
            }
        };
        // The dispatcher is started so that shutdownTier has a running host to stop; it has no
        // technicians.
        new Dispatcher("host", Arrays.asList(manager), Collections.<Technician>emptyList()).startUp();

        long start = System.currentTimeMillis();
        hook.shutdownTier();
        long elapsed = System.currentTimeMillis() - start;

        assertTrue(shutDown[0]);
        // the completion notification ends the 60 second wait; one second goes to the logs
        assertTrue("took " + elapsed + " ms", elapsed < 10000);
    }
}
