// Stand-in for the host framework's manager interface.
package oracle.retail.stores.foundation.tour.manager;

public interface ManagerIfc
{
    void startUp();

    void shutdown();
}
