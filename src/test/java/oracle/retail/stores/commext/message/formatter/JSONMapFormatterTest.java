/*
 * Checks JSONMapFormatter's conversion between a flat string map and a JSON-like text, in both
 * directions. It also checks how the formatter turns a REST response body into a map, and how it
 * reports malformed text. toJSON and toMap are static, while translateConnectorResponse works on
 * an instance.
 */
package oracle.retail.stores.commext.message.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.retail.stores.commext.connector.webservice.RESTResponse;
import oracle.retail.stores.commext.message.MessageException;

import org.junit.Test;

/** The JSON-like text the JSONMap formatter writes and reads. */
public class JSONMapFormatterTest
{
    @Test
    public void writesAndReadsPairs() throws Exception
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "a \"quoted\" & b");
        // Quotes and ampersands in values are written as HTML entities, not backslash escapes, and
        // an empty map gives bare braces.
        assertEquals("{\"name\":\"a &quot;quoted&quot; &amp; b\"}", JSONMapFormatter.toJSON(map));
        assertEquals("{}", JSONMapFormatter.toJSON(new HashMap<String, String>()));

        // Commas and braces inside a quoted value stay part of that value instead of splitting
        // tokens.
        Map<String, String> read = JSONMapFormatter.toMap("{\"a\":\"1\", \"b\":\"x,{y}\"}");
        assertEquals("1", read.get("a"));
        assertEquals("x,{y}", read.get("b"));

        // The formatter swaps the body string of the REST response for the parsed map and returns
        // the same response type.
        RESTResponse response = new RESTResponse(null, "{\"k\":\"v\"}");
        RESTResponse translated = (RESTResponse) new JSONMapFormatter().translateConnectorResponse(response).getResponse();
        assertEquals("v", ((Map<?, ?>) translated.getResponse()).get("k"));
    }

    @Test
    public void rejectsUnevenPairs() throws Exception
    {
        try
        {
            // The keys and values give three tokens here, an odd count, so no pairs can be formed.
            JSONMapFormatter.toMap("{\"a\":\"1\",\"b\"}");
            fail("uneven pair accepted");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("An uneven number of tokens was detected parsing JSON.", e.getMessage());
        }
        try
        {
            // Given a plain string instead of a RESTResponse, the uneven text is reported as a
            // MessageException with the RESPONSE_FORMAT code, not as IllegalArgumentException.
            new JSONMapFormatter().translateConnectorResponse("a:b:c");
            fail("uneven response accepted");
        }
        catch (MessageException e)
        {
            assertEquals(MessageException.RESPONSE_FORMAT, e.getErrorCode());
        }
    }
}
