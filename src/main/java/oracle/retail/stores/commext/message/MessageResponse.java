package oracle.retail.stores.commext.message;

import java.io.Serializable;

/**
 * Holds the serializable response to a message.
 * 
 */
public class MessageResponse implements MessageResponseIfc
{
    private static final long serialVersionUID = -2692720195068392237L;

    /** Response of message. */
    protected Serializable response;

    /**
     * Constructor
     * 
     * @param response The message's response
     */
    public MessageResponse(Serializable response)
    {
        // A null response is kept. The router throws instead of returning null only when an
        // exception came with it.
        this.response = response;
    }

    /**
     * {@inheritDoc}
     */
    public void setResponse(Serializable response)
    {
        this.response = response;
    }

    /**
     * {@inheritDoc}
     */
    public Serializable getResponse()
    {
        return response;
    }
}
