// Stand-in for the host framework's data manager interface.
package oracle.retail.stores.foundation.manager.ifc;

import oracle.retail.stores.foundation.tour.manager.ManagerIfc;

public interface DataManagerIfc extends ManagerIfc
{
}
