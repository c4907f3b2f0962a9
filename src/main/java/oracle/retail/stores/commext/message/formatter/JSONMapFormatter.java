package oracle.retail.stores.commext.message.formatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.retail.stores.commext.connector.webservice.RESTResponse;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponse;
import oracle.retail.stores.commext.message.MessageResponseIfc;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * This formatter will process input messages into a translated form for a
 * remote HTTP server. The input message should be a Map of String objects.
 */
public class JSONMapFormatter implements FormatterIfc {

    /**
     * Local logger used to output debugging information.
     */
    protected static final Logger logger = Logger.getLogger(JSONMapFormatter.class);

    /**
     * Converts a map of key/value pairs into a more parse-able
     * JSON-like format.
     * @param keyValuePairs A map of properties
     * @return The String value based on the map.
     */
    public static String toJSON(Map<String, String> keyValuePairs) {
        // Ten characters per entry is only an initial capacity guess; the builder grows as needed.
        StringBuilder json = new StringBuilder(keyValuePairs.size() * 10);
        json.append("{");

        for (String key : keyValuePairs.keySet()) {
            // Escaping is XML 1.1, not JSON: a quote becomes &quot; and & becomes &amp;. No raw
            // quote reaches the output, which toMap depends on to find string boundaries. Commas
            // and colons are left as they are.
            String safeText = StringEscapeUtils.escapeXml11(key);
            json.append("\"").append(safeText).append("\"");
            json.append(":");
            // A null value comes back null from the escaper and is appended as the text null.
            safeText = StringEscapeUtils.escapeXml11(keyValuePairs.get(key));
            json.append("\"").append(safeText).append("\"");
            json.append(",");
        }

        // Example: {a=1, b=2} becomes {"a":"1","b":"2"}, in the map's iteration order. An empty
        // map becomes {}.
        if (keyValuePairs.isEmpty()) {
            json.append("}");
        } else {
            // replace the trailing comma with the closing brace
            int len = json.length();
            json.replace(len - 1,len,"}");
        }
        return json.toString();
    }

    /**
     * Converts a JSON-like String of comma-delimited, colon-separated
     * key value pairs to a Map.
     * @param json the JSON String to convert
     * @return a map based on the input string
     * @throws IllegalArgumentException if a pair does not have exactly two tokens
     */
    public static HashMap<String,String> toMap(String json)
    throws IllegalArgumentException
    {
        List<String> keyValuePairs = new ArrayList<String>();
        boolean insideQuotes = false;
        StringBuilder strippedString = new StringBuilder();
        // Braces and quotes outside a value are dropped, and unquoted commas split pairs. Example:
        // {"a":"1","b":"x,y"} gives the pairs a:1 and b:x,y.
        for (int i = 0; i < json.length(); i++)
        {
            char ch = json.charAt(i);
            switch (ch)
            {
                case '{':
                case '}':
                    if (insideQuotes)
                    {
                        strippedString.append(ch);
                    }
                    break;
                case '"':
                    // toggle whether or not we are inside quotes
                    insideQuotes = !insideQuotes;
                    break;
                case ',':
                    if (!insideQuotes)
                    {
                        keyValuePairs.add(strippedString.toString());
                        strippedString.setLength(0);
                        break;
                    }
                // A comma inside quotes falls through here and is kept as text.
                default:
                    strippedString.append(ch);
            }

        }
        // The last segment is always added, so "{}" or an empty string leaves one empty pair and
        // ends in IllegalArgumentException.
        keyValuePairs.add(strippedString.toString());
        HashMap<String,String> result = new HashMap<String, String>(keyValuePairs.size() * 2);
        for (String keyValuePair : keyValuePairs)
        {
            StringTokenizer tokens = new StringTokenizer(keyValuePair, ":");
            // StringTokenizer skips empty tokens, so "a:" gives one token and "a:b:c" gives three;
            // both throw. A colon inside a key or value therefore fails even when quoted. Values
            // are not unescaped, so &quot; stays as written.
            if (tokens.countTokens() == 2)
            {
                // A repeated key keeps its last value.
                result.put(tokens.nextToken().trim(), tokens.nextToken().trim());
            }
            else
            {
                throw new IllegalArgumentException("An uneven number of tokens was detected parsing JSON.");
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#formatConnectorMessage(oracle.retail.stores.commext.message.MessageIfc)
     */
    @Override
    @SuppressWarnings("unchecked")
    public Serializable formatConnectorMessage(MessageIfc message)
    throws MessageException
    {
        Serializable data = message.getMessageData();
        if (logger.isDebugEnabled()) {
            logger.debug("Formatting to JSON: " + data);
        }
        // The unchecked cast means a map holding non-String keys or values fails with
        // ClassCastException inside toJSON.
        if (data instanceof Map) {
            return toJSON((Map<String,String>)data);
        }
        else {
            logger.debug("Ignoring message data since it is not a map.");
            // Non-map data is sent unchanged.
            return data;
        }
    }

    /* (non-Javadoc)
     * @see oracle.retail.stores.commext.message.formatter.FormatterIfc#translateConnectorResponse(java.io.Serializable)
     */
    @Override
    public MessageResponseIfc translateConnectorResponse(Serializable response)
    throws MessageException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Translating to map: \"" + response + "\"");
        }
        if (response != null) {
            try
            {
                if (response instanceof RESTResponse)
                {
                    RESTResponse restResponse = (RESTResponse)response;
                    // The REST response object is modified in place, and its body is replaced by
                    // the parsed map.
                    restResponse.setResponse(toMap(restResponse.getResponse().toString()));
                    return new MessageResponse(restResponse);
                }
                else
                {
                    return new MessageResponse(toMap(response.toString()));
                }
            }
            catch (IllegalArgumentException e)
            {
                // A parse failure is logged and fails the response with RESPONSE_FORMAT; only a null
                // response yields a null result.
                logger.error("An uneven number of tokens was detected parsing JSON from \"" + response + "\"");
                throw new MessageException(MessageException.RESPONSE_FORMAT, e.getMessage(), e);
            }
        }
        return null;
    }
}
