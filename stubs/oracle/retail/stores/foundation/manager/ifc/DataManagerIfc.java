// Stand-in for the host framework's data manager interface.
package oracle.retail.stores.foundation.manager.ifc;

import java.io.Serializable;

import oracle.retail.stores.foundation.manager.data.DataException;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.manager.ifc.data.OnlineListenerIfc;
import oracle.retail.stores.foundation.tour.manager.ManagerIfc;

public interface DataManagerIfc extends ManagerIfc
{
    Serializable execute(DataTransactionIfc dt) throws DataException;

    void addOnlineListener(OnlineListenerIfc listener);
}
