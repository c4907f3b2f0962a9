/*
 * Base routing rule that answers every determineAction call with one stored action, whatever the
 * exception, retry count or router position. Subclasses either override determineAction or reuse
 * defaultAction, and setContinue switches that stored action between continue and complete.
 */
package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

public abstract class AbstractActionRule implements SubsequentActionRuleIfc
{
    protected RoutingActionEnum defaultAction = RoutingActionEnum.ACTION_CONTINUE;

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.rule.SubsequentActionRuleIfc#determineAction(oracle.retail.stores.commext.message.MessageException, int, boolean)
     */
    @Override
    public RoutingActionEnum determineAction(MessageException emsg, int retryCount, boolean isLast)
    {
        return defaultAction;
    }

    public void setContinue(boolean shouldContinue)
    {
        if (shouldContinue)
        {
            defaultAction = RoutingActionEnum.ACTION_CONTINUE;
        }
        else
        {
            defaultAction = RoutingActionEnum.ACTION_COMPLETE;
        }
    }
}
