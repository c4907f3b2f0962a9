package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Default rule: on error, continue to the next router; throw the exception
 * only when the last router fails.
 */
public class DefaultActionRule extends AbstractActionRule
{
    public DefaultActionRule()
    {
        // A successful send completes, so later routers are tried only after an error.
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
        if (emsg != null)
        {
            // Errors move on to the next router whatever their code or retryCount. Only the last
            // router's error reaches the caller.
            if (isLast)
            {
                action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
            else
            {
                action = RoutingActionEnum.ACTION_CONTINUE;
            }
        }
        else
        {
            action = defaultAction;
        }
        return action;
    }
}
