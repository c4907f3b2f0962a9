package oracle.retail.stores.commext.manager;

import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

/**
 * This class is responsible for carrying messages 
 * over transport layers.
 */
public interface ConnectorValetIfc extends ValetIfc
{
    /**
     * Gets the message
     * @return The message
     */
    MessageIfc getMessage();
}
