package oracle.retail.stores.commext.utility.jmx;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

//--------------------------------------------------------------------------
/**
    Maintains the last N entries as defined by the log event in order to
    make them visible for viewing via the JMX /DISPLAY.
**/
//--------------------------------------------------------------------------
public class LastNEntriesLogAppender
extends AppenderSkeleton
implements LastNEntriesLogAppenderMBean
{
    //---------------------------------------------------------------------
    /**
        Default number of entries to retain.
    **/
    //---------------------------------------------------------------------
    private static final int    DEFAULT_ENTRY_COUNT     = 100;

    //---------------------------------------------------------------------
    /** 
        Default domain value.
    **/
    //---------------------------------------------------------------------
    private static final String DEFAULT_JMX_DOMAIN      = "Log4J";

    //---------------------------------------------------------------------
    /**
        Maximum number of entries to be retained.
    **/
    //---------------------------------------------------------------------
    private int                 entryCount;
    
    //---------------------------------------------------------------------
    /**
        List of valid entries as collected by logging.
    **/
    //---------------------------------------------------------------------
    private ArrayList<String>   entries         = new ArrayList<String>();

    //---------------------------------------------------------------------
    /**
        Whether this appender has been registered with JMX.
    **/
    //---------------------------------------------------------------------
    private boolean             jmxRegistered;

    //---------------------------------------------------------------------
    /** 
        JMX domain value controlled by log4j.properties.  This will be used
        as the domain portion of the JMX object name.
    **/
    //---------------------------------------------------------------------
    private String              jmxDomain;

    //---------------------------------------------------------------------
    /**
        Basic constructor.
    **/
    //---------------------------------------------------------------------
    public LastNEntriesLogAppender()
    {
        // These defaults hold until log4j configuration calls the setters. The domain must be set
        // before the first append, because JMX registration happens lazily on that append.
        entryCount      = DEFAULT_ENTRY_COUNT;
        jmxRegistered   = false;
        jmxDomain       = DEFAULT_JMX_DOMAIN;
    }

    //---------------------------------------------------------------------
    /**
        Register this mbean with JMX
    **/
    //---------------------------------------------------------------------
    protected void registerJMX()
    {
        // Registration is retried on every append until it succeeds. Until then, events are
        // dropped rather than buffered.
        if (!jmxRegistered)
        {
            MBeanServer svr = ManagementFactory.getPlatformMBeanServer();
            if (svr != null)
            {
                try
                {
                    // With the default domain the name is "Log4J:Appender=LastNEntries". The key
                    // and value are fixed, so two appenders in one domain produce the same name,
                    // and only one of them can register.
                    ObjectName objName = new ObjectName(jmxDomain,
                                                        "Appender",
                                                        "LastNEntries");
                    svr.registerMBean(this, objName);
                    jmxRegistered = true;
                } // end try to register
                catch(Exception e)
                {
                    // jmxRegistered stays false, so the next append tries again and prints again.
                    System.out.println(e);
                } // end catch exception 
            } // end if we have an mbean server
        } // end if not yet registered
    }

    //---------------------------------------------------------------------
    /**
        Append a LoggingEvent instance.  This method relies on the superclass
        to call to the subclass to perform the validation and collection
        functions.
        <P>
        This appender does no message translation, it assumes the last N
        entries are for debugging so it makes no sense to filter them on
        the way out.  At this time you could not write it to a file (via
        some other appender) since this does not change the message format.
        <P>
        @param event  the event to format.
        @see org.apache.log4j.WriterAppender#close()
    **/
    //---------------------------------------------------------------------
    protected void append(LoggingEvent event)
    {
        // An event is stored only when the appender is open, has a layout and is registered with
        // JMX.
        if (checkEntryConditions() == false)
        {
            return;
        } // end if failed entry conditions
        subAppend(event);
    }

    //---------------------------------------------------------------------
    /**
        Check entry conditions.
    **/
    //---------------------------------------------------------------------
    protected boolean checkEntryConditions()
    {
        if(this.closed)
        {
          LogLog.warn("Not allowed to write to a closed appender.");
          return false;
        } 
        if (this.layout == null) 
        {
            errorHandler.error("No layout set for the appender named ["+ name + "].");
            return false;
        }
        // Registering here instead of in the constructor lets a configured jmxDomain take effect.
        registerJMX();
        // False while registration keeps failing, so the event is discarded.
        return jmxRegistered;
    }
    
    //---------------------------------------------------------------------
    /**
        Write the event to the list of items we maintain.
    **/
    //---------------------------------------------------------------------
    protected synchronized void subAppend(LoggingEvent event)
    {
        // Synchronized so the list is never changed while setEntryCount, listEntries or
        // clearEntries is reading or trimming it.
        StringBuilder    buffer = new StringBuilder(this.layout.format(event));
        // When the layout does not render throwables, the stack trace lines are added here, each
        // followed by the platform line separator.
        if (this.layout.ignoresThrowable()) 
        {
            String[] s = event.getThrowableStrRep();
            if (s != null) 
            {
                int len = s.length;
                for (int i = 0; i < len; i++) 
                {
                    buffer.append(s[i]);
                    buffer.append(Layout.LINE_SEP);
                } // end for all entries
            } // end if not null
        } 
        // This keeps the list at no more than entryCount items, oldest first. With 100 entries
        // held, adding the 101st first drops the entry at index 0.
        if (entries.size() >= entryCount)
        {
            entries.remove(0);
        } // end if at capacity
        entries.add(buffer.toString());
    }

    //---------------------------------------------------------------------
    /**
        Perform resource release.
    **/
    //---------------------------------------------------------------------
    public void close()
    {
        // The retained entries and the MBean registration are released, so a new appender for the
        // same domain can register.
        clearEntries();
        if (jmxRegistered)
        {
            try
            {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(jmxDomain,
                                                                                          "Appender",
                                                                                          "LastNEntries"));
                jmxRegistered = false;
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }

    //---------------------------------------------------------------------
    /**
        Notify the superclass this layout requirement.
    **/
    //---------------------------------------------------------------------
    public boolean requiresLayout()
    {
        // A layout is mandatory; without one, checkEntryConditions reports an error and drops each
        // event.
        return true;
    }

    //---------------------------------------------------------------------
    /** 
        Sets the number of entries to keep in memory at any given time.
        Setting a value see the size of the list will result in purging
        entries at the front of the list.
        @param count the count of number of records to keep.
        @see oracle.retail.stores.commext.utility.jmx.LastNEntriesLogAppenderMBean#getEntryCount()
    **/
    //---------------------------------------------------------------------
    public synchronized void setEntryCount(int count)
    {
        // Zero and negative counts are ignored, but the list is still trimmed to the current
        // count.
        if (count > 0)
        {
            entryCount = count;
        } 
        // Shrinking drops the oldest entries. For example, 100 held entries with a new count of 10
        // leave the newest 10.
        while (entries.size() > entryCount)
        {
            entries.remove(0);
        } 
    }

    //---------------------------------------------------------------------
    /** 
        Retrieve the number of entries the appender is to maintain.
        @return the entry count configured.
        @see oracle.retail.stores.commext.utility.jmx.LastNEntriesLogAppenderMBean#getEntryCount()
    **/
    //---------------------------------------------------------------------
    public int getEntryCount()
    {
        return entryCount;
    }

    //---------------------------------------------------------------------
    /** 
        List of entries collected to the point of the invocation of this
        property.  This return value is returned to the caller via the JMX
        display invocation.
        @return List formatted with <P> between entries.
        @see oracle.retail.stores.commext.utility.jmx.LastNEntriesLogAppenderMBean#listEntries()
    **/
    //---------------------------------------------------------------------
    public synchronized String listEntries()
    {
        // Entries are listed oldest first, each followed by "<P>", so the result ends with "<P>".
        // An empty list gives an empty string.
        StringBuilder buffer = new StringBuilder();
        int         count = entries.size();
        for (int i = 0; i < count; i++)
        {
            buffer.append(entries.get(i));
            buffer.append("<P>");
        } // end for all entries
        return buffer.toString();
    }

    //---------------------------------------------------------------------
    /** 
        Clear the entries collected via the JMX property clearEntries.
        @see #close()
        @see oracle.retail.stores.commext.utility.jmx.LastNEntriesLogAppenderMBean#clearEntries()
    **/
    //---------------------------------------------------------------------
    public synchronized void clearEntries()
    {
        entries.clear();
    }

    //---------------------------------------------------------------------
    /**
        Sets domain value.
        @param domain domain value.
    **/
    //---------------------------------------------------------------------
    public void setJmxDomain(String domain)
    {
        // Only read when registration is first attempted. Changing it after the MBean has
        // registered does not rename it.
        this.jmxDomain = domain;
    }

} // end class LastNEntriesLogAppender
