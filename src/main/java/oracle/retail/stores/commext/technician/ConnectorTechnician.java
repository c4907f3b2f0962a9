package oracle.retail.stores.commext.technician;

import java.io.Serializable;

import oracle.retail.stores.commext.manager.ConnectorValetIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

import org.apache.log4j.Logger;

/**
 * Technician that sends the message carried by a ConnectorValetIfc and
 * returns the raw response.
 */
public class ConnectorTechnician extends BaseTechnician
{
    /**
     * Hides BaseTechnician.logger. Methods inherited from the base class still log through their
     * own logger.
     */
    protected static final Logger logger = Logger.getLogger(ConnectorTechnician.class);

    // Technician type
    public static final String TYPE = "ConnectorTechnician";

    protected Serializable processResponse(MessageResponseIfc response) throws MessageException, ValetException
    {
        return response.getResponse();
    }

    protected MessageIfc processValet(ValetIfc valet) throws MessageException, ValetException
    {
        // A valet of any other type throws ClassCastException, which sendMessage reports as a
        // ValetException.
        ConnectorValetIfc connValet = (ConnectorValetIfc)valet;
        return connValet.getMessage();
    }

    protected ValetException translateException(MessageException emsg)
    {
        // Translate or wrap as necessary
        DataException edata = null;
        Throwable eth = resolveNestedException(emsg);
        if (eth instanceof DataException)
        {
            edata = (DataException)eth;
        }
        else if (eth instanceof CommException)
        {
            // A CommException root is wrapped with code 3. A DataException root is passed through
            // unchanged.
            edata = new DataException(3, eth.getLocalizedMessage(), eth);
        }
        else
        {
            // Wrap
            Throwable cause = (eth != null) ? eth : emsg;
            // When there is no cause chain, emsg itself is wrapped with code 0.
            edata = new DataException(0, cause.getLocalizedMessage(), cause);
        }
        return new ValetException(edata);
    }

    /**
     * Sets no name, so the name stays BaseTechnician.TYPE from the inherited constructor.
     */
    public ConnectorTechnician()
    {
    }

    /**
     * Resolves nested exceptions, looking for DataExceptions or
     * CommExceptions as a root.
     * 
     * @param eParent
     * @return the resolved nested exception, or null if there is no cause
     */
    protected Throwable resolveNestedException(Throwable eParent)
    {
        Throwable eNested = getNested(eParent);
        Throwable eTemp;
        // Stops at the first CommException or DataException, otherwise at the deepest cause. A
        // ValetException is resolved recursively and that result is returned as is, or the
        // ValetException itself when it has no cause.
        while (eNested != null && !(eNested instanceof CommException))
        {
            if (eNested instanceof ValetException)
            {
                //unwrap ValetExceptions
                eTemp = resolveNestedException(eNested);
                if (eTemp != null)
                {
                    eNested = eTemp;
                }
                break;
            }
            else if (eNested instanceof DataException)
            {
                //a DataException is a usable root
                break;
            }

            //unwrap everything else
            eTemp = getNested(eNested);
            if (eTemp == null)
            {
                //use what we got
                break;
            }
            else
            {
                //keep drilling for the root error
                eNested = eTemp;
            }
        }
        return eNested;
    }

    protected Throwable getNested(Throwable eth)
    {
    	 // The only place the chain is followed, so overriding this changes how far
    	 // resolveNestedException drills.
    	 return eth.getCause();
       
    }
}
