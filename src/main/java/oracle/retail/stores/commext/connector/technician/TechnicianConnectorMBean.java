/*
 * Declares one read-only attribute, the technician name, for management access.
 */
package oracle.retail.stores.commext.connector.technician;

public interface TechnicianConnectorMBean
{
    public String getTechnicianName();
}
