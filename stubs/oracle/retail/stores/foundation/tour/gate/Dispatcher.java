// Plain stand-in for the host framework's dispatcher: starts the managers and technicians it is
// given, lists the technicians in the Gateway directory by name, and on shutdown stops them and
// announces the completion from its own MBean.
package oracle.retail.stores.foundation.tour.gate;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import oracle.retail.stores.foundation.tour.manager.ManagerIfc;
import oracle.retail.stores.foundation.tour.manager.Technician;

public class Dispatcher extends NotificationBroadcasterSupport implements DispatcherIfc, DispatcherMBean
{
    public static final String SHUTDOWN_COMPLETED = "foundation.dispatcher.shutdown.completed";

    private final List<ManagerIfc> managers;

    private final List<Technician> technicians;

    private final ObjectName objectName;

    private long sequence;

    public Dispatcher(String name, List<? extends ManagerIfc> managers, List<? extends Technician> technicians)
            throws JMException
    {
        // notifications go out from a thread of their own, as from a host's event thread
        super(new Executor()
        {
            public void execute(Runnable command)
            {
                new Thread(command, "dispatcher-notification").start();
            }
        });
        this.managers = new ArrayList<ManagerIfc>(managers);
        this.technicians = new ArrayList<Technician>(technicians);
        objectName = new ObjectName("foundation", "dispatcher", name);
    }

    /** Starts the technicians, lists them, then starts the managers. */
    public void startUp() throws JMException
    {
        for (Technician technician : technicians)
        {
            technician.startUp();
            Gateway.getDirectory().bind(technician.getName(), technician);
        }
        for (ManagerIfc manager : managers)
        {
            manager.startUp();
        }
        getServer().registerMBean(this, objectName);
        Gateway.setDispatcher(this);
    }

    public void shutdown()
    {
        for (ManagerIfc manager : managers)
        {
            manager.shutdown();
        }
        for (Technician technician : technicians)
        {
            Gateway.getDirectory().unbind(technician.getName());
            technician.shutdown();
        }
        sendNotification(new Notification(SHUTDOWN_COMPLETED, objectName, ++sequence, "Dispatcher shut down"));
        try
        {
            getServer().unregisterMBean(objectName);
        }
        catch (JMException e)
        {
            // already gone
        }
    }

    private MBeanServer getServer()
    {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
