/*
 * Sends REST calls through a JAX-RS client to a configured base URL and returns each reply as a
 * RESTResponse holding the body and the cookies the server set. openConnector must run before
 * send, because it builds the shared webTarget that every call resolves paths against. send turns
 * its message into a RESTRequest. sendRequestWithRetargetting then adds the path and any session
 * id, sendRequest attaches cookies, and buildInvocation picks the HTTP verb. Redirects are
 * followed either by the HTTP layer or by FollowRedirectFilter, which buildClient registers on the
 * client.
 */
package oracle.retail.stores.commext.connector.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.formatter.JSONMapFormatter;
import oracle.retail.stores.common.utility.Util;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.filter.LoggingFilter;

/*
 * This class handles methods for sending a web service requests by using the
 * JAXRS methodology (Java API for RESTful services.) The send method accepts a
 * message object. In order to send a request a path and body for the request
 * needs to be included. If only a path is provided, a GET request is assumed.
 * 
 * Body objects that do not contain JSON are treated as a path. Standard setter
 * methods for the connector name, user name, password, service URL and password
 * Wallet Key need to be included.
 */
public class JAXRSWebServiceConnector extends WebServiceConnector {
    protected static final Logger logger = Logger.getLogger(JAXRSWebServiceConnector.class);

    /**
     * Built once by openConnector. Each request derives its own target from it with
     * WebTarget.path, which returns a new target, so this base never picks up a request's path.
     */
    protected WebTarget webTarget;

    public JAXRSWebServiceConnector() {
    }

    /**
     * Builds a new client, adds HTTP Basic authentication only when a user name is set, and points
     * webTarget at the provider URL. The parent's openConnector is empty. Calling this again swaps
     * in a target from a fresh client, which is how the parent's updateConnector reconnects.
     */
    protected void openConnector() throws MessageException {
        super.openConnector();
        logger.debug("Creating new client.");
        Client client = buildClient();
        // getPassword may fetch and cache the password by its wallet key when none was set, so
        // that lookup happens here on open, not on each request.
        if (!Util.isEmpty(getUserName())) {
            logger.debug("Registering user credentials with client.");
            client.register(HttpAuthenticationFeature.basic(getUserName(), getPassword()));
        } else {
            logger.info("No credentials specified for \"" + getName() + "\".");
        }

        // The LoggingFilter is added only if debug logging is on when the connector opens; turning
        // debug on later does not add it to a client that is already open.
        if (logger.isDebugEnabled()) {
            client.register(new LoggingFilter());
            logger.debug("Creating webTarget with \"" + getProviderURL() + "\".");
        }
        webTarget = client.target(getProviderURL());

    }

    /**
     * Note that if the serialized message to be sent is a JSON string contained
     * in a String, it is to be passed as a RESTRequest. If a plain string is
     * passed in, it will be assumed to be the resource path to access.
     */
    @SuppressWarnings("nls")
    protected Serializable send(Serializable message) throws MessageException {
        // A RESTRequest is used as given. Any other message is judged by its text: text starting
        // with "{" becomes the body and anything else the path, e.g. "bean/x/y" becomes path
        // "bean/x/y". The request built here has no HTTP method, so buildInvocation sends a
        // path-only message as GET.
        RESTRequest request = null;

        if (message instanceof RESTRequest) {
            request = (RESTRequest) message;
        } else {
            request = new RESTRequest();
            String messageString = message.toString();
            if (messageString.startsWith("{")) {
                request.body = (String) message;
            } else {
                request.path = (String) message;
            }
        }

        try {
            Response response = sendRequestWithRetargetting(webTarget, request);
            logger.debug("Response received.");
            // A client or server error status fails the send with UNKNOWN; its body is in the text.
            Status.Family family = response.getStatusInfo().getFamily();
            if (family == Status.Family.CLIENT_ERROR || family == Status.Family.SERVER_ERROR) {
                throw new MessageException(MessageException.UNKNOWN, "Service answered " + response.getStatus() + ": "
                        + response.readEntity(String.class));
            }

            // The reply is read as a String unless the request named another entity class; the
            // value read is then cast to Serializable for RESTResponse.
            Class<?> responseEntityClass = request.getResponseEntityClass();
            if (null == responseEntityClass) {
                responseEntityClass = String.class;
            }
            Serializable responseData = (Serializable) response.readEntity(responseEntityClass);
            // These are the cookies the server set on this reply. main merges them into the map it
            // passes with its next request.
            Map<String, NewCookie> cookies = response.getCookies();
            return new RESTResponse(cookies, responseData);
        } catch (ProcessingException e) {
            // A refused connection maps to CONNECTION_ERROR and any other cause to UNKNOWN. A
            // ProcessingException with no cause is rethrown unchanged.
            if (e.getCause() instanceof ConnectException) {
                throw new MessageException(MessageException.CONNECTION_ERROR, e.getCause().getMessage(),
                        e.getCause());
            } else if (e.getCause() != null) {
                throw new MessageException(MessageException.UNKNOWN, e.getCause().getMessage(), e.getCause());
            } else {
                throw e;
            }
        }
    }

