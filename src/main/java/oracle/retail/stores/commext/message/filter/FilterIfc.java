package oracle.retail.stores.commext.message.filter;

import oracle.retail.stores.commext.message.MessageIfc;

/**
 * This interface defines the messages that may be sent to test messages.
 * Implementations should determine if some data should be accepted or
 * rejected.
 * <P>
 * Implementations may be constructed specifying some value to be used
 * to determine the disposition of the object.
 */
public interface FilterIfc {

    /**
     * When a data object is specified, this method should
     * return true if the object is acceptable. If false
     * is returned, it is rejectable.
     *
     * @param message The message to check.
     * @return true if the object is accepted.
     */
    public boolean accept(MessageIfc message);

}
