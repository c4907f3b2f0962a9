package oracle.retail.stores.commext.message;

import oracle.retail.stores.commext.message.rule.RoutingActionEnum;
import oracle.retail.stores.commext.message.rule.SubsequentActionRuleIfc;

import org.apache.log4j.Logger;

/**
 * Defines a class responsible for routing individual message types within the MessageDispatcher.
 * 
 */
public class MessageRouter implements MessageRouterIfc
{
    /**
     * Logger
     */
    protected static Logger logger = Logger.getLogger(MessageRouter.class);

    /** The name of the type this router is configured to handle */
    protected String type;

    /** Connections used, in order, to send messages of this type */
    protected RouterConnection[] typeConnectors;

    /** The dispatch rule mapping exceptions to routing actions */
    protected SubsequentActionRuleIfc dispatchRule;

    /**
     * Constructs an object for the named message type.
     * 
     * @param typeName The name of the message type concerned with this router
     * @param typeDispatchRule The rule that controls the post-connector send actions
     * @param connectors The array of connectors to use for sending messages for this type
     */
    public MessageRouter(String typeName, SubsequentActionRuleIfc typeDispatchRule, RouterConnection[] connectors)
    {
        type = typeName;
        typeConnectors = connectors;
        dispatchRule = typeDispatchRule;
    }

    /**
     * {@inheritDoc}
     */
    public String getTypeName()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOpen(boolean allRoutes)
    {
        if (allRoutes)
            return isAllRoutesOpen();
        else
            return isOneRouteOpen();
    }

    /**
     * Are all connections open.
     * 
     * @return true or false
     */
    private boolean isAllRoutesOpen()
    {
        boolean available = true;
        for (int i = 0; i < typeConnectors.length; i++)
        {
            if (!typeConnectors[i].isOpen())
            {
                available = false;
                break;
            }
        }
        return available;
    }

    /**
     * Is at least one connection open.
     * 
     * @return true or false
     */
    private boolean isOneRouteOpen()
    {
        boolean available = false;
        for (int i = 0; i < typeConnectors.length; i++)
        {
            if (typeConnectors[i].isOpen())
            {
                available = true;
                break;
            }
        }
        return available;
    }

    /**
     * Passes the message down the line of connectors to send this message out.
     * 
     * @param msg the message to send
     * @return The response of the request.
     * @throws MessageException
     */
    public MessageResponseIfc processMessage(MessageIfc msg) throws MessageException
    {
        MessageResponseIfc response = null;
        MessageException exception = null;
        int retryCount = 0;
        boolean isLast = false;
        // With no connections, lastIdx is -1. The loop never runs, the rule is never asked, and
        // null is returned.
        int lastIdx = typeConnectors.length - 1;

        RoutingActionEnum ctrlAction = RoutingActionEnum.ACTION_COMPLETE;

        // idx advances only on CONTINUE. RETRY resends to the same connector with a higher
        // retryCount, and any action not handled below also repeats the same connector. The rule
        // must eventually return COMPLETE, CONTINUE or THROW_EXCEPTION.
        for (int idx = 0; idx <= lastIdx;)
        {
            // Only the exception is reset each pass. After a failed attempt, response still holds
            // the last successful response from an earlier connector, if any.
            exception = null;
            try
            {
                if (logger.isInfoEnabled())
                    logger.info("Message Router " + type + " sending message type " + msg.getMessageType() + " to connector " + typeConnectors[idx].connector.getName());
                response = typeConnectors[idx].sendMessage(msg);
            }
            catch (MessageException emsg)
            {
                if (logger.isDebugEnabled())
                    logger.debug("Message Router " + type + " encountered MessageException sending to " + typeConnectors[idx].connector.getName(), emsg);
                exception = emsg;
            }

            // isLast tells the rule there is no next connector. CONTINUE on the last connection
            // ends the loop and returns the current response.
            isLast = idx == lastIdx;
            ctrlAction = dispatchRule.determineAction(exception, retryCount, isLast);
            if (logger.isDebugEnabled())
            {
                String expMsg = null;
                if (exception == null)
                    expMsg = "exception==null";
                else
                    expMsg = exception.getMessage();
                logger.debug("Message Router " + type + " determined action of " + ctrlAction + " with parameters exception: " + expMsg + ", retryCount: " + retryCount + ", isLast: " + isLast);
            }
            if (ctrlAction == RoutingActionEnum.ACTION_COMPLETE)
            {
                // On COMPLETE an earlier response is returned even if this attempt failed. The
                // exception is thrown only when there is no response at all.
                if (response == null && exception != null)
                    throw exception;
                return response;
            }
            else if (ctrlAction == RoutingActionEnum.ACTION_CONTINUE)
            {
                // Each connector gets its own retry count, starting at 0.
                retryCount = 0;
                ++idx;
            }
            else if (ctrlAction == RoutingActionEnum.ACTION_RETRY)
            {
                ++retryCount;
            }
            else if (ctrlAction == RoutingActionEnum.ACTION_THROW_EXCEPTION)
            {
                throw exception;
            }
        }

        return response;
    }
}
