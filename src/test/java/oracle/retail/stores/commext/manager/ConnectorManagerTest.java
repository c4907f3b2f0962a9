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

/** J12: from a manager, or a technician connector, to a technician and back. */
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
        technician.setName("J12Technician");
        technician.setConfigScript("classpath://j12/technician.xml");
        manager.setTechnicianName("J12Technician");
        host = new Dispatcher("j12", Arrays.asList(manager), Arrays.asList(technician));
        host.startUp();
        client = Dispatchers.start("j12client", "classpath://j12/connectors.xml", server);
        ValetReceiverIfc refusing = valet -> {
            throw new ValetException("refused");
        };
        Gateway.getDirectory().bind("J12Refusing", refusing);
    }

    @After
    public void stopHost() throws Exception
    {
        Dispatchers.release(client, server);
        host.shutdown();
        Gateway.getDirectory().unbind("J12Refusing");
        Gateway.getDirectory().unbind("J12Flaky");
        Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "J12Technician");
    }

    private Serializable send(String type, Serializable data) throws MessageException
    {
        return client.sendMessage(new Message(type, data)).getResponse();
    }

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
        assertEquals("hello", manager.execute(new Message("greet", "hello")));
        try
        {
            manager.execute(new Message("fail", "x"));
            fail("the technician's error was lost");
        }
        catch (ValetException e)
        {
            assertEquals(0, ((DataException) e.getCause()).getErrorCode());
            assertEquals(7, ((MessageException) e.getCause().getCause()).getErrorCode());
        }
    }

    @Test
    public void technicianConnectorsReachTheTechnician() throws Exception
    {
        assertEquals("hello", send("greet", "hello"));
        assertEquals("based", send("base", "based"));
        assertEquals("chained", send("chain", "chained"));

        ConnectorMessageResponse answered = (ConnectorMessageResponse) send("answered", "refused");
        assertEquals("refused", ((Message) ((ConnectorValet) answered.getSource()).getMessage()).getMessageData());
        assertEquals(1, ((MessageException) answered.getException()).getErrorCode());

        // closing a technician connector, here through its chained connector, returns
        ConnectorIfc chain = Dispatchers.connector(client, "chain");
        chain.close();
        assertSame(ConnectorStatus.CONNECTOR_CLOSED, chain.getStatus());
    }

    @Test
    public void technicianConnectorReportsEachFailure() throws Exception
    {
        ConnectorValet valet = new ConnectorValet(new Message("greet", "hi"));
        assertEquals(1, code(Dispatchers.connector(client, "tech"), "not a valet"));
        assertEquals(1, code(Dispatchers.connector(client, "refusing"), valet));
        assertEquals(5, code(Dispatchers.connector(client, "nobody"), valet));

        ValetReceiverIfc unreachable = v -> {
            throw new CommException("down");
        };
        Gateway.getDirectory().bind("J12Flaky", unreachable);
        ConnectorIfc flaky = Dispatchers.connector(client, "flaky");
        assertEquals(3, code(flaky, valet));
        // the receiver that failed is dropped, so the next send looks the name up again
        Gateway.getDirectory().bind("J12Flaky", technician);
        assertEquals("hi", flaky.sendMessage(valet));
    }
}
