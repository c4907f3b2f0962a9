// Stand-in for the host framework's dispatcher management interface.
package oracle.retail.stores.foundation.tour.gate;

public interface DispatcherMBean
{
}
