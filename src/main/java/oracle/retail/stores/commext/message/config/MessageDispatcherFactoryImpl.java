package oracle.retail.stores.commext.message.config;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilterSupport;
import javax.management.ObjectName;

import oracle.retail.stores.commext.connector.ChainedConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorIfc;
import oracle.retail.stores.commext.connector.ConnectorMBean;
import oracle.retail.stores.commext.message.MessageDispatcher;
import oracle.retail.stores.commext.message.MessageDispatcherIfc;
import oracle.retail.stores.commext.message.filter.FilterIfc;
import oracle.retail.stores.commext.message.formatter.FormatterIfc;
import oracle.retail.stores.commext.message.handler.ConnectorRedirectNotificationHandler;
import oracle.retail.stores.commext.message.handler.ConnectorStatusNotificationHandler;
import oracle.retail.stores.commext.message.handler.NotificationHandlerIfc;
import oracle.retail.stores.commext.message.jmx.MessageDispatcherAgent;
import oracle.retail.stores.commext.message.rule.SubsequentActionRuleIfc;
import oracle.retail.stores.foundation.utility.xml.XMLUtility;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Configures a MessageDispatcher from XML configuration.    
 */
    @SuppressWarnings("deprecation")
		public class MessageDispatcherFactoryImpl implements MessageDispatcherFactoryIfc
{
	/** Logger **/
	protected static final Logger logger = Logger.getLogger(MessageDispatcherFactoryImpl.class);

	// supported XML elements 
	protected final static String TAG_MSGDISP = "MSGDISP";
	protected final static String TAG_PROPERTIES = "PROPERTIES";
	protected final static String TAG_PROPERTY = "PROPERTY";
	protected final static String TAG_CONNECTORS = "CONNECTORS";
	protected final static String TAG_CONNECTOR = "CONNECTOR";
	protected final static String TAG_CONNECTORLOADER = "CONNECTOR_LOADER";
	protected final static String TAG_CHAINEDCONNECTOR = "CHAINED_CONNECTOR";
	protected final static String TAG_FILTERS = "FILTERS";
	protected final static String TAG_FILTER = "FILTER";
	protected final static String TAG_FORMATTERS = "FORMATTERS";
	protected final static String TAG_FORMATTER = "FORMATTER";
	protected final static String TAG_RULES = "RULES";
	protected final static String TAG_RULE = "RULE";
	protected final static String TAG_MSGROUTERS = "MSGROUTERS";
	protected final static String TAG_MSGROUTER = "MSGROUTER";
	protected final static String TAG_MSGCONNECTOR = "MSGCONNECTOR";
	protected final static String TAG_DEFAULTROUTER = "DEFAULTROUTER";

	// attributes
	protected final static String ATTR_NAME = "name";
	protected final static String ATTR_JAVACLASS = "javaclass";
	protected final static String ATTR_TYPE = "type";
	protected final static String ATTR_CONNECTORREF = "connector";
	protected final static String ATTR_FILTERREF = "filter";
	protected final static String ATTR_FORMATTERREF = "formatter";
	protected final static String ATTR_RULEREF = "rule";
	protected final static String ATTR_DEFAULT = "default";
	protected final static String ATTR_PROPNAME = "propname";
	protected final static String ATTR_PROPTYPE = "proptype";
	protected final static String ATTR_PROPVALUE = "propvalue";
	protected final static String ATTR_MONITOR_INTERVAL = "monitorinterval";

	protected final static String JMX_KEY_MESSAGE_DISPATCHER = "messageDispatcher";
	protected final static String JMX_KEY_CONNECTOR_NAME = "connector";

	// POJO configurator helpers
	protected final static String TRUE = "TRUE";

	// Connector status update message
	protected final static String STATUS_UPDATE_MSG = "Connector Status Update Notification";
	// Default monitor interval for connector status (5 minutes)
	protected final static long DEFAULT_MONITOR_INTERVAL = 300000;

	// Component configurators
	protected HashMap<String, ComponentConfigurator> configurators;

	/**
	 * Constructor.
	 */

