package oracle.retail.stores.commext.connector.technician;

import java.io.Serializable;

/**
 * This class is used to wrap an exception, the message source,
 * and the output for the exception.
 */
public class ConnectorMessageResponse implements Serializable
{    
    /**
     * A fixed value keeps serialized instances readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -7485012225382541106L;
    private Serializable source = null;
    private Serializable output;
    /**
     * A null exception means no error was recorded for the source message.
     */
    private Exception exception = null;
    
    /**
     * Get the exception contained in this message response..
     */
    public Exception getException()
    {
        return exception;
    }

    /**
     * Set the exception that is contained in this message response.  This
     * can be used to feed back connector error state.
     */
    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    /**
     * Get the output..
     */
    public Serializable getOutput()
    {
        return output;
    }

    /**
     * Set the output.
     */
    public void setOutput(Serializable output)
    {
        this.output = output;
    }

    /**
     * Get the source that generated this message.  This
     * can be how the orginal message was identified.
     */
    public Serializable getSource()
    {
        return source;
    }

    /**
     * Set the source that generated this message.  This
     * can be used to identify how the orginal message
     * was identified.
     */
    public void setSource(Serializable source)
    {
        this.source = source;
    }
}
