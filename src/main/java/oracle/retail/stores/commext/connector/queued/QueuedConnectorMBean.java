package oracle.retail.stores.commext.connector.queued;

import oracle.retail.stores.commext.connector.ChainedConnectorMBean;

/**
 * QueuedConnectorMBean defines the JMX interface.
 */
public interface QueuedConnectorMBean extends ChainedConnectorMBean
{
    /**
     * Gets the number of messages waiting in the queue.
     */
    public int getQueuedMessageCount();
}