	public MessageDispatcherFactoryImpl()
	{
		// wire up the configurators
		configurators = new HashMap<String, ComponentConfigurator>(6);

		// Each key matches the tag its configurator passes to super, so verifyElement always
		// passes for elements dispatched through this map.
		configurators.put(TAG_PROPERTIES, new PropertiesConfigurator());
		configurators.put(TAG_FILTERS, new FiltersConfigurator());
		configurators.put(TAG_FORMATTERS, new FormattersConfigurator());
		configurators.put(TAG_CONNECTORS, new ConnectorsConfigurator());
		configurators.put(TAG_RULES, new SubsequentActionRulesConfigurator());
		configurators.put(TAG_MSGROUTERS, new RoutersConfigurator());
	}

	/**
	 * Configures a MessageDispatcher from the given configuration.
	 * @param mbSvrName JMX MBeanServer unique name
	 * @param configScript configuration file
	 * @param mbSvr JMX MBeanServer
	 * @return a configured MessageDispatcher
	 * @throws ConfigurationException if configuration fails for any reason
	 * @see oracle.retail.stores.commext.message.config.MessageDispatcherFactoryIfc#createMessageDispatcher(java.lang.String,
	 *      java.lang.String, javax.management.MBeanServer)
	 */
	@Override
	public MessageDispatcherIfc createMessageDispatcher(String mbSvrName, String configScript, MBeanServer mbSvr)
			throws ConfigurationException
	{
		// ConfigurationException is rethrown unchanged below so its message is kept. Any other
		// exception, including those from XML parsing and JMX registration, is wrapped in a
		// generic ConfigurationException. Either way what was registered is unregistered.
		MessageDispatcherAgent agent = null;
		try
		{
			MessageDispatcher dispatcher = null;

			// A null or empty script skips all configuration, and the method returns null rather
			// than throwing. In that case no agent is created or registered.
			if (configScript != null && configScript.length() != 0)
			{
				// Get the document
				Document configDoc = XMLUtility.getDocument(configScript, true, true);

				// Get the document root element
				Element docRoot = configDoc.getDocumentElement();
				if (docRoot == null)
					throw new ConfigurationException("No document root found for " + configScript);

				// verify document root tag
				verifyTag(docRoot, TAG_MSGDISP);

				// Create Agent for MessageDispatcher
				agent = configureAgent(mbSvrName, docRoot, mbSvr);

				// Configure the MessageDispatcher
				dispatcher = configureDispatcher(agent);

				// Get any child elements
				Element[] children = XMLUtility.getChildElements(docRoot);
				String tagName = null;
				// Let the configurators run
				for (int i = 0; i < children.length; i++)
				{
					tagName = children[i].getTagName();

					ComponentConfigurator configurator = configurators.get(tagName);
					if (configurator != null)
					{
						// A failure here propagates before agent.start(); the catch below
						// unregisters the agent and what it registered.
						configurator.configure(dispatcher, agent, children[i]);
					}
				}

				// Start the agent
				agent.start();
			}
			logger.debug("Create MessageDispatcher completed successfully.");

			return dispatcher;
		}
		catch (ConfigurationException econfig)
		{
			releaseAgent(agent, mbSvr);
			throw econfig;
		}
		catch (Exception e)
		{
			releaseAgent(agent, mbSvr);
			throw new ConfigurationException("Error creating MessageDispatcher from configuration.", e);
		}
	}

	/**
	 * Unregisters what a failed configuration registered in the agent's domain: the agent, which
	 * takes its timer with it, then the dispatcher and its connectors.
	 * @param agent the registered agent, or null when none was registered
	 * @param mbSvr JMX MBeanServer
	 */
	private void releaseAgent(MessageDispatcherAgent agent, MBeanServer mbSvr)
	{
		if (agent != null)
		{
			try
			{
				mbSvr.unregisterMBean(new ObjectName(agent.getName(), "agent", agent.getName()));
				for (ObjectName name : mbSvr.queryNames(new ObjectName(agent.getName() + ":*"), null))
				{
					mbSvr.unregisterMBean(name);
				}
			}
			catch (Exception e)
			{
				logger.warn("Failed to unregister the MBeans of " + agent.getName(), e);
			}
		}
	}

