/*
 * Carries the result of one REST call back to the caller: the reply body, read as a String unless
 * the request named another entity class, and the cookies the server set. Callers merge those
 * cookies into the map they pass with their next RESTRequest.
 */
package oracle.retail.stores.commext.connector.webservice;

import java.io.Serializable;
import java.util.Map;

import javax.ws.rs.core.NewCookie;

public class RESTResponse implements Serializable {
    private static final long serialVersionUID = -8938470063403096235L;

    private Map<String, NewCookie> setCookies;

    private Serializable response;

    protected RESTResponse() {
    }

    public RESTResponse(Map<String, NewCookie> cookies, Serializable data) {
        setCookies = cookies;
        response = data;
    }

    public Map<String, NewCookie> getSetCookies() {
        return setCookies;
    }

    public void setSetCookies(Map<String, NewCookie> setCookies) {
        this.setCookies = setCookies;
    }

    public Serializable getResponse() {
        return response;
    }

    public void setResponse(Serializable data) {
        response = data;
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        return "RESTResponse [setCookies=" + setCookies + ", response=" + response + "]";
    }

}
