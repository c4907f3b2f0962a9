package oracle.retail.stores.commext.message.config;

import javax.management.MBeanServer;

import oracle.retail.stores.commext.message.MessageDispatcherIfc;

/**
 * <p>Configures a MessageDispatcher from the given configuration.    
 */
public interface MessageDispatcherFactoryIfc
{
	/**
	 * Configures a MessageDispatcher from the given configuration.
	 * @param mbSvrName unique name for registering with JMX.
	 * @param configScript configuration file.
	 * @param mbSvr the MBeanServer instance for JMX operations
	 * @throws ConfigurationException if configuration fails for any reason.
	 * @return a configured MessageDispatcher
	 */
	public MessageDispatcherIfc createMessageDispatcher(String mbSvrName, String configScript, MBeanServer mbSvr) throws ConfigurationException;

}
