// Stand-in for the commerce REST service that JAXRSWebServiceConnector.main calls: on 127.0.0.1 it
// hands out a session cookie with a confirmation number, logs a session in when both come back,
// and answers the order asked for to the logged-in session.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RestServiceStandIn implements HttpHandler
{
    private static final String CONFIRMATION = "/rest/bean/atg/rest/SessionConfirmation/sessionConfirmationNumber";

    private static final String LOGIN = "/rest/model/atg/userprofiling/InternalProfileActor/login";

    private static final String FETCH_ORDER = "/rest/model/atg/commerce/custsvc/order/MPOSIntegrationActor/fetchOrder";

    private static final Pattern PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"");

    private static class Session
    {
        final String confirmation;

        volatile String login;

        Session(String confirmation)
        {
            this.confirmation = confirmation;
        }
    }

    /**
     * Sessions stay in this map until the process ends, and none ever times out, unlike servlet
     * container sessions, which expire after a period without use.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private final SecureRandom random = new SecureRandom();

    private final HttpServer server;

    public RestServiceStandIn(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/", this);
    }

    /** Serves on 127.0.0.1, on the port given as the first argument (8380 by default). */
    public static void main(String[] args) throws IOException
    {
        RestServiceStandIn standIn = new RestServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8380);
        standIn.start();
        System.out.println("REST stand-in serving at " + standIn.getURL());
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public String getURL()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest";
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> body = parse(exchange.getRequestBody());
        Session session = sessions.get(sessionId(exchange));
        if (CONFIRMATION.equals(path))
        {
            String id = UUID.randomUUID().toString();
            String confirmation = Long.toString(Math.abs(random.nextLong()));
            sessions.put(id, new Session(confirmation));
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
            reply(exchange, 200, "{\"sessionConfirmationNumber\":\"" + confirmation + "\"}");
        }
        else if (session == null || !session.confirmation.equals(body.get("_dynSessConf")))
        {
            reply(exchange, 403, "{\"error\":\"no session or wrong confirmation number\"}");
        }
        else if (LOGIN.equals(path) && body.get("login") != null)
        {
            // Any login value is accepted with no password or credential check, unlike a real
            // profile login, which authenticates the user before the session counts as logged in.
            session.login = body.get("login");
            reply(exchange, 200, "{\"login\":\"" + session.login + "\",\"loggedIn\":\"true\"}");
        }
        else if (FETCH_ORDER.equals(path) && session.login != null && body.get("orderId") != null)
        {
            reply(exchange, 200, "{\"orderId\":\"" + body.get("orderId") + "\",\"agent\":\"" + session.login + "\"}");
        }
        else
        {
            reply(exchange, 404, "{\"error\":\"nothing at " + path + " for this session\"}");
        }
    }

    private static String sessionId(HttpExchange exchange)
    {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null)
        {
            for (String header : cookies)
            {
                Matcher matcher = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(header);
                if (matcher.find())
                {
                    return matcher.group(1);
                }
            }
        }
        return "";
    }

    private static Map<String, String> parse(InputStream in) throws IOException
    {
        // Only flat "name":"value" string pairs are read from the body; numbers, booleans, nested
        // objects and escaped quotes are not handled as a full JSON parser would handle them.
        Map<String, String> pairs = new HashMap<String, String>();
        Matcher matcher = PAIR.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find())
        {
            pairs.put(matcher.group(1), matcher.group(2));
        }
        return pairs;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
