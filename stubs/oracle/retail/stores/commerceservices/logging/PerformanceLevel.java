// Stand-in for the performance log level: a log4j level just above INFO.
package oracle.retail.stores.commerceservices.logging;

import org.apache.log4j.Level;

public class PerformanceLevel extends Level
{
    private static final long serialVersionUID = 1L;

    public static final Level PERF = new PerformanceLevel(INFO_INT + 1, "PERF", 6);

    protected PerformanceLevel(int level, String levelName, int syslogEquivalent)
    {
        super(level, levelName, syslogEquivalent);
    }
}
