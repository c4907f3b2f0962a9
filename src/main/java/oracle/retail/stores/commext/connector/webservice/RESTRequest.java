/*
 * Describes one REST call: a path under the connector's base URL, an optional JSON body or form
 * fields, the HTTP method, and either cookies or a session id to carry the session.
 * JAXRSWebServiceConnector reads these fields to build the target and the invocation. When a
 * session id is set, the connector puts it in the path and does not send the cookies.
 */
package oracle.retail.stores.commext.connector.webservice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Form;
import javax.ws.rs.core.NewCookie;

public class RESTRequest implements Serializable {
    private static final long serialVersionUID = 5675990073393175886L;

    /** This is the default name of the Cookie which represents the Session Id for any
     * jsp based web app server. **/
    public static final String DEFAULT_SESSIONID_JSP = "JSESSIONID";

    protected String path;
    /**
     * Sent as JSON for POST and PUT when not null; when null, those methods send the form fields
     * instead.
     */
    protected Object body;
    protected String httpMethod;

    protected Map<String, String> formContents = new HashMap<String, String>(3);
    protected String sessionId;
    protected String sessionIdName = DEFAULT_SESSIONID_JSP;
    protected boolean appendSessionId; // force the append of session id param
    protected boolean handleRedirectsExplicity;

    /**
     * Stored by reference, not copied, so later changes the caller makes to this map show up in
     * this request.
     */
    protected Map<String, NewCookie> cookies;

    protected Class<?> responseEntityClass = null;

    protected RESTRequest() {
    }

    public RESTRequest(String path, Object body) {
        this(path, body, "GET");
    }

    public RESTRequest(String path, Object body, String httpMethod) {
        this(path, body, httpMethod, (Map<String, NewCookie>) null);
    }

    /**
     * Copies the given entries into this request's own form map; the body stays null, so POST and
     * PUT send the form.
     */
    public RESTRequest(String path, Map<String, String> formContents, String httpMethod) {
        this(path, null, httpMethod, (Map<String, NewCookie>) null);
        this.formContents.putAll(formContents);
    }

    public RESTRequest(String path, Object body, String httpMethod, String sessionId) {
        this.path = path;
        this.body = body;
        this.httpMethod = httpMethod;
        setSessionId(sessionId);
    }

    public RESTRequest(String path, Object body, String httpMethod, Map<String, NewCookie> cookies) {
        this.path = path;
        this.body = body;
        this.httpMethod = httpMethod;
        this.cookies = cookies;
    }

    public String getPath() {
        return path;
    }

    public Object getBody() {
        return body;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A non-null id turns on putting the session id in the path; null turns it off.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        appendSessionId = sessionId != null;
    }

    public String getSessionIdName() {
        return sessionIdName;
    }

    public void setSessionIdName(String sessionIdName) {
        this.sessionIdName = sessionIdName;
    }

    public Map<String, NewCookie> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, NewCookie> cookies) {
        this.cookies = cookies;
    }

    public boolean hasCookies() {
        return cookies != null && !cookies.isEmpty();
    }

    /**
     * In the code shown, appendSessionId is set only by setSessionId, so this is true exactly when
     * a session id is present.
     */
    public boolean isAppendSessionId() {
        return appendSessionId || getSessionId() != null;
    }

    public boolean isHandleRedirectsExplicity() {
        return handleRedirectsExplicity;
    }

    public void setHandleRedirectsExplicity(boolean handleRedirectsExplicity) {
        this.handleRedirectsExplicity = handleRedirectsExplicity;
    }

    public Map<String, String> getFormContents() {
        return formContents;
    }

    /**
     * Builds a new Form from formContents on every call; an empty map gives an empty form.
     */
    public Form getForm() {
        Form form = new Form();
        for (String name : formContents.keySet()) {
            form.param(name, formContents.get(name));
        }
        return form;
    }

    public Class<?> getResponseEntityClass() {
        return responseEntityClass;
    }

    public void setResponseEntityClass(Class<?> responseEntityClass) {
        this.responseEntityClass = responseEntityClass;
    }

    @SuppressWarnings("nls")
    public String toString() {
        return "RESTRequest[" + httpMethod + ", " + path + ", with body=" + body + ", hasCoookies=" + hasCookies()
                + ", appendSessionId=" + appendSessionId + "]";
    }
}
