package oracle.retail.stores.commext.connector.queued;

import java.io.Serializable;
import java.util.StringTokenizer;

import oracle.retail.stores.commerceservices.logging.PerformanceLevel;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.foundation.utility.FileQueueException;

import org.apache.log4j.Logger;

/**  
 *
 * This connector extends FileQueueConnector and overrides the run method.  This implementation provides the following enhancements 
 * to the base QueuedConnector which it extends:
 * - supports message redirection for succesful processing of a message
 * - support message redirection for unsuccessful processing of a message
 * - the get(), delete() and put() methods of the extended class are overriden.
 * 
 */
public class QueuedForwardConnector extends FileQueueConnector 
{
    /**
     * Each redirect property is a comma-separated list of message types. A null or blank value
     * disables that redirect.
     */
    private String sucessRedirectMessage;
    private String failRedirectMessage;
    private String failRedirectOriginalMessage;

    protected static Logger perfLogger = Logger.getLogger("PerformanceLog");
    
    /**
     * Handle redirecting the specified message.  The message redirect
     * is a list of one or more messages to redirect the response to. 
     */
    private void handleRedirect(Serializable msg, String messageTypes)
    {        
        // StringTokenizer skips empty tokens, so "A,,B" redirects to A and B only. Each token is
        // trimmed before it is used as a message type.
        StringTokenizer tokenizer = new StringTokenizer(messageTypes, ",");
        while(tokenizer.hasMoreTokens())
        {            
            String messageType = tokenizer.nextToken().trim();
            MessageIfc redirect = new Message(messageType, msg);                        
            try
            {
                // A failed redirect is logged and the loop goes on, so one bad message type does
                // not stop the remaining types. The caller's delete also still runs.
                redirectMessage(redirect);
            }
            catch(MessageException emsg)
            {
                getLogger().error("Failed to refirect message " + messageType);
                getLogger().error(emsg);
            }            
        }
    }
   
    /**
     * Return the head of the queue, locking the queue while it is read.
     * This null implementation always returns
     * the head (no management of the queue is done by this implementation).
     * 
     *  @see oracle.retail.stores.commext.connector.queued.FileQueueConnector#get()
     */
    protected Serializable get()  
    {
        // Returns the head without removing it. The element stays queued until delete() is called
        // after processing.
        Serializable retObj = null;
        boolean queueLock = false;
        
        try
        {
            if(!queueLock) 
            {
                //get the head
                retObj = (Serializable)queue.getHeadElement();

                //lock the queue
                queue.setLocked(true);                
                queueLock = true;
            }
            else 
            {
                //get the next element in queue 
                retObj = (Serializable)queue.getNextElement();
            }            
        }
        catch (Throwable eth) 
        {
            // Any failure, including a failed cast, goes to handleException. get then returns
            // retObj, which is null if the head was never read.
            handleException(retObj, new MessageException(MessageException.UNKNOWN, "Unknown exception from queued connector " + name, eth));
        }

        //unlock queue
        queue.setLocked(false);
        return(retObj);
    }

    /**
     * Remove the head element from the queue.  In this implementation, the queue is not locked.  When messages
     * in the queue have been modified to signify processing has began (and the messages will persist beyond
     * the processing of the thread), the queue must be locked.
     * 
     * @see oracle.retail.stores.commext.connector.queued.FileQueueConnector#delete()
     */
    protected void delete(Serializable message)  
    {        
        try
        {
            // Always removes the head, whatever is passed in. Callers must only call this for the
            // element just returned by get().
            queue.removeHeadElement();
        }
        catch (FileQueueException e) 
        {
            getLogger().error("Error while removing tail element from queue :" + e);
        }        
    }
    
    /**
     * add an element to the queue.  In this implementation, the queue is not locked.  When messages
     * in the queue have been modified to signify processing has began (and the messages will persist beyond
     * the processing of the thread), the queue must be locked.
     * 
     * @see oracle.retail.stores.commext.connector.queued.FileQueueConnector#put()
     */
    protected void put(Serializable msg) throws MessageException
    {       
        try
        {
            queue.addTailElement(msg);
            // The monitor is notified only after the element is stored. An enqueue failure is
            // logged and reaches the sender as QUEUE_OP_FAILED.
            notifyMonitor();
        }
        catch (FileQueueException eq) 
        {
            getLogger().error("Failed to enqueue on connector" + getName(), eq);
            throw new MessageException(MessageException.QUEUE_OP_FAILED, "Failed to enqueue on connector \"" + getName() + "\"", eq);
        }
    }

