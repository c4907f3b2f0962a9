package oracle.retail.stores.commext.message.rule;

import oracle.retail.stores.commext.message.MessageException;

/**
 * Rule used by a message dispatcher to know what action to take after a
 * message send, in particular when it encounters a MessageException.
 * 
 * Implementation example:
 * <code><pre>
 * public class RetryActionRule extends AbstractActionRule
 * {
 *     //implementation
 * }
 * </pre></code>
 */
public interface SubsequentActionRuleIfc
{
    /**
     * Retrieve the next {@link oracle.retail.stores.commext.message.rule.RoutingActionEnum RoutingActionEnum}
     * action to take after a send.
     * 
     * @param emsg thrown by the router on the send, or null
     * @param retryCount number of times that the message has been attempted
     * @param isLast the last router configured
     * @see oracle.retail.stores.commext.message.rule.RoutingActionEnum
     * @return RoutingActionEnum indicating what action to take
     */
    public RoutingActionEnum determineAction(MessageException emsg,
                                             int retryCount,
                                             boolean isLast);
}
