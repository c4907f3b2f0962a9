/*
 * Boots a host in one JVM: log4j is set up, a ShutdownHook MBean is registered on the platform
 * server, and a connector manager, its technician and a data manager are configured and handed to
 * a Dispatcher. The Dispatcher's startUp must come before any execute call. Each request then goes
 * straight to its manager's execute method, and the result is printed before System.exit ends the
 * run.
 */
package oracle.retail.stores.commext.example;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;

import oracle.retail.stores.commext.manager.ConnectorManager;
import oracle.retail.stores.commext.manager.data.DataManager;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.commext.technician.ConnectorTechnician;
import oracle.retail.stores.commext.utility.jmx.ShutdownHook;
import oracle.retail.stores.foundation.manager.data.DataTransaction;
import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;
import oracle.retail.stores.foundation.tour.gate.Dispatcher;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the host's part: starts a connector manager, its technician and a data manager from their
 * scripts, sends two messages and a data transaction, prints what comes back, and exits, which
 * lets the ShutdownHook shut the host down.
 */
public class Example
{
    private static final String SCRIPTS = "classpath://oracle/retail/stores/commext/example/";

    public static void main(String[] args) throws Exception
    {
        BasicConfigurator.configure();
        // BasicConfigurator attaches a console appender, and raising the root level to WARN keeps
        // info and debug output out of the printed results.
        Logger.getRootLogger().setLevel(Level.WARN);
        new ShutdownHook().registerMBean(ManagementFactory.getPlatformMBeanServer());

        ConnectorTechnician technician = new ConnectorTechnician();
        technician.setName("ConnectorTechnician");
        technician.setConfigScript(SCRIPTS + "connector-technician.xml");
        ConnectorManager connectorManager = new ConnectorManager();
        DataManager dataManager = new DataManager();
        dataManager.setConfigScript(SCRIPTS + "data-manager.xml");
        // Managers go in the first list and technicians in the second, and both config scripts
        // must be set before startUp.
        new Dispatcher("example", Arrays.asList(connectorManager, dataManager), Arrays.asList(technician)).startUp();

        System.out.println("greeting -> " + connectorManager.execute(new Message("greeting", "Hello from the manager")));
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("item", "umbrella");
        order.put("quantity", "2");
        System.out.println("order -> " + connectorManager.execute(new Message("order", order)));
        // execute returns a plain object, so it is cast back to the transaction interface to read
        // its name.
        DataTransactionIfc sale = (DataTransactionIfc) dataManager.execute(new DataTransaction("SaveSale"));
        System.out.println("data transaction -> " + sale.getTransactionName());
        System.exit(0);
    }
}
