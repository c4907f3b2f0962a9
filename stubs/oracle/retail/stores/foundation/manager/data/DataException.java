// Stand-in for the host framework's data exception.
package oracle.retail.stores.foundation.manager.data;

import oracle.retail.stores.foundation.utility.BaseException;

public class DataException extends BaseException
{
    private static final long serialVersionUID = 1L;

    public DataException(int code, String text)
    {
        super(code, text);
    }

    public DataException(int code, String text, Throwable cause)
    {
        super(code, text, cause);
    }
}