	/**
	 * Configures an Agent for the MessageDispatcher. The Agent is registered
	 * with the given MBeanServer.
	 * @param agentName name for the agent
	 * @param docRoot root XML element
	 * @param mbSvr JMX MBeanServer
	 * @return created Agent
	 * @throws Exception if error configuring agent
	 */
	private MessageDispatcherAgent configureAgent(String agentName, Element docRoot, MBeanServer mbSvr)
			throws Exception
	{
		// Create agent
		MessageDispatcherAgent agent = createAgent(agentName);

		// The agent name is both the JMX domain and the value of the "agent" key, so "disp1"
		// yields "disp1:agent=disp1". It must be a legal ObjectName domain and unique within the
		// MBeanServer, or registration fails and the failure is wrapped below.
		mbSvr.registerMBean(agent, new ObjectName(agentName, "agent", agentName));

		// Extract the status monitor interval from config
		long interval = getStatusMonitorInterval(docRoot);

		// The first status timer fires now and then repeats every interval milliseconds. This type
		// must match the type enabled in the status filter of ConnectorsConfigurator, or
		// connectors will not receive the updates.
		agent.addTimerNotification(ConnectorMBean.NOTIFCATION_TYPE_STATUS_UPDATE, STATUS_UPDATE_MSG, new Date(), interval);

		return agent;
	}

	/**
	 * Configures a MessageDispatcher for the specified agent.
	 * @param agent the configured MessageDispatcherAgent
	 * @return configured MessageDispatcher
	 * @throws Exception
	 */
	private MessageDispatcher configureDispatcher(MessageDispatcherAgent agent) throws Exception
	{
		// Create a message dispatcher
		MessageDispatcher dispatcher = createMessageDispatcher(agent);

		// Add the connector status notification handler to the dispatcher
		NotificationHandlerIfc handler = new ConnectorStatusNotificationHandler();
		handler.setNotificationType(ConnectorMBean.NOTIFICATION_TYPE_STATUS_CHANGE);
		dispatcher.addNotificationHandler(handler);

		// Add the connector redirect notification handler to the dispatcher
		handler = new ConnectorRedirectNotificationHandler();
		handler.setNotificationType(ConnectorMBean.NOTIFICATION_TYPE_REDIRECT);
		dispatcher.addNotificationHandler(handler);

		return dispatcher;
	}

	/**
	 * Extracts, if present, the monitor interval property.
	 * @param docRoot root XML element
	 * @return status monitoring interval in millisec
	 */
	protected long getStatusMonitorInterval(Element docRoot)
	{
		long interval = DEFAULT_MONITOR_INTERVAL;

		String temp = docRoot.getAttribute(ATTR_MONITOR_INTERVAL);
		// The DOM returns an empty string for a missing attribute, so the length check is what
		// detects absence.
		if (temp != null && temp.length() > 0)
		{
			try
			{
				// Convert to msecs for timer use
				interval = Long.parseLong(temp) * 1000;
			}
			// if any exceptions revert to default
			catch (Exception e)
			{
				interval = DEFAULT_MONITOR_INTERVAL;
			}

		}

		return interval;
	}

	/**
	 * Verify the element tag name.
	 * @param element the element
	 * @param tagName the expected tag name as String
	 * @exception ConfigurationException if tag name doesn't match
	 */
	protected void verifyTag(Element element, String tagName) throws ConfigurationException
	{
		// tagName must be non-null, and the comparison is case-sensitive.
		if (!tagName.equals(element.getTagName()))
		{
			throw new ConfigurationException("J2EEManagerXMLConfigurator.verifyTag() expected tag name " + tagName + " but got "
					+ element.getTagName());
		}
	}

	/**
	 * Creates a POJO from the specified element. Attempts to set all properties
	 * for the POJO from the XML element's attributes. If the element has child
	 * elements with the <PROPERTY> tag, attempts to set those properties as
	 * well. The property attributes are:
	 * <ul>
	 * <li>propname = name of property to set</li> <li>proptype = type of
	 * property, string, int, long, decimal</li> <li>propvalue = value for
	 * property, in string format</li>
	 * </ul>
	 * <p>
	 * 
	 * For example, the XML element for a file connector looks like: <tt>
	 * <CONNECTORS> <CONNECTOR name="FILE01" javaclass="dtv.commext.connector.file.MessageFileDispatcher">
	 * <PROPERTY propname="outputDelimiter" proptype="string" propvalue="|"/>
	 * <PROPERTY propname="inputDirectoryName" proptype="string"
	 * propvalue="data/in"/> <PROPERTY propname="inputFileExtension"
	 * proptype="string" propvalue="in"/> <PROPERTY propname="movePath"
	 * proptype="string" propvalue="data/moved"/> <PROPERTY
	 * propname="outputDirectoryName" proptype="string" propvalue="data/out"/>
	 * </CONNECTORS> </tt>
	 * </p>
	 * 
	 * @param objElement the element the Object is created from
	 * @return the configured instance
	 * @throws ClassNotFoundException if class specified by ATTR_JAVACLASS
	 *             attribute hasn't been loaded
	 * @throws IllegalAccessException if caller doesn't have access to the
	 *             method
	 * @throws InstantiationException if object's class is an interface, array,
	 *             or can't be instantiated for some other reason
	 * @throws NoSuchMethodException if method not found
	 * @throws InvocationTargetException
	 */
	protected Object createConfiguredObject(Element objElement) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		// Creates a class object of the type provided in the config. Gets
		// the name of the object's class
		String className = objElement.getAttribute(ATTR_JAVACLASS);

