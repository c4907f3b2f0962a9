/*
 * Turns SOAP body elements into generated data beans. It finds the bean's nested class whose name
 * ends in "Factory" and calls that class's parse(XMLStreamReader) method by reflection. Every
 * failure, including a missing factory, reaches the caller as an AxisFault.
 */
package oracle.retail.stores.commext.connector.webservice;

import java.lang.reflect.Method;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;

public class WebServiceDataHelper {

    private SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();

    public SOAPFactory getFactory() {
        return factory;
    }

    public Object getObjectModel(SOAPEnvelope envelope, Class<?> ombean) throws AxisFault {
        // Only the first element in the envelope's body is parsed; any later body elements are
        // ignored.
        OMElement param = envelope.getBody().getFirstElement();
        return getObjectModel(param, ombean);
    }

    @SuppressWarnings("unchecked")
    public Object getObjectModel(OMElement element, Class<?> ombean) throws AxisFault {
        try {
            Class<?> factory = getFactory(ombean);
            Method parseMethod = factory.getMethod("parse", new Class[] { XMLStreamReader.class });

            // The invoke target is null, so parse must be static.
            return parseMethod.invoke(null, new Object[] { element.getXMLStreamReaderWithoutCaching() });
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    /**
     * Takes the first matching member class in the order getClasses returns it; a bean with no
     * such class is rejected.
     */
    private Class<?> getFactory(Class<?> bean) throws AxisFault {
        Class<?> factory = null;
        Class<?>[] classes = bean.getClasses();
        for (Class<?> c : classes) {
            if (c.getName().endsWith("Factory")) {
                factory = c;
                break;
            }
        }
        if (factory == null) {
            throw new AxisFault("Invalid OMBean - does not contain Factory");
        }
        return factory;
    }
}
