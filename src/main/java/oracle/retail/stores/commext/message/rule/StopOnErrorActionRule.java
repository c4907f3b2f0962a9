package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Rule where processing stops on first failure other than FILTERED.
 */
public class StopOnErrorActionRule extends AbstractActionRule
{
    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.rule.AbstractActionRule#determineAction(oracle.retail.stores.commext.message.MessageException, int, boolean)
     */
    @Override
    public RoutingActionEnum determineAction(MessageException emsg, int retryCount, boolean isLast)
    {
        // Success keeps the inherited CONTINUE, so the next router is still tried.
        RoutingActionEnum action = defaultAction;
        if (emsg != null)
        {
            // FILTERED is not treated as a failure. Every other code throws at once, even before
            // the last router.
            if (emsg.getErrorCode() == MessageException.FILTERED)
            {
                action = isLast ? RoutingActionEnum.ACTION_COMPLETE : RoutingActionEnum.ACTION_CONTINUE;
            }
            else
            {
                action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
        }
        return action;
    }

}
