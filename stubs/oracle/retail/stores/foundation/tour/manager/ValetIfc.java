// Stand-in for the host framework's valet: the serializable request a manager hands a technician.
package oracle.retail.stores.foundation.tour.manager;

import java.io.Serializable;

public interface ValetIfc extends Serializable
{
}
