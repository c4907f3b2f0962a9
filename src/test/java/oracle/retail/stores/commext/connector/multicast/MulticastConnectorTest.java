/*
 * Starts a dispatcher from multicast.xml and checks which ScriptedConnector routes receive a
 * message. order goes to a and b, and also to c, the route its data names through getRoutes.
 * threaded reaches a and c but not b, arriving later on other threads, so that test polls until
 * both have received it.
 */
package oracle.retail.stores.commext.connector.multicast;

import static oracle.retail.stores.commext.Dispatchers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.ScriptedConnector;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One message multicast to several types. */
public class MulticastConnectorTest
{
    public static class Order implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * The test expects route c to receive the order as well, and c comes only from this
         * method's return value.
         */
        public String[] getRoutes()
        {
            return new String[] {"c"};
        }
    }

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private MessageDispatcherIfc dispatcher;

    @Before
    public void start() throws Exception
    {
        dispatcher = Dispatchers.start("multicast", "classpath://oracle/retail/stores/commext/connector/multicast/multicast.xml", server);
    }

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
    }

    private ScriptedConnector route(String name)
    {
        return Dispatchers.connector(dispatcher, name);
    }

    @Test
    public void multicastsToConfiguredTypesAndTypesFromTheMessage() throws Exception
    {
        Order order = new Order();
        dispatcher.sendMessage(new Message("order", order));
        for (String name : new String[] {"a", "b", "c"})
        {
            assertEquals(name, 1, route(name).received.size());
            // assertSame shows that every route got the same instance, not a copy.
            assertSame(order, route(name).received.get(0));
        }
    }

    @Test
    public void threadedMulticastRedirectsOnThreadsOfItsOwn() throws Exception
    {
        dispatcher.sendMessage(new Message("threaded", "news"));
        // Delivery happens off the sending thread, so the counts are polled instead of read
        // straight after sendMessage.
        await(() -> route("a").received.size() == 1 && route("c").received.size() == 1);
        assertEquals("news", route("c").received.get(0));
        // Checked after a and c have both received, so b had the same time to receive and got
        // nothing.
        assertEquals(0, route("b").received.size());
    }
}
