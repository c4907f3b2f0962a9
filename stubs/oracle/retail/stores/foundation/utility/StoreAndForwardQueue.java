// Stand-in for the host framework's store-and-forward queue: the operations the queued
// connectors call.
package oracle.retail.stores.foundation.utility;

import java.io.Serializable;
import java.util.Iterator;

public interface StoreAndForwardQueue
{
    void setName(String name);

    void initQueue() throws FileQueueException;

    void clearQueue() throws FileQueueException;

    void addTailElement(Serializable element) throws FileQueueException;

    /** The oldest element, or null when the queue is empty. */
    Object getHeadElement() throws FileQueueException;

    /** The element after the one last read, starting from the head. */
    Object getNextElement() throws FileQueueException;

    void removeHeadElement() throws FileQueueException;

    boolean isEmpty();

    int getActiveCount();

    void setLocked(boolean locked);

    Iterator<Serializable> getQueueContents() throws FileQueueException;
}
