// Stand-in for the host framework's communication exception.
package oracle.retail.stores.foundation.comm;

public class CommException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CommException(String text)
    {
        super(text);
    }
}
