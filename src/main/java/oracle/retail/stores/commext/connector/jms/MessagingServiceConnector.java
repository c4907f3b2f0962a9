package oracle.retail.stores.commext.connector.jms;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.common.utility.StringEncryptionUtility;
import oracle.retail.stores.common.utility.Util;

import org.apache.log4j.Logger;

//------------------------------------------------------------------------------
/**
    Instantiates a connection to a JMS queue to which messages are sent.
    <P>
**/
//------------------------------------------------------------------------------
public class MessagingServiceConnector extends Connector
{
    protected static final Logger logger = Logger.getLogger(MessagingServiceConnector.class);

    private String queueServer;	
    private String queuePort;
    private String queueConnFactoryJNDI;
    private String jndiProtocol;
    private String jndiContextFactory;
    private String jmsUserId;
    private String jmsPassword;
    private String queueName;
    private String queueManager;
    private String secureJMSComm;
    private String mqCipherSuite;
    private String messageType;
    
	private QueueConnectionFactory qConnFactory = null;
	private QueueConnection qConn = null;
	private QueueSession qSession = null;
	private Queue queue = null;
	private QueueSender qSender = null;
	private Message qMessage = null;	
    
    // ----------------------------------------------------------------------
    /**
	  Looks up the queue and creates the JMS connection, session, sender
	  and the message to be reused for sending.
    **/
    // ----------------------------------------------------------------------
    protected void startJMS() throws NamingException, JMSException
    {
    	Context jndiContext = null;
    	
    	// A JNDI context is built only when no queue manager is named (blank or "NONE", any case).
    	// Otherwise qConnFactory is used as it stands and the queue is created by name from the
    	// session.
    	if (queueManager == null || queueManager.trim().length() == 0 || "NONE".equalsIgnoreCase(queueManager))
    	{
    		// if secure jms, fetch username and password from credential store
           	Properties env = new Properties ();

            env.put(Context.INITIAL_CONTEXT_FACTORY, getJndiContextFactory());
            env.put(Context.PROVIDER_URL, getJndiProtocol() + "://" + queueServer + ":" + queuePort);
            if (isSecureJMSComm())
            {
                env.put(Context.SECURITY_PRINCIPAL, getJmsUserId ());
                // The password is fetched as a char array and flushed right after it is copied
                // into the environment.
                char[] pwd = getJmsPassword();
                env.put(Context.SECURITY_CREDENTIALS, new String(pwd));
                Util.flushCharArray(pwd);
            }
            logger.debug("JMS Provider URL: " + env.get(Context.PROVIDER_URL));
            jndiContext = new InitialContext(env);
            qConnFactory = (QueueConnectionFactory) jndiContext.lookup(queueConnFactoryJNDI);
    	}
        
        // An unauthenticated connection is tried first. Only a JMSSecurityException triggers a
        // second attempt with the user id and password.
        try
        {
             qConn = qConnFactory.createQueueConnection();
        }
        catch (JMSSecurityException jmsSecEx)
        {
             char[] pwd = getJmsPassword();
             qConn = qConnFactory.createQueueConnection(jmsUserId, new String(pwd));
             Util.flushCharArray(pwd);
        }
         
        qConn.start();
		// The session is non-transacted with auto-acknowledge, so each send stands on its own and
		// cannot be rolled back.
		qSession = qConn.createQueueSession (false, QueueSession.AUTO_ACKNOWLEDGE);
		
		// jndiContext is non-null only on the JNDI path above, so that path takes the queue from
		// JNDI and the other asks the session for it by name.
		if (jndiContext != null) {
		   queue = (Queue) jndiContext.lookup(queueName);
		} else {
			queue = qSession.createQueue(queueName);
		}
        logger.debug("Got JMS Queue: " + queue);
        if (jndiContext != null)
        {
            // the factory and the queue are looked up, so the naming context is done with
            jndiContext.close();
        }

		qSender = qSession.createSender(queue);
		// PERSISTENT delivery asks the provider to keep messages across a provider restart.
		qSender.setDeliveryMode(DeliveryMode.PERSISTENT);
		
		// If the messageType is set to "text", then that means we need to pass a TextMessage
        // to the JMS connection. Otherwise we need to pass an ObjectMessage to the JMSconnection
		if ("text".equals(getMessageType())) {
		    // This single message object is reused by every send; send() overwrites its body each
		    // time.
		    qMessage = qSession.createTextMessage();
        }
        else
		{
			qMessage = qSession.createObjectMessage();
		}        
    }
    
	/**
    Sends the message over JMS.
    @return null
    @exception MessageException on a failure
    @see oracle.retail.stores.commext.message.Message;
	
**/
protected Serializable send(Serializable message)
    throws MessageException
    {
		try {
		
		    // This exception is caught below and rethrown wrapped as "Failed to process message".
		    if (message == null) {
			    throw new MessageException(MessageException.UNKNOWN,
					    "message is invalid");
            }
		
			logger.info("Start processing message over JMS");
			
			// Get the JMS ObjectMessage that is held in the cache
			if (qSender == null || qMessage == null)
			{
				openConnector();
			}
			
			if ("text".equals(getMessageType())) {
			    ((TextMessage)qMessage).setText(message.toString());
			}
			else
			{
				((ObjectMessage) qMessage).setObject(message);
			}            
			
			qSender.send(qMessage);

			logger.info("End processing message over JMS");
		
		}
		// if the exception has root cause of queue manager withdrawing a queue,
        // try to cycle the connection
		catch (Throwable eth)
		{
			// Only a cause whose text contains "MQCC_FAILED" triggers a reconnect. The message is
			// not resent, so the caller still gets the exception. If the reconnect fails, its
			// MessageException replaces this one.
			if (eth.getCause() != null && eth.getCause().toString().contains("MQCC_FAILED"))
			{
				openConnector();
			}
			throw new MessageException(MessageException.UNKNOWN,
									   "Failed to process message",
									   eth);
		}		
	    
        // No reply is read, so the result is always null.
        return null;
    }
    

