package oracle.retail.stores.commext.connector;

/**
 * This interface defines the properties that a chained connector must
 * support that a connector probably does not have to.
 */
public interface ChainedConnectorMBean extends ConnectorMBean
{

    /**
     *  This method return the name of the chained connector.
     *
     *  @return The name of the chained connector that is connection to this
     *     connector.
     */
    public String getChainedConnectorName();
}
