/*
 * Runs a host Dispatcher holding a ConnectorManager and a ConnectorTechnician named
 * EchoTechnician, plus a client dispatcher built from a connectors script. Results and error codes
 * are checked along three paths: through the manager's execute, through the client's routes, and
 * by sending a ConnectorValet straight to a single connector. Setup binds a receiver under
 * RefusingTechnician that always refuses, and one test binds FlakyTechnician. Teardown unbinds
 * both names and also removes the EchoTechnician domain from the platform MBean server, besides
 * releasing the client from the private one.
 */
package oracle.retail.stores.commext.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorStatus;
import oracle.retail.stores.commext.connector.technician.ConnectorMessageResponse;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.technician.ConnectorTechnician;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.tour.gate.Dispatcher;
import oracle.retail.stores.foundation.tour.gate.Gateway;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.gate.ValetReceiverIfc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** From a manager, or a technician connector, to a technician and back. */
public class ConnectorManagerTest
{
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final ConnectorManager manager = new ConnectorManager();

    private final ConnectorTechnician technician = new ConnectorTechnician();

    private Dispatcher host;

    private MessageDispatcherIfc client;

    @Before
    public void startHost() throws Exception
    {
        // The manager names the same technician, EchoTechnician; what the technician does for each
        // message type comes from its classpath script.
        technician.setName("EchoTechnician");
        technician.setConfigScript("classpath://oracle/retail/stores/commext/manager/technician.xml");
        manager.setTechnicianName("EchoTechnician");
        host = new Dispatcher("host", Arrays.asList(manager), Arrays.asList(technician));
        host.startUp();
        client = Dispatchers.start("client", "classpath://oracle/retail/stores/commext/manager/connectors.xml", server);
        // Rejects every valet with ValetException, giving the "refusing" connector a target that
        // always fails.
        ValetReceiverIfc refusing = valet -> {
            throw new ValetException("refused");
        };
        Gateway.getDirectory().bind("RefusingTechnician", refusing);
    }

    @After
    public void stopHost() throws Exception
    {
        Dispatchers.release(client, server);
        host.shutdown();
        Gateway.getDirectory().unbind("RefusingTechnician");
        Gateway.getDirectory().unbind("FlakyTechnician");
        Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "EchoTechnician");
    }

    /**
     * Returns only the response payload of the routed message; any MessageException reaches the
     * caller unchanged.
     */
    private Serializable send(String type, Serializable data) throws MessageException
    {
        return client.sendMessage(new Message(type, data)).getResponse();
    }

    /**
     * Returns -1 on success and the error code on failure, for direct sends to one connector.
     */
    private int code(ConnectorIfc connector, Serializable data)
    {
        try
        {
            connector.sendMessage(data);
            return -1;
        }
        catch (MessageException e)
        {
            return e.getErrorCode();
        }
    }

    @Test
    public void managerExecutesThroughItsTechnician() throws Exception
    {
        // A "greet" message echoes its data. A "fail" message raises ValetException whose cause is
        // a DataException with code 0, whose own cause is the technician's MessageException. That
        // innermost exception keeps REQUEST_FORMAT, so the original code survives both levels of
        // wrapping.
        assertEquals("hello", manager.execute(new Message("greet", "hello")));
        try
        {
            manager.execute(new Message("fail", "x"));
            fail("the technician's error was lost");
        }
        catch (ValetException e)
        {
            assertEquals(0, ((DataException) e.getCause()).getErrorCode());
            assertEquals(MessageException.REQUEST_FORMAT, ((MessageException) e.getCause().getCause()).getErrorCode());
        }
    }

    @Test
    public void technicianConnectorsReachTheTechnician() throws Exception
    {
        // The greet, base and chain routes each return the data unchanged.
        assertEquals("hello", send("greet", "hello"));
        assertEquals("based", send("base", "based"));
        assertEquals("chained", send("chain", "chained"));

        // The "answered" route returns a ConnectorMessageResponse instead of throwing. Its source
        // is the ConnectorValet holding the original message, and its exception carries
        // INVALID_REQUEST_ERROR.
        ConnectorMessageResponse answered = (ConnectorMessageResponse) send("answered", "refused");
        assertEquals("refused", ((Message) ((ConnectorValet) answered.getSource()).getMessage()).getMessageData());
        assertEquals(MessageException.INVALID_REQUEST_ERROR, ((MessageException) answered.getException()).getErrorCode());

        // closing a technician connector, here through its chained connector, returns
        ConnectorIfc chain = Dispatchers.connector(client, "chain");
        chain.close();
        assertSame(ConnectorStatus.CONNECTOR_CLOSED, chain.getStatus());
    }

    @Test
    public void technicianConnectorReportsEachFailure() throws Exception
    {
        // One valet is reused for every direct send. Data that is not a valet and a refused valet
        // both give INVALID_REQUEST_ERROR. The "nobody" connector, with no matching receiver,
        // gives CONFIG_ERROR.
        ConnectorValet valet = new ConnectorValet(new Message("greet", "hi"));
        assertEquals(MessageException.INVALID_REQUEST_ERROR, code(Dispatchers.connector(client, "tech"), "not a valet"));
        assertEquals(MessageException.INVALID_REQUEST_ERROR, code(Dispatchers.connector(client, "refusing"), valet));
        assertEquals(MessageException.CONFIG_ERROR, code(Dispatchers.connector(client, "nobody"), valet));

        // A CommException from the receiver is reported as CONNECTION_ERROR rather than as a
        // refusal.
        ValetReceiverIfc unreachable = v -> {
            throw new CommException("down");
        };
        // Bound after setup, so stopHost unbinds this name as well.
        Gateway.getDirectory().bind("FlakyTechnician", unreachable);
        ConnectorIfc flaky = Dispatchers.connector(client, "flaky");
        assertEquals(MessageException.CONNECTION_ERROR, code(flaky, valet));
        // the receiver that failed is dropped, so the next send looks the name up again
        Gateway.getDirectory().bind("FlakyTechnician", technician);
        assertEquals("hi", flaky.sendMessage(valet));
    }
}
