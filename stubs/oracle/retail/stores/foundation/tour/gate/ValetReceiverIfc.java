// Stand-in for the host framework's valet receiver interface.
package oracle.retail.stores.foundation.tour.gate;

import java.io.Serializable;

import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;

public interface ValetReceiverIfc
{
    Serializable receiveValet(ValetIfc valet) throws ValetException, CommException;
}
