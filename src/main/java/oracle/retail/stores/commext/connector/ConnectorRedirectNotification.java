package oracle.retail.stores.commext.connector;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;

/**
 * Notification for when one runs into a redirect message.
 */
public class ConnectorRedirectNotification extends ConnectorNotification
{

    private static final long serialVersionUID = 7150411397988701367L;

    /** Message that will be redirected. */
    protected MessageIfc redirectMsg;

    /**
     * Exception that occurred and the receiver wants to inform
     * to the sender.
     */
    protected MessageException redirectException;

    /**
     *  Constructor
     *  @param connector
     *  @param seqNbr
     *  @param dispatcher
     *  @param msg
     */
    public ConnectorRedirectNotification(ConnectorIfc connector,
                                          long seqNbr,
                                          String dispatcher,
                                          MessageIfc msg)
    {
        // The type is always the redirect type. The redirect exception starts null; a listener
        // sets it to report a failure back to Connector.redirectMessage, which throws it only when
        // exceptions are not ignored.
        super(ConnectorMBean.NOTIFICATION_TYPE_REDIRECT, connector, seqNbr, dispatcher);
        redirectMsg = msg;
    }

    /**
     *  Get the message to redirect.
     *  @return  the message
     */
    public MessageIfc getRedirectMessage()
    {
        return redirectMsg;
    }

    /**
     *  Get the exception that occurred.
     *  @return  the exception
     */
    public MessageException getRedirectException()
    {
        return redirectException;
    }

    /**
     *  Set the exception that occurred.
     */
    public void setRedirectException(MessageException redirectException)
    {
        this.redirectException = redirectException;
    }
}
