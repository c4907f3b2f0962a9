/*
 * Standard MBean interface exposing the dispatcher name as read-only attribute Name.
 */
package oracle.retail.stores.commext.message.jmx;

public interface MessageDispatcherAgentMBean
{
  public String getName();
}
