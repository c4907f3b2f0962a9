package oracle.retail.stores.commext.message.formatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.foundation.utility.xml.XMLDocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a base class for classes that are formatting objects based on JAXB.
 */
@SuppressWarnings("nls")
public abstract class JAXBFormatter implements FormatterIfc
{
    /**
     * Logger to provide feedback during processing.
     */
    protected static final Logger logger = Logger.getLogger(JAXBFormatter.class);

    /**
     * Map of formatters by JAXB context path. Note that these objects may be
     * accessed via multiple threads. All code accessing or modifying this
     * object should synchronize on it specifically.
     */
    private static Map<String,FormatterContext> formatterContexts = new HashMap<String, FormatterContext>(0);

    /**
     * reference to the document builder
     */
    private DocumentBuilder documentBuilder;

    /**
     * The path used for JAXB unmarshalling and marshalling.
     */
    private String jaxbContextPath;

    /**
     * Flag used to determine if formatted output should be used.
     */
    private boolean formattedOutput = true;

    /**
     * Simple constructor setting defaults.
     */
    public JAXBFormatter()
    {
    }

    /**
     * Returns the document builder
     *
     * @return DocumentBuilder
     */
    public DocumentBuilder getDocumentBuilder()
    {
        return documentBuilder;
    }

    /**
     * Sets the document builder
     *
     * @param builder document builder
     */
    public void setDocumentBuilder(DocumentBuilder builder)
    {
        this.documentBuilder = builder;
    }

    /**
     * Fetches the path to be used for JAXB population and marshalling.
     *
     * @return the jaxbContextPath
     */
    public String getJaxbContextPath()
    {
        return jaxbContextPath;
    }

    /**
     * Sets the path to be used for this JAXBContext. This should be a fully
     * qualified path from the classpath.  Colons should be used as separators.
     *
     * @param jaxbContextPath the jaxbContextPath to set
     */
    public void setJaxbContextPath(String jaxbContextPath)
    {
        this.jaxbContextPath = jaxbContextPath;
    }

    /**
     * Fetches the flag indicating if formatted output is to be used when
     * marshalling objects.
     *
     * @return the formattedOutput
     */
    public boolean isFormattedOutput()
    {
        return formattedOutput;
    }

    /**
     * Sets the JAXB formatted output flag. If this is true, marshalled
     * output is formatted with line breaks and indentation.
     *
     * @param formattedOutput the formattedOutput to set
     */
    public void setFormattedOutput(boolean formattedOutput)
    {
        this.formattedOutput = formattedOutput;
    }

