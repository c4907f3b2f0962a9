package oracle.retail.stores.commext.connector.technician;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.naming.MailboxAddress;
import oracle.retail.stores.foundation.tour.gate.Gateway;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.gate.ValetReceiverIfc;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

import org.apache.log4j.Logger;

/*-----------------------------------------------------------------------------
Functional Description:

    This class implements a connector that wraps a Technician.  A technician
  is a Valet receiver.
  
  The most common type of connector would be one that communicates with a wrapped technician.  Think of the technician key as
  a mailbox key.  You can put a technician anywhere you like in the JVM. (Like the TechnicianManager)
    
*/
public class TechnicianConnector extends Connector
{
    protected static final Logger logger = Logger.getLogger(TechnicianConnector.class);
    
    private String technicianName;      // the name of the technician to talk to
    /**
     * The receiver is cached after the first successful lookup. It is cleared on connection errors
     * so that the next send looks the technician up again.
     */
    private ValetReceiverIfc valetRcvr;  // cached ref to receiver

    /**
     * Sets the technician name.
     * 
     * @param techName the name of the technician
     */
    public void setTechnicianName(String techName)
    {
        technicianName = techName;
    }

    /** 
     * Sends a message to a technician via a valet
     * 
     * @see oracle.retail.stores.commext.connector.Connector#send(java.io.Serializable)
     */
    protected Serializable send(Serializable msg) throws MessageException
    {        
        // The guard skips building the log string when info logging is off.
        if (logger.isInfoEnabled())
        {
            logger.info("Techncian Connector " + name + " sending message to techncian " + technicianName);
        }
        
        // Ensure object sent is a Valet

        if (msg instanceof ValetIfc)
        {
            return sendValet((ValetIfc) msg);
        }
        else
        {
            // INVALID_REQUEST_ERROR: only ValetIfc messages can be delivered to a technician.
            throw new MessageException(MessageException.INVALID_REQUEST_ERROR, "Message must be an instance of ValetIfc");            
        }
    }

    /**
     * Send a valet to a technician and return the response.
     * 
     * @param valet
     * @throws MessageException - a wrapped ValetExeption or CommException
     */
    protected Serializable sendValet(ValetIfc valet)
        throws MessageException
    {
        ValetReceiverIfc rcvr = getValetReceiver();

        if (rcvr != null)
        {
            try
            {
                return (rcvr.receiveValet(valet));
            }
            catch (CommException ecomm)
            {
                // Dropping the cached receiver forces a fresh directory lookup on the next send.
                valetRcvr = null;
                throw new MessageException(MessageException.CONNECTION_ERROR, "Connection error sending to technician " + technicianName, ecomm);
            }
            catch (ValetException evalet)
            {
                // INVALID_REQUEST_ERROR: the technician rejected the valet. The cached receiver is
                // kept.
                throw new MessageException(MessageException.INVALID_REQUEST_ERROR, evalet.getMessage(), evalet);
            }
        }
        else
        {
            // CONFIG_ERROR: the lookup produced no receiver.
            throw new MessageException(MessageException.CONFIG_ERROR, "Exception looking up technician " + technicianName);            
        }
    }

    /**
     * Returns a cached receiver
     * 
     * @return the receiver
     * @throws MessageException 
     */
    protected ValetReceiverIfc getValetReceiver() throws MessageException
    {
        // Lookup technician first time through
        if (valetRcvr == null)
        {
            try
            {
                // Get mailbox address for this technician to send messages to
                MailboxAddress techAddr = new MailboxAddress(technicianName);
                // Lookup technicianName in Gateway Directory
                valetRcvr = (ValetReceiverIfc) Gateway.getDirectory().lookup(techAddr);
            }
            catch (Throwable eth)
            {
                // Any lookup failure, including a receiver of the wrong type, becomes CONFIG_ERROR.
                // valetRcvr stays null, so the lookup is tried again on the next send.
                throw new MessageException(MessageException.CONFIG_ERROR, "Could not lookup technician: " + technicianName, eth);
            }
        }
        
        return(valetRcvr);
    }

    /*
     * Nothing to open
     * @see oracle.retail.stores.commext.connector.Connector#openConnector()
     */
    protected void openConnector() throws MessageException
    {
    }
    
    /**
     * Nothing to update
     * 
     * @see oracle.retail.stores.commext.connector.Connector#updateConnector()
     */
    protected void updateConnector()
    {
        
    }

    /**
     * Close connector
     * 
     * @see oracle.retail.stores.commext.connector.Connector#closeConnector()
     */
    protected void closeConnector()
    {
    }
    
    /**
     * Return the name of the wrapped technician.
     */
    public String getTechnicianName()
    {
        return technicianName;
    }
}
