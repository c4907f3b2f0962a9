package oracle.retail.stores.commext.connector.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.manager.thread.ThreadManager;

import org.apache.log4j.Logger;

/*-----------------------------------------------------------------------------
Functional Description:

    This class implements a connector that sends messages over a socket
    to a remote host and optionally reads a response.
*/

public class SocketConnector extends Connector
{
    private static final Logger logger = Logger.getLogger(SocketConnector.class);

    private String hostName;            // the name of the remote host
    private int port;                   // the port to connect to
    private boolean expectResponse;     // flag to indicate whether to 'read' a response from the socket - default is false
    

    /**
     * Close the connector.
     * 
     * @see oracle.retail.stores.commext.connector.Connector#closeConnector()
     */
    protected void closeConnector()
    {
        
    }

    /**
     * Open the connector.
     * 
     * @see oracle.retail.stores.commext.connector.Connector#openConnector()
     */
    protected void openConnector() throws MessageException
    {
        
    }
    
    /** 
     * Closes and opens the connector
     * 
     * @see oracle.retail.stores.commext.connector.Connector#updateConnector()
     */
    protected void updateConnector() throws MessageException
    {
        // Both methods are empty, so this does nothing. Each send builds and closes its own
        // socket.
        closeConnector();
        openConnector();
    }

    /**
     * Send a socket message.
     * see oracle.retail.stores.commext.connector.Connector#send(java.io.Serializable)
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        //To allow for multi-threaded access to the socket, the 
        //socket is created, opened and closed within the scope of a thread object
        SocketThread socketThread = new SocketThread(msg);
        // The socket is opened on the calling thread before start(). Host and I/O errors therefore
        // reach the caller as CONNECTION_OPEN_ERROR rather than surfacing inside the worker
        // thread.
        socketThread.openSocket();
        socketThread.start();
        try
        {
            // Blocks until the worker has written the message and, when a response is expected,
            // until the reply stream ends.
            socketThread.join();
        }
        catch (InterruptedException e)
        {
            //If interrupted, return at once and keep the interrupt for the caller
            logger.info("Waking up thread on InterruptedException.");
            Thread.currentThread().interrupt();
        }
        finally
        {
            if (socketThread != null)
            {
                // Runs on every path, including interruption, so no socket is left open after a
                // send.
                socketThread.closeSocket();
            }
        }
        
        Serializable returnObject = null;
        if (socketThread != null)
        {
            // This is null when no response is expected, when the read failed, or when join was
            // interrupted before the reply was stored.
            returnObject = socketThread.getIncoming();
        }
        
        //return any response from the socket to the caller
        return returnObject;
    }

    /**
     * get host name of socket
     */
    public String getHostName()
    {
        return hostName;
    }
    
    /**
     * set host name of socket 
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }
    
    /**
     * get port number of socket
     */
    public int getPort()
    {
        return port;
    }
    
    /**
     * set port number of socket
     */
    public void setPort(int port)
    {
        this.port = port;
    }
    
    /**
     * get flag to expect response from the socket
     */
    public boolean isExpectResponse()
    {
        return expectResponse;
    }
    
    /**
     * set flag to expect response from the socket
     */
    public void setExpectResponse(boolean expectResponse)
    {
        this.expectResponse = expectResponse;
    }
    
    /**
     * Inner thread that owns one socket connection for a single send
     */
    private class SocketThread extends Thread
    {
        private Socket socket;
        private PrintWriter out;
        private BufferedReader in;
        
        private transient Serializable outgoing;
        private transient Serializable incoming;
        
        /**
         * Constructor
         */
        public SocketThread(Serializable msg)
        {        
            setName("SocketThread-" + ThreadManager.getNextThreadNumber());
            outgoing = msg;
        }

        /**
         * Thread run method 
         */
        public void run()
        {
            //Send the message
            if(outgoing != null)
            {
                out.write(outgoing.toString());
                // PrintWriter auto-flush applies only to println, printf and format, not write.
                // This explicit flush is what pushes the text out. The message is sent as its
                // toString() with no line terminator added.
                out.flush();                
            }

            //read the response, if configured to do so.
            if(isExpectResponse())
            {
                try
                {
                    //Use a buffered approach to read an incoming message, setting it to
                    //the incoming value to be returned by the caller of this class.  
                    char[] cbuf = new char[1024];

                    //use a StringBuilder since no synchronization is needed
                    StringBuilder buffer = new StringBuilder();

                    // Reads until end of stream, which arrives only when the remote side closes
                    // its end. No read timeout is set, so a peer that keeps the connection open
                    // blocks this thread and the caller's join.
                    int len = in.read(cbuf);
                    while(len != -1)
                    {
                        buffer.append(cbuf, 0, len);
                        len = in.read(cbuf); 
                    }

                    //set incoming message
                    incoming = buffer.toString();

                }
                catch(IOException e)
                {
                    // On a read error, incoming stays null and the caller gets no response.
                    logger.error("Error reading socket for " + SocketConnector.this.getName(), e);
                }
            }
        }
        
        /**
         * Retrieve the incoming message from the socket, if any and configured
         */
        public Serializable getIncoming()
        {
            return incoming;
        }
        
        /**
         * Open the socket
         */
        protected void openSocket() throws MessageException
        {
            //close any open socket first
            if(socket != null)
            {
                closeSocket();
            }
            
            try
            {
                socket = new Socket(getHostName(), getPort());                
                // Both the writer and the reader use the platform default charset.
                out = new PrintWriter(socket.getOutputStream(), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));                
            }
            catch (UnknownHostException e)
            {
                throw new MessageException(MessageException.CONNECTION_OPEN_ERROR, "Hostname not found for connector: " + getName(), e);
            }
            catch (IOException e)
            {
                throw new MessageException(MessageException.CONNECTION_OPEN_ERROR, "Error opening socket for connector: " + getName(), e);                
            }        
        }
        
        /**
         * Close the socket
         */
        protected void closeSocket()
        {
            // Each resource is null-checked and then nulled, so a second call is harmless. Close
            // errors are logged rather than thrown, so the remaining resources still get closed.
            if(out != null)
            {
                out.close();
                out = null;
            }
            
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    //log the exception, but do not bubble up.
                    logger.error("Error closing connector input reader: " + getName(), e);
                }
                finally
                {
                    in = null;                    
                }
            }
            
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    //log the exception, but do not bubble up.
                    logger.error("Error closing connector socket: " + getName(), e);
                }
                finally
                {
                    socket = null;
                }
            }                
        }
    }
}
