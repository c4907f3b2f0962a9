package oracle.retail.stores.commext.message.formatter;

import javax.xml.namespace.QName;

import oracle.retail.stores.commext.connector.webservice.WebServiceRequest;

import org.apache.axis2.databinding.ADBBean;

/**
 * This abstract format class is used by formatters that are using
 * the AXIS2 implementation. This also provides a method of wrapping
 * WebServiceRequest objects.
 */
public abstract class AxisFormatter implements FormatterIfc {

    /**
     * The name space for this operation in the WSDL.
     */
    protected String operationNameSpace;

    /**
     * The operation local part name in the WSDL.
     */
    protected String operationLocalPart;

    /**
     * The name space for this request in the WSDL.
     */
    protected String nameSpace;

    /**
     * The time out used in the operation ( in seconds ).
     */
    protected String timeOutInSeconds;

    /**
     * The service name.
     */
    protected String svcName;

    /**
     * The action.
     */
    protected String action;

	/**
	 * EndPtURL
	 */
	protected String endPtURL;

    /**
     * Default constructor.
     */
    public AxisFormatter() {

    }

    /**
     * Wraps the {@link ADBBean} into a {@link WebServiceRequest} object.
     * @param input the input to wrap.
     * @param clazz The class used to make the request.
     * @return the wrapped web service request.
     */
    public WebServiceRequest getWebServiceRequest(ADBBean input, Class<?> clazz) {

        // Both QNames use the operation namespace and local part, and the second passes nameSpace
        // as the QName prefix. QName rejects a null local part or prefix with
        // IllegalArgumentException, so operationLocalPart and nameSpace must be set first. A null
        // operation namespace becomes the empty namespace. The timeout is passed on as the
        // unparsed string.
        return new WebServiceRequest(this.getSvcName(), this.getEndPtURL(), this
                .getAction(), new QName(
                this.operationNameSpace, this.operationLocalPart),
                this.getTimeOutInSeconds(), input, new QName(
                        this.operationNameSpace, this.operationLocalPart,
                        this.nameSpace), clazz);
    }

    /**
     * Gets the action.
     *
     * @return action
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the action. A null action is stored as an empty string.
     *
     * @param action the action to set.
     */
    public void setAction(String action) {
        this.action = action;
        // Stored as "" so getAction() never returns null once setAction has been called. Before
        // that the field is still null.
        if (action == null) {
            this.action = "";
        }
    }

    /**
	 * @return the endPtURL
	 */
	public String getEndPtURL() {
		return endPtURL;
	}

	/**
	 * @param endPtURL the endPtURL to set
	 */
	public void setEndPtURL(String endPtURL) {
		// Passed to the request unchanged; nothing here checks its format or whether it is null.
		this.endPtURL = endPtURL;
	}

	/**
     * Gets the nameSpace.
     *
     * @return nameSpace
     */
    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * Sets the nameSpace.
     *
     * @param nameSpace the nameSpace to set.
     */
    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * Gets the operationLocalPart.
     *
     * @return operationLocalPart
     */
    public String getOperationLocalPart() {
        return operationLocalPart;
    }

    /**
     * Sets the operationLocalPart.
     *
     * @param operationLocalPart the operationLocalPart to set.
     */
    public void setOperationLocalPart(String operationLocalPart) {
        this.operationLocalPart = operationLocalPart;
    }

    /**
     * Gets the operationNameSpace.
     *
     * @return operationNameSpace
     */
    public String getOperationNameSpace() {
        return operationNameSpace;
    }

    /**
     * Sets the operationNameSpace.
     *
     * @param operationNameSpace the operationNameSpace to set.
     */
    public void setOperationNameSpace(String operationNameSpace) {
        this.operationNameSpace = operationNameSpace;
    }

    /**
     * Gets the svcName.
     *
     * @return svcName
     */
    public String getSvcName() {
        return svcName;
    }

    /**
     * Sets the svcName.
     *
     * @param svcName the svcName to set.
     */
    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    /**
     * Gets the timeOutInSeconds.
     *
     * @return timeOutInSeconds
     */
    public String getTimeOutInSeconds() {
        return timeOutInSeconds;
    }

    /**
     * Sets the timeOutInSeconds.
     *
     * @param timeOutInSeconds the timeOutInSeconds to set.
     */
    public void setTimeOutInSeconds(String timeOutInSeconds) {
        // Kept as a string of seconds; it is not parsed or range-checked here.
        this.timeOutInSeconds = timeOutInSeconds;
    }

}
