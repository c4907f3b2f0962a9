// Stand-in for the host framework's XML utility: reads scripts, walks elements and sets bean
// properties from them.
package oracle.retail.stores.foundation.utility.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtility
{
    public static final String CLASSPATH_PREFIX = "classpath://";

    private static final String TAG_PROPERTY = "PROPERTY";

    /** The setter parameter types a text converts to: the types the project's setters take. */
    private static final List<Class<?>> SETTER_TYPES = Arrays.<Class<?>>asList(String.class, int.class, boolean.class);

    /**
     * Parses a script: a classpath://path resource, else a file path or a URL.
     * @param script where the script is
     * @param namespaceAware whether the parser reads namespaces
     * @param ignoreComments whether comments are left out of the document
     */
    public static Document getDocument(String script, boolean namespaceAware, boolean ignoreComments) throws Exception
    {
        DocumentBuilderFactory factory = XMLDocumentBuilderFactory.getSecureDocumentBuilderFactory();
        factory.setNamespaceAware(namespaceAware);
        factory.setIgnoringComments(ignoreComments);
        try (InputStream in = open(script))
        {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    private static InputStream open(String script) throws IOException
    {
        if (script.startsWith(CLASSPATH_PREFIX))
        {
            String path = script.substring(CLASSPATH_PREFIX.length()).replaceFirst("^/+", "");
            URL url = XMLUtility.class.getClassLoader().getResource(path);
            if (url == null)
            {
                throw new IOException("Script not found on the class path: " + script);
            }
            return url.openStream();
        }
        File file = new File(script);
        return file.exists() ? file.toURI().toURL().openStream() : new URL(script).openStream();
    }

    public static Element[] getChildElements(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                children.add((Element) nodes.item(i));
            }
        }
        return children.toArray(new Element[children.size()]);
    }

    /**
     * Sets the object's properties from the element's attributes and from its
     * &lt;PROPERTY propname proptype propvalue/&gt; children, through the public one-argument
     * setters whose parameter the text converts to. Names with no such setter are skipped.
     */
    public static void setObjectProperties(Object obj, Element element)
            throws IllegalAccessException, InvocationTargetException
    {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            setProperty(obj, attribute.getNodeName(), null, attribute.getNodeValue());
        }
        for (Element child : getChildElements(element))
        {
            if (TAG_PROPERTY.equals(child.getTagName()))
            {
                setProperty(obj, child.getAttribute("propname"), child.getAttribute("proptype"),
                        child.getAttribute("propvalue"));
            }
        }
    }

    private static void setProperty(Object obj, String name, String type, String value)
            throws IllegalAccessException, InvocationTargetException
    {
        if (name.isEmpty())
        {
            return;
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method chosen = null;
        for (Method method : obj.getClass().getMethods())
        {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers()) && SETTER_TYPES.contains(method.getParameterTypes()[0]))
            {
                // a setter of the declared type wins; otherwise a String setter, else the first
                if (chosen == null || matches(method.getParameterTypes()[0], type)
                        || (!matches(chosen.getParameterTypes()[0], type) && method.getParameterTypes()[0] == String.class))
                {
                    chosen = method;
                }
            }
        }
        if (chosen != null)
        {
            Object converted = value;
            if (chosen.getParameterTypes()[0] == int.class)
            {
                converted = Integer.valueOf(value.trim());
            }
            else if (chosen.getParameterTypes()[0] == boolean.class)
            {
                converted = Boolean.valueOf(value.trim());
            }
            chosen.invoke(obj, converted);
        }
    }

    private static boolean matches(Class<?> paramType, String type)
    {
        return type != null && paramType.getSimpleName().equalsIgnoreCase(type);
    }

    /** Writes the document out. */
    public static void updateXMLFileWithEncryptedData(Document doc, OutputStream out)
            throws TransformerException, IOException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        out.flush();
    }
}