    /**
     * Example: path "orders", session id name "JSESSIONID" and session id "abc" give a target
     * ending in "orders;JSESSIONID=abc". With no path, only the ";JSESSIONID=abc" segment is
     * added. The webTarget passed in stays unchanged.
     */
    protected Response sendRequestWithRetargetting(WebTarget target, RESTRequest request) {

        String sessionId = null;
        if (request.isAppendSessionId()) {
            sessionId = ";" + request.sessionIdName + "=" + request.getSessionId();
        }

        if (request.path != null) {
            target = target.path(sessionId != null ? request.path + sessionId : request.path);
        } else if (sessionId != null) {
            target = target.path(sessionId);
        }
        // While explicit redirect handling is off, the HTTP layer is asked to follow redirects
        // itself. While it is on, the 3xx reply reaches FollowRedirectFilter, which reissues the
        // call.
        target.property(ClientProperties.FOLLOW_REDIRECTS, !request.isHandleRedirectsExplicity());

        return sendRequest(target, request);
    }

    protected Response sendRequest(WebTarget target, RESTRequest request) {
        if (logger.isDebugEnabled()) {
            logger.debug("Building service request " + request.getHttpMethod() + " " + target.getUri()
                    + ", with body:" + request.body);
        }
        Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);
        // When the session id is carried in the path, the request's cookies are left off, so the
        // session travels one way only.
        if (!request.isAppendSessionId()) {
            builder = applyCookies(request, builder);
        }
        Invocation invocation = buildInvocation(request, builder);
        return invocation.invoke();
    }

    /**
     * POST and PUT send the body as JSON when there is one and the form fields otherwise; DELETE
     * sends no entity. Any other method, including null, becomes a GET. Matching is
     * case-sensitive, so "post" is sent as a GET.
     */
    protected Invocation buildInvocation(RESTRequest request, Builder builder) {
        @SuppressWarnings("nls")
        boolean isPost = "POST".equals(request.httpMethod);
        @SuppressWarnings("nls")
        boolean isPut = "PUT".equals(request.httpMethod);
        @SuppressWarnings("nls")
        boolean isDelete = "DELETE".equals(request.httpMethod);

        if (isPost) {
            // TODO: other MediaTypes
            if (request.body != null) {
                return builder.buildPost(Entity.json(request.body));
            } else {
                return builder.buildPost(Entity.form(request.getForm()));
            }
        } else if (isPut) {
            if (request.body != null) {
                return builder.buildPut(Entity.json(request.body));
            } else {
                return builder.buildPut(Entity.form(request.getForm()));
            }
        } else if (isDelete) {
            return builder.buildDelete();
        } else {
            return builder.buildGet();
        }
    }

    protected Client buildClient() {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(FollowRedirectFilter.class);
        return ClientBuilder.newClient(clientConfig);
    }

    /**
     * Adds the request's cookies one by one; a null or empty map leaves the builder as it was.
     */
    private Builder applyCookies(RESTRequest request, Builder builder) {
        if (request.hasCookies()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Applying " + request.getCookies().size() + " cookies: " + request.getCookies());
            }
            for (Cookie cookie : request.getCookies().values()) {
                builder = builder.cookie(cookie);
            }
        }
        return builder;
    }

    /**
     * On a redirection response, repeats the request at the new location with
     * the original HTTP method, carrying over the JSESSIONID cookie.
     */
    public static class FollowRedirectFilter implements ClientResponseFilter {

        /**
         * Non-redirect replies pass through untouched. For a 3xx reply, the original method is
         * sent to the Location address with the original media type, and only the JSESSIONID
         * cookie is carried over.
         */
        @Override
        @SuppressWarnings("nls")
        public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext)
                throws IOException {
            Status.Family family = responseContext.getStatusInfo().getFamily();
            if (family != Status.Family.REDIRECTION) {
                return;
            }
            if (JAXRSWebServiceConnector.logger.isInfoEnabled()) {
                JAXRSWebServiceConnector.logger.info("Redirecting to " + responseContext.getLocation());
            }
            WebTarget relocatedTarget = requestContext.getClient().target(responseContext.getLocation());
            Builder builder = relocatedTarget.request(requestContext.getMediaType());
            // Each JSESSIONID carried over is also recorded as a Set-Cookie string, e.g. value
            // "abc" gives "JSESSIONID=abc; Path=/". After the redirect, this header replaces any
            // others, so the caller's response cookies still show the session.
            List<String> cookies = new ArrayList<String>(1);
            for (Cookie cookie : requestContext.getCookies().values()) {
                if ("JSESSIONID".equals(cookie.getName())) {
                    builder = builder.cookie(cookie);
                    cookies.add("JSESSIONID=" + cookie.getValue() + "; Path=/");
                }
            }

            Response response = builder.method(requestContext.getMethod());
            // The status and body are replaced so the caller sees the redirected response as if it
            // were the original; the redirect's own body is closed, which releases its connection.
            responseContext.getEntityStream().close();
            responseContext.setEntityStream((InputStream) response.getEntity());
            responseContext.setStatusInfo(response.getStatusInfo());
            responseContext.setStatus(response.getStatus());

            responseContext.getHeaders().put("Set-Cookie", cookies);
        }
    }

    /**
     * Runs a three-step exchange from the command line against the URL in the first argument or a
     * built-in default: it fetches a session confirmation number, logs in with it, then fetches an
     * order. Each step sends the cookies gathered so far and merges in the reply's new cookies, so
     * the session carries across the calls.
     */
    @SuppressWarnings("nls")
    public static void main(String args[]) throws Exception {
        JAXRSWebServiceConnector conn = new JAXRSWebServiceConnector();
        conn.setProviderURL(args.length > 0 ? args[0] : "http://rest-host.example:8380/rest");
        conn.open();
        RESTResponse resp = (RESTResponse) conn.send("bean/atg/rest/SessionConfirmation/sessionConfirmationNumber");
        String sessConfResponse = (String) resp.getResponse();
        Map<String, NewCookie> cookies = resp.getSetCookies();
        System.out.println("sessConfResponse: " + sessConfResponse);
        System.out.println("sessConf cookies: " + cookies);
        Thread.sleep(100);
        // The confirmation number is moved to the key "_dynSessConf" in the same reply map, which
        // then gets the login fields and becomes the login body.
        HashMap<String, String> content = JSONMapFormatter.toMap(sessConfResponse);
        String sessionConfirmationNumber = content.remove("sessionConfirmationNumber");
        content.put("_dynSessConf", sessionConfirmationNumber);
        content.put("password", "<password>");
        content.put("login", "service");
        String body = JSONMapFormatter.toJSON(content);
        RESTRequest request = new RESTRequest("model/atg/userprofiling/InternalProfileActor/login", body, "POST",
                cookies);

        resp = (RESTResponse) conn.send(request);
        cookies.putAll(resp.getSetCookies());
        String loginResponse = (String) resp.getResponse();
        System.out.println("loginResponse: " + loginResponse);
        System.out.println("login cookies: " + cookies);
        Thread.sleep(100);

        content = new HashMap<String, String>(2);
        content.put("_dynSessConf", sessionConfirmationNumber);
        content.put("orderId", "xco320011");
        body = JSONMapFormatter.toJSON(content);
        request = new RESTRequest("model/atg/commerce/custsvc/order/MPOSIntegrationActor/fetchOrder", body, "POST",
                cookies);
        resp = (RESTResponse) conn.send(request);
        cookies.putAll(resp.getSetCookies());

        String fetchOrderResponse = (String) resp.getResponse();
        System.out.println("fetchOrderResponse: " + fetchOrderResponse);
        System.out.println("fetchOrder cookies: " + cookies);

    }
}
