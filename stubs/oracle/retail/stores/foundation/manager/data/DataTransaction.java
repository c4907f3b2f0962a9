// Stand-in for the host framework's data transaction. Its simple requests run against a stand-in
// of the store database's queue table, kept in memory for the life of the JVM.
package oracle.retail.stores.foundation.manager.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import oracle.retail.stores.foundation.manager.ifc.data.DataTransactionIfc;

public class DataTransaction implements DataTransactionIfc
{
    private static final long serialVersionUID = 1L;

    /** The rows of the queue table, oldest first. */
    private static final List<Serializable> queueTable = new ArrayList<Serializable>();

    private final String transactionName;

    private transient Serializable result;

    public DataTransaction(String name)
    {
        transactionName = name;
    }

    public String getTransactionName()
    {
        return transactionName;
    }

    public Serializable getResult()
    {
        return result;
    }

    /**
     * PutInDBQueue adds the data as a row; GetFromDBQueue gives a Vector of as many of the oldest
     * rows as the data asks for, or null when there are none; DeleteFromDBQueue removes the rows
     * it is given.
     */
    public void executeSimpleRequest(Serializable data, String action) throws DataException
    {
        synchronized (queueTable)
        {
            if ("PutInDBQueue".equals(action))
            {
                queueTable.add(data);
                result = null;
            }
            else if ("GetFromDBQueue".equals(action))
            {
                int count = Math.min(Integer.parseInt(data.toString()), queueTable.size());
                result = count > 0 ? new Vector<Serializable>(queueTable.subList(0, count)) : null;
            }
            else if ("DeleteFromDBQueue".equals(action))
            {
                for (Object row : (Collection<?>) data)
                {
                    queueTable.remove(row);
                }
                result = null;
            }
            else
            {
                throw new DataException(1, "Unknown request " + action);
            }
        }
    }
}
