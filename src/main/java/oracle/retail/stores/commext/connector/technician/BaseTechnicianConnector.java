package oracle.retail.stores.commext.connector.technician;

import java.io.Serializable;

import oracle.retail.stores.commext.manager.ConnectorValet;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageException;

/*-----------------------------------------------------------------------------

Functional Description:

    This class is used to piggyback another connector on a technician.
    The message is wrapped in a ConnectorValet addressed to the target
    connector and sent to the technician.
 */

public class BaseTechnicianConnector extends TechnicianConnector
{
    private String targetConnector;

    /** 
     * Wraps the message for the target connector in a valet and sends it
     * to the technician.
     */
    protected Serializable send(Serializable msg) throws MessageException
    {
        // The target connector name becomes the message type. The valet goes straight to
        // sendValet, which bypasses the ValetIfc check in TechnicianConnector.send.
        ConnectorValet valet = new ConnectorValet(new Message(getTargetConnector(), msg));
        return sendValet(valet);
    }

    /**
     * get connector name
     */
    public String getTargetConnector()
    {
        return targetConnector;
    }
    
    /**
     * set connector name
     */
    public void setTargetConnector(String targetConnector)
    {
        this.targetConnector = targetConnector;
    }
}
