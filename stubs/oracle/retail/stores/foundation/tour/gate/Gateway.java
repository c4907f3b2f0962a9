// Stand-in for the host framework's gateway: the directory and the running host dispatcher.
package oracle.retail.stores.foundation.tour.gate;

public class Gateway
{
    private static final Directory directory = new Directory();

    private static DispatcherIfc dispatcher;

    public static Directory getDirectory()
    {
        return directory;
    }

    public static DispatcherIfc getDispatcher()
    {
        return dispatcher;
    }

    public static void setDispatcher(DispatcherIfc hostDispatcher)
    {
        dispatcher = hostDispatcher;
    }
}
