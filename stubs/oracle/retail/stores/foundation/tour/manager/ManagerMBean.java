// Stand-in for the host framework's manager management interface.
package oracle.retail.stores.foundation.tour.manager;

public interface ManagerMBean
{
}
