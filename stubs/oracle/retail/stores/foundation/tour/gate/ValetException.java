// Stand-in for the host framework's valet exception.
package oracle.retail.stores.foundation.tour.gate;

public class ValetException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ValetException(String text)
    {
        super(text);
    }

    public ValetException(Throwable cause)
    {
        super(cause);
    }
}
