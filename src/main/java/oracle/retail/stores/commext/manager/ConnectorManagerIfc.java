package oracle.retail.stores.commext.manager;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.manager.ManagerIfc;

/**
 * This class is responsible for maintaining messages and a service facade
 * for usage by the application.
 */
public interface ConnectorManagerIfc extends ManagerIfc
{
    /** The type of manager */
    public static final String TYPE = "ConnectorManager";

    /**
     * Submit for execution
     * @param message The message to send
     * @return The response after executing the message
     */
    Serializable execute(MessageIfc message) throws ValetException,CommException;
}
