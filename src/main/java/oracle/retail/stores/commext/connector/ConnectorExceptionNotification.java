package oracle.retail.stores.commext.connector;

/**
 * Notification for when one runs into an exception.
 */
public class ConnectorExceptionNotification extends ConnectorNotification
{

    private static final long serialVersionUID = 8862656430696274755L;

    /**
     * Exception that occurred.
     */
    protected Throwable exception;

    /**
     *  Constructor
     *  @param msgType    Message type
     *  @param connector
     *  @param seqNbr
     *  @param eth
     */
    public ConnectorExceptionNotification(String msgType,
                                          ConnectorIfc connector,
                                          long seqNbr,
                                          Throwable eth,
                                          String dispName)
    {
        // The notification type comes from the caller; Connector passes the exception type. The
        // exception is stored as given and may be null.
        super(msgType, connector, seqNbr, dispName);
        exception = eth;
    }

    /**
     *  Get the exception for the statistic.
     *  @return  the exception
     */
    public Throwable getException()
    {
        return exception;
    }
}
