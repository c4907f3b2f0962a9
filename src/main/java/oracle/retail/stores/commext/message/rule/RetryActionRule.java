package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

import org.apache.log4j.Logger;

/**
 * Rule where a failed message is retried a configurable number of times
 * (1 by default) before the exception is thrown on the last router.
 */
public class RetryActionRule extends AbstractActionRule
{
    protected static final Logger logger = Logger.getLogger(RetryActionRule.class);
    protected int retries = 1;

    @Override
    public RoutingActionEnum determineAction(MessageException emsg, int retryCount, boolean isLast)
    {
        // A successful send keeps the inherited CONTINUE default, so the next router is still
        // tried.
        RoutingActionEnum action = defaultAction;
        if (emsg != null)
        {
            // Example: with retries 2, counts 0 and 1 give RETRY. At count 2 a non-last router
            // gets CONTINUE and the last one throws.
            if (retryCount < retries)
            {
                action = RoutingActionEnum.ACTION_RETRY;
            }
            else if (isLast)
            {
                action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
        }
        return action;
    }

    public void setRetries(int count)
    {
        // Values below 1 are logged and replaced by 1.
        if (count < 1)
        {
            logger.warn("Cannot set retries to " + count);
            count = 1;
        }
        retries = count;
    }
}