    //--------------------------------------------------------------------------
    /**
       See Connector.openConnector()
    **/
    //--------------------------------------------------------------------------
    protected void openConnector() throws MessageException
    {
        try
        {
        	// The old sender, session and connection are closed first, so repeated opens do not
        	// leave earlier connections open.
        	closeJMS();
            startJMS();
        }
        catch (Exception ex)
        {
        	throw new MessageException(MessageException.UNKNOWN, "Failed to open a JMS connection", ex);        	
        }	
    }


    //--------------------------------------------------------------------------
    /**
       See Connector.updateConnector()
    **/
    //--------------------------------------------------------------------------
    protected void updateConnector() throws MessageException
    {
    	  // Does nothing
    }
    

    //--------------------------------------------------------------------------
    /**
       See Connector.closeConnector()
    **/
    //--------------------------------------------------------------------------
	protected void closeConnector()
    {
		closeJMS();
    }
	
	
    public String getQueueManager() {
		return queueManager;
	}

	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * @return the jmsUserId
	 */
	public String getJmsUserId() {
		return jmsUserId;
	}

	/**
	 * @param jmsUserId the jmsUserId to set
	 */
	public void setJmsUserId(String jmsUserId) {
		this.jmsUserId = jmsUserId;
	}

	/**
	 * @return the jmsPassword
	 */
	public char[] getJmsPassword() {
		// The stored value is resolved through StringEncryptionUtility. Callers flush the returned
		// array once they are done with it.
		return new StringEncryptionUtility().getCSFPassword(jmsPassword);
	}

	/**
	 * @param passwordJMS the jmsPassword to set
	 */
	public void setJmsPassword(String passwordJMS) {
		this.jmsPassword = passwordJMS;
	}

	public String getQueueServer() {
		return queueServer;
	}

	public void setQueueServer(String queueServer) {
		this.queueServer = queueServer;
	}

	

	public String getQueueConnFactoryJNDI() {
		return queueConnFactoryJNDI;
	}

	public void setQueueConnFactoryJNDI(String qConnFactoryJNDI) {
		this.queueConnFactoryJNDI = qConnFactoryJNDI;
	}

	public String getQueuePort() {
		return queuePort;
	}

	public void setQueuePort(String qPort) {
		this.queuePort = qPort;
	}

	public String getJndiProtocol() {
		return jndiProtocol;
	}

	public void setJndiProtocol(String jndiProtocol) {
		this.jndiProtocol = jndiProtocol;
	}

	public String getJndiContextFactory() {
		return jndiContextFactory;
	}

	public void setJndiContextFactory(String jndiContextFactory) {
		this.jndiContextFactory = jndiContextFactory;
	}

	/**
	 * @return the secureJMSComm
	 */
	public boolean isSecureJMSComm() {
		// Only "true" in any case gives true; null or any other text counts as false.
		return Boolean.parseBoolean(secureJMSComm);
	}

	/**
	 * @param secureJMSComm the secureJMSComm to set
	 */
	public void setSecureJMSComm(String secureJMSComm) {
		this.secureJMSComm = secureJMSComm;
	}

	/**
	 * @return the mqCipherSuite
	 */
	public String getMqCipherSuite() {
		return mqCipherSuite;
	}

	/**
	 * @param mqCipherSuite the mqCipherSuite to set
	 */
	public void setMqCipherSuite(String mqCipherSuite) {
		this.mqCipherSuite = mqCipherSuite;
	}

	/**
	 * @return the messageType
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

 	//-------------------------------------------------------------------------
	/**
	   Closes the JMS components sender, session and the connection.
	  **/
	 //-------------------------------------------------------------------------
    public void closeJMS()
    {	
    	// Close sender
    	if (qSender != null)
    	{
    		// Order is sender, session, then connection. A failed close is only logged, and the
    		// reference is cleared anyway so the next start builds new objects.
    		try
    		{
    			qSender.close();
    		}
    		catch (JMSException ex)
    		{
    			logger.error("Caught exception while closing qSender." , ex);
    		}
    		qSender = null;
    	}
    	
    	// Close Session
    	if (qSession != null)
    	{
    		try
    		{
    			qSession.close();
    		}
    		catch (JMSException ex)
    		{
    			logger.error("Caught exception while closing qSession.", ex);
    		}
    		qSession = null;
    	}

    	// Close Connection
    	if (qConn != null)
    	{
    		try
    		{
    			qConn.close();			
    		}
    		catch (JMSException ex)
    		{
    			logger.error("Caught exception while closing qConn.", ex);			

    		}
    		qConn = null;			
    		// The factory is cleared only when a connection existed, which forces a new JNDI
    		// lookup on the next start.
    		qConnFactory = null;
    	}
    }
}