		// Get the class itself
		Class<?> objClass = Class.forName(className);

		// Instantiate and configure object
		Object obj = objClass.newInstance();
		// The class named by javaclass needs an accessible no-argument constructor because
		// newInstance is used. A missing javaclass attribute makes the class lookup fail.
		XMLUtility.setObjectProperties(obj, objElement);

		return obj;
	}

	/**
	 * Converts a String to a boolean value. Only values of "TRUE" (ignoring
	 * case), return true, any other value returns false.
	 * @param value the boolean string
	 * @return if value is "TRUE" return true, else false
	 * @throws ConfigurationException
	 */
	protected boolean getBooleanFromString(String value) throws ConfigurationException
	{
		boolean result = false;
		// The constant is on the left so that a null value returns false instead of throwing.
		if (TRUE.equalsIgnoreCase(value))
		{
			result = true;
		}
		return result;
	}

	/**
	 * Creates a MessageDispatcherAgent. This method exists mainly to allow
	 * overriding.
	 * @param dispatcherName the agent and dispatcher name
	 * @return the Agent.
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 */
	protected MessageDispatcherAgent createAgent(String dispatcherName) throws MalformedObjectNameException,
			NullPointerException
	{
		return new MessageDispatcherAgent(dispatcherName);
	}

	/**
	 * Creates a MessageDispatcher. This method exists mainly to allow
	 * overriding.
	 * @param agent the dispatcher agent
	 * @return the MessageDispatcher
	 * @throws InstanceAlreadyExistsException
	 * @throws MBeanRegistrationException
	 * @throws NotCompliantMBeanException
	 * @throws MalformedObjectNameException
	 */
	protected MessageDispatcher createMessageDispatcher(MessageDispatcherAgent agent)
			throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException,
			MalformedObjectNameException
	{
		return new MessageDispatcher(agent);
	}

	/**
	 * Base implementation of a component configurator.
	 */
	protected abstract class ComponentConfigurator
	{
		// the root tag for the element it can configure
		String rootTag;

		/**
		 * Constructor.
		 * @param tagName the XML tag name for the element it can configure
		 */
		ComponentConfigurator(String tagName)
		{
			rootTag = tagName;
		}

		/**
		 * Verifies the XML tag for root element.
		 * @param rootElem the root XML element
		 * @throws ConfigurationException if tag name doesn't match
		 */
		void verifyElement(Element rootElem) throws ConfigurationException
		{
			// A null element is reported as a ConfigurationException instead of failing with a
			// NullPointerException; the tag comparison is exact and case-sensitive.
			if (rootElem != null)
			{
				if (!rootTag.equals(rootElem.getTagName()))
				{
					throw new ConfigurationException("ComponentConfigurator.verifyTag() expecting tag name " + rootTag
							+ " and received " + rootElem.getTagName());
				}
			}
			else
				throw new ConfigurationException("ComponentConfigurator.verifyTag() null element");

		}

		/**
		 * Configures a MessageDispatcher component.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param element XML element for the component
		 * @throws ConfigurationException if configuration fails
		 */
		abstract void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element element)
				throws ConfigurationException;
	}

	/**
	 * PropertiesConfigurator class.
	 */
	protected class PropertiesConfigurator extends ComponentConfigurator
	{
		/**
		 * Constructor.
		 */
		PropertiesConfigurator()
		{
			super(TAG_PROPERTIES);
		}

		/**
		 * Configures the MessageDispatcher properties
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param propsElement XML element for the properties
		 * @throws ConfigurationException if configuration fails
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element propsElement)
				throws ConfigurationException
		{
			verifyElement(propsElement);

			try
			{
				// Configure the dispatcher properties.
				XMLUtility.setObjectProperties(dispatcher, propsElement);
			}
			catch (Exception e)
			{
				throw new ConfigurationException("DataAccessManagerXMLConfigurator.PropertiesConfigurator.configure()",
						e);
			}

		}
	}

	/**
	 * ConnectorsConfigurator class.
	 */
	protected class ConnectorsConfigurator extends ComponentConfigurator
	{
		// Notification filter for the connector status update timer message
		NotificationFilterSupport statusUpdateFilter = new NotificationFilterSupport();

		/**
		 * Constructor.
		 */
		ConnectorsConfigurator()
		{
			super(TAG_CONNECTORS);
			// Add status update type to filter
			statusUpdateFilter.enableType(ConnectorMBean.NOTIFCATION_TYPE_STATUS_UPDATE);
		}

		/**
		 * Configures the connectors from the given XML element.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param connectorsElement XML element for all connectors
		 * @throws ConfigurationException if configuration fails
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element connectorsElement)
				throws ConfigurationException
		{
			// These are declared outside the loop so the catch block can report the name of the
			// element that failed. The name is null if verifyElement fails.
			String name = null;
			String tagName = null;
			ConnectorLoaderIfc loader = null;
			ChainedConnectorIfc chainedConnector = null;
			String connectorRef = null;

			try
			{
				verifyElement(connectorsElement);

				// The connectors
				Element[] connectors = XMLUtility.getChildElements(connectorsElement);
				ConnectorIfc connector = null;
				// Attempt to configure each connector
				for (int i = 0; i < connectors.length; i++)
				{
					tagName = connectors[i].getTagName();
					if (TAG_CONNECTOR.equals(tagName))
					{
						// Get name for connector
						name = connectors[i].getAttribute(ATTR_NAME);
						// The instance is created and configured from its attributes before it
						// gets its name and dispatcher, so its property setters cannot rely on
						// either.
						connector = (ConnectorIfc) createConfiguredObject(connectors[i]);

						connector.setName(name);
						connector.setMessageDispatcher(dispatcher);
						dispatcher.addConnector(connector);
					}
					else if (TAG_CONNECTORLOADER.equals(tagName))
					{
						// Get name for connector
						name = connectors[i].getAttribute(ATTR_NAME);

						// Create and configure Connection Loader
						loader = (ConnectorLoaderIfc) createConfiguredObject(connectors[i]);

						// Create connector
						connector = loader.createConnector();
						// Set its name
						connector.setName(name);
						// Tell connector who it came from
						connector.setMessageDispatcher(dispatcher);
						// Add connection to connector set
						dispatcher.addConnector(connector);
					}
					else if (TAG_CHAINEDCONNECTOR.equals(tagName))
					{
						// Get name for chained connector
						name = connectors[i].getAttribute(ATTR_NAME);
						// Get name of master connector
						connectorRef = connectors[i].getAttribute(ATTR_CONNECTORREF);

						// Create chained connector
						chainedConnector = (ChainedConnectorIfc) createConfiguredObject(connectors[i]);

						// Set chained connector name
						chainedConnector.setName(name);
						// A chained connector is also a ConnectorIfc, so it shares the
						// registration below, but it is added with addChainedConnector instead of
						// addConnector.
						connector = chainedConnector;

						// Set the dispatcher
						connector.setMessageDispatcher(dispatcher);
						// Set the master connector, and formatter from the
						// dispatcher.
						chainedConnector.setChainedConnectorName(connectorRef);

						// Get the formatter name and note, if attr in config is
						// not present,
						// the name is empty or null
						String formatterName = chainedConnector.getFormatterName();
						// The formatter is looked up when this element is read, so formatters must
						// already be configured. The FORMATTERS element has to come before
						// CONNECTORS in the file, because sections run in document order.
						chainedConnector.setFormatter(dispatcher.getFormatter(formatterName));

						// Add it to the MessageDispatcher
						dispatcher.addChainedConnector(chainedConnector);
					}
					else
					{
						continue;
					}

					// Registration runs once per connector element, after the connector has its
					// name and dispatcher; other elements are skipped above.
					registerConnector(dispatcher, agent, connector);
				}
			}
			catch (Throwable eth)
			{
				// Throwable is caught, so errors from loading a class, and a javaclass that does
				// not implement the expected interface, are both wrapped with the element's name.
				throw new ConfigurationException("Exception configuring connector " + name, eth);
			}
		}

		/**
		 * Registers the connector with the MessageDispatcherAgent.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param connector connector to register
		 * @throws InstanceNotFoundException
		 * @throws NotCompliantMBeanException
		 * @throws MBeanRegistrationException
		 * @throws InstanceAlreadyExistsException
		 * @throws MalformedObjectNameException
		 */
		private void registerConnector(MessageDispatcher dispatcher, MessageDispatcherAgent agent,
				ConnectorIfc connector) throws MalformedObjectNameException, InstanceAlreadyExistsException,
				MBeanRegistrationException, NotCompliantMBeanException, InstanceNotFoundException

		{
			if (logger.isDebugEnabled())
				logger.debug("Registering connector " + connector.getName() + " for dispatcher "
						+ dispatcher.getName());
			/*
			 * Register the connector with the agent. IMPORTANT: each connector
			 * instance must have a unique name.
			 */
			agent.registerMBean(connector);

			// Add the dispatcher as listener for connector lifecycle events.
			agent.addNotificationListener(connector, dispatcher, null, dispatcher);

			// Register to receive the timer message that gives us connector
			// status.
			agent.addTimerNotificationListener(connector, statusUpdateFilter);

		}
	}

	/**
	 * FiltersConfigurator class.
	 */
	protected class FiltersConfigurator extends ComponentConfigurator
	{
		/**
		 * Constructor.
		 */
		FiltersConfigurator()
		{
			super(TAG_FILTERS);
		}

		/**
		 * Configures a group of filters.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param filtersElement parent element for the filters
		 * @throws ConfigurationException if configuration fails
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element filtersElement)
				throws ConfigurationException
		{
			verifyElement(filtersElement);

			String name = null;
			try
			{
				// Get the child elements, each element is a filter to
				// configure.
				Element[] filters = XMLUtility.getChildElements(filtersElement);

				FilterIfc filter = null;

				// Configure each filter and add to the dispatcher
				for (int i = 0; i < filters.length; i++)
				{
					name = filters[i].getAttribute(ATTR_NAME);

					// Create the filter object per the configuration
					filter = (FilterIfc) createConfiguredObject(filters[i]);
					// Add the filter to the MessageDispatcher
					dispatcher.addFilter(name, filter);
				}
			}
			catch (Throwable eth)
			{
				throw new ConfigurationException("Exception configuring filter " + name, eth);
			}
		}
	}

	/**
	 * FormattersConfigurator class.
	 */
	protected class FormattersConfigurator extends ComponentConfigurator
	{
		/**
		 * Constructor.
		 */
		FormattersConfigurator()
		{
			super(TAG_FORMATTERS);
		}

		/**
		 * Configures a group of formatters.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param formattersElement parent element for the formatters
		 * @throws ConfigurationException if configuration fails
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element formattersElement)
				throws ConfigurationException
		{
			verifyElement(formattersElement);

			String name = null;
			try
			{
				// Gets the formatters' elements
				Element[] formatters = XMLUtility.getChildElements(formattersElement);

				FormatterIfc formatter = null;

				// Load each one
				for (int i = 0; i < formatters.length; i++)
				{
					name = formatters[i].getAttribute(ATTR_NAME);
					// Create it
					formatter = (FormatterIfc) createConfiguredObject(formatters[i]);
					// Add it to the MessageDispatcher
					dispatcher.addFormatter(name, formatter);
				}
			}
			catch (Throwable eth)
			{
				throw new ConfigurationException("Exception configuring formatter " + name, eth);
			}
		}
	}

	/**
	 * SubsequentActionRulesConfigurator class.
	 */
	protected class SubsequentActionRulesConfigurator extends ComponentConfigurator
	{
		/**
		 * Constructor.
		 */
		SubsequentActionRulesConfigurator()
		{
			super(TAG_RULES);
		}

		/**
		 * Configures a group of dispatch rules.
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param compElement parent element for the dispatch rules
		 * @throws ConfigurationException if configuration fails
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element compElement)
				throws ConfigurationException
		{
			verifyElement(compElement);

			String name = null;
			try
			{
				// Gets the rules elements
				Element[] dispRules = XMLUtility.getChildElements(compElement);

				SubsequentActionRuleIfc dispRule = null;

				// Load each one
				for (int i = 0; i < dispRules.length; i++)
				{
					name = dispRules[i].getAttribute(ATTR_NAME);
					// Create it
					dispRule = (SubsequentActionRuleIfc) createConfiguredObject(dispRules[i]);
					// Add it to the MessageDispatcher
					dispatcher.addDispatchRule(name, dispRule);
				}
			}
			catch (Throwable eth)
			{
				throw new ConfigurationException("Exception configuring dispatch rule " + name, eth);
			}
		}
	}

	/**
	 * RoutersConfigurator class.
	 */
	protected class RoutersConfigurator extends ComponentConfigurator
	{
		/**
		 * Constructor.
		 */
		RoutersConfigurator()
		{
			super(TAG_MSGROUTERS);
		}

		/**
		 * Configures connector routing for default and individual type.
		 * <p>
		 * <b>Pre-condition(s)</b>
		 * <UL>
		 * <li>RoutersElement !=null
		 * </UL>
		 * <b>Post-condition(s)</b>
		 * <UL>
		 * <li>Message routers added to dispatcher
		 * </UL>
		 * </p>
		 * @param dispatcher MessageDispatcher to be configured
		 * @param agent agent for the MessageDispatcher
		 * @param msgRoutersElement parent element for the routing components
		 * @throws ConfigurationException if configuration fails for any reason
		 */
		@Override
		void configure(MessageDispatcher dispatcher, MessageDispatcherAgent agent, Element msgRoutersElement)
				throws ConfigurationException
		{
			verifyElement(msgRoutersElement);

			String type = null;
			Collection<ConnectorConfig> connectorConfigs = new ArrayList<ConnectorConfig>();
			String routingRuleName = null;
			Element[] routingConnectors = null;
			String tagName = null;

			try
			{
				Element[] elemRouters = XMLUtility.getChildElements(msgRoutersElement);
				for (int i = 0; i < elemRouters.length; i++)
				{
					tagName = elemRouters[i].getTagName();

					// The same collection instance is reused for every router and cleared here.
					// setDefaultRouter and addMessageRouter must copy its contents rather than
					// keep the reference, or every router would end up with the last router's
					// connectors.
					connectorConfigs.clear();

					// Unlike the top level and CONNECTORS, an unrecognized tag here is rejected
					// with an exception.
					if (TAG_DEFAULTROUTER.equals(tagName))
					{
						routingRuleName = elemRouters[i].getAttribute(ATTR_RULEREF);
						routingConnectors = XMLUtility.getChildElements(elemRouters[i]);
						for (int j = 0; j < routingConnectors.length; j++)
						{
							// Entries keep the order of the child elements.
							connectorConfigs.add(getMessageConnectorConfig(routingConnectors[j]));
						}

						dispatcher.setDefaultRouter(routingRuleName, connectorConfigs);
					}
					else if (TAG_MSGROUTER.equals(tagName))
					{
						type = elemRouters[i].getAttribute(ATTR_TYPE);
						routingRuleName = elemRouters[i].getAttribute(ATTR_RULEREF);
						routingConnectors = XMLUtility.getChildElements(elemRouters[i]);
						for (int j = 0; j < routingConnectors.length; j++)
						{
							connectorConfigs.add(getMessageConnectorConfig(routingConnectors[j]));
						}

						dispatcher.addMessageRouter(type, routingRuleName, connectorConfigs);
					}
					else
					{
						throw new ConfigurationException("Tag " + tagName + " is not supported in <" + TAG_MSGROUTERS
								+ ">");
					}
				}
			}
			catch (Throwable eth)
			{
				// type is set only by MSGROUTER elements, so a failure inside DEFAULTROUTER
				// reports the type of an earlier router, or null.
				throw new ConfigurationException("Exception configuring router for type " + type, eth);
			}
		}

		/**
		 * Returns an object containing the connector name and the named
		 * formatter and filer to use for send messages to that connector.
		 * @param elemMsgConfig the XML element
		 * @return ConnectorConfig for the XML element
		 */
		protected ConnectorConfig getMessageConnectorConfig(Element elemMsgConfig)
		{
			// Missing attributes come back as empty strings, not null. The child's tag is not
			// checked, so any element under a router is read as a connector reference.
			String conName = elemMsgConfig.getAttribute(ATTR_CONNECTORREF);
			String fmtName = elemMsgConfig.getAttribute(ATTR_FORMATTERREF);
			String fltrName = elemMsgConfig.getAttribute(ATTR_FILTERREF);

			return new ConnectorConfig(conName, fmtName, fltrName);
		}
	}
}
