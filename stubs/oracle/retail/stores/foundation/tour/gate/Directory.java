// Stand-in for the host framework's directory: receivers listed by name.
package oracle.retail.stores.foundation.tour.gate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.retail.stores.foundation.naming.MailboxAddress;

public class Directory
{
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

    public void bind(String name, Object receiver)
    {
        entries.put(name, receiver);
    }

    public void unbind(String name)
    {
        entries.remove(name);
    }

    /** Returns the receiver listed under the address's name, or null. */
    public Object lookup(MailboxAddress address)
    {
        return entries.get(address.getName());
    }
}
