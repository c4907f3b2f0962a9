// Stand-in for the host framework's manager: hands valets to its technician through the Gateway
// directory.
package oracle.retail.stores.foundation.tour.manager;

import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.naming.MailboxAddress;
import oracle.retail.stores.foundation.tour.gate.Gateway;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.gate.ValetReceiverIfc;

public class Manager implements ManagerIfc, ManagerMBean
{
    protected String name;

    protected String technicianName;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTechnicianName(String technicianName)
    {
        this.technicianName = technicianName;
    }

    public void startUp()
    {
    }

    public void shutdown()
    {
    }

    /**
     * Hands the valet to the technician, and tries once more when the first attempt fails to
     * communicate.
     */
    public Object sendValetWithRetry(ValetIfc valet) throws ValetException, CommException
    {
        try
        {
            return sendValet(valet);
        }
        catch (CommException e)
        {
            return sendValet(valet);
        }
    }

    protected Object sendValet(ValetIfc valet) throws ValetException, CommException
    {
        Object receiver = Gateway.getDirectory().lookup(new MailboxAddress(technicianName));
        if (!(receiver instanceof ValetReceiverIfc))
        {
            throw new CommException("Technician " + technicianName + " is not available");
        }
        return ((ValetReceiverIfc) receiver).receiveValet(valet);
    }
}
