/*
 * Starts a dispatcher from routes.xml on a private MBean server and checks what sendMessage
 * returns for each message type. It also checks which error codes the routers' rules and filter
 * raise, and what a closed connector or a dispatcher without configuration reports. Each test
 * builds its own dispatcher, and release frees whichever one the field holds at the end.
 */
package oracle.retail.stores.commext.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.ScriptedConnector;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.manager.ConnectorValet;
import oracle.retail.stores.commext.message.jmx.MessageDispatcherAgent;

import org.junit.After;
import org.junit.Test;

/** Messages routed by type under the routers' rules. */
public class MessageRoutingTest
{
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private MessageDispatcherIfc dispatcher;

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
    }

    /**
     * Returns the response payload of the routed message; errors propagate as MessageException.
     */
    private Object send(String type, Serializable data) throws MessageException
    {
        return dispatcher.sendMessage(new Message(type, data)).getResponse();
    }

    /**
     * Fails the test if the send succeeds, and shows the exception's message when the code
     * differs.
     */
    private void assertCode(int code, String type, Serializable data)
    {
        try
        {
            send(type, data);
            fail("no exception for " + type);
        }
        catch (MessageException e)
        {
            assertEquals(e.getMessage(), code, e.getErrorCode());
        }
    }

    @Test
    public void routesEachTypeThroughItsRouter() throws Exception
    {
        dispatcher = Dispatchers.start("routing", "classpath://oracle/retail/stores/commext/message/routes.xml", server);

        assertEquals("hello", send("text", "hello"));
        assertNull(send("unrouted", "lost")); // the default router's NoopConnector answers nothing
        // The redispatch route wraps a second response, whose own payload is the original data.
        assertEquals("hello", ((MessageResponseIfc) send("redispatch", "hello")).getResponse());

        ConnectorValet valet = (ConnectorValet) send("valet", "wrapped");
        assertEquals("wrapped", valet.getMessage().getMessageData());

        // A value containing a comma must still come back in an equal map.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "1,2");
        map.put("b", "x");
        assertEquals(map, send("map", map));
    }

    @Test
    public void rulesDecideWhatFollowsAnError() throws Exception
    {
        dispatcher = Dispatchers.start("routing", "classpath://oracle/retail/stores/commext/message/routes.xml", server);

        // retry: the flaky connector fails twice, the third attempt answers
        assertEquals("again", send("retry", "again"));
        // Every attempt is recorded, failed ones included: two failures plus the answer make 3.
        assertEquals(3, ((ScriptedConnector) Dispatchers.connector(dispatcher, "flaky")).received.size());
        // continue: the broken connector fails, the next one answers
        assertEquals("next", send("fallback", "next"));
        // throw: the stop rule ends at the first error
        assertCode(MessageException.REQUEST_FORMAT, "stop", "never");
        // the filter turns other data away on the last connection, so the error is thrown
        assertCode(MessageException.FILTERED, "text", 5);
    }

    @Test
    public void closedConnectorsAndMissingRoutersAreReported() throws Exception
    {
        dispatcher = Dispatchers.start("routing", "classpath://oracle/retail/stores/commext/message/routes.xml", server);
        ConnectorIfc echo = Dispatchers.connector(dispatcher, "echo");
        // With the echo connector closed, the text route reports not open, and a send gives
        // CONNECTION_OPEN_ERROR.
        echo.close();
        assertFalse(dispatcher.isOpen("text", false));
        assertCode(MessageException.CONNECTION_OPEN_ERROR, "text", "closed");
        // Released here because the field is reassigned next; the @After release then handles the
        // unconfigured dispatcher.
        Dispatchers.release(dispatcher, server);

        // Given only an agent and no script, the dispatcher is unavailable, and any send gives
        // CONFIG_ERROR.
        dispatcher = new MessageDispatcher(new MessageDispatcherAgent("unconfigured"));
        assertFalse(dispatcher.isAvailable());
        assertCode(MessageException.CONFIG_ERROR, "text", "nowhere");
    }
}
