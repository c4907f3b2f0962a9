package oracle.retail.stores.commext.technician.data;

import java.io.Serializable;

import oracle.retail.stores.commext.manager.ConnectorValetIfc;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.commext.technician.BaseTechnician;
import oracle.retail.stores.foundation.manager.ifc.data.QueuedDataTransactionIfc;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

import org.apache.log4j.Logger;

/**
 * This technician is responsible for routing RetailTransactions to the persistency layer (save to the database).
 */
public class RetailTransactionTechnician extends BaseTechnician implements RetailTransactionTechnicianIfc
{
    // log4j logger
    protected static final Logger logger = Logger.getLogger(RetailTransactionTechnician.class);

    public RetailTransactionTechnician()
    {
        setName("RetailTransactionTechnician");
    }

    /**
     * Process the response received for a message.
     * 
     * @param response The response to process
     * @return The response
     * @exception MessageException Thrown when there is an issue with transmit
     * @exception ValetException Thrown when there is an issue with transmit
     */
    @Override
    protected Serializable processResponse(MessageResponseIfc response) throws MessageException, ValetException
    {
        // A null response yields null and is not logged.
        if (response != null)
        {
            // The guard skips building the response string when debug logging is off.
            if (logger.isDebugEnabled())
            {
                logger.debug(response.toString());
            }

            return response.getResponse();
        }
        return null;
    }

    /**
     * Process the received valet from the manager.
     * 
     * @param valet The valet
     * @exception MessageException Thrown when there is an issue with transmit
     */
    @Override
    protected MessageIfc processValet(ValetIfc valet) throws MessageException, ValetException
    {
        // get the message dispatcher
        MessageDispatcherIfc msgDispatcher = super.getMessageDispatcher();

        MessageIfc msg = null;

        // Queued data transactions are checked first, so a valet that implements both interfaces
        // is sent to the database topic and its own message is ignored.
        if (valet instanceof QueuedDataTransactionIfc)
        {
            // RetailTransaction to use is in the DataTransaction
            msg = msgDispatcher.createMessage(RetailTransactionTechnicianIfc.SAVE_TRANSACTION_TO_DB, valet);
        }
        else if (valet instanceof ConnectorValetIfc)
        {
            ConnectorValetIfc connValet = (ConnectorValetIfc) valet;
            // A connector valet already carries a prebuilt message, which is passed through
            // unchanged.
            msg = connValet.getMessage();
        }
        // Null for any valet that is neither a queued data transaction nor a connector valet.
        return msg;
    }

    /**
     * Translate the MessageException to a ValetException
     * 
     * @param emsg The message exception to translate
     * @return The translated exception
     */
    @Override
    protected ValetException translateException(MessageException emsg)
    {
        // log error message
        logger.error(emsg.getCause(), emsg);

        // return a valet exception
        return new ValetException(emsg);
    }

}
