/*
 * Supplies the ScriptedConnector used by scripts that name this loader, preset to fail a set
 * number of sends.
 */
package oracle.retail.stores.commext;

import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.commext.message.config.ConnectorLoaderIfc;

/** Test loader: creates a ScriptedConnector that fails as configured. */
public class TestConnectorLoader implements ConnectorLoaderIfc
{
    private int failures;

    public void setFailures(int failures)
    {
        this.failures = failures;
    }

    public ConnectorIfc createConnector()
    {
        ScriptedConnector connector = new ScriptedConnector();
        // The count is copied when the connector is created, so a later setFailures call leaves
        // connectors already made unchanged.
        connector.setFailures(failures);
        // Every scripted failure carries REQUEST_FORMAT.
        connector.setFailCode(MessageException.REQUEST_FORMAT);
        return connector;
    }
}