    /**
     * This is the main monitor run method.   See the overview of this class and
     * the overridden get() and delete() methods of this class to understand
     * the run behavior.
     */
    public void run()
    {
        while (isMonitorQueue()) 
        {
            // Get the next message from the queue

            Serializable message = get();
            
            // A null here means an empty queue or a failed read. The loop skips straight to
            // waiting.
            if(message != null) 
            {
                perfLogger.log(PerformanceLevel.PERF, queueFileName + " run() starts for message: " + message.toString());
                
                // process the message
                Serializable retObj = null;
                Serializable redirectObj = null;
                // Only MessageException is caught below. Any other exception leaves run() and ends
                // the monitor loop.
                try 
                {

                    // push the data out the chained connector.
                    retObj = getChainedConnector().sendMessage(message);
                    // Without a formatter, the raw connector response is what gets redirected.
                    redirectObj = retObj;
                    
                    if (getFormatter() != null) 
                    {
                        MessageResponseIfc formattedResponse = getFormatter().translateConnectorResponse(retObj);
                        redirectObj = formattedResponse.getResponse();
                    }

                    //if successfully processed, redirect to 
                    //(0 or more) configured success handlers
                    if((getSucessRedirectMessage() != null) && !(getSucessRedirectMessage().trim().equals("")))
                    {
                        // Redirects run before the delete. Because handleRedirect logs and
                        // swallows errors, the message is removed even if a redirect fails.
                        handleRedirect(redirectObj, getSucessRedirectMessage());
                    }
                    
                    // remove processed element from the queue.
                    delete(message);
                } 
                catch (MessageException e) 
                {
                    // Connection errors and missing responses are retried. The message is not
                    // deleted, so after the retry interval the same head element is sent again.
                    if (e.getErrorCode() == MessageException.CONNECTION_ERROR
                            || e.getErrorCode() == MessageException.NO_RESPONSE) 
                    {
                        // communication error so sleep.
                        try {
                            Thread.sleep(getRetryInterval());
                        } catch (InterruptedException ie) {
                            getLogger().error(ie);
                        }
                    } 
                    else 
                    {
                        //if not successfully processed, redirect to the
                        //(0 or more) configured fail handlers
                        if((getFailRedirectMessage() != null) && !(getFailRedirectMessage().trim().equals("")))
                        {
                            // redirectObj holds whatever was assigned before the exception. It is
                            // null if sendMessage threw, and the raw or formatted response if a
                            // later step threw.
                            handleRedirect(redirectObj, getFailRedirectMessage());
                        }
                        if((getFailRedirectOriginalMessage() != null) && !(getFailRedirectOriginalMessage().trim().equals("")))
                        {
                            // The original queued message is forwarded on its own, separate from
                            // the response.
                            handleRedirect(message, getFailRedirectOriginalMessage());
                        }
                            
                        // Every other error code is final: after the fail redirects, the message
                        // is dropped from the queue.
                        delete(message);                        
                    }
                }
                
                perfLogger.log(PerformanceLevel.PERF, queueFileName + " run() ends for message: " + message.toString());
                
                // Calculate any delay between monitors
                try {
                    // This pause applies only after a message was handled. An empty queue goes
                    // directly to waitTillMessageArrives.
                    Thread.sleep(getExecutionInterval());
                } catch (InterruptedException e) {
                    getLogger().error(e);
                }
            }
            else
            {
                // the monitor waits only on an empty queue, so no message kept on it is left
                waitTillMessageArrives();
            }
        }
    }
    
    /**
     * Get the redirect message configured for the connector.  This is used
     * when a message processed is successful.
     */
    public String getSucessRedirectMessage()
    {
        return sucessRedirectMessage;
    }
        
    /**
     * Set the success redirect message to redirect responses to. To avoid
     * redirection the property needs to be empty string or null.
     */
    public void setSucessRedirectMessage(String sucessRedirectMessage)
    {
        this.sucessRedirectMessage = sucessRedirectMessage;
    }
    
    /**
     * Get the failed redirect message configured for the connector.  This is used
     * when a message processed is unsuccessful.
     */
    public String getFailRedirectMessage()
    {
        return failRedirectMessage;
    }    
    
    /**
     * Set the failed redirect message to redirect responses to. To avoid
     * redirection the property needs to be empty string or null.
     */
    public void setFailRedirectMessage(String failRedirectMessage)
    {
        this.failRedirectMessage = failRedirectMessage;
    }    

    /**
     * Get the failed redirect original message.  This is used to redirect the original message
     * that was not processed successfully.
     */
    public String getFailRedirectOriginalMessage()
    {
        return failRedirectOriginalMessage;
    }    
    
    /**
     * Set the failed redirect original message. To avoid
     * redirection the property needs to be empty string or null.
     */
    public void setFailRedirectOriginalMessage(String failRedirectOriginalMessage)
    {
        this.failRedirectOriginalMessage = failRedirectOriginalMessage;
    }
}
