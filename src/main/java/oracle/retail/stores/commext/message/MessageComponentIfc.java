package oracle.retail.stores.commext.message;

import javax.management.NotificationListener;

/**
 * All message objects (dispatchers, connectors, etc.) registered with the JMX server must implement this interface.
 * 
 */
public interface MessageComponentIfc extends NotificationListener
{
    /**
     * Return the name of the component.
     * 
     * @return the name of the component
     */
    public String getName();

    /**
     * Return the component type.
     * 
     * @return the component type.
     */
    public String getType();
}
