package oracle.retail.stores.commext.manager;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.foundation.tour.manager.ManagerIfc;

/**
 * This class is responsible for maintaining messages and a service facade
 * for usage by the application.
 * 
 */
public interface BaseManagerIfc extends ManagerIfc
{
     /** The type of manager */
    public static final String TYPE = "BaseManager";

    /**
     * Sends the message through the manager's dispatcher and returns its response. Routing and
     * delivery failures surface as MessageException.
     */
    MessageResponseIfc sendMessage(MessageIfc msg) throws MessageException;
}
