package oracle.retail.stores.commext.utility.jmx;

//----------------------------------------------------------------------
/**
    Management interface of the LastNEntriesLogAppender.
**/
//----------------------------------------------------------------------
public interface LastNEntriesLogAppenderMBean
{
    //------------------------------------------------------------------
    /**
        Sets the number of entries to keep in memory at any given time.
        Setting a value see the size of the list will result in purging
        entries at the front of the list.
        @param count the count of number of records to keep.
    **/
    //------------------------------------------------------------------
    void setEntryCount(int count);
    
    //------------------------------------------------------------------
    /**
        Retrieve the number of entries the appender is to maintain.
        @return the entry count configured.
    **/
    //------------------------------------------------------------------
    int  getEntryCount();

    //------------------------------------------------------------------
    /**
        List of entries collected to the point of the invocation of this
        property.  This return value is returned to the caller via the JMX
        display invocation.
        @return List formatted with <P> between entries.
    **/
    //------------------------------------------------------------------
    String listEntries();

    //------------------------------------------------------------------
    /**
        Clear the entries collected via the JMX property clearEntries.
    **/
    //------------------------------------------------------------------
    void clearEntries();
    
} // end interface LastNEntriesLogAppenderMBean