    /**
     * Marshals a JAXBElement to the specified output.
     * @param jaxbElement the element to marshal
     * @param output the result of this marshal
     * @throws JAXBException if an JAXBException occurs during marshalling
     * @throws MessageException if an unrecoverable marshalling error occurs.
     */
    protected void marshal(Object jaxbElement, Object output)
    throws JAXBException, MessageException
    {
        // The lock is the shared static map, so all marshalling and unmarshalling across every
        // instance runs one call at a time. JAXB marshallers and unmarshallers are not
        // thread-safe, and the cached ones are shared by every formatter with the same context
        // path.
        synchronized (formatterContexts)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Marshalling object " + jaxbElement + " to " + output);
            }
            // The first matching output type wins. An unsupported type is only logged, and the
            // call returns without writing anything or throwing.
            if (output instanceof ContentHandler)
            {
                getMarshaller().marshal(jaxbElement, (ContentHandler)output);
            }
            else if (output instanceof File)
            {
                getMarshaller().marshal(jaxbElement, (File)output);
            }
            else if (output instanceof Node)
            {
                getMarshaller().marshal(jaxbElement, (Node)output);
            }
            else if (output instanceof OutputStream)
            {
                getMarshaller().marshal(jaxbElement, (OutputStream)output);
            }
            else if (output instanceof Result)
            {
                getMarshaller().marshal(jaxbElement, (Result)output);
            }
            else if (output instanceof Writer)
            {
                getMarshaller().marshal(jaxbElement, (Writer)output);
            }
            else if (output instanceof XMLEventWriter)
            {
                getMarshaller().marshal(jaxbElement, (XMLEventWriter)output);
            }
            else if (output instanceof XMLStreamWriter)
            {
                getMarshaller().marshal(jaxbElement, (XMLStreamWriter)output);
            }
            else
            {
                logger.warn("Unsupported marshalling type " + output);
            }
        }
    }



    /**
     * Fetches this class's marshaller.
     * @return the marshaller to use for this formatter.
     * @throws MessageException if the marshaller could not be found.
     */
    private Marshaller getMarshaller()
    throws MessageException
    {
        // Lazily builds the cached context the first time this path is used. marshal calls this
        // under the map lock, so two threads cannot both build it.
        if (getMarshaller(getJaxbContextPath()) == null)
        {
            initialize();
        }
        return getMarshaller(getJaxbContextPath());
    }

    /**
     * Unmarshalling an object from a string, file, input source or input stream.
     * If another type, this class will issue a warning and return null.
     * @param input the input for this unmarshalling
     * @throws JAXBException if an JAXBException occurs during marshalling
     * @throws MessageException if an unrecoverable marshalling error occurs.
     * @return An object that results from unmarshalling.
     */
    protected Object unmarshal(Object input)
    throws JAXBException, MessageException, ParserConfigurationException, SAXException, IOException
    {
        synchronized (formatterContexts)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Unmarshalling from " + input);
            }
            // DocumentBuilder.parse(String) treats the string as a URI to read from, not as XML
            // text.
            if (input instanceof String)
            {
                // The document builder is null until initialize() or setDocumentBuilder() has run
                // on this instance. It is not shared through the cache, so a subclass must call
                // initialize() even when another formatter has already cached this path.
                Document document =  getDocumentBuilder().parse((String)input);
                return getUnmarshaller().unmarshal(document);
            }
            else if (input instanceof File)
            {
                Document document =  getDocumentBuilder().parse((File)input);
                return getUnmarshaller().unmarshal(document);
            }
            else if (input instanceof InputSource)
            {
                Document document =  getDocumentBuilder().parse((InputSource)input);
                return getUnmarshaller().unmarshal(document);
            }
            else if (input instanceof InputStream)
            {
                Document document = getDocumentBuilder().parse((InputStream)input);
                return getUnmarshaller().unmarshal(document);
            }
            else
            {
                logger.warn("Unsupported unmarshalling type " + input);
            }
            // Unsupported input types yield null rather than an exception.
            return null;
        }
    }

    /**
     * Fetches this class's unmarshaller.
     * @return the unmarshaller to use for this formatter.
     * @throws MessageException if the unmarshaller could not be found.
     */
    private Unmarshaller getUnmarshaller()
    throws MessageException
    {
        if (getUnmarshaller(getJaxbContextPath()) == null)
        {
            initialize();
        }
        return getUnmarshaller(getJaxbContextPath());
    }

    /**
     * Initializes this formatter. All subclasses should call this method
     * in their template method to get the correct configuration.
     * @throws MessageException if a non-recoverable error occurs.
     */
    protected void initialize()
    throws MessageException
    {
        try
        {
            FormatterContext formatterContext = new FormatterContext();
            // The path may list several packages separated by colons. Each must hold JAXB bindings
            // or JAXBException is thrown.
            formatterContext.jaxbContext = JAXBContext.newInstance(getJaxbContextPath());
            formatterContext.unmarshaller = formatterContext.jaxbContext.createUnmarshaller();
            formatterContext.marshaller = formatterContext.jaxbContext.createMarshaller();
            // The flag is read only here, so a later setFormattedOutput call does not reach the
            // cached marshaller. The formatter that most recently initialized a path decides the
            // flag for every formatter sharing it.
            formatterContext.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, isFormattedOutput());
            // This replaces any context already cached for the path, under the lock that marshal
            // and unmarshal hold.
            synchronized (formatterContexts)
            {
                formatterContexts.put(getJaxbContextPath(), formatterContext);
            }

            // Built only after the JAXB context succeeds. A JAXB failure leaves the previous
            // builder in place.
            documentBuilder = XMLDocumentBuilderFactory.getSecureDocumentBuilderFactory().newDocumentBuilder();
        }
        catch (PropertyException e)
        {
            // PropertyException extends JAXBException, so this catch must stay ahead of the
            // JAXBException one.
            String message = "Unable to set formatted output property for " + getJaxbContextPath(); 
            logger.error(message, e);
            // All three initialization failures use CONFIG_ERROR.
            throw new MessageException(MessageException.CONFIG_ERROR, message, e);
        }
        catch (JAXBException e)
        {
            String message = "Fatal error occurred initializing JAXB context for " + getJaxbContextPath();
            logger.fatal(message, e);
            throw new MessageException(MessageException.CONFIG_ERROR, message, e);
        }
        catch (ParserConfigurationException e)
        {
            String message = "Fatal error occurred initializing document builder factory";
            logger.fatal(message, e);
            throw new MessageException(MessageException.CONFIG_ERROR, message, e);
        }
    }

    /**
     * Gets the marshaller for this formatter's context. If this is 
     * not known, null is returned.
     * @param context the context used for this marshaller.
     * @return the marshaller or null
     */
    protected static Marshaller getMarshaller(String context)
    {
        // A null result for a path never initialized tells the instance accessors to call
        // initialize().
        FormatterContext formatterContext = formatterContexts.get(context);
        if (formatterContext != null)
        {
            return formatterContext.marshaller;
        }
        return null;
    }

    /**
     * Gets the unmarshaller for this formatter's context. If this is 
     * not known, null is returned.
     * @param context the context used for this marshaller.
     * @return the unmarshaller or null
     */
    protected static Unmarshaller getUnmarshaller(String context)
    {
        FormatterContext formatterContext = formatterContexts.get(context);
        if (formatterContext != null)
        {
            return formatterContext.unmarshaller;
        }
        return null;
    }

    /**
     * This class is used as a wrapper for the all of the JAXB
     * classes that need to be instantiated correctly.
     */
    protected static class FormatterContext
    {
        /**
         * This is the JAXB context for this formatter.
         */
        protected JAXBContext jaxbContext;

        /**
         * This is the unmarshaller for this formatter.
         */
        protected Unmarshaller unmarshaller;

        /**
         * This is the marshaller for this formatter.
         */
        protected Marshaller marshaller;
    }

}
