package oracle.retail.stores.commext.message.config;

/**
 * Holds the name of a connector to use and any optional formatter or filter to
 * use for messages sent to that connector.
 */
public class ConnectorConfig
{
    // connector name
    protected String connectorName;
    // filter name
    protected String filterName;
    // formatter name
    protected String formatterName;

    /**
     * Constructor.
     * @param conName connector name
     * @param fmtName formatter name
     * @param fltrName filter name
     */
    public ConnectorConfig(String conName, String fmtName, String fltrName)
    {
        // Arguments arrive as connector, formatter, filter, which differs from the field order, so
        // swapping the last two silently exchanges the names. No value is checked, so empty or
        // null names are stored as given.
        connectorName = conName;
        formatterName = fmtName;
        filterName = fltrName;
    }

    /**
     * Returns the connector name.
     * @return connector name
     */
    public String getConnectorName()
    {
        return connectorName;
    }

    /**
     * Returns the filter name.
     * @return filter name
     */
    public String getFilterName()
    {
        return filterName;
    }

    /**
     * Returns the formatter name.
     * @return formatter name
     */
    public String getFormatterName()
    {
        return formatterName;
    }
}
