// Stand-in for the host framework's marker for its notification types.
package oracle.retail.stores.foundation.jmx;

public interface FoundationNotificationIfc
{
}
