// Stand-in for the host framework's queued data transaction interface.
package oracle.retail.stores.foundation.manager.ifc.data;

public interface QueuedDataTransactionIfc extends DataTransactionIfc
{
}
