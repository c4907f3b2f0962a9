package oracle.retail.stores.commext.technician;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.URL;

import javax.management.MBeanServer;
import javax.xml.transform.TransformerException;

import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.commext.message.MessageResponseIfc;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryIfc;
import oracle.retail.stores.commext.message.config.MessageDispatcherFactoryImpl;
import oracle.retail.stores.encryption.utility.EncryptionUtility;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.manager.Technician;
import oracle.retail.stores.foundation.tour.manager.ValetIfc;
import oracle.retail.stores.foundation.utility.config.ConfigurationException;
import oracle.retail.stores.foundation.utility.xml.XMLUtility;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Template for technicians. Subclasses turn a valet into a message, and turn the dispatcher's
 * response or MessageException back into what the caller receives.
 */
public abstract class BaseTechnician extends Technician
{
    protected static final Logger logger = Logger.getLogger(BaseTechnician.class);

    // Technician type
    public static final String TYPE = "BaseTechnician";

    /**
     * Fully qualified classname for MessageDispatcherFactoryIfc implementation.
     */
    protected static final String DEFAULT_FACTORY_CLASS = MessageDispatcherFactoryImpl.class.getName();

    /**
     * Assigned only in startUp, so it stays null before startup and after a startup that fails
     * before the factory returns.
     */
    private MessageDispatcherIfc msgDispatcher;
    protected String configScript;
    protected String factoryClass;

    public BaseTechnician()
    {
        super();
        setName(TYPE);
        // Subclasses may change this before startUp. The class needs a public no-argument
        // constructor because it is built reflectively.
        factoryClass = DEFAULT_FACTORY_CLASS;
    }

    /**
     * Start Technician engine. Directs the Technician to begin producing its
     * policy within the TOUR context. This method is typically called by the
     * Tour loader after setting up the Technician.
     */
    public void startUp()
    {
        try
        {
            // configScript must be set through setConfigScript before this runs.
            Document configDoc = XMLUtility.getDocument(configScript, false, true);
            if (configDoc == null)
            {
                throw new ConfigurationException("DataTechnician configuration dataScript: " + configScript
                        + ", failed to parse successfully");
            }

            // Runs before the factory is created because the factory gets only the script name,
            // not configDoc, so the rewritten file must already be in place.
            encryptPasswordsInXMLFile(configScript, configDoc);

            MBeanServer mbSvr = ManagementFactory.getPlatformMBeanServer();

            Class<?> cls = Class.forName(factoryClass);
            MessageDispatcherFactoryIfc factory = (MessageDispatcherFactoryIfc)cls.newInstance();
            msgDispatcher = factory.createMessageDispatcher(name, configScript, mbSvr);
            // An unavailable dispatcher fails startup here instead of on the first send.
            msgDispatcher.startUp();
            if (!msgDispatcher.isAvailable())
            {
                // Can't start without a default router
                throw new IllegalStateException("Must have a default router specified and configured");
            }
        }
        catch (Exception e)
        {
            logger.error("Exception during startup of BaseTechnician", e);
            // Every failure, including the two thrown above, surfaces as IllegalStateException
            // with the original as cause.
            throw new IllegalStateException("Exception during startup of BaseTechnician.", e);
        }
    }

    /**
     * Directs technician to stop processing.
     */
    public void shutdown()
    {
        super.shutdown();
        // Guards against a shutdown when startUp never ran or failed before the dispatcher was
        // created.
        if (msgDispatcher != null)
        {
            msgDispatcher.shutdown();
        }
    }

    /**
     * Converts valet into MessageIfc and sends over comm layer.  Response from
     * the comm layer is converted to an Object.
     * <P>
     * 
     * @param valet encapsulated request
     */
    public Serializable receiveValet(ValetIfc valet) throws ValetException
    {
        // sendMessage is final, so subclasses customize processValet, processResponse and
        // translateException instead.
        return (sendMessage(valet));
    }

