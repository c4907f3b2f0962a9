package oracle.retail.stores.commext.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import oracle.retail.stores.commext.message.MessageIfc;
import oracle.retail.stores.foundation.comm.CommException;
import oracle.retail.stores.foundation.manager.ifc.data.OnlineListenerIfc;
import oracle.retail.stores.foundation.tour.gate.ValetException;
import oracle.retail.stores.foundation.tour.manager.Manager;

import org.apache.log4j.Logger;

/**
 * This class is responsible for maintaining messages and a service facade
 * for usage by the application.
 */
public class ConnectorManager extends Manager implements ConnectorManagerIfc
{
    /** Log file */
    protected static final Logger logger = Logger.getLogger(ConnectorManager.class);    
    /** Performance tracking log file */
    protected static final Logger perfLogger = Logger.getLogger("PerformanceLog");
    /** Listeners for connector */
    protected List<OnlineListenerIfc> onlineListeners;
    /** Notification listeners */
    protected List<ObjectName> notificationListeners;
    
    /**
     * Create a new connector manager
     */
    public ConnectorManager()
    {
        // Set after the implicit super() call, so these values replace any defaults from Manager.
        setName("ConnectorManager");
        setTechnicianName("ConnectorTechnician");
        onlineListeners = new ArrayList<OnlineListenerIfc>();
        notificationListeners = new ArrayList<ObjectName>();
    }

    /**
     * Send the message through to the underlying technician. Handles
     * resending messages if a retryable exception is encountered.
     */
    public Serializable execute(MessageIfc message) throws ValetException, CommException
    {
        ConnectorValetIfc connValet = create(message);
        // The cast throws ClassCastException if the technician's result is not Serializable.
        // Retries are handled by the inherited sendValetWithRetry.
        return (Serializable)sendValetWithRetry(connValet);
    } 

    /**
     * Returns a new message valet
     * @param message to create message valet for
     * @return Connector valet
     */
    public ConnectorValetIfc create(MessageIfc message)
    {
        // Called once per execute, so every message gets a new valet. Subclasses can override this
        // to supply a different valet type.
        return new ConnectorValet(message);
    }
}
