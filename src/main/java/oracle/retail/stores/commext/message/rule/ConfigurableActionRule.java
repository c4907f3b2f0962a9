/*
 * Decides what a dispatcher does after a send by looking up the exception's error code in a table
 * of per-code continue flags. The constructor sets only FILTERED to continue and makes completion
 * the answer when no exception arrives; each setter then flips the flag for one code. With an
 * exception present, the last router always throws, and earlier routers continue or throw by the
 * flag.
 */
package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Configurable rule for error action. Each error code can
 * be specified to either continue or throw the exception to the caller of the
 * Technician.
 */
public class ConfigurableActionRule extends AbstractActionRule
{
    /**
     * Indexed directly by error code, so every code reaching canContinue must lie in 0 to 99; a
     * negative code or one of 100 or more raises ArrayIndexOutOfBoundsException.
     */
    protected boolean continueFlags[] = new boolean[100];

    public ConfigurableActionRule()
    {
        // Only FILTERED continues at first. Every other code throws until its setter enables it.
        for (int i = 0; i < continueFlags.length; i++)
        {
            if (i == MessageException.FILTERED)
            {
                continueFlags[i] = true;
            }
            else
            {
                continueFlags[i] = false;
            }
        }
        // With no exception, determineAction returns this value, so a clean send ends routing
        // instead of continuing as the base class default would.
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
            // The last router has no later router to fall back on, so any exception there is
            // thrown even when its code's flag allows continuing; for example, a FILTERED code on
            // the last router still throws.
            if (isLast)
            {
                action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
            }
            else
            {
                if (canContinue(emsg))
                {
                    action = RoutingActionEnum.ACTION_CONTINUE;
                }
                else
                {
                    action = RoutingActionEnum.ACTION_THROW_EXCEPTION;
                }
            }
        }
        else
        {
            // No exception means success, which returns ACTION_COMPLETE unless setContinue(true)
            // has since changed defaultAction.
            action = defaultAction;
        }
        return action;
    }

    /**
     * Reads the flag stored for the exception's code; the exception must be non-null, which
     * determineAction checks before calling.
     */
    protected boolean canContinue(MessageException emsg)
    {
        return continueFlags[emsg.getErrorCode()];
    }

    public void setContinueOnNoError(boolean value)
    {
        continueFlags[MessageException.UNKNOWN] = value;
    }

    public void setContinueOnInvalidRequest(boolean value)
    {
        continueFlags[MessageException.INVALID_REQUEST_ERROR] = value;
    }

    public void setContinueOnWarning(boolean value)
    {
        continueFlags[MessageException.WARNING] = value;
    }

    public void setContinueOnConnectionError(boolean value)
    {
        continueFlags[MessageException.CONNECTION_ERROR] = value;
    }

    public void setContinueOnConfigError(boolean value)
    {
        continueFlags[MessageException.CONFIG_ERROR] = value;
    }

    public void setContinueOnNoResponse(boolean value)
    {
        continueFlags[MessageException.NO_RESPONSE] = value;
    }

    public void setContinueOnRequestFormatError(boolean value)
    {
        continueFlags[MessageException.REQUEST_FORMAT] = value;
    }

    public void setContinueOnQueueOpError(boolean value)
    {
        continueFlags[MessageException.QUEUE_OP_FAILED] = value;
    }

    public void setContinueOnDuplicateRequestError(boolean value)
    {
        continueFlags[MessageException.DUPLICATE_REQUEST] = value;
    }

    public void setContinueOnQueueThresholdWarning(boolean value)
    {
        continueFlags[MessageException.QUEUE_THRESHOLD_WARNING] = value;
    }

    public void setContinueOnQueueFullError(boolean value)
    {
        continueFlags[MessageException.QUEUE_FULL_ERROR] = value;
    }

    public void setContinueOnQueueLockError(boolean value)
    {
        continueFlags[MessageException.QUEUE_LOCK] = value;
    }

    public void setContinueOnResponseSizeError(boolean value)
    {
        continueFlags[MessageException.RESPONSE_SIZE] = value;
    }

    public void setContinueOnConnectionOpenError(boolean value)
    {
        continueFlags[MessageException.CONNECTION_OPEN_ERROR] = value;
    }
}
