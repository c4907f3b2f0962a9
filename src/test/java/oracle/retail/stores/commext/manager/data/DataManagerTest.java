/*
 * Starts a host Dispatcher with a DataManager named StoreDataManager and two technicians, a
 * DataTechnician and a RetailTransactionTechnician that share one classpath script.
 * DataTransactions are sent through manager.execute. The manager's script is produced in a
 * temporary folder, with "dir" set to that folder's path. The tests cover routing by transaction
 * name, queue counts and listings, online listener callbacks, and how MessageExceptions are turned
 * into DataExceptions. Teardown shuts the host down and unregisters the three MBean domains,
 * because these tests use the platform server rather than a private one.
 */
package oracle.retail.stores.commext.manager.data;

import static oracle.retail.stores.commext.Dispatchers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.technician.data.DataTechnician;
import oracle.retail.stores.commext.technician.data.RetailTransactionTechnician;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.manager.data.DataTransaction;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.manager.ifc.data.QueuedDataTransactionIfc;
import oracle.retail.stores.foundation.tour.gate.Dispatcher;
import oracle.retail.stores.foundation.tour.gate.ValetException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Data transactions executed through the data manager and its technicians. */
public class DataManagerTest
{
    /**
     * Differs from a plain "Persist" transaction only by the QueuedDataTransactionIfc marker,
     * which is what the retail technician routes on.
     */
    private static class QueuedSave extends DataTransaction implements QueuedDataTransactionIfc
    {
        private static final long serialVersionUID = 1L;

        QueuedSave()
        {
            super("Persist");
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The platform server is shared by the whole JVM, so each domain registered here must be
     * removed in stopHost.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    private final DataManager manager = new DataManager();

    private final RetailTransactionTechnician retail = new RetailTransactionTechnician();

    private Dispatcher host;

    @Before
    public void startHost() throws Exception
    {
        manager.setName("StoreDataManager");
        // The template resource is passed with the pair "dir" and the folder path, so the
        // manager's script refers to this test's own folder.
        manager.setConfigScript(Dispatchers.script(folder.getRoot(), "oracle/retail/stores/commext/manager/data/data.xml",
                "dir", folder.getRoot().getPath()));
        DataTechnician data = new DataTechnician();
        data.setName("StoreDataTechnician");
        data.setConfigScript("classpath://oracle/retail/stores/commext/manager/data/technician.xml");
        retail.setName("StoreRetailTechnician");
        retail.setConfigScript("classpath://oracle/retail/stores/commext/manager/data/technician.xml");
        // The manager comes first, with both technicians listed after it.
        host = new Dispatcher("store", Arrays.asList(manager), Arrays.asList(data, retail));
        host.startUp();
    }

    @After
    public void stopHost() throws Exception
    {
        host.shutdown();
        // One domain per name given to the manager and the two technicians in startHost.
        for (String domain : new String[] {"StoreDataManager", "StoreDataTechnician", "StoreRetailTechnician"})
        {
            Dispatchers.unregisterDomain(server, domain);
        }
    }

    @Test
    public void executesTransactionsByName() throws Exception
    {
        // "Save" comes back as the very object sent, and afterwards the manager reports that
        // transaction online.
        DataTransaction save = new DataTransaction("Save");
        assertSame(save, manager.execute(save));
        assertTrue(manager.getTransactionOnline("Save"));

        // through the data technician, which routes the valet by its name
        assertEquals("Remote", ((DataTransactionIfc) manager.execute(new DataTransaction("Remote"))).getTransactionName());
        // the retail technician sends a queued transaction to PERSIST_TO_DB, not to its own name's route
        QueuedSave queued = new QueuedSave();
        assertSame(queued, manager.execute(queued));
    }

    @Test
    public void queuesAreCountedAndListed() throws Exception
    {
        // Two "Queue" transactions land in the queue listed as lowercase "queue". The count is 2,
        // and the enumeration yields both names in the order sent.
        assertTrue(manager.areQueuesEmpty());
        manager.execute(new DataTransaction("Queue"));
        manager.execute(new DataTransaction("Queue"));

        assertArrayEquals(new String[] {"queue"}, manager.getTransactionQueues());
        assertFalse(manager.getTransactionQueue("queue").isEmpty());
        assertFalse(manager.areQueuesEmpty());
        assertEquals(2, manager.getTotalQueuedTransactionCount());
        List<String> names = new ArrayList<String>();
        for (DataTransactionIfc dt : Collections.list(manager.getQueuedTransactions("queue")))
        {
            names.add(dt.getTransactionName());
        }
        assertEquals(Arrays.asList("Queue", "Queue"), names);
        // An unknown queue name gives an empty enumeration rather than an error.
        assertFalse(manager.getQueuedTransactions("none").hasMoreElements());
    }

    @Test
    public void onlineListenersHearConnectorStatus() throws Exception
    {
        List<Boolean> states = new CopyOnWriteArrayList<Boolean>();
        // Records every online state the manager reports, in order.
        manager.addOnlineListener(states::add);
        try
        {
            // "Fragile" fails with code 3, the same code a CommException cause is translated to
            // below; by then the listener has heard false.
            manager.execute(new DataTransaction("Fragile"));
            fail("the connection error was lost");
        }
        catch (DataException e)
        {
            assertEquals(3, e.getErrorCode());
        }
        assertTrue(states.toString(), states.contains(Boolean.FALSE));
        // the reconnect monitor opens the connector again
        await(() -> states.contains(Boolean.TRUE));
    }

    @Test
    public void translatesNestedExceptions()
    {
        // A DataException anywhere in the cause chain, here under a RuntimeException, is returned
        // as that very object. A CommException cause maps to code 3 and a ValetException cause to
        // 0. With no cause, the MessageException's own code, here DATA_NOT_FOUND, is kept.
        DataException nested = new DataException(9, "nested");
        int code = MessageException.INVALID_REQUEST_ERROR;
        assertSame(nested, manager.translateMessageException(new MessageException(code, "m", new RuntimeException(nested))));
        assertEquals(3, manager.translateMessageException(new MessageException(code, "m", new CommException("c"))).getErrorCode());
        assertEquals(0, manager.translateMessageException(new MessageException(code, "m", new ValetException("v"))).getErrorCode());
        assertEquals(MessageException.DATA_NOT_FOUND,
                manager.translateMessageException(new MessageException(MessageException.DATA_NOT_FOUND, "m")).getErrorCode());
    }
}
