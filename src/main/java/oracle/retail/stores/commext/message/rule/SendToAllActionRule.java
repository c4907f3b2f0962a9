package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Rule where all routers are attempted; an exception is thrown at the end only
 * if the last router failed.  No stops along the way for any responses.
 */
public class SendToAllActionRule extends AbstractActionRule
{
    public SendToAllActionRule()
    {
        defaultAction = RoutingActionEnum.ACTION_COMPLETE;
    }

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.rule.AbstractActionRule#determineAction(oracle.retail.stores.commext.message.MessageException, int, boolean)
     */
    @Override
    public RoutingActionEnum determineAction(MessageException emsg,
                                             int retryCount,
                                             boolean isLast)
    {
        RoutingActionEnum action = null;
        // Errors on routers before the last are not reported, and processing goes on regardless.
        if (!isLast)
        {
            action = RoutingActionEnum.ACTION_CONTINUE;
        }
        else
        {
            if (emsg != null)
            {
                action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
            else
            {
                // Only the last router's outcome decides. Its error throws, and its success
                // returns COMPLETE unless setContinue(true) was called.
                action =  defaultAction;
            }
        }
        return action;
    }
}
