// Stand-in for the host framework's base exception: an error code, a text and a cause.
package oracle.retail.stores.foundation.utility;

public class BaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    protected int errorCode;

    public BaseException(int code, String text)
    {
        this(code, text, null);
    }

    public BaseException(int code, String text, Throwable cause)
    {
        super(text, cause);
        errorCode = code;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
