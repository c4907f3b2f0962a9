package oracle.retail.stores.commext.message.config;

import oracle.retail.stores.commext.connector.ConnectorIfc;

/** 
 * A ConnectorLoader instantiates a new Connector.  It has 
 * more flexibility than the standard Connector Configuration.  
 * ConnectionLoader's are passed configuration information that
 * they can use to create one connection. If they need multiple 
 * connections, they should call the MessageDispatcher to get the
 * Connector and then instantiate the connections from there.
 * This is useful if the number of connections is not fixed and 
 * depends on data read from another configuration file.
 *
 */
public interface ConnectorLoaderIfc
{
    /**
     * Creates a new instance of Connector configured to the 
     * parameters passed in by the caller.
     * @return Connector
     * @throws oracle.retail.stores.foundation.utility.config.ConfigurationException
     */
	public ConnectorIfc createConnector() throws oracle.retail.stores.foundation.utility.config.ConfigurationException;
}
