package oracle.retail.stores.commext.connector;

/**
 * This interface defines the access methods for ConnectorStatistics.
 */
public interface ConnectorStatisticsIfc
{
    /**
     * This method sends all statistics to a single line string.
     * @return String out - the string holding the entire set of
     *         connector statistics.
     */
    public String toString();

    /** Reset the contents of the statistics. */
    public void reset();

}
