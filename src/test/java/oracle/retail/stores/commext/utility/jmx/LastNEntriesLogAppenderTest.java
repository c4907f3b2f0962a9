/*
 * Configures log4j with a LastNEntriesLogAppender that keeps a bounded list of recent messages and
 * exposes it as an MBean. The test reads, trims and clears the list through the platform MBean
 * server. It then configures log4j again to show that a new appender takes over the same
 * ObjectName. The @After step removes appenders and the MBean so reruns can register the name.
 */
package oracle.retail.stores.commext.utility.jmx;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Test;

/** The last log entries kept for JMX. */
public class LastNEntriesLogAppenderTest
{
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    /**
     * The domain comes from the jmxDomain setting below, followed by a fixed Appender key.
     */
    private final ObjectName name = new ObjectName("LastNTest:Appender=LastNEntries");

    private final Logger logger = Logger.getLogger("lastn.test");

    /**
     * This constructor exists only to declare the checked exception the ObjectName field
     * initializer can throw.
     */
    public LastNEntriesLogAppenderTest() throws Exception
    {
    }

    @After
    public void release() throws Exception
    {
        // Detaching the appenders and unregistering the name keeps a later test from clashing with
        // this registration.
        logger.removeAllAppenders();
        if (server.isRegistered(name))
        {
            server.unregisterMBean(name);
        }
    }

    @Test
    public void keepsTrimsAndClearsTheLastEntries() throws Exception
    {
        Properties config = new Properties();
        config.setProperty("log4j.logger.lastn.test", "INFO, lastn");
        // Without additivity the entries stay out of the root logger's appenders.
        config.setProperty("log4j.additivity.lastn.test", "false");
        config.setProperty("log4j.appender.lastn", LastNEntriesLogAppender.class.getName());
        config.setProperty("log4j.appender.lastn.entryCount", "3");
        config.setProperty("log4j.appender.lastn.jmxDomain", "LastNTest");
        config.setProperty("log4j.appender.lastn.layout", "org.apache.log4j.PatternLayout");
        // A bare %m pattern makes each kept entry exactly the message text.
        config.setProperty("log4j.appender.lastn.layout.ConversionPattern", "%m");
        PropertyConfigurator.configure(config);

        // Four INFO entries with a limit of 3 drop entry1. The DEBUG call is below the logger's
        // INFO level and is never kept. Each entry is followed by <P>.
        for (int i = 1; i <= 4; i++)
        {
            logger.info("entry" + i);
        }
        logger.debug("below the level");
        assertEquals("entry2<P>entry3<P>entry4<P>", server.invoke(name, "listEntries", null, null));

        // Lowering the count to 1 trims the entries already held, keeping only the newest.
        server.setAttribute(name, new Attribute("EntryCount", 1));
        assertEquals("entry4<P>", server.invoke(name, "listEntries", null, null));
        assertEquals(1, server.getAttribute(name, "EntryCount"));

        server.invoke(name, "clearEntries", null, null);
        assertEquals("", server.invoke(name, "listEntries", null, null));

        // configured again: the closed appender leaves the name to its successor
        PropertyConfigurator.configure(config);
        // The new appender starts empty, so only the message logged after reconfiguring appears.
        logger.info("entry5");
        assertEquals("entry5<P>", server.invoke(name, "listEntries", null, null));
    }
}
