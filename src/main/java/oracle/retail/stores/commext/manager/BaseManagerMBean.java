package oracle.retail.stores.commext.manager;

import oracle.retail.stores.foundation.tour.manager.ManagerMBean;

/**
 * Management interface definition for the manager.
 * 
 */
public interface BaseManagerMBean extends ManagerMBean
{
}
