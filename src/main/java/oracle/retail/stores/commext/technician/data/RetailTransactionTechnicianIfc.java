package oracle.retail.stores.commext.technician.data;

/**
 * Technician for a RetailTransaction
 *
 */
public interface RetailTransactionTechnicianIfc
{

    /**
     * Value: RetailTransactionTechnician Used for XML serialization
     */
    public static final String TYPE = "RetailTransactionTechnician";

    /**
     * Value:RETAILTRANSACTIONTECHNICIAN Used for XML serialization
     */
    public static final String ELEM_RT_TECHNICIAN = "RETAILTRANSACTIONTECHNICIAN";

    /**
     * Saves a Retail Transaction to the database.
     * <p>
     * Topic: PERSIST_TO_DB
     */
    public static final String SAVE_TRANSACTION_TO_DB = "PERSIST_TO_DB";
}
