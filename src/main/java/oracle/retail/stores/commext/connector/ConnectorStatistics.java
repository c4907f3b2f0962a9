package oracle.retail.stores.commext.connector;

import java.io.Serializable;

/**
 * Counts what a connector sent: successes with their elapsed time, and exceptions with the last
 * one seen.
 */
public class ConnectorStatistics implements ConnectorStatisticsIfc, Serializable
{
    private static final long serialVersionUID = 1L;

    /** Number of successful sends */
    protected long successCount;

    /** Total elapsed time of the successful sends, in ms */
    protected long totalElapsedMillis;

    /** Longest successful send, in ms */
    protected long maxElapsedMillis;

    /** Number of failed sends */
    protected long exceptionCount;

    /** Text of the last exception */
    protected String lastException;

    /**
     * Records a successful send.
     * @param elapsedMillis how long the send took
     */
    public synchronized void updateSuccess(long elapsedMillis)
    {
        successCount++;
        totalElapsedMillis += elapsedMillis;
        maxElapsedMillis = Math.max(maxElapsedMillis, elapsedMillis);
    }

    /**
     * Records a failed send.
     * @param eth the exception that occurred
     */
    public synchronized void updateException(Throwable eth)
    {
        exceptionCount++;
        lastException = String.valueOf(eth);
    }

    /** {@inheritDoc} */
    public synchronized void reset()
    {
        successCount = 0;
        totalElapsedMillis = 0;
        maxElapsedMillis = 0;
        exceptionCount = 0;
        lastException = null;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String toString()
    {
        long average = successCount == 0 ? 0 : totalElapsedMillis / successCount;
        return "successes=" + successCount + ", averageMillis=" + average + ", maxMillis=" + maxElapsedMillis
                + ", exceptions=" + exceptionCount + ", lastException=" + lastException;
    }
}
