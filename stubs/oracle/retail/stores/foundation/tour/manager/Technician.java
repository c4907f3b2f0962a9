// Stand-in for the host framework's technician: a named valet receiver the host starts and stops.
package oracle.retail.stores.foundation.tour.manager;

import oracle.retail.stores.foundation.tour.gate.ValetReceiverIfc;

public abstract class Technician implements ValetReceiverIfc
{
    protected String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void startUp()
    {
    }

    public void shutdown()
    {
    }
}
