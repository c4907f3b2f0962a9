/*
 * Checks how InstanceOfFilter and MethodResultFilter accept or reject a Message by its payload.
 * Both filters are set through comma-separated strings, and each is exercised before and after its
 * settings change. The last assertions of each test show how the later settings change the result.
 */
package oracle.retail.stores.commext.message.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import oracle.retail.stores.commext.message.Message;

import org.junit.Test;

/** The filters a route can put before its connector. */
public class FiltersTest
{
    @Test
    public void instanceOfFilterWeighsRejectedThenAcceptedTypes()
    {
        InstanceOfFilter filter = new InstanceOfFilter();
        assertFalse(filter.accept(new Message("t", "text"))); // nothing configured

        // Types are a comma-separated list of class names. The unresolvable name does not stop the
        // String payload from passing as a CharSequence. The Integer 5 fails until unknown types
        // are accepted.
        filter.setAcceptedTypes("java.lang.CharSequence,no.such.Type");
        assertTrue(filter.accept(new Message("t", "text")));
        assertFalse(filter.accept(new Message("t", 5)));
        filter.setUnknownTypesAccepted(true);
        assertTrue(filter.accept(new Message("t", 5)));

        InstanceOfFilter rejecting = new InstanceOfFilter();
        // With only a rejected type, a Number payload fails and an unrelated type such as Date
        // passes.
        rejecting.setRejectedTypes("java.lang.Number");
        assertFalse(rejecting.accept(new Message("t", 5)));
        assertTrue(rejecting.accept(new Message("t", new Date())));
        rejecting.setAcceptedTypes("java.lang.Integer"); // not consulted, but unknown types now fail
        assertFalse(rejecting.accept(new Message("t", 5)));
        assertFalse(rejecting.accept(new Message("t", new Date())));
    }

    @Test
    public void methodResultFilterComparesEachResult()
    {
        MethodResultFilter filter = new MethodResultFilter();
        // Names and results pair by position: isEmpty must give "false" and size must give "1".
        // noSuchMethod has no result paired with it.
        filter.setMethodNames("isEmpty,size,noSuchMethod");
        filter.setMethodResults("false,1");
        filter.setAccept(true);
        ArrayList<String> one = new ArrayList<String>();
        one.add("x");
        // A one-element list gives isEmpty false and size 1, so every compared result matches and
        // the message is accepted.
        assertTrue(filter.accept(new Message("t", one)));
        assertFalse(filter.accept(new Message("t", new ArrayList<String>())));

        // With accept false the outcome is inverted, so the empty list that failed above now
        // passes.
        filter.setAccept(false);
        assertTrue(filter.accept(new Message("t", new ArrayList<String>())));
    }
}
