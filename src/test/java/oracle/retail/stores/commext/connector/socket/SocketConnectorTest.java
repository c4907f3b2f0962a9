/*
 * Opens a peer ServerSocket on a free loopback port, served by one background thread, and points
 * the dispatcher's socket.xml at it. One test checks that tell gets no reply and ask gets the
 * peer's answer, with the peer recording the text it read. The other closes the peer and expects
 * the send to fail. release closes the peer before the dispatcher.
 */
package oracle.retail.stores.commext.connector.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Text sent over a socket. */
public class SocketConnectorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private ServerSocket peer;

    private Thread peerThread;

    private MessageDispatcherIfc dispatcher;

    /** The peer reads each connection; text starting with "ask" is answered, the rest read to the end. */
    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system choose a free port, and a backlog of five holds connections that
        // wait while the thread handles one.
        peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        peerThread = new Thread(() -> {
            while (!peer.isClosed())
            {
                // accept throws once the socket is closed, and the catch below lets the loop see
                // isClosed and end.
                try (Socket socket = peer.accept())
                {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, and Math.max turns that into an empty
                    // string instead of an exception.
                    String text = new String(buffer, 0, Math.max(0, in.read(buffer)), StandardCharsets.UTF_8);
                    if (text.startsWith("ask"))
                    {
                        OutputStream out = socket.getOutputStream();
                        // The reply is written without waiting for end of stream, since the
                        // connector waits for the answer.
                        out.write(("answer to " + text).getBytes(StandardCharsets.UTF_8));
                    }
                    else
                    {
                        // readAllBytes blocks until the connector closes its side, so a tell is
                        // recorded only after the connection ends.
                        text += new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    heard.add(text);
                }
                catch (Exception e)
                {
                    // closed
                }
            }
        });
        peerThread.start();
        dispatcher = Dispatchers.start("socket", Dispatchers.script(folder.getRoot(),
                "oracle/retail/stores/commext/connector/socket/socket.xml", "port", String.valueOf(peer.getLocalPort())), server);
    }

    @After
    public void release() throws Exception
    {
        // Closing the peer first makes accept throw so the thread can finish within the join
        // timeout.
        peer.close();
        peerThread.join(5000);
        Dispatchers.release(dispatcher, server);
    }

    @Test
    public void sendsTextAndReadsTheReply() throws Exception
    {
        assertNull(dispatcher.sendMessage(new Message("tell", "just so you know")).getResponse());
        assertEquals("answer to ask me", dispatcher.sendMessage(new Message("ask", "ask me")).getResponse());
        // heard keeps arrival order, so the tell, sent first, is at index 0.
        assertEquals("just so you know", heard.get(0));
        assertEquals("ask me", heard.get(1));
    }

    @Test
    public void reportsAPeerThatDoesNotListen() throws Exception
    {
        peer.close();
        peerThread.join(5000);
        try
        {
            // With no listener on the port the connection is refused, and the expected code is
            // CONNECTION_OPEN_ERROR.
            dispatcher.sendMessage(new Message("tell", "anyone?"));
            fail("sent to nobody");
        }
        catch (MessageException e)
        {
            assertEquals(MessageException.CONNECTION_OPEN_ERROR, e.getErrorCode());
        }
    }
}
