package oracle.retail.stores.commext.message;

import java.io.Serializable;

/**
 * Interface for message responses.
 * 
 */
public interface MessageResponseIfc extends Serializable
{
    /**
     * Sets the message response.
     * 
     * @param response A serializable value.
     */
    public void setResponse(Serializable response);

    /**
     * Retrieves the response of the message. This must be a serializable value so that it can be wrapped up by any
     * underlying messaging libraries.
     * 
     * @return A serializable value
     */
    public Serializable getResponse();
}
