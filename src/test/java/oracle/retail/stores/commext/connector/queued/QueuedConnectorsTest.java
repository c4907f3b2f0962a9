/*
 * Tests store and forward with dispatchers built from scripts whose queue folder is the test's
 * temporary folder. A test can restart the dispatcher over the same folder to show that queued
 * messages outlive it. Each test sends through queued connectors whose responses are null, then
 * polls the ScriptedConnector targets and the queue counts until delivery settles. Element files
 * are also written into a folder by hand to check how unreadable or refused messages are removed.
 */
package oracle.retail.stores.commext.connector.queued;

import static oracle.retail.stores.commext.Dispatchers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.ScriptedConnector;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.foundation.manager.data.DataTransaction;
import oracle.retail.stores.foundation.utility.DirectoryQueue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Store and forward on file queues and in the store database. */
public class QueuedConnectorsTest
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

    /**
     * Releasing first lets one test start a second dispatcher over the same folder. For example,
     * start("reopen.xml", "class", "FileQueueConnector", "monitor", "false") writes class, monitor
     * and dir, the last set to the temporary folder.
     */
    private void start(String resource, String... keysAndValues) throws Exception
    {
        Dispatchers.release(dispatcher, server);
        String[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
        all[keysAndValues.length] = "dir";
        all[keysAndValues.length + 1] = folder.getRoot().getPath();
        dispatcher = Dispatchers.start("queued",
                Dispatchers.script(folder.getRoot(), "oracle/retail/stores/commext/connector/queued/" + resource, all), server);
    }

    private void send(String type, Serializable data) throws Exception
    {
        // A queued connector answers right away with a null response, before the message is
        // delivered.
        assertNull(dispatcher.sendMessage(new Message(type, data)).getResponse());
    }

    private ScriptedConnector connector(String name)
    {
        return Dispatchers.connector(dispatcher, name);
    }

    @Test
    public void fileQueueKeepsMessagesInOrderUntilTaken() throws Exception
    {
        start("queues.xml");
        FileQueueConnector queue = Dispatchers.connector(dispatcher, "fileq");
        for (String text : new String[] {"one", "two", "three"})
        {
            send("fileq", text);
        }
        // the chained connector refuses the head twice; it stays queued, and the order holds
        assertTrue(queue.getQueuedMessageCount() > 0);
        await(() -> connector("slow").received.size() == 5 && queue.getQueuedMessageCount() == 0);
        // Three sends plus two refused attempts on the head make five receipts, with one repeated
        // until it was taken.
        assertEquals(Arrays.asList("one", "one", "one", "two", "three"), connector("slow").received);
    }

    @Test(timeout = 30000)
    public void queueReopenedOverTheSameFolderStillHoldsItsMessages() throws Exception
    {
        start("reopen.xml", "class", "FileQueueConnector", "monitor", "false");
        for (String text : new String[] {"a", "b", "c"})
        {
            send("any", text);
        }
        // With monitor set to false nothing drains the queue, so all three messages stay on disk.
        assertEquals(3, ((FileQueueConnector) Dispatchers.connector(dispatcher, "queue")).getQueuedMessageCount());

        // The second dispatcher reads the same folder. The test expects batches of two in order,
        // [a, b] then [c].
        start("reopen.xml", "class", "BatchedFileQueueConnector", "monitor", "true");
        await(() -> connector("target").received.size() == 2);
        assertEquals(new Vector<String>(Arrays.asList("a", "b")), connector("target").received.get(0));
        assertEquals(new Vector<String>(Arrays.asList("c")), connector("target").received.get(1));

        // closed while its monitor waits for a message, then opened again: a new monitor delivers
        BatchedFileQueueConnector queue = Dispatchers.connector(dispatcher, "queue");
        Thread monitor = queue.queueMonitor;
        queue.close();
        // Checked right after close, so close does not return while the monitor thread still runs.
        assertFalse(monitor.isAlive());
        // Reopening starts a new monitor, and the test expects it to deliver d as a batch of its
        // own.
        queue.open();
        send("any", "d");
        await(() -> connector("target").received.size() == 3);
        assertEquals(new Vector<String>(Arrays.asList("d")), connector("target").received.get(2));
    }

    @Test
    public void forwardQueueDeliversEveryMessageKeptOnDisk() throws Exception
    {
        start("reopen.xml", "class", "FileQueueConnector", "monitor", "false");
        send("any", "a");
        send("any", "b");

        // Here the connector over the same folder is a QueuedForwardConnector, and it forwards
        // each message singly, not as a batch.
        start("reopen.xml", "class", "QueuedForwardConnector", "monitor", "true");
        await(() -> connector("target").received.size() == 2);
        assertEquals(Arrays.asList("a", "b"), connector("target").received);
    }

    @Test
    public void forwardRedirectsSuccessesAndFailures() throws Exception
    {
        start("queues.xml");
        send("forward", "ok");
        send("forwardFail", "bad");
        await(() -> connector("done").received.size() == 1 && connector("original").received.size() == 1
                && connector("failed").received.size() == 1);
        assertEquals("ok", connector("done").received.get(0));
        assertEquals("bad", connector("original").received.get(0));
        // The failure route receives null, not the message.
        assertNull(connector("failed").received.get(0));
        assertEquals(1, connector("broken").received.size()); // sent once, then dropped
        // The failed message is removed from forwardFail's queue and not kept for retry.
        assertEquals(0, ((FileQueueConnector) Dispatchers.connector(dispatcher, "forwardFail")).getQueuedMessageCount());
    }

    /** A new queue folder holding an element file that cannot be read, then the messages. */
    private File unreadableHeadThen(String queueName, String... messages) throws Exception
    {
        File queueFolder = folder.newFolder(queueName);
        // %019d zero-pads 0 to nineteen digits. The test relies on this file being taken as the
        // head, and its text is not a serialized object.
        Files.write(new File(queueFolder, String.format("%019d.qel", 0)).toPath(), "not serialized".getBytes("UTF-8"));
        // A DirectoryQueue over the same root and queue name appends the messages after the file
        // already there.
        DirectoryQueue queue = new DirectoryQueue(queueName, folder.getRoot().getPath());
        for (String message : messages)
        {
            queue.addTailElement(message);
        }
        return queueFolder;
    }

    @Test
    public void exceptionHandlerRemovesAnUnreadableHeadAndARefusedMessage() throws Exception
    {
        File guarded = unreadableHeadThen("guarded", "after");
        File batched = unreadableHeadThen("batched", "first", "second"); // no batchSize: batches of one

        start("queues.xml");
        send("poisoned", "refused"); // REQUEST_FORMAT: the handler removes it
        // The test waits until both folders hold no files and poisoned's queue count reaches zero,
        // all within ten seconds.
        await(() -> guarded.list().length == 0 && batched.list().length == 0
                && ((FileQueueConnector) Dispatchers.connector(dispatcher, "poisoned")).getQueuedMessageCount() == 0);
        assertEquals(Arrays.asList("refused"), connector("broken").received);
        assertEquals(Arrays.asList("after"), connector("taken").received);
        List<Serializable> batches = new ArrayList<Serializable>(connector("batchTaken").received);
        // A pass that only removes the bad head delivers an empty batch, so empty batches are
        // dropped before the order is compared.
        batches.removeAll(Collections.singleton(new Vector<String>())); // the pass that dropped the bad head
        assertEquals(Arrays.asList(new Vector<String>(Arrays.asList("first")), new Vector<String>(Arrays.asList("second"))), batches);
    }

    @Test
    public void databaseQueueDeliversAndDeletesItsRows() throws Exception
    {
        start("dbqueue.xml");
        send("any", "row1");
        send("any", "row2");
        await(() -> connector("target").received.size() == 2);
        // Each row arrives as a batch of one.
        assertEquals(new Vector<String>(Arrays.asList("row1")), connector("target").received.get(0));
        assertEquals(new Vector<String>(Arrays.asList("row2")), connector("target").received.get(1));

        DataTransaction rows = new DataTransaction("check");
        rows.executeSimpleRequest("10", "GetFromDBQueue");
        // A null result means the delivered rows are no longer in the table.
        assertNull(rows.getResult());
    }
}
