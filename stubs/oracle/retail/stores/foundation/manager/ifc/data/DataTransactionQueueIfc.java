// Stand-in for the host framework's data transaction queue interface.
package oracle.retail.stores.foundation.manager.ifc.data;

import java.util.Enumeration;

public interface DataTransactionQueueIfc
{
    boolean isEmpty();

    int getQueuedTransactionCount();

    Enumeration<DataTransactionIfc> getTransactions();
}
