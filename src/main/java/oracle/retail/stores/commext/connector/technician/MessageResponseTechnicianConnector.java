package oracle.retail.stores.commext.connector.technician;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 * Technician connector that returns a ConnectorMessageResponse holding the
 * source message and any MessageException raised while sending, instead of
 * throwing it.
 */
public class MessageResponseTechnicianConnector extends TechnicianConnector
{
    protected static final Logger logger = Logger.getLogger(MessageResponseTechnicianConnector.class);

    /** 
     * Sends the message to the technician and wraps the outcome in a
     * ConnectorMessageResponse.
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        ConnectorMessageResponse response = new ConnectorMessageResponse();
        response.setSource(msg);
        
        try 
        {
            // The technician's reply is discarded, and output is left unset. Only the source and
            // any exception are returned.
            super.send(msg);
        }
        catch (MessageException me)
        {
            // A MessageException becomes a normal return value. Callers must check getException(),
            // because the error code is never rethrown.
            response.setException(me);
        }
        
        return response;
    }
}
