package oracle.retail.stores.commext.connector.multicast;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;

import org.apache.log4j.Logger;

//------------------------------------------------------------------------------
/**
	The MulticastConnector just redirects the message received to the message
	types specified in the configuration file.
	<P>
**/
//------------------------------------------------------------------------------
public class MulticastConnector extends Connector
{
    protected static final Logger logger = Logger.getLogger(MulticastConnector.class);

	private String msgTypesPrefix = null;
	private List<String> msgTypes = new ArrayList<String>(10);
	private String msgTypesMethod = null;

	//---------------------------------------------------------------------
	/**
	   Sends the message to the configured message types.  The message types
	   can also be specified by method invocation.  Either way
	   the message is sent to all the message types.
	   @param msg the Serializable object to be sent on all the routes.
	   @exception MessageException on a failure
	   @see java.io.Serializable
	**/
	//---------------------------------------------------------------------
	protected Serializable send(Serializable msg)
		throws MessageException
	{
		// Configured types go first, then types read from the message. A type found in both lists
		// is redirected twice.
		multicast(msg, getMsgTypes());
		multicast(msg, getMessageTypesByReflection(msg));
		
		// multicasting doesn't perform a response
		return null;
	}

	/**
	 * Broadcasts a single message to multiple destinations (queues).
	 * @param msg the data to be sent.
	 * @param msgTypes the message types to redirect the message to
	 * @throws MessageException on a processing error.
	 */
	protected void multicast(Serializable msg, List<String> msgTypes)
		throws MessageException
	{
		// A null or empty list sends nothing.
		if (msgTypes != null && msgTypes.size() > 0)
		{
			String prefix = getMsgTypesPrefix();

			Iterator<String> i = msgTypes.iterator();
			while (i.hasNext())
			{
				String msgType = i.next();
				// The prefix is prepended as is; for example, prefix "pre." and type "x" give
				// "pre.x".
				if (prefix != null)
				{
				   msgType = prefix + msgType;
				}
				MessageIfc redirect = new Message(msgType, msg);
				// Redirects run in order on the calling thread, and the first failure stops the
				// remaining types.
				redirectMessage(redirect);
			}
		}
	}
	
	/**
	 * Get the message types to send this message
	 * @param msg the message to send
	 * @return a list of strings that represent the subscribed message destinations
	 */
	protected List<String> getMessageTypesByReflection(Serializable msg){
		List<String> msgTypes = new ArrayList<String>();
		try{
			if (msgTypesMethod != null && msgTypesMethod.length() > 0){
				// getMethod finds only a public no-argument method. Any failure, such as a null
				// result or a primitive array, is logged, and whatever types were collected so far
				// are returned.
				Method method = msg.getClass().getMethod(msgTypesMethod);
				Object result = method.invoke(msg);
				if (method.getReturnType().isArray()){
					List<Object> elements = Arrays.asList((Object[])result);
					for (Object element : elements){
						msgTypes.add(element.toString());
					}
				}
				else{
					msgTypes.add(result.toString());
				}
			}
		}
		catch (Exception e){
			logger.error("Failed to get message types from " + msgTypesMethod, e);
		}
		return msgTypes;
	}


	/**
	   @see oracle.retail.stores.commext.connector.Connector#openConnector
	**/
	protected void openConnector() throws MessageException{
	}

	/**
	   @see oracle.retail.stores.commext.connector.Connector#updateConnector
	**/
	protected void updateConnector() throws MessageException{
	}

	/**
	   @see oracle.retail.stores.commext.connector.Connector#closeConnector
	**/
	protected void closeConnector()
	{
	}

	public String getMsgTypesPrefix()
	{
		return msgTypesPrefix;
	}


	public void setMsgTypesPrefix(String msgTypesPrefix)
	{
		this.msgTypesPrefix = msgTypesPrefix;
	}

	public List<String> getMsgTypes()
	{
		// This returns the live list, so changes made by callers affect later sends.
		return msgTypes;
	}

	public void setMsgTypes(String messageTypes)
	{
		// Calls append rather than replace. Empty tokens are skipped and spaces are kept, so "a,
		// b" gives "a" and " b".
		StringTokenizer strToken = new StringTokenizer(messageTypes, ",");
		
		while (strToken.hasMoreElements())
		{
			msgTypes.add(strToken.nextToken());
		}	
	}

	public String getMsgTypesMethod(){
		return msgTypesMethod;
	}
	
	public void setMsgTypesMethod(String msgTypesMethod) {
		this.msgTypesMethod = msgTypesMethod;
	}

}
