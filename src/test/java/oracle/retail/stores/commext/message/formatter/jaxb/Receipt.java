/*
 * Maps to a receipt root element, with id as an XML attribute and total as a child element, as the
 * JAXB formatter test checks.
 */
package oracle.retail.stores.commext.message.formatter.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** Test JAXB class for the JAXB formatter. */
@XmlRootElement(name = "receipt")
public class Receipt
{
    @XmlAttribute
    public String id;

    @XmlElement
    public int total;
}
