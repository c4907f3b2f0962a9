/*
 * Builds dispatchers from XML scripts with MessageDispatcherFactoryImpl, either through
 * Dispatchers.start on a classpath script or directly on files written into a temporary folder.
 * The first test checks the MBean names registered on a private server, routing through a chained
 * connector, a close and reopen, and the default router's fallback. It then shuts the dispatcher
 * down itself and sets the field to null before release runs. The second test checks that each bad
 * script raises ConfigurationException and leaves nothing registered under its domain.
 */
package oracle.retail.stores.commext.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.ScriptedConnector;
import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.connector.PassThruChainedConnector;
import oracle.retail.stores.commext.message.config.ConfigurationException;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A dispatcher configured from an XML script. */
public class MessageDispatcherFactoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private MessageDispatcherIfc dispatcher;

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
    }

    @Test
    public void buildsStartsAndRegistersTheDispatcher() throws Exception
    {
        dispatcher = Dispatchers.start("factory", "classpath://oracle/retail/stores/commext/message/dispatcher.xml", server);

        // One agent, one messageDispatcher and one name per connector, all in the domain given to
        // Dispatchers.start.
        for (String name : new String[] {"factory:agent=factory", "factory:messageDispatcher=factory",
                "factory:connector=scripted", "factory:connector=loaded", "factory:connector=chain"})
        {
            assertTrue(name, server.isRegistered(new ObjectName(name)));
        }
        assertTrue(dispatcher.isAvailable());
        assertTrue(dispatcher.isOpen("text", true));

        // the text route goes through the chained connector to the scripted one
        assertEquals("hello", dispatcher.sendMessage(new Message("text", "hello")).getResponse());
        // The scripted connector records each payload it receives, so the first entry shows the
        // text message reached it through the chain.
        ScriptedConnector scripted = Dispatchers.connector(dispatcher, "scripted");
        assertEquals("hello", scripted.received.get(0));
        PassThruChainedConnector chain = Dispatchers.connector(dispatcher, "chain");
        // The chain uses the very formatter instance the dispatcher lists first.
        assertSame(dispatcher.getFormatters().next(), chain.getFormatter());
        // Closing and reopening the chain leaves the text route working for a second message.
        chain.close();
        chain.open();
        assertEquals("again", dispatcher.sendMessage(new Message("text", "again")).getResponse());

        // the default router: the loader's connector fails once, the rule continues to the next one
        assertEquals(42, dispatcher.sendMessage(new Message("other", 42)).getResponse());
        // The loader's connector received exactly one message, the failed attempt, before the rule
        // moved to the next connector.
        assertEquals(1, ((ScriptedConnector) Dispatchers.connector(dispatcher, "loaded")).received.size());

        // Shutdown closes the connectors; the field is cleared afterwards so release is given null
        // instead.
        dispatcher.shutdown();
        assertEquals(ConnectorStatus.CONNECTOR_CLOSED, scripted.getStatus());
        dispatcher = null;
    }

    @Test
    public void rejectsBadScripts() throws Exception
    {
        // A valid connector section, so that the third script fails only on its router.
        String connector = "<CONNECTORS><CONNECTOR name='c' javaclass='oracle.retail.stores.commext.connector.NoopConnector'/></CONNECTORS>";
        // Three rejections: a wrong root tag, an unknown connector class with
        // ClassNotFoundException as the cause, and an unsupported ROUTER tag.
        ConfigurationException e = rejected("<DISPATCHER/>");
        assertTrue(e.getMessage(), e.getMessage().contains("expected tag name MSGDISP"));
        e = rejected("<MSGDISP><CONNECTORS><CONNECTOR name='c' javaclass='no.such.Connector'/></CONNECTORS></MSGDISP>");
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ClassNotFoundException);
        e = rejected("<MSGDISP>" + connector + "<MSGROUTERS><ROUTER/></MSGROUTERS></MSGDISP>");
        assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("Tag ROUTER is not supported"));
    }

    /**
     * Writes the script to a new file and expects ConfigurationException. The AssertionError for
     * an accepted script is not caught by the catch. The finally block runs in both cases and
     * requires the "rejected" domain to be empty, so a failed build must leave no MBeans behind.
     */
    private ConfigurationException rejected(String script) throws Exception
    {
        File file = folder.newFile();
        Files.write(file.toPath(), script.getBytes("UTF-8"));
        try
        {
            new MessageDispatcherFactoryImpl().createMessageDispatcher("rejected", file.getPath(), server);
            throw new AssertionError("accepted " + script);
        }
        catch (ConfigurationException e)
        {
            return e;
        }
        finally
        {
            assertEquals("[]", server.queryNames(new ObjectName("rejected:*"), null).toString());
        }
    }
}
