package oracle.retail.stores.commext.connector;

import java.io.Serializable;

import oracle.retail.stores.commext.message.MessageException;

/**
 * This class is a trivial implementation of the chained connector.
 */
public class PassThruChainedConnector extends ChainedConnector
{
    /**
     * This method sends the message onto the next processor in the chain.
     *
     * @param msg The message to be sent.
     * @return the response from the chained connector.
     * @exception MessageException if an error occurs in processing.
     *            <B>Pre-Condition(s)</B>
     *            <UL>
     *            <LI>The message must not be null.
     *            <LI>getChainedConnector() should return not null.
     *            </UL>
     */
    @Override
    protected Serializable send(Serializable msg)
    throws MessageException
    {
        // Goes through the chained connector's sendMessage, so that connector records its own
        // statistics and may move to ERROR. The empty openConnector below replaces the inherited
        // one, so opening this connector does not open the chained one.
        return getChainedConnector().sendMessage(msg);
    }


    /**
     *  This method is used to open a connector.
     */
    @Override
    protected void openConnector() throws MessageException
    {
    }

    /**
     *  This method updates the status of the connector.
     */
    @Override
    protected void updateConnector() throws MessageException
    {
    }
}
