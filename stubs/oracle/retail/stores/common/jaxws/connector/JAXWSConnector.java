// Stand-in for the shared JAX-WS client bean: builds the port of a service from its WSDL and
// calls one operation on it by reflection.
package oracle.retail.stores.common.jaxws.connector;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class JAXWSConnector
{
    private String wsdlURL;

    private String serviceName;

    private String portInterface;

    private String operationName;

    private Object port;

    private Method operation;

    public void setWsdlURL(String wsdlURL)
    {
        this.wsdlURL = wsdlURL;
    }

    /** The service's QName in the form {namespace}localPart. */
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public void setPortInterface(String portInterface)
    {
        this.portInterface = portInterface;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public void openConnector() throws Exception
    {
        Class<?> portClass = Class.forName(portInterface);
        for (Method method : portClass.getMethods())
        {
            if (method.getName().equals(operationName) && method.getParameterCount() == 1)
            {
                operation = method;
            }
        }
        if (operation == null)
        {
            throw new NoSuchMethodException(portInterface + "." + operationName);
        }
        port = Service.create(new URL(wsdlURL), QName.valueOf(serviceName)).getPort(portClass);
    }

    /** Invokes the operation with the message; what the operation throws comes back as
     * InvocationTargetException. */
    public Serializable send(Serializable message) throws Exception
    {
        return (Serializable) operation.invoke(port, message);
    }
}
