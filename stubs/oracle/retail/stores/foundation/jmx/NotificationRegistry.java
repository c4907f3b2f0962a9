// Stand-in for the host framework's notification registry: keeps listeners and sends to them.
package oracle.retail.stores.foundation.jmx;

import javax.management.NotificationBroadcasterSupport;

public class NotificationRegistry extends NotificationBroadcasterSupport
{
}
