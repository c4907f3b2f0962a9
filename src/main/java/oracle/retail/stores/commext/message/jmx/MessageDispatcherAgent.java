package oracle.retail.stores.commext.message.jmx;

import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanRegistration;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;

import oracle.retail.stores.commext.message.MessageComponentIfc;

import org.apache.log4j.Logger;

/**
 * Registers dispatcher components as MBeans under ObjectNames built from the dispatcher name. Owns
 * a JMX Timer that is created and started only once the agent itself has been registered.
 */
public class MessageDispatcherAgent implements MBeanRegistration,
                                               MessageDispatcherAgentMBean
{
  private static Logger logger = Logger.getLogger(MessageDispatcherAgent.class);
  private static final String AGENT_KEY = "agent";
  private static final String AGENT_PROPERTY = "Agent";
  private static final String TIMER_KEY = "timer";
  private MBeanServer server;
  private String dispName;
  private Timer agentTimer;
  private ObjectName agentTimerName;
  private ObjectName agentName;

  public MessageDispatcherAgent(final String dispatcherName)
    throws MalformedObjectNameException, NullPointerException
  {
    this.server = null;
    this.dispName = dispatcherName;
    // Domain is dispatcherName with the single key property agent=<dispatcherName>Agent; for
    // "disp" that gives disp:agent=dispAgent. This differs from the disp:agent=agent default that
    // preRegister builds when no name is supplied. An illegal domain or value throws
    // MalformedObjectNameException.
    this.agentName =  new ObjectName(dispatcherName,
                                     AGENT_KEY,
                                     dispatcherName + AGENT_PROPERTY);
  }

  // implements MessageDispatcherAgentMBean
  public String getName()
  {
    return this.dispName;
  }

  public ObjectName getObjectName()
  {
    return this.agentName;
  }

  public void start() throws JMException
  {
    logger.debug("MessageDispatcherAgent.start()");
  }

  public void stop()
  {
    // Each unregister is attempted separately, so a failure on the first does not skip the second.
    // Failures are only logged.
    try { getMBeanServer().unregisterMBean(this.agentName); }
    catch (Throwable eth)
    {
      logger.warn("Failed to unregister Agent MBean for " +
                  this.agentName.getCanonicalName(), eth);
    }
    try { getMBeanServer().unregisterMBean(this.agentTimerName); }
    catch (Throwable eth)
    {
      logger.warn("Failed to unregister Agent Timer MBean for " +
                  this.agentTimerName, eth);
    }
    // agentTimer is only assigned in postRegister, so stop() presumes the agent was registered
    // successfully.
    this.agentTimer.stop();
    this.agentTimer = null;
  }

  /**
   * Registers a component with the Message Dispatcher Agent
   *
   * @param comp the MessageDispatcherComponent to register
   * @exception InstanceAlreadyExistsException
   *              when a component with the same type and name is already registered
   * @exception MBeanRegistrationException
   *              registration failed
   * @exception NotCompliantMBeanException
   *              broken JMX implementation.
   **/
  public void registerMBean(MessageComponentIfc comp)
    throws InstanceAlreadyExistsException,
           MBeanRegistrationException,
           NotCompliantMBeanException,
           MalformedObjectNameException
  {
    // Components are named dispName:<type>=<name>. Unregister and the listener methods build the
    // same name so they address the same MBean. A second component with equal type and name fails
    // with InstanceAlreadyExistsException.
    getMBeanServer().registerMBean(comp, new ObjectName(this.dispName,
                                                        comp.getType(),
                                                        comp.getName()));
  }

  /**
   * Unregisters a component from the Message Dispatcher Agent
   *
   * @param comp the MessageDispatcherComponent to remove
   * @exception InstanceNotFoundException
   *              when no component with that type and name is found
   * @exception MBeanRegistrationException
   *              registration failed
   */
  public void unregisterMBean(MessageComponentIfc comp)
    throws InstanceNotFoundException,
           MBeanRegistrationException,
           MalformedObjectNameException
  {
    getMBeanServer().unregisterMBean(new ObjectName(this.dispName,
                                                    comp.getType(),
                                                    comp.getName()));
  }

  /**
   * Adds a notification listener to the specified component
   * @param comp the component to add the notification listener to
   * @param listener the listener
   * @param filter the notification filter
   * @param handback an object to handback when issuing notifications
   * @throws MalformedObjectNameException
   * @throws InstanceNotFoundException
   */
  public void addNotificationListener(MessageComponentIfc comp,
                                      NotificationListener listener,
                                      NotificationFilter filter,
                                      Object handback)
    throws MalformedObjectNameException, InstanceNotFoundException
  {
    ObjectName objName = new ObjectName(this.dispName,
                                        comp.getType(),
                                        comp.getName());
    getMBeanServer().addNotificationListener(objName,
                                             listener,
                                             filter,
                                             handback);
  }

  /**
   * Removes a notification listener from the specified component
   * @param comp the component to remove the notification listener from
   * @param listener the listener to remove
   * @throws MalformedObjectNameException
   * @throws InstanceNotFoundException
   * @throws ListenerNotFoundException
   */
  public void removeNotificationListener(MessageComponentIfc comp,
                                         NotificationListener listener)
    throws MalformedObjectNameException,
           InstanceNotFoundException,
           ListenerNotFoundException
  {
    ObjectName objName = new ObjectName(this.dispName,
                                        comp.getType(),
                                        comp.getName());
    getMBeanServer().removeNotificationListener(objName, listener);
  }

  /**
   * Adds a notification to the agent timer
   * @param type the notification type
   * @param message the notification message
   * @param date the date of the first notification
   * @param period the period between notifications, in milliseconds
   * @return the id of the timer notification
   */
  public Integer addTimerNotification(String type, String message, Date date, long period)
  {
	// The agent is passed as the timer's user data. A period of 0 gives a single notification. The
	// returned id is what removeTimerNotification expects. Requires postRegister to have created
	// the timer.
	return agentTimer.addNotification(type, message, this, date, period);
  }

  /**
   * Remove a timer notification
   * @param notificationId the notification id returned from addTimerNotification
   * @throws InstanceNotFoundException
   */
  public void removeTimerNotification(Integer notificationId) throws InstanceNotFoundException
  {
	  agentTimer.removeNotification(notificationId);
  }


  /**
   * Adds a notification listener to the agent timer; the listener
   * itself is used as the handback object
   * @param listener the listener
   * @param filter the notification filter
   * @throws InstanceNotFoundException
   */
  public void addTimerNotificationListener(NotificationListener listener,
          NotificationFilter filter) throws InstanceNotFoundException
  {
	  // The listener doubles as its own handback. Removing it by listener alone then drops every
	  // registration of it on the timer.
	  getMBeanServer().addNotificationListener(this.agentTimerName,
               listener,
               filter,
               listener);
  }

  /**
   * Removes a notification listener from the agent timer
   * @param listener the listener to remove
   * @throws InstanceNotFoundException
   * @throws ListenerNotFoundException
   */
  public void removeTimerNotificationListener(NotificationListener listener)
    throws InstanceNotFoundException,
           ListenerNotFoundException
  {
    getMBeanServer().removeNotificationListener(this.agentTimerName,
                                                listener);
  }

  /**
   * Falls back to the platform server when preRegister has not supplied one. Once set, the server
   * is kept for all later calls.
   */
  protected MBeanServer getMBeanServer()
  {
    if (this.server == null)
    {
      this.server = ManagementFactory.getPlatformMBeanServer();
    }
    return this.server;
  }

  /**
   * from MBeanRegistration
   * If no ObjectName is given, it is constructed as follows: domain == dispName,
   * key == "agent", value == "agent"
   *
   * @param mbSvr MBeanServer
   * @param objName ObjectName
   * @return ObjectName
   * @throws Exception
   */
  public ObjectName preRegister(final MBeanServer mbSvr,
                                ObjectName objName) throws Exception
  {
    // Keeps the server the agent is registered with, so components and the timer are registered on
    // that same server.
    this.server = mbSvr;

    if (objName == null)
    {
      // Default name dispName:agent=agent.
      objName = new ObjectName(this.dispName,
                               MessageDispatcherAgent.AGENT_KEY,
                               MessageDispatcherAgent.AGENT_KEY);
    }
    return objName;
  }

  public void postRegister(Boolean registrationDone)
  {
    // With a failed registration no timer is created. If creation fails here, agentTimer or
    // agentTimerName may stay null and the error is only logged.
    if (registrationDone)
    {
      try
      {
        this.agentTimer = new Timer();
        // Notifications whose time passed while the timer was not running are skipped instead of
        // being delivered late on start.
        this.agentTimer.setSendPastNotifications(false);
        this.agentTimerName = new ObjectName(this.dispName,
                                             MessageDispatcherAgent.TIMER_KEY,
                                             "agentTimer");
        getMBeanServer().registerMBean(this.agentTimer, this.agentTimerName);
        this.agentTimer.start();
      }
      catch (Exception e)
      {
        logger.error("Failed to register status timer", e);
      }
    }
  }

  public void preDeregister() throws Exception
  {
    if (logger.isDebugEnabled()) logger.debug("preDeregister");
    // The timer MBean goes away together with the agent. Its pending notifications are cleared
    // after it is unregistered.
    getMBeanServer().unregisterMBean(this.agentTimerName);
    this.agentTimer.removeAllNotifications();
  }

  public void postDeregister()
  {
    if (logger.isDebugEnabled()) logger.debug("postDerigister");
  }
}
