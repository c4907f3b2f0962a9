package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Rule where processing stops on first real failure.  It treats FILTERED as a passing application message.
 */
public class StopOnErrorForDefaultActionRule extends AbstractActionRule
{
    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.rule.AbstractActionRule#determineAction(oracle.retail.stores.commext.message.MessageException, int, boolean)
     */
    @Override
    public RoutingActionEnum determineAction(MessageException emsg, int retryCount, boolean isLast)
    {
        // The result is stored in defaultAction and reset on every call, so setContinue has no
        // lasting effect. Success yields COMPLETE, unlike StopOnErrorActionRule.
        defaultAction = RoutingActionEnum.ACTION_COMPLETE;
        if (emsg != null)
        {
            // FILTERED goes on to the next router, or completes on the last one.
            if (emsg.getErrorCode() == MessageException.FILTERED)
            {
                if (isLast)
                {
                    defaultAction = RoutingActionEnum.ACTION_COMPLETE;
                }
                else
                {
                    defaultAction = RoutingActionEnum.ACTION_CONTINUE;
                }
            }
            else
            {
                defaultAction = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
        }
        return defaultAction;
    }
}
