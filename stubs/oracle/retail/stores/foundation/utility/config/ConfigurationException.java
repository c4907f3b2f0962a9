// Stand-in for the host framework's configuration exception.
package oracle.retail.stores.foundation.utility.config;

import oracle.retail.stores.foundation.utility.BaseException;

public class ConfigurationException extends BaseException
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String text)
    {
        super(0, text);
    }
}
