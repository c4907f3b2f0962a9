/*
 * Starts an embedded ActiveMQ broker on a free loopback port, writes that port into the jms.xml
 * script, and sends a text message and a map through the dispatcher. A plain JMS consumer on the
 * broker's queue named outbox then reads them back. The broker is stopped after the dispatcher is
 * released.
 */
package oracle.retail.stores.commext.connector.jms;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Messages put on a JMS queue found through JNDI. */
public class MessagingServiceConnectorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final BrokerService broker = new BrokerService();

    private MessageDispatcherIfc dispatcher;

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
        broker.stop();
        // stop returns before shutdown ends, so waiting keeps the next test from meeting a
        // half-stopped broker.
        broker.waitUntilStopped();
    }

    @Test
    public void putsTextAndObjectMessagesOnTheQueue() throws Exception
    {
        broker.setBrokerName("jms");
        // A non-persistent broker keeps messages only in memory and writes no data store to disk.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system choose a free port, and the chosen number is read back and put in
        // place of ${port} in the script.
        int port = broker.addConnector("tcp://127.0.0.1:0").getServer().getSocketAddress().getPort();
        broker.start();
        dispatcher = Dispatchers.start("jms", Dispatchers.script(folder.getRoot(), "oracle/retail/stores/commext/connector/jms/jms.xml",
                "port", String.valueOf(port)), server);

        HashMap<String, String> order = new HashMap<String, String>();
        order.put("id", "8");
        dispatcher.sendMessage(new Message("text", "hello queue"));
        dispatcher.sendMessage(new Message("object", order));

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port);
        // ActiveMQ refuses to deserialize ObjectMessage payloads from packages it does not trust,
        // and the HashMap body has to be read back.
        factory.setTrustAllPackages(true);
        Connection connection = factory.createConnection();
        try
        {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createQueue("outbox"));
            // Messages come off the queue in the order they were sent, and receive returns null
            // after 5 s, which fails the cast.
            assertEquals("hello queue", ((TextMessage) consumer.receive(5000)).getText());
            assertEquals(order, ((ObjectMessage) consumer.receive(5000)).getObject());
        }
        finally
        {
            connection.close();
        }
    }
}
