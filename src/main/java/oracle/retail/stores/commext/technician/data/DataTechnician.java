package oracle.retail.stores.commext.technician.data;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.technician.ConnectorTechnician;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

/**
 * Technician that turns data transactions into messages named after the transaction.
 */
public class DataTechnician extends ConnectorTechnician
{

    public DataTechnician()
    {
        setName("DataTechnician");
    }

    /**
     * @see oracle.retail.stores.commext.technician.BaseTechnician#processValet(oracle.retail.stores.foundation.tour.manager.ValetIfc)
     */
    @Override
    protected MessageIfc processValet(ValetIfc valet) throws MessageException
    {
        try
        {
            // A valet that is not a DataTransactionIfc fails this cast with a ClassCastException,
            // which the Throwable handler below wraps.
            DataTransactionIfc dt = (DataTransactionIfc) valet;
            return getMessageDispatcher().createMessage(dt.getTransactionName(), dt);
        }
        catch(MessageException emsg)
        {
            // A MessageException is rethrown unchanged so the general handler below does not wrap
            // it a second time.
            throw emsg;
        }
        catch(Throwable eth)
        {
            // Every other failure, including a failed cast, is reported as a MessageException with
            // UNKNOWN and the original cause attached.
            throw new MessageException(MessageException.UNKNOWN, "Unexpected exception processing valet", eth);
        }
    }
}
