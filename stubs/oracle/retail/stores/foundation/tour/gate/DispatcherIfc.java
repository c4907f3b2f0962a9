// Stand-in for the host framework's dispatcher interface.
package oracle.retail.stores.foundation.tour.gate;

public interface DispatcherIfc
{
    void shutdown();
}
