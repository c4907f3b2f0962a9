// Stand-in for the host framework's file queue exception.
package oracle.retail.stores.foundation.utility;

public class FileQueueException extends BaseException
{
    private static final long serialVersionUID = 1L;

    public FileQueueException(int code, String text)
    {
        super(code, text);
    }

    public FileQueueException(int code, String text, Throwable cause)
    {
        super(code, text, cause);
    }
}
