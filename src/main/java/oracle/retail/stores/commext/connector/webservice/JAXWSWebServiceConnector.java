package oracle.retail.stores.commext.connector.webservice;

import com.oracle.retail.client.integration.services.exception.v1.BusinessProblemDetail;
import com.oracle.retail.client.integration.services.exception.v1.ProblemDetailEntry;
import com.oracle.retail.rm.integration.services.returnsmgmtservice.v1.ValidationWSFaultException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.List;

import javax.xml.ws.WebServiceException;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.common.context.BeanLocator;
import oracle.retail.stores.common.jaxws.connector.JAXWSConnector;

import org.apache.log4j.Logger;

/**
 * Connector using web services over SOAP, delegating to a JAXWSConnector
 * service bean.
 */
public class JAXWSWebServiceConnector extends Connector {
    /**
     * The logger
     */
    protected static final Logger logger = Logger.getLogger(JAXWSWebServiceConnector.class);

    /**
     * Set only by openConnector; send needs the connector opened first.
     */
    private JAXWSConnector conn = null;

    private String beanID = null;

    /**
     * Sends the message through the JAXWS connector bean. Connection failures
     * are reported as connection exceptions, all other failures as unknown
     * exceptions.
     */
    protected Serializable send(Serializable message) throws MessageException {

        // Connection problems map to CONNECTION_ERROR: a ConnectException or WebServiceException
        // cause, or an InvocationTargetException whose cause message contains "Connection
        // refused". Every other failure, including a cause with no message, maps to UNKNOWN.
        try {
            return conn.send(message);
        } catch (Exception e) {
            logger.error("Failed to invoke webservice", e);
            // Fault details are logged before the exception is mapped, so they appear even though
            // the MessageException carries only a generic text.
            logReturnsManagementFault(e);
            if (e.getCause() instanceof ConnectException
                    || (e instanceof InvocationTargetException
                    && String.valueOf(e.getCause().getLocalizedMessage()).contains("Connection refused"))
                    || e.getCause() instanceof WebServiceException) {
                throw new MessageException(MessageException.CONNECTION_ERROR,
                        "Failed to successfully invoke web service operation", e);
            }
            throw new MessageException(MessageException.UNKNOWN,
                    "Failed to successfully invoke web service operation", e);
        }
    }

    /**
     * To capture the complex Web service Fault
     * 
     * @param e
     */
    private void logReturnsManagementFault(Exception e) {

        // Only a ValidationWSFaultException cause gives detailed logging; any other cause logs
        // nothing here.
        Throwable th = e.getCause();

        if (th instanceof ValidationWSFaultException) {
            ValidationWSFaultException vfe = (ValidationWSFaultException) th;
            List<BusinessProblemDetail> ls = vfe.getFaultInfo().getBusinessProblemDetail();
            logBusinessProblemDetail(ls);
        }

    }

    /**
     * For each detail, every problem description is logged, then every name and value entry.
     */
    private void logBusinessProblemDetail(List<BusinessProblemDetail> ls) {
        Iterator<BusinessProblemDetail> iterator = ls.iterator();
        while (iterator.hasNext()) {
            BusinessProblemDetail bpd = iterator.next();
            List<String> pd = bpd.getProblemDescription();
            Iterator<String> descriptions = pd.iterator();
            while (descriptions.hasNext()) {
                logger.error("Validation WS Fault Exception " + descriptions.next());

            }
            List<ProblemDetailEntry> pde = bpd.getProblemDetailEntry();
            Iterator<ProblemDetailEntry> entries = pde.iterator();
            while (entries.hasNext()) {
                ProblemDetailEntry problemDetailEntry = entries.next();
                logger.error(
                        "Validation WS Fault Exception " + problemDetailEntry.getName() + "  " + problemDetailEntry.getValue());

            }
        }

    }

    /**
     * Looks up the JAXWS connector bean and opens it.
     */
    protected void openConnector() throws MessageException {
        // A failed bean lookup and a failed open are both reported as CONFIG_ERROR.
        try {
            conn = (JAXWSConnector) BeanLocator.getServiceBean(getBeanID());
            conn.openConnector();
        } catch (Exception e) {
            logger.error("Failed to initialize Connector", e);
            throw new MessageException(MessageException.CONFIG_ERROR, "Failed to initialize Connector", e);
        }
    }

    /**
     * Update and close do nothing, so the looked-up bean stays open for the life of this
     * connector.
     */
    protected void updateConnector() throws MessageException {
    }

    protected void closeConnector() {
    }

    public String getBeanID() {
        return beanID;
    }

    public void setBeanID(String beanID) {
        this.beanID = beanID;
    }
}
