package oracle.retail.stores.commext.message.config;

/**
 * Thrown when a MessageDispatcher or one of its components cannot be configured.
 */
public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param msg what went wrong
     */
    public ConfigurationException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor.
     * @param msg what went wrong
     * @param cause the underlying failure
     */
    public ConfigurationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
