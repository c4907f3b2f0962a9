/*
 * Starts one dispatcher per test from watch.xml on a private MBean server and inspects its
 * connectors through that server: statistics attributes, a reset operation, and exception and
 * status notifications gathered by one listener. Other tests send redirected messages, and one
 * watches the status timer's update count stop after a close. release shuts the dispatcher down
 * and unregisters the agents after every test.
 */
package oracle.retail.stores.commext.connector;

import static oracle.retail.stores.commext.Dispatchers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.ScriptedConnector;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Connectors watched over JMX. */
public class ConnectorMonitoringTest
{
    /**
     * Each test gets its own server, so MBean names such as monitoring:connector=counted do not
     * collide with another test's.
     */
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private MessageDispatcherIfc dispatcher;

    private final List<Notification> heard = new CopyOnWriteArrayList<Notification>();

    /**
     * Handbacks are ignored; every notification that passes a filter is kept in arrival order.
     */
    private final NotificationListener listener = (notification, handback) -> heard.add(notification);

    @Before
    public void start() throws Exception
    {
        dispatcher = Dispatchers.start("monitoring", "classpath://oracle/retail/stores/commext/connector/watch.xml", server);
    }

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
    }

    private void send(String type) throws MessageException
    {
        dispatcher.sendMessage(new Message(type, type + "-data"));
    }

    /**
     * Returns -1 when the send succeeds, so comparing the result with an expected error code fails
     * when no exception is thrown.
     */
    private int sendForCode(String type)
    {
        try
        {
            send(type);
            return -1;
        }
        catch (MessageException e)
        {
            return e.getErrorCode();
        }
    }

    @Test
    public void statisticsCountAndResetThroughTheMBeanServer() throws Exception
    {
        ObjectName counted = new ObjectName("monitoring:connector=counted");
        server.addNotificationListener(counted, listener, new ConnectorExceptionNotificationFilter("monitoring"), null);
        // The first send to counted fails and the second succeeds, so the statistics read one
        // success and one exception, and only the failure produces a notification.
        assertEquals(MessageException.REQUEST_FORMAT, sendForCode("counted"));
        send("counted");

        String stats = server.getAttribute(counted, "ConnectorStatistics").toString();
        assertTrue(stats, stats.contains("successes=1") && stats.contains("exceptions=1"));
        assertEquals(1, heard.size());
        assertEquals(MessageException.REQUEST_FORMAT,
                ((MessageException) ((ConnectorExceptionNotification) heard.get(0)).getException()).getErrorCode());

        // A no-argument operation takes null for both the parameters and the signature.
        server.invoke(counted, "resetConnectorStatistics", null, null);
        stats = server.getAttribute(counted, "ConnectorStatistics").toString();
        assertTrue(stats, stats.contains("successes=0") && stats.contains("exceptions=0"));
    }

    @Test
    public void connectionErrorIsReopenedByTheMonitor() throws Exception
    {
        server.addNotificationListener(new ObjectName("monitoring:connector=fragile"), listener,
                new ConnectorStatusNotificationFilter("monitoring", false, false, false, true), null);
        // Both listeners watch fragile, but the test waits for exactly one notification, the ERROR
        // transition that passes the monitoring filter.
        server.addNotificationListener(new ObjectName("monitoring:connector=fragile"), listener,
                new ConnectorStatusNotificationFilter("another", true, true, true, true), null);
        ConnectorIfc fragile = Dispatchers.connector(dispatcher, "fragile");

        assertEquals(MessageException.CONNECTION_ERROR, sendForCode("fragile"));
        // The send fails with CONNECTION_ERROR, and the test then waits up to ten seconds for the
        // connector to be back at CONNECTOR_OPEN.
        await(() -> heard.size() == 1 && fragile.getStatus() == ConnectorStatus.CONNECTOR_OPEN);
        assertEquals(ConnectorStatus.CONNECTOR_ERROR, ((ConnectorStatusNotification) heard.get(0)).getNewStatus());
        // Sending again proves that the reopened connector works and no longer throws.
        send("fragile");
    }

    @Test
    public void redirectedMessagesReachTheirRoute() throws Exception
    {
        ScriptedConnector target = Dispatchers.connector(dispatcher, "target");
        send("multi");
        // multi is redirected, and target records the raw data string.
        assertEquals("multi-data", target.received.get(0));

        // a failed redirect is ignored unless the connector is told otherwise
        send("lenient");
        // strict reports the failed redirect's REQUEST_FORMAT code to the caller.
        assertEquals(MessageException.REQUEST_FORMAT, sendForCode("strict"));
    }

    @Test
    public void statusTimerUpdatesOpenConnectors() throws Exception
    {
        ScriptedConnector target = Dispatchers.connector(dispatcher, "target");
        // Waiting for the first update shows that the timer runs while the connector is open.
        await(() -> target.updates > 0);
        target.close();
        Thread.sleep(100); // an update already under way may still finish
        int updates = target.updates;
        // Over 1.5 s no further updates may arrive, so the timer must skip connectors that are
        // closed.
        Thread.sleep(1500);
        assertEquals(updates, target.updates);
    }
}
