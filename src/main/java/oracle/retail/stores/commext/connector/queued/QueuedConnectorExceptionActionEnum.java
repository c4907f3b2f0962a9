package oracle.retail.stores.commext.connector.queued;

/**
 * QueuedConnectorExceptionActionEnum represents the action to be processed for that specific message
 * that generated the exception.
 */
public class QueuedConnectorExceptionActionEnum
{
    /**
     * Retry the message.
     */
    public static final QueuedConnectorExceptionActionEnum MESSAGE_RETRY =
            new QueuedConnectorExceptionActionEnum("retry", "retry message");

    /**
     * Remove the message from the queue.
     */
    public static final QueuedConnectorExceptionActionEnum MESSAGE_REMOVE =
            new QueuedConnectorExceptionActionEnum("remove", "remove message from queue");

    /**
     * Redirect the message.
     */
    public static final QueuedConnectorExceptionActionEnum MESSAGE_REDIRECT =
        new QueuedConnectorExceptionActionEnum("retry", "redirect message");

    /**
     * type
     */
    private String type;

    /**
     * description
     */
    private String description;

    /**
     * Creates a exception action instance.
     *
     * @param actionType the type of exception action.
     * @param actionDescription the description of the exception action.
     */
    protected QueuedConnectorExceptionActionEnum(String actionType, String actionDescription)
    {
        // handleException compares instances by reference, not by type. Type strings are not
        // unique, since retry and redirect share "retry". An instance that matches none of the
        // three constants is ignored by handleException.
        this.type = actionType;
        this.description = actionDescription;
    }

    /**
     * Gets the exception action type.
     *
     * @return the action type.
     */
    public String getType()
    {
        // This is not a unique key, because two constants share the same type.
        return this.type;
    }

    /**
     * Gets the exception action description.
     *
     * @return the action description.
     */
    public String getDescription()
    {
        return this.description;
    }
}
