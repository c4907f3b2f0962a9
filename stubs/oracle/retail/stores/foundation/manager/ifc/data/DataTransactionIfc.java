// Stand-in for the host framework's data transaction interface: a valet routed by its name.
package oracle.retail.stores.foundation.manager.ifc.data;

import oracle.retail.stores.foundation.tour.manager.ValetIfc;

public interface DataTransactionIfc extends ValetIfc
{
    String getTransactionName();
}
