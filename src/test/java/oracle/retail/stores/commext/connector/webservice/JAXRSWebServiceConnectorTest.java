/*
 * Runs a local HttpServer whose handler answers with a description of each request, so every
 * assertion can read what the connector sent. rest.xml receives the server's URL and the URL of a
 * port with nothing listening. The tests cover HTTP methods, request bodies, session cookies,
 * session ids in the path, explicit redirects, Basic authentication, JSON responses and error
 * statuses. A last test runs the connector's main method against a RestServiceStandIn and checks
 * what it prints.
 */
package oracle.retail.stores.commext.connector.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.ws.rs.core.NewCookie;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.RestServiceStandIn;

/** REST calls through the JAX-RS connector. */
public class JAXRSWebServiceConnectorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private HttpServer http;

    private MessageDispatcherIfc dispatcher;

    @Before
    public void start() throws Exception
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /rest goes to answer.
        http.createContext("/rest", this::answer);
        http.start();
        int closedPort;
        // The socket is bound only to learn a free port and then closed, so the down URL points at
        // a port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            closedPort = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/rest";
        // Set before the dispatcher starts and cleared in release. pw is the password the
        // /rest/secure branch accepts for user svc.
        System.setProperty("rest.wallet", "pw");
        dispatcher = Dispatchers.start("rest", Dispatchers.script(folder.getRoot(),
                "oracle/retail/stores/commext/connector/webservice/rest.xml", "url", base, "down",
                "http://127.0.0.1:" + closedPort + "/rest"), server);
    }

    @After
    public void release() throws Exception
    {
        Dispatchers.release(dispatcher, server);
        http.stop(0);
        System.clearProperty("rest.wallet");
    }

    /** Describes each request: method, raw path, cookies, content type and body. */
    private void answer(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getRawPath();
        // An absent header is concatenated as "null", so a bodiless GET reads "GET
        // /rest/items/1|null|null|".
        String text = exchange.getRequestMethod() + " " + path + "|" + exchange.getRequestHeaders().getFirst("Cookie") + "|"
                + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        if (path.equals("/rest"))
        {
            text = "{\"status\":\"ok\"}";
        }
        else if (path.equals("/rest/login"))
        {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
        }
        else if (path.equals("/rest/old"))
        {
            // The 302 points to /rest/new on the same server, and that path falls through to the
            // default description.
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/new");
            status = 302;
        }
        else if (path.equals("/rest/missing"))
        {
            // The 404 still carries the request description, and the test expects it in the
            // exception message.
            status = 404;
        }
        else if (path.equals("/rest/secure"))
        {
            String expected = "Basic " + Base64.getEncoder().encodeToString("svc:pw".getBytes(StandardCharsets.UTF_8));
            text = expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? "welcome" : "denied";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // text is never empty, so the length is positive and the body is sent with a fixed length;
        // a length of 0 would make HttpServer send a chunked response.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private RESTResponse send(String type, Serializable request) throws MessageException
    {
        return (RESTResponse) dispatcher.sendMessage(new Message(type, request)).getResponse();
    }

    private String body(Serializable request) throws MessageException
    {
        return (String) send("rest", request).getResponse();
    }

    @Test
    public void callsTheServiceWithEachMethodAndBody() throws Exception
    {
        // A bare string is sent as a GET to that path under the base URL.
        assertEquals("GET /rest/items/1|null|null|", body("items/1"));
        for (String method : new String[] {"POST", "PUT"})
        {
            assertEquals(method + " /rest/items|null|application/json|{\"a\":\"1\"}",
                    body(new RESTRequest("items", "{\"a\":\"1\"}", method)));
            // A map body is sent as form fields, and a string body as JSON.
            assertEquals(method + " /rest/items|null|application/x-www-form-urlencoded|f=v",
                    body(new RESTRequest("items", Collections.singletonMap("f", "v"), method)));
        }
        // The cast picks the constructor overload that takes an Object body.
        assertEquals("DELETE /rest/items/1|null|null|", body(new RESTRequest("items/1", (Object) null, "DELETE")));
    }

    @Test
    public void keepsTheSessionByCookieOrInThePath() throws Exception
    {
        Map<String, NewCookie> cookies = send("rest", "login").getSetCookies();
        assertEquals("abc", cookies.get("JSESSIONID").getValue());
        assertTrue(body(new RESTRequest("items", null, "GET", cookies)).contains("|JSESSIONID=abc"));
        // A plain string as the fourth argument is sent in the path as ;JSESSIONID=, not as a
        // cookie.
        assertEquals("GET /rest/items;JSESSIONID=xyz|null|null|", body(new RESTRequest("items", null, "GET", "xyz")));

        RESTRequest moved = new RESTRequest("old", null, "GET", cookies);
        // With redirects handled explicitly, the test expects the JSESSIONID cookie still to be
        // sent on the request to /rest/new.
        moved.setHandleRedirectsExplicity(true);
        RESTResponse redirected = send("rest", moved);
        String text = (String) redirected.getResponse();
        assertTrue(text, text.startsWith("GET /rest/new|") && text.contains("JSESSIONID=abc|"));
    }

    @Test
    public void authenticatesReadsJsonAndReportsFailures() throws Exception
    {
        assertEquals("welcome", send("secure", "secure").getResponse());
        // The json type parses the base URL's {"status":"ok"} body into a map.
        assertEquals("ok", ((Map<?, ?>) send("json", new HashMap<String, String>()).getResponse()).get("status"));
        try
        {
            send("rest", "missing");
            fail("an error status came back as a response");
        }
        catch (MessageException e)
        {
            assertEquals(MessageException.UNKNOWN, e.getErrorCode());
            // A non-2xx status becomes UNKNOWN, and its message starts with the status and then
            // the response body.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Service answered 404: GET /rest/missing|"));
        }
        try
        {
            send("down", "items");
            fail("the absent service answered");
        }
        catch (MessageException e)
        {
            // A refused connection is reported as CONNECTION_ERROR, unlike the HTTP error above.
            assertEquals(MessageException.CONNECTION_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void mainLogsInAndFetchesTheOrder() throws Exception
    {
        RestServiceStandIn standIn = new RestServiceStandIn(0);
        standIn.start();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured in UTF-8 and the console is restored in
        // finally even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            JAXRSWebServiceConnector.main(new String[] {standIn.getURL()});
        }
        finally
        {
            System.setOut(console);
            standIn.stop();
        }
        String output = printed.toString("UTF-8");
        assertTrue(output, output.contains("sessConfResponse: {\"sessionConfirmationNumber\":\""));
        assertTrue(output, output.contains("loginResponse: {\"login\":\"service\",\"loggedIn\":\"true\"}"));
        // The three lines show the calls in order: a session confirmation, a login, then an order
        // fetch.
        assertTrue(output, output.contains("fetchOrderResponse: {\"orderId\":\"xco320011\",\"agent\":\"service\""));
    }
}
