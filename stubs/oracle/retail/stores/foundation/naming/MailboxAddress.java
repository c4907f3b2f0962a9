// Stand-in for the host framework's mailbox address: the name a receiver is listed under.
package oracle.retail.stores.foundation.naming;

public class MailboxAddress
{
    private final String name;

    public MailboxAddress(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
