package oracle.retail.stores.commext.connector.webservice;

import oracle.retail.stores.commext.connector.technician.ConnectorMessageResponse;

/**
 * Holds the status information returned from the communication layer.
 *
 */
public class WebServiceResponse extends ConnectorMessageResponse
{
    /** serialVersionUID */
    private static final long serialVersionUID = -6403511742053961597L;

}
