package oracle.retail.stores.commext.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;

import oracle.retail.stores.commext.connector.ChainedConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.message.config.ConfigurationException;
import oracle.retail.stores.commext.message.config.ConnectorConfig;
import oracle.retail.stores.commext.message.filter.FilterIfc;
import oracle.retail.stores.commext.message.formatter.FormatterIfc;
import oracle.retail.stores.commext.message.handler.NotificationHandlerIfc;
import oracle.retail.stores.commext.message.jmx.MessageDispatcherAgent;
import oracle.retail.stores.commext.message.rule.SubsequentActionRuleIfc;

import org.apache.log4j.Logger;

/**
 * Sends and routes messages based on configuration file.
 * 
 */
public class MessageDispatcher extends NotificationBroadcasterSupport implements MessageDispatcherIfc,
        MessageDispatcherMBean, NotificationListener
{
    /**
     * Logger
     */
    protected static final Logger logger = Logger.getLogger(MessageDispatcher.class);
    /**
     * The name of the default router.
     */
    protected static final String DEFAULT_ROUTER = "defaultRouter";

    /**
     * Default monitor recycle interval in ms
     */
    protected static final long DEFAULT_RECYCLE_INTERVAL = 10 * 1000;

    /**
     * Default connection monitor interval in ms
     */
    protected static final long DEFAULT_MONITOR_INTERVAL = 60 * 1000;

    /**
     * Component type identifier for this object. Implemented in
     * {@link MessageDispatcherIfc#getType()}.
     */
    public static final String MSG_COMP_TYPE = "messageDispatcher";

    /**
     * Counter to uniquely identify notification values.
     */
    protected static long seqNbr = 0;

    /**
     * MBean information
     */
    protected static MBeanNotificationInfo[] notificationInfo = new MBeanNotificationInfo[1];
    /**
     * These are the only notification types this class sends itself: OPEN from startUp, and
     * CLOSE_PENDING then CLOSE from shutdown.
     */
    static
    {
        final String[] statusTypes =
        { NOTIFICATION_TYPE_OPEN, NOTIFICATION_TYPE_CLOSE, NOTIFICATION_TYPE_CLOSE_PENDING };
        notificationInfo[0] =
                new MBeanNotificationInfo(statusTypes, Notification.class.getName(), "Message Dispatcher Notifications");
    }

    /**
     * Name of this dispatcher
     */
    private String name;

    /**
     * Registered message routers accessed by their type's name
     */
    protected Map<String, MessageRouterIfc> routers;

    /**
     * Filters accessed by name
     */
    protected Map<String, FilterIfc> filters;

    /**
     * Formatters accessed by name
     */
    protected Map<String, FormatterIfc> formatters;

    /**
     * Connectors accessed by name
     */
    protected Map<String, ConnectorIfc> connectors;

    /**
     * Dispatch rules accessed by name
     */
    protected Map<String, SubsequentActionRuleIfc> dispatchRules;

    /**
     * Routes all messages without a registered type. Without a default router the dispatcher cannot handle unknown
     * types. The default router is simulated internally as a MessageRouter object without a type configured for it.
     */
    protected MessageRouterIfc defaultRouter;

    /**
     * JMX Domain name
     */
    protected String jmxDomain;

    /**
     * Rate to perform connector status checks.
     */
    protected long monitorInterval = DEFAULT_MONITOR_INTERVAL;

    /** Agent for JMX support */
    protected MessageDispatcherAgent agent;

    /**
     * Notification handlers keyed by notification type.
     */
    protected Map<String, NotificationHandlerIfc> notificationHandlers;

    /**
     * Constructor.
     * 
     * @param dispAgent Agent for this instance of the dispatcher
     * @throws InstanceAlreadyExistsException on error
     * @throws MBeanRegistrationException on error
     * @throws NotCompliantMBeanException on error
     * @throws MalformedObjectNameException on error
     */
    public MessageDispatcher(MessageDispatcherAgent dispAgent) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException
    {
        agent = dispAgent;
        // The name is set before registerMBean, so getName already returns it while the MBean is
        // being registered.
        name = agent.getName();
        // register this dispatcher for instance in the JMX server
        agent.registerMBean(this);

        // The maps are created only after registration returns, so nothing that uses them may run
        // during registerMBean. Each map starts empty, and a put under an existing key replaces
        // the earlier entry.
        routers = new HashMap<String, MessageRouterIfc>(0);
        filters = new HashMap<String, FilterIfc>(0);
        formatters = new HashMap<String, FormatterIfc>(0);
        connectors = new HashMap<String, ConnectorIfc>(0);
        dispatchRules = new HashMap<String, SubsequentActionRuleIfc>(0);
        notificationHandlers = new HashMap<String, NotificationHandlerIfc>(0);
    }

    /**
     * Registers a connector under its name.
     * 
     * @param connector the connector to register
     */
    public void addConnector(ConnectorIfc connector)
    {
        // Keyed by the connector's own name, so a second connector with the same name replaces the
        // first.
        connectors.put(connector.getName(), connector);
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<ConnectorIfc> getConnectors()
    {
        return connectors.values().iterator();
    }

    /**
     * Registers a filter under the given name.
     * 
     * @param name filter name
     * @param filter the filter to register
     */
    public void addFilter(String name, FilterIfc filter)
    {
        // A second filter under the same name replaces the first.
        filters.put(name, filter);
    }

    /**
     * Returns the filter registered under the given name.
     * 
     * @param name filter name
     * @return the filter, or null if none is registered
     */
    public FilterIfc getFilter(String name)
    {
        return filters.get(name);
    }

    /**
     * Registers a formatter under the given name.
     * 
     * @param name formatter name
     * @param formatter the formatter to register
     */
    public void addFormatter(String name, FormatterIfc formatter)
    {
        formatters.put(name, formatter);
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<FormatterIfc> getFormatters()
    {
        return formatters.values().iterator();
    }

    /**
     * Returns the formatter registered under the given name.
     * 
     * @param name formatter name
     * @return the formatter, or null if none is registered
     */
    public FormatterIfc getFormatter(String name)
    {
        return formatters.get(name);
    }

    /**
     * Registers a dispatch rule under the given name.
     * 
     * @param name rule name
     * @param dispRule the dispatch rule to register
     */
    public void addDispatchRule(String name, SubsequentActionRuleIfc dispRule)
    {
        dispatchRules.put(name, dispRule);
    }

    /**
     * Retrieves the dispatch rules managed by this dispatcher.
     * 
     * @return iterator of dispatch rules
     */
    public Iterator<SubsequentActionRuleIfc> getDispatchRules()
    {
        return dispatchRules.values().iterator();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<MessageRouterIfc> getRouters()
    {
        return routers.values().iterator();
    }

    /**
     * Creates a router and registers it under its type name.
     * 
     * @param name router name
     * @param dispRuleName name of dispatch rule
     * @param connectorConfigs List of connectors for this router
     */
    public void addMessageRouter(String name, String dispRuleName,
            Collection<ConnectorConfig> connectorConfigs)
    {
        MessageRouterIfc router = createRouter(name, dispRuleName, connectorConfigs);
        // Routers are keyed by getTypeName, which for MessageRouter is the name passed in. The
        // name must therefore equal the message type it serves, and a repeated type replaces the
        // earlier router.
        routers.put(router.getTypeName(), router);
    }

    /**
     * Create a MessageRouterIfc implementation.
     * 
     * @param name router name
     * @param dispRuleName name of dispatch rule
     * @param connectorConfigs List of connectors for this router
     * @return new MessageRouterIfc
     */
    protected MessageRouterIfc createRouter(String name, String dispRuleName,
            Collection<ConnectorConfig> connectorConfigs)
    {
        // Connections keep the order of connectorConfigs, which is the order processMessage tries
        // them. A missing connector, formatter or filter is only logged and goes into the
        // connection as null.
        RouterConnection[] typeConnectors;
        Collection<RouterConnection> typeConList = new ArrayList<RouterConnection>();
        String fltrName = null;
        String fmtName = null;
        String conName = null;

        ConnectorIfc connector = null;
        FilterIfc filter = null;
        FormatterIfc formatter = null;

        for (ConnectorConfig conCfg : connectorConfigs)
        {
            fltrName = conCfg.getFilterName();
            conName = conCfg.getConnectorName();
            fmtName = conCfg.getFormatterName();

            connector = connectors.get(conName);
            formatter = formatters.get(fmtName);
            if (connector == null)
                logger.error("Connector is null for \"" + conName + "\"");
            if (formatter == null)
                logger.error("Formatter is null for \"" + fmtName + "\"");
            // A null or empty filter name builds a connection without a filter, which accepts
            // every message.
            if (fltrName != null && fltrName.length() > 0)
            {
                // filter is reassigned only on this branch, but it is used only here, so a value
                // from an earlier config never reaches an unfiltered connection.
                filter = filters.get(fltrName);
                if (filter == null)
                    logger.error("Filter is null for \"" + fltrName + "\"");
                typeConList.add(new RouterConnection(filter, formatter, connector));
            }
            else
                typeConList.add(new RouterConnection(formatter, connector));
        }
        // An unknown or null rule name yields a null rule, which is passed to the router
        // unchanged.
        SubsequentActionRuleIfc rule = dispatchRules.get(dispRuleName);
        typeConnectors = new RouterConnection[typeConList.size()];
        typeConnectors = typeConList.toArray(typeConnectors);
        return new MessageRouter(name, rule, typeConnectors);
    }

    /**
     * Adds a chained connector into the name registry.
     * 
     * @param chainedConnector The connector being chained
     */
    public void addChainedConnector(ChainedConnectorIfc chainedConnector)
    {
        // The target must already be registered, so configuration must list the chained connector
        // before the connector that chains to it.
        ConnectorIfc connector = connectors.get(chainedConnector.getChainedConnectorName());

        if (connector == null)
        {
            logger.error("Connector \"" + chainedConnector.getChainedConnectorName()
                    + "\" being chained was not found. Be sure it is configured before its parent.");
            throw new IllegalStateException("Chained connector, \"" + chainedConnector.getChainedConnectorName()
                    + "\", was not found for \"" + chainedConnector.getName() + "\"");
        }

        chainedConnector.setChainedConnector(connector);
        // Stored under the parent's own name, replacing any earlier connector with that name.
        connectors.put(chainedConnector.getName(), chainedConnector);
    }

    /**
     * Sets up the default router (for unregistered types).
     * 
     * @param dispRuleName Name of dispatch rule for this router
     * @param connectorConfigs List of connectors
     */
    public void setDefaultRouter(String dispRuleName, Collection<ConnectorConfig> connectorConfigs)
    {
        // The default router is kept outside the routers map, so getRouters never returns it.
        defaultRouter = createRouter(DEFAULT_ROUTER, dispRuleName, connectorConfigs);
    }

    /**
     * Determine if dispatcher has a default router.
     * 
     * @return true if dispatcher has a default router; otherwise, false
     */
    public boolean hasDefaultRouter()
    {
        return defaultRouter != null;
    }

    /**
     * {@inheritDoc}
     */
    public MessageIfc createMessage(String msgType, Serializable msgData) throws MessageException
    {
        return new Message(msgType, msgData);
    }

    /**
     * {@inheritDoc}
     */
    public MessageResponseIfc sendMessage(MessageIfc msg) throws MessageException
    {
        // An unregistered type falls back to the default router. CONFIG_ERROR is thrown only when
        // neither exists.
        MessageRouterIfc router = getRouter(msg.getMessageType());
        if (router == null)
            throw new MessageException(MessageException.CONFIG_ERROR, "No dispatchers available to handle message type " + msg.getMessageType());
        return router.processMessage(msg);
    }

    /**
     * Gets the appropriate router for this message type.
     * 
     * @param msgType The message type to find a router for
     * @return The router for this message type
     */
    private MessageRouterIfc getRouter(String msgType)
    {
        // HashMap accepts a null key, so a null message type looks up a router registered under
        // null and otherwise falls back to the default router.
        MessageRouterIfc router = routers.get(msgType);
        if (router == null)
            router = defaultRouter;
        return router;
    }

    /**
     * {@inheritDoc}
     */
    public void startUp() throws ConfigurationException
    {
        // Open notification handlers
        for (NotificationHandlerIfc handler : notificationHandlers.values())
        {
            // Handlers are opened before any connector, so they are ready for notifications the
            // connectors raise while opening.
            handler.open();
        }

        // open connectors
        for (ConnectorIfc con : connectors.values())
        {
            try
            {
                // A connector that fails to open is logged and skipped. startUp still goes on and
                // sends OPEN.
                con.open();
            }
            catch (MessageException emsg)
            {
                logger.warn("Exception opening connector " + con.getName(), emsg);
            }
        }

        // seqNbr is static, so every dispatcher instance in the JVM shares one sequence.
        sendNotification(new Notification(NOTIFICATION_TYPE_OPEN, this, seqNbr++));
    }

    /**
     * {@inheritDoc}
     */
    public void shutdown()
    {
        // Shutdown order: announce close pending, detach this listener from the connectors, close
        // the handlers, close and unregister the connectors and then this MBean, and announce
        // CLOSE last.
        sendNotification(new Notification(NOTIFICATION_TYPE_CLOSE_PENDING, this, seqNbr++));

        // Remove the notification listener from each connector.
        for (ConnectorIfc con : connectors.values())
        {
            try
            {
                // Throwable is caught for each connector separately, so one failure does not stop
                // the remaining connectors from being detached. The same holds for unregistering
                // below.
                agent.removeNotificationListener(con, this);
            }
            catch (Throwable eth)
            {
                logger.warn("Failed to remove notification listener for connector " + con.getName() + " from " + name, eth);
            }
        }
        

        //  Shutdown Notification Handlers
        for (NotificationHandlerIfc handler : notificationHandlers.values())
        {
            handler.close();
        }

        // Close connectors
        for (ConnectorIfc con : connectors.values())
        {
            try
            {
                con.close();
            }
            catch (Throwable eth)
            {
                logger.warn("Failed to close connector " + con.getName(), eth);
            }
        }

        // Unregister connectors
        for (ConnectorIfc con : connectors.values())
        {
            try
            {
                agent.unregisterMBean(con);
            }
            catch (Throwable eth)
            {
                logger.warn("Failed to unregister MBean for connector " + con.getName(), eth);
            }
        }

        // Unregister MessageDispatcher
        try
        {
            agent.unregisterMBean(this);
        }
        catch (Throwable eth)
        {
            logger.warn("Failed to unregister MBean for MessageDispatcher.", eth);
        }
        
        sendNotification(new Notification(NOTIFICATION_TYPE_CLOSE, this, seqNbr++));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAvailable()
    {
        // Only the presence of a default router counts here. Connector state and whether startUp
        // ran are not checked.
        return defaultRouter != null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOpen(String msgType, boolean allRoutes)
    {
        MessageRouterIfc router = getRouter(msgType);
        // allRoutes true requires every connection of the router to be open; false requires at
        // least one. A type with no router is not open.
        return router != null && router.isOpen(allRoutes);
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public String getType()
    {
        return MSG_COMP_TYPE;
    }

    /**
     * Adds a NotificationHandler for this MessageDispatcher.
     * 
     * @param handler the handler, registered under its notification type
     */
    public void addNotificationHandler(NotificationHandlerIfc handler)
    {
        // One handler per notification type. Adding another for the same type replaces the earlier
        // one.
        notificationHandlers.put(handler.getNotificationType(), handler);
    }

    /**
     * Dispatches notifications to the {@link NotificationHandlerIfc} associated with the notification type so the
     * Notification can be properly handled.
     * 
     * This method <b>must</b> be "registered" with connector MBeans so connectors can receive notifications about their
     * status.
     * 
     * @param notification The notification being raised
     * @param handback The object handed back. This should always be null.
     */
    public void handleNotification(Notification notification, Object handback)
    {
        if (logger.isDebugEnabled())
            logger.debug("Notification: " + notification + ", HandbackObject: " + handback);
        // Types without a handler are only logged at info level. The handback object is used only
        // in the debug log.
        NotificationHandlerIfc handler = notificationHandlers.get(notification.getType());
        if (handler != null)
            handler.HandleNotification(this, notification);
        else if (logger.isInfoEnabled())
            logger.info("Unhandled notification of type " + notification.getType() + " with message "
                        + notification.getMessage());
    }

    /**
     * {@inheritDoc}
     */
    public MBeanNotificationInfo[] getNotificationInfo()

    {
        // Returns the shared static array, the same object for every instance.
        return notificationInfo;
    }
}
