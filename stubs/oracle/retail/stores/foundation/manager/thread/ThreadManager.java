// Stand-in for the host framework's thread manager: numbers the threads it is asked to name.
package oracle.retail.stores.foundation.manager.thread;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager
{
    private static final AtomicInteger threadNumber = new AtomicInteger();

    public static int getNextThreadNumber()
    {
        return threadNumber.incrementAndGet();
    }
}