    /**
     * Sends the message built from the valet through the message dispatcher.
     * <P>
     * 
     * @param valet encapsulated request
     */
    public final Serializable sendMessage(ValetIfc valet) throws ValetException
    {
        // Declared outside the try so the catch blocks can log the message type once conversion
        // has succeeded.
        MessageIfc msg = null;
        MessageResponseIfc response = null;
        try
        {
            // convert the valet into a message
            msg = processValet(valet);
            if (logger.isInfoEnabled())
            {
                logger.info("Technician \"" + name + "\" is handling message of type \"" + msg.getMessageType() + "\".");
            }

            // Send message over comm layer.
            response = msgDispatcher.sendMessage(msg);

            // process repsonse object from comm and produce response object
            return (processResponse(response));
        }
        catch (ValetException evalet)
        {
            if (logger.isInfoEnabled())
            {
                if (msg != null)
                {
                    logger.info("Technician \"" + name + "\" caught ValetException processing message \""
                            + msg.getMessageType() + "\".", evalet);
                }
                else
                {
                    logger.info("Technician \"" + name + "\" caught ValetException processing valet.", evalet);
                }
            }
            // ValetExceptions from the subclass hooks pass through unchanged. Only
            // MessageException is translated.
            throw evalet;
        }
        catch (MessageException emsg)
        {
            if (logger.isInfoEnabled())
            {
                if (msg != null)
                {
                    logger.info("Technician \"" + name + "\" caught MessageException processing message \""
                            + msg.getMessageType() + "\".", emsg);
                }
                else
                {
                    logger.info("Technician \"" + name + "\" caught MessageException processing message.", emsg);
                }
            }
            // The subclass decides which ValetException the caller receives.
            throw translateException(emsg);
        }
        catch (Throwable eth)
        {
            logger.error("Technician \"" + name + "\" caught Throwable processing message \""
                    + (msg != null ? msg.getMessageType() : null) + "\".", eth);
            // Any other failure, including a send before startUp, becomes a ValetException
            // carrying only the message text. The cause is logged above but not attached.
            throw new ValetException(eth.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Returns the message dispatcher. If the dispatcher is null a
     * MessageException will be thrown.
     * <P>
     * 
     * @return the message dispatcher
     * @exception MessageException thrown if message dispatcher is null.
     **/
    protected MessageDispatcherIfc getMessageDispatcher() throws MessageException
    {
        // sendMessage uses the field directly. This accessor gives subclasses a MessageException
        // in place of a NullPointerException.
        if (msgDispatcher == null)
        {
            // CONFIG_ERROR is the code that ConfigurableActionRule.setContinueOnConfigError controls.
            throw new MessageException(MessageException.CONFIG_ERROR, "MessageDispatcher is null for technician "
                    + name);
        }
        return msgDispatcher;
    }

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Process the passwords included in the given configuration file.
     * 
     * @param configSource The configuration file that is to be accessed.
     * @param configDoc The parsed XML document matching the configuration
     *            source
     * @throws Exception Thrown when unable to process the given file.
     **/
    // ---------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    protected void encryptPasswordsInXMLFile(String configSource, Document configDoc) throws Exception
    {
        // Get the property elements from the XML configuration document.
        NodeList connectionList = configDoc.getElementsByTagName("PROPERTY");

        // Iterate through the nodes of the configuration list.
        for (int i = 0; i < connectionList.getLength(); i++)
        {
            // Get the current node
            Node node = connectionList.item(i);

            // Verify the current node is an element node.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // Get the selected element.
                Element element = (Element)node;

                // Get the property value.
                String value = element.getAttribute("propvalue");

                // A leading "!" marks a plain text value still to be encrypted.
                if (value != null && value.startsWith("!"))
                {
                    // Only values that begin with "!" are touched, and replaceFirst strips that
                    // leading "!". getBytes uses the platform default charset. The whole file is
                    // rewritten once per marked property, each time holding every value encrypted
                    // so far.
                    try
                    {
                        if (logger.isInfoEnabled())
                        {
                            logger.info("BaseTechnician.encryptPasswordsInXMLFile(): " + configSource);
                        }

                        // Encrypt the plain text password in the node value.
                        String encryptedPassword = EncryptionUtility.getInstance().getEncryptedPassword(
                                value.replaceFirst("!", "").getBytes());

                        // Update the configuration with the encrypted value.
                        element.setAttribute("propvalue", encryptedPassword);

                        // Update the configuration file.
                        updateXMLFileWithEncryptedData(configSource, configDoc);
                    }
                    catch (Exception e)
                    {
                        // Any encryption or write failure ends the loop. Properties after it stay
                        // plain text, those before it are already written, and startUp fails.
                        throw new Exception("Error writing XML document with encrypted passwords.", e);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Update the XML configuration file with an encrypted password.
     * 
     * @param configSource The file that is to be accessed.
     * @param configDoc The parsed XML document matching the configuration
     *            source
     * @throws TransformerException
     * @throws IOException
     **/
    // ---------------------------------------------------------------------------------------------------------------
    protected void updateXMLFileWithEncryptedData(String configSource, Document configDoc)
            throws TransformerException, IOException
    {
        // Get the built-in name (or rather the path)
        int index = configSource.indexOf(":");
        // Skips the colon and the one character after it. With no colon, indexOf gives -1 and only
        // the first character is dropped.
        String path = configSource.substring(index + 2);

        // Get the URL of the parent file.
        URL url = getClass().getResource(path);
        // getResource resolves the path against the runtime class's package unless it starts with
        // "/". A missing resource gives null, and url.getFile then throws NullPointerException.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(url.getFile())))
        {
            // try-with-resources closes the stream even when writing fails. Opening the
            // FileOutputStream truncates the file first.
            XMLUtility.updateXMLFileWithEncryptedData(configDoc, fileOutputStream);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Process the given valet. Builds the message that will be sent using the
     * message dispatcher.
     * <P>
     * @param valet - contains information necessary for processing
     * @return MessageIfc - message to send.
     * @exception MessageException - thrown if error creating message
     * @exception ValetException - thrown if error creating message
     **/
    // ---------------------------------------------------------------------------------------------------------------
    protected abstract MessageIfc processValet(ValetIfc valet) throws MessageException, ValetException;

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Process the given response. Builds the necessary object from the response
     * object returned via the comm layer.
     * <P>
     * @param response - response object from comm layer
     * @return Object - the object to return to the caller
     * @exception MessageException - thrown if error creating object
     * @exception ValetException - thrown if error creating object
     **/
    // ---------------------------------------------------------------------------------------------------------------
    abstract protected Serializable processResponse(MessageResponseIfc response) throws MessageException,
            ValetException;

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Translates a MessageException.
     * 
     * @param emsg - exception to translate
     * @return ValetException - translated MessageException
     **/
    // ---------------------------------------------------------------------------------------------------------------
    abstract protected ValetException translateException(MessageException emsg);

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Sets the name of the configuration file for the technician
     * <P>
     * @param configFile - configuration file
     **/
    // ---------------------------------------------------------------------------------------------------------------
    public void setConfigScript(String configFile)
    {
        // Read only by startUp, so a later change does not affect a dispatcher that is already
        // running.
        configScript = configFile;
    }

}
