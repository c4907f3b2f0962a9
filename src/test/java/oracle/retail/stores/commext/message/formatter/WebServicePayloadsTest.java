/*
 * Exercises three payload paths. AxisFormatter builds a WebServiceRequest from its settings and an
 * ADB bean. WebServiceDataHelper pulls an ADB bean out of a SOAP envelope body through the bean's
 * nested Factory. JAXBFormatter marshals and unmarshals an annotated class. Order serves as both
 * the request bean and the parse target. The two formatter subclasses implement only what each
 * test needs.
 */
package oracle.retail.stores.commext.message.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import oracle.retail.stores.commext.connector.webservice.WebServiceDataHelper;
import oracle.retail.stores.commext.connector.webservice.WebServiceRequest;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponse;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.commext.message.formatter.jaxb.Receipt;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.databinding.ADBBean;
import org.junit.Test;

/** Web-service request beans, ADB beans out of SOAP envelopes, and JAXB payloads. */
public class WebServicePayloadsTest
{
    /** A small ADB bean with the Factory that generated beans carry. */
    public static class Order implements ADBBean
    {
        private static final long serialVersionUID = 1L;

        /**
         * Filled only by Factory.parse from the text of an id element.
         */
        String id;

        /**
         * The data helper locates this nested Factory class; the String case below shows that a
         * class without one is refused.
         */
        public static class Factory
        {
            /**
             * Reads events to the end of the stream and keeps the text of the last element whose
             * local name is id, in any namespace. This reader is never set back.
             */
            public static Order parse(XMLStreamReader reader) throws Exception
            {
                Order order = new Order();
                while (reader.hasNext())
                {
                    if (reader.next() == XMLStreamReader.START_ELEMENT && "id".equals(reader.getLocalName()))
                    {
                        order.id = reader.getElementText();
                    }
                }
                return order;
            }
        }

        /**
         * The request test only passes the bean along by reference, and the helper test only
         * parses, so the shown tests never call these serialize methods.
         */
        public OMElement getOMElement(QName name, OMFactory factory)
        {
            throw new UnsupportedOperationException();
        }

        public void serialize(QName name, XMLStreamWriter writer)
        {
            throw new UnsupportedOperationException();
        }

        public void serialize(QName name, XMLStreamWriter writer, boolean type)
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Hands the bean to getWebServiceRequest with Order.class as the type expected back, so the
     * request carries both the input and the output type.
     */
    private static class OrderFormatter extends AxisFormatter
    {
        public Serializable formatConnectorMessage(MessageIfc message)
        {
            return getWebServiceRequest((ADBBean) message.getMessageData(), Order.class);
        }

        /**
         * Wraps the response unchanged; no test here sends a request.
         */
        public MessageResponseIfc translateConnectorResponse(Serializable response)
        {
            return new MessageResponse(response);
        }
    }

    /**
     * The context path is the package holding Receipt. Unformatted output keeps the marshalled XML
     * on one line, which the endsWith check relies on.
     */
    private static class ReceiptFormatter extends JAXBFormatter
    {
        ReceiptFormatter()
        {
            setJaxbContextPath("oracle.retail.stores.commext.message.formatter.jaxb");
            setFormattedOutput(false);
        }

        /**
         * Only marshal and unmarshal are exercised, so the connector-facing methods just return
         * null.
         */
        public Serializable formatConnectorMessage(MessageIfc message)
        {
            return null;
        }

        public MessageResponseIfc translateConnectorResponse(Serializable response)
        {
            return null;
        }
    }

    @Test
    public void axisFormatterBuildsTheRequestBean() throws Exception
    {
        OrderFormatter formatter = new OrderFormatter();
        formatter.setSvcName("OrderService");
        formatter.setEndPtURL("http://127.0.0.1/orders");
        // A null action comes back from the request as an empty SOAP action.
        formatter.setAction(null);
        formatter.setOperationNameSpace("urn:orders");
        formatter.setOperationLocalPart("lookup");
        // This setting becomes the prefix of the input QName, not its namespace URI.
        formatter.setNameSpace("ord");
        // The timeout is given as text and read back as the int 30.
        formatter.setTimeOutInSeconds("30");
        Order order = new Order();

        WebServiceRequest request = (WebServiceRequest) formatter.formatConnectorMessage(new Message("lookup", order));
        assertEquals("OrderService", request.getName());
        assertEquals("http://127.0.0.1/orders", request.getEndPoint());
        assertEquals("", request.getSoapAction());
        assertEquals(new QName("urn:orders", "lookup"), request.getOperationQualifiedName());
        assertEquals("ord", request.getInputQualifiedName().getPrefix());
        assertEquals(30, request.getTimeOutInSeconds());
        // The request holds the very bean passed in, not a copy.
        assertSame(order, request.getInputBean());
        assertSame(Order.class, request.getOutput());
    }

    @Test
    public void dataHelperParsesTheBeanOutOfTheEnvelope() throws Exception
    {
        WebServiceDataHelper helper = new WebServiceDataHelper();
        // The envelope and elements come from the helper's own factory, so the model it parses is
        // one it can read.
        SOAPEnvelope envelope = helper.getFactory().getDefaultEnvelope();
        // Builds an order element with an id child holding A-42, then puts it in the body.
        OMElement order = helper.getFactory().createOMElement(new QName("urn:orders", "order", "o"));
        helper.getFactory().createOMElement(new QName("urn:orders", "id", "o"), order).setText("A-42");
        envelope.getBody().addChild(order);

        // getObjectModel hands the body content to Order.Factory.parse, which finds the id text.
        assertEquals("A-42", ((Order) helper.getObjectModel(envelope, Order.class)).id);
        try
        {
            // String has no nested Factory, so the helper fails with an AxisFault whose message
            // names it.
            helper.getObjectModel(envelope, String.class);
            fail("a class without a Factory was parsed");
        }
        catch (org.apache.axis2.AxisFault e)
        {
            assertTrue(e.getMessage().contains("Factory"));
        }
    }

    @Test
    public void jaxbFormatterMarshalsAndUnmarshals() throws Exception
    {
        ReceiptFormatter formatter = new ReceiptFormatter();
        Receipt receipt = new Receipt();
        receipt.id = "r1";
        receipt.total = 12;
        StringWriter out = new StringWriter();
        formatter.marshal(receipt, out);
        // The check uses endsWith so that anything the marshaller writes before the root element
        // is allowed. id is an attribute and total a child element, following Receipt's
        // annotations.
        assertTrue(out.toString(), out.toString().endsWith("<receipt id=\"r1\"><total>12</total></receipt>"));
        // The marshalled text is read back as UTF-8 bytes, and both fields survive the round trip.
        Receipt back = (Receipt) formatter.unmarshal(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals("r1", back.id);
        assertEquals(12, back.total);
    }
}
