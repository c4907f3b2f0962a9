package oracle.retail.stores.commext;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;

/**
 * Test connector: records what it is sent, fails the first {@code failures} sends with
 * {@code failCode}, then echoes; counts status updates.
 */
public class ScriptedConnector extends Connector
{
    public final List<Serializable> received = new CopyOnWriteArrayList<Serializable>();

    public volatile int updates;

    private int failures;

    private int failCode;

    public void setFailures(int failures)
    {
        this.failures = failures;
    }

    public void setFailCode(int failCode)
    {
        this.failCode = failCode;
    }

    @Override
    protected Serializable send(Serializable message) throws MessageException
    {
        // a batch is emptied by its queue once delivered, so a copy is kept
        received.add(message instanceof Vector ? (Serializable) ((Vector<?>) message).clone() : message);
        if (failures > 0)
        {
            failures--;
            throw new MessageException(failCode, getName() + " failed");
        }
        return message;
    }

    @Override
    protected void openConnector()
    {
    }

    @Override
    protected void updateConnector()
    {
        updates++;
    }

    @Override
    protected void closeConnector()
    {
    }
}
