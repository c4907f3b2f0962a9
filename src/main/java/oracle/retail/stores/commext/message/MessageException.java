package oracle.retail.stores.commext.message;

/**
 * Base class for all exceptions in the messaging system.
 * 
 */
public class MessageException extends Exception
{
    static final long serialVersionUID = 6106247691153214045L;

    /** No specific name */
    public static final int NONE = -1;

    /** Unknown message exception */
    public static final int UNKNOWN = 0;

    /** Invalid message request exception */
    public static final int INVALID_REQUEST_ERROR = 1;

    /** System warning. Condition generated a warning only. */
    public static final int WARNING = 2;

    /** Generic connection error on message send */
    public static final int CONNECTION_ERROR = 3;

    /** Initial configuration issue */
    public static final int CONFIG_ERROR = 5;

    /** No response returned from message processing */
    public static final int NO_RESPONSE = 6;

    /** Error formatting request for dispatch */
    public static final int REQUEST_FORMAT = 7;

    /** Queue operation failed */
    public static final int QUEUE_OP_FAILED = 8;

    /** Duplicate response to request */
    public static final int DUPLICATE_REQUEST = 9;

    /** Queue size exceeds warning threshold */
    public static final int QUEUE_THRESHOLD_WARNING = 11;

    /** Queue has reached the maximum size. */
    public static final int QUEUE_FULL_ERROR = 12;

    /** Queue lock error. */
    public static final int QUEUE_LOCK = 13;

    /** Request response exceeded maximum allowed size. */
    public static final int RESPONSE_SIZE = 14;

    /**
     * Exception opening connection
     */
    public static final int CONNECTION_OPEN_ERROR = 15;

    /** Requested data not found */
    public static final int DATA_NOT_FOUND = 16;
    
    /** Error formatting response */
    public static final int RESPONSE_FORMAT = 17;
    
    /** Message has been filtered. */
    public static final int FILTERED = 18;
    
    /** Order size exceeded maximum allowed size */
    public static final int ORDER_RESPONSE_SIZE = 19;
    
    /** Login exception */
    public static final int LOGIN_ERROR = 20;

    /** Message exception type value */
    protected int errorCode;

    /** Position of this exception in its group of exceptions */
    protected int errorSubtype;

    /**
     * Constructs exception object with provided error type code and message.
     * 
     * @param type The error type
     * @param msg The error message
     */
    public MessageException(int type, String msg)
    {
        super(msg);
        // The type is stored as given and is not checked against the constants above. Codes 4 and
        // 10 have no constant.
        errorCode = type;
    }

    /**
     * Constructs exception object with provided error type code, message, and inner throwable.
     * 
     * @param type The error type
     * @param msg The error message
     * @param nested Nested throwable
     */
    public MessageException(int type, String msg, Throwable nested)
    {
        // The nested throwable becomes the cause, so getCause returns it.
        super(msg, nested);
        errorCode = type;
    }

    /**
     * Constructs exception object with provided error type code and message.
     * 
     * @param type The error type
     * @param subtype The error subtype code
     * @param msg The error message
     */
    public MessageException(int type, int subtype, String msg)
    {
        this(type, msg);
        // The two-argument constructors leave errorSubtype at 0. A subtype of 0 therefore cannot
        // be told apart from one that was never given.
        errorSubtype = subtype;
    }

    /**
     * Constructs exception object with provided error type code, message, and inner throwable.
     * 
     * @param type The error type
     * @param subtype The error subtype code
     * @param msg The error message
     * @param nested Nested throwable
     */
    public MessageException(int type, int subtype, String msg, Throwable nested)
    {
        this(type, msg, nested);
        errorSubtype = subtype;
    }

    /**
     * Returns the type code.
     * 
     * @return The error type code
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Retrieves the error subtype. The error subtype can be used to distinguish different occurrences of the same
     * exception type in a group of exceptions. These subtypes should be unique for a group of related errors.
     * 
     * @return The subtype code
     */
    public int getErrorSubtype()
    {
        // Returns 0 when no subtype was supplied.
        return errorSubtype;
    }
}
