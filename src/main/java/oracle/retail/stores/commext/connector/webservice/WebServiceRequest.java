package oracle.retail.stores.commext.connector.webservice;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis2.databinding.ADBBean;

/**
 * Value object used for communicating with a web service request. Provides
 * the necessary parameters needed for connecting to a web service.
 *
 */
public class WebServiceRequest implements Serializable
{
	/**
	 * Fixed so that instances serialized with this class layout still deserialize; changing it
	 * breaks reading previously serialized requests.
	 */
	private static final long serialVersionUID = -5971983782082810793L;

	/** The name of the web service request. */
	private String            name;

	/** The endpoint for the web service. */
	private String            endPoint;

	/** The operation/action for the web service. */
	private String            operationAction;

	/** The qualified (namespace)name of the operation. */
	private QName             operationQualifiedName;

	/** How long to wait for the request. */
	private String              timeOutInSeconds;

	/** The bean to send as input to the web service. */
	private ADBBean inputBean;

	/** The qualified (namespace)name of the input. */
	private QName             inputQualifiedName;

	/** The expected class return type of the request. */
	private Class<ADBBean> output;

	/** The source of the request. */
	private Serializable      source = null;

	/** Security parameters */
	private String            userName;
	/**
	 * Held as a plain string; toString prints only whether it is set.
	 */
	private String            password;
	private String            securityType;

	/** If true, the client will not wait for a response */
	private boolean           fireAndForget = false;

	/** If true, axis2 will retry for retriable exception like
	 * HttpHostConnectException  */
	private boolean           axisRetry = true;

	
	/** Default constructor */
	public WebServiceRequest()
	{
	}

	/** Constructor. */
	@SuppressWarnings("unchecked")
	public WebServiceRequest(
			String serviceName,
			String endPoint,
			String operationAction,
			QName operationQname,
			String timeOut,
			ADBBean input,
			QName inputQname,
			Class<?> cls)
	{
		// Goes through the setters, so a subclass that overrides a setter also sees the
		// constructor's values.
		setName(serviceName);
		setEndPoint(endPoint);
		// operationAction is the SOAP action; setSoapAction and getSoapAction are its only
		// accessors.
		setSoapAction(operationAction);
		setOperationQualifiedName(operationQname);
		setTimeOutInSeconds(timeOut);
		setInputBean(input);
		setInputQualifiedName(inputQname);
		// The cast is unchecked and does nothing at runtime, so any class is accepted here. A
		// class that is not an ADBBean shows up only where getOutput's result is used as one.
		setOutput((Class<ADBBean>)cls);
	}

	/** Accessor for the endpoint */
	public String getEndPoint()
	{
		return endPoint;
	}

	/** Accessor for the soap action required for execution */
	public String getSoapAction()
	{
		return operationAction;
	}

	/** The name identifying the connection */
	public String getName()
	{
		return name;
	}

	/** Set the user source of this request. */
	public void setSource(Serializable source)
	{
		this.source = source;
	}

	/** Get the user source of this request. */
	public Serializable getSource()
	{
		return source;
	}

	/** Assign the endpoint for this request. */
	public void setEndPoint(String endPoint)
	{
		this.endPoint = endPoint;
	}

	/** Assign the qualified name of the operation */
	public void setOperationQualifiedName(QName operationQualifiedName)
	{
		this.operationQualifiedName = operationQualifiedName;
	}

	/** Accessor for the qualified name of the operation */
	public QName getOperationQualifiedName()
	{
		return operationQualifiedName;
	}

	/** Assign the SOAP action for this request */
	public void setSoapAction(String soapAction)
	{
		operationAction = soapAction;
	}

	/** Assign the name of this request */
	public void setName(String name)
	{
		this.name = name;
	}

	/** Accessor for the timeout */
	public int getTimeOutInSeconds()
	{
		// The timeout is stored as text and parsed on every call. Null gives 0, and "30" gives 30.
		// Text that is not an integer throws NumberFormatException here, not when it is set.
		int timeout = 0;
		if (timeOutInSeconds != null)
		{
			timeout = Integer.parseInt(timeOutInSeconds);
		}
		return timeout ;
	}

	/** Assign the timeout value once this request is initiated */
	public void setTimeOutInSeconds(String timeout)
	{
		this.timeOutInSeconds = timeout;
	}

	/** Sets the user name <==> principal name. */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/** Gets the user name <==> principal name. */
	public String getUserName()
	{
		return userName;
	}

	/** Sets the password. */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/** Gets the password. */
	public String getPassword()
	{
		return password;
	}

	/** Sets the WS security type. */
	public void setSecurityType(String type)
	{
		this.securityType = type;
	}

	/** Gets the WS security type. */
	public String getSecurityType()
	{
		return securityType;
	}

	/** Sets the input bean that needs to be sent to the web service. */
	public void setInputBean(ADBBean input)
	{
		this.inputBean = input;
	}

	/** Gets the input bean. */
	public ADBBean getInputBean()
	{
		return inputBean ;
	}

	/** Gets the input qualified name. */
	public QName getInputQualifiedName()
	{
		return inputQualifiedName;
	}

	/** Sets the input qualified name. */
	public void setInputQualifiedName(QName inputQualifiedName)
	{
		this.inputQualifiedName = inputQualifiedName;
	}

	/** Sets the output class type. */
	public void setOutput(Class<ADBBean> output)
	{
		this.output = output;
	}

	/** Gets the output class type. */
	public Class<ADBBean> getOutput()
	{
		return output;
	}

	/** Returns the axisRetry. */
	public boolean isAxisRetry()
	{
		return axisRetry;
	}

	/** Sets the axisRetry. */
	public void setAxisRetry(boolean axisRetry)
	{
		this.axisRetry = axisRetry;
	}

	/** Returns the fireAndForget. */
	public boolean isFireAndForget()
	{
		return fireAndForget;
	}

	/** Sets the fireAndForget. */
	public void setFireAndForget(boolean fireAndForget)
	{
		this.fireAndForget = fireAndForget;
	}

	/**
	 * Override the toString() method of the super
	 *
	 * @return String representation of object
	 * 
	 * The password is masked if set.
	 */

	@Override
    public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("WebServiceRequest [name=");
		builder.append(name);
		builder.append(", endPoint=");
		builder.append(endPoint);
		builder.append(", operationAction=");
		builder.append(operationAction);
		builder.append(", operationQualifiedName=");
		builder.append(operationQualifiedName);
		builder.append(", timeOutInSeconds=");
		builder.append(timeOutInSeconds);
		builder.append(", inputBean=");
		builder.append(inputBean);
		builder.append(", inputQualifiedName=");
		builder.append(inputQualifiedName);
		builder.append(", output=");
		builder.append(output);
		builder.append(", source=");
		builder.append(source);
		builder.append(", userName=");
		builder.append(userName);
		builder.append(", password=");
		// A null password prints as "null"; any other value prints as "****", so the real value
		// never appears in logs.
		builder.append(password == null ? null : "****");
		builder.append(", securityType=");
		builder.append(securityType);
		builder.append(", fireAndForget=");
		builder.append(fireAndForget);
		builder.append(", axisRetry=");
		builder.append(axisRetry);
		builder.append("]");
		return builder.toString();

	}

}
