/*
 * Checks which RoutingActionEnum value each action rule returns from determineAction. Each rule is
 * given either no exception or a MessageException, a retry count, and a flag that the test names
 * treat as marking the last route. The two shared exceptions differ only in error code, which is
 * how the stop and configurable rules tell a filtered message from a real failure.
 */
package oracle.retail.stores.commext.message.rule;

import static oracle.retail.stores.commext.message.rule.RoutingActionEnum.ACTION_COMPLETE;
import static oracle.retail.stores.commext.message.rule.RoutingActionEnum.ACTION_CONTINUE;
import static oracle.retail.stores.commext.message.rule.RoutingActionEnum.ACTION_RETRY;
import static oracle.retail.stores.commext.message.rule.RoutingActionEnum.ACTION_THROW_EXCEPTION;
import static org.junit.Assert.assertSame;

import oracle.retail.stores.commext.message.MessageException;

import org.junit.Test;

/** Each rule's decisions after a success and after an error. */
public class ActionRulesTest
{
    /**
     * The FILTERED code is treated by several rules as a skipped route rather than a failure.
     */
    private static final MessageException FILTERED = new MessageException(MessageException.FILTERED, "filtered");

    /**
     * A connection error, which most rules treat as a real failure.
     */
    private static final MessageException DOWN = new MessageException(MessageException.CONNECTION_ERROR, "down");

    @Test
    public void defaultRuleContinuesOnErrorAndThrowsOnTheLast()
    {
        DefaultActionRule rule = new DefaultActionRule();
        // Without an error the default rule completes. An error continues to the next route,
        // except on the last one, where it throws.
        assertSame(ACTION_COMPLETE, rule.determineAction(null, 0, false));
        assertSame(ACTION_CONTINUE, rule.determineAction(DOWN, 0, false));
        assertSame(ACTION_THROW_EXCEPTION, rule.determineAction(DOWN, 0, true));
    }

    @Test
    public void retryRuleRetriesThenGoesOn()
    {
        RetryActionRule rule = new RetryActionRule();
        rule.setRetries(0); // raised to 1
        // Unlike the default rule, a success continues rather than completes.
        assertSame(ACTION_CONTINUE, rule.determineAction(null, 0, false));
        // With no retries made, an error is retried even on the last route.
        assertSame(ACTION_RETRY, rule.determineAction(DOWN, 0, true));
        // Once the count reaches the limit of 1, an error moves on, or throws if this is the last
        // route.
        assertSame(ACTION_CONTINUE, rule.determineAction(DOWN, 1, false));
        assertSame(ACTION_THROW_EXCEPTION, rule.determineAction(DOWN, 1, true));
    }

    @Test
    public void stopRulesPassFilteredMessagesAndStopOnOtherErrors()
    {
        StopOnErrorActionRule stop = new StopOnErrorActionRule();
        assertSame(ACTION_CONTINUE, stop.determineAction(null, 0, false));
        // A filtered message continues, and on the last route it completes instead of failing.
        assertSame(ACTION_CONTINUE, stop.determineAction(FILTERED, 0, false));
        assertSame(ACTION_COMPLETE, stop.determineAction(FILTERED, 0, true));
        // Any other error throws at once, whatever the route position.
        assertSame(ACTION_THROW_EXCEPTION, stop.determineAction(DOWN, 0, false));

        StopOnErrorForDefaultActionRule forDefault = new StopOnErrorForDefaultActionRule();
        // Differs from StopOnErrorActionRule only in completing after a success instead of
        // continuing.
        assertSame(ACTION_COMPLETE, forDefault.determineAction(null, 0, false));
        assertSame(ACTION_CONTINUE, forDefault.determineAction(FILTERED, 0, false));
        assertSame(ACTION_THROW_EXCEPTION, forDefault.determineAction(DOWN, 0, false));
    }

    @Test
    public void sendToAllRuleOnlyHearsTheLast()
    {
        SendToAllActionRule rule = new SendToAllActionRule();
        // Before the last route, even an error just continues.
        assertSame(ACTION_CONTINUE, rule.determineAction(DOWN, 0, false));
        // On the last route, a success completes and an error throws.
        assertSame(ACTION_COMPLETE, rule.determineAction(null, 0, true));
        assertSame(ACTION_THROW_EXCEPTION, rule.determineAction(DOWN, 0, true));
        // With continue set, a success on the last route continues too.
        rule.setContinue(true);
        assertSame(ACTION_CONTINUE, rule.determineAction(null, 0, true));
    }

    @Test
    public void configurableRuleContinuesOnlyOnChosenCodes()
    {
        ConfigurableActionRule rule = new ConfigurableActionRule();
        // By default only the FILTERED code continues, and every other error throws.
        assertSame(ACTION_COMPLETE, rule.determineAction(null, 0, false));
        assertSame(ACTION_CONTINUE, rule.determineAction(FILTERED, 0, false));
        assertSame(ACTION_THROW_EXCEPTION, rule.determineAction(DOWN, 0, false));
        rule.setContinueOnConnectionError(true);
        // Enabling connection errors lets them continue, but on the last route they still throw.
        assertSame(ACTION_CONTINUE, rule.determineAction(DOWN, 0, false));
        assertSame(ACTION_THROW_EXCEPTION, rule.determineAction(DOWN, 0, true));
    }
}
