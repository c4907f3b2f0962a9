/*
 * Publishes a local JAX-WS greeter endpoint and builds a dispatcher from a classpath script
 * through Dispatchers.start, with system properties set beforehand. It checks that a "greet"
 * message returns the service's answer and that each kind of failure surfaces as a
 * MessageException error code. The endpoint, the properties and the log appender are all put in
 * place before the dispatcher starts, and release removes them afterwards. Messages logged by
 * JAXWSWebServiceConnector are captured as text so the fault details the connector writes can be
 * matched.
 */
package oracle.retail.stores.commext.connector.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jws.WebService;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.xml.ws.Endpoint;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.common.context.BeanLocator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

import com.oracle.retail.client.integration.services.exception.v1.BusinessProblemDetail;
import com.oracle.retail.client.integration.services.exception.v1.ProblemDetailEntry;
import com.oracle.retail.client.integration.services.exception.v1.ValidationWSFault;
import com.oracle.retail.rm.integration.services.returnsmgmtservice.v1.ValidationWSFaultException;

/** A SOAP operation called through the JAXWSConnector bean. */
public class JAXWSWebServiceConnectorTest
{
    /**
     * Service contract shared by the published implementation; the declared checked exception is
     * what lets the service answer with a validation fault.
     */
    @WebService(targetNamespace = "urn:greeter")
    public interface Greeter
    {
        String greet(String name) throws ValidationWSFaultException;
    }

    @WebService(endpointInterface = "oracle.retail.stores.commext.connector.webservice.JAXWSWebServiceConnectorTest$Greeter",
            serviceName = "GreeterService", targetNamespace = "urn:greeter")
    public static class GreeterService implements Greeter
    {
        /**
         * Returns "Hello " plus the name. An empty name instead throws a fault with one problem
         * description and one detail entry (field, name), which the test later finds in the
         * connector's log.
         */
        public String greet(String name) throws ValidationWSFaultException
        {
            if (name.isEmpty())
            {
                BusinessProblemDetail problem = new BusinessProblemDetail();
                problem.getProblemDescription().add("name is empty");
                ProblemDetailEntry entry = new ProblemDetailEntry();
                entry.setName("field");
                entry.setValue("name");
                problem.getProblemDetailEntry().add(entry);
                ValidationWSFault fault = new ValidationWSFault();
                fault.getBusinessProblemDetail().add(problem);
                throw new ValidationWSFaultException("invalid", fault);
            }
            return "Hello " + name;
        }
    }

    /**
     * A private MBean server per test instance, so the dispatcher's registrations stay apart from
     * other tests and the platform server.
     */
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    /**
     * Copy-on-write, so messages appended on whichever thread logs are visible when the test reads
     * them; String.valueOf stores a null message as "null".
     */
    private final List<String> logged = new CopyOnWriteArrayList<String>();

    /**
     * Keeps only each event's message text; requiresLayout returns false, so no layout has to be
     * configured for it.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton()
    {
        protected void append(LoggingEvent event)
        {
            logged.add(String.valueOf(event.getMessage()));
        }

        public void close()
        {
        }

        public boolean requiresLayout()
        {
            return false;
        }
    };

    private Endpoint endpoint;

    private MessageDispatcherIfc dispatcher;

    /**
     * Runs even when the test fails, so the appender and the context property do not carry over to
     * later tests in the same JVM.
     */
    @After
    public void release() throws Exception
    {
        Logger.getLogger(JAXWSWebServiceConnector.class).removeAppender(appender);
        Dispatchers.release(dispatcher, server);
        endpoint.stop();
        System.clearProperty(BeanLocator.CONTEXT_PROPERTY);
    }

    /**
     * Returns -1 when the send succeeds and the MessageException's error code otherwise, so the
     * assertions can compare plain numbers.
     */
    private int code(String data)
    {
        try
        {
            dispatcher.sendMessage(new Message("greet", data));
            return -1;
        }
        catch (MessageException e)
        {
            return e.getErrorCode();
        }
    }

    @Test
    public void callsTheOperationAndReportsFaults() throws Exception
    {
        int port;
        // Port 0 on loopback lets the system pick a free port; the socket closes at once so the
        // endpoint can bind that same port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/greeter";
        endpoint = Endpoint.publish(url, new GreeterService());
        // Set before Dispatchers.start, so both values are in place while the dispatcher and its
        // beans are built.
        System.setProperty("greeter.url", url);
        System.setProperty(BeanLocator.CONTEXT_PROPERTY, "oracle/retail/stores/commext/connector/webservice/beans.xml");
        // Attached before any send, so the fault details logged during the empty-name call are
        // captured.
        Logger.getLogger(JAXWSWebServiceConnector.class).addAppender(appender);
        dispatcher = Dispatchers.start("soap", "classpath://oracle/retail/stores/commext/connector/webservice/soap.xml", server);

        assertEquals("Hello Bob", dispatcher.sendMessage(new Message("greet", "Bob")).getResponse());

        // The empty name triggers the service's fault. The connector reports it as UNKNOWN and
        // logs the description and the entry, the entry's name and value joined by two spaces.
        assertEquals(MessageException.UNKNOWN, code(""));
        assertTrue(logged.toString(), logged.contains("Validation WS Fault Exception name is empty"));
        assertTrue(logged.toString(), logged.contains("Validation WS Fault Exception field  name"));

        // The fail message gives the expectation: a connector without its bean must refuse to open
        // with CONFIG_ERROR.
        ConnectorIfc missing = Dispatchers.connector(dispatcher, "missing");
        try
        {
            missing.open();
            fail("opened without its bean");
        }
        catch (MessageException e)
        {
            assertEquals(MessageException.CONFIG_ERROR, e.getErrorCode());
        }

        // Once the endpoint is stopped, the same valid call cannot connect and yields
        // CONNECTION_ERROR instead of a greeting.
        endpoint.stop();
        assertEquals(MessageException.CONNECTION_ERROR, code("Bob"));
    }
}
