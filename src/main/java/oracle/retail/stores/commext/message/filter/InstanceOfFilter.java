package oracle.retail.stores.commext.message.filter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.retail.stores.commext.message.MessageIfc;

import org.apache.log4j.Logger;

/**
 * This is a filter that is used to determine if objects are instances
 * of certain classes. Both accept and reject names of classes may
 * be specified. The filter will be evaluated based on the following
 * logic: <ol>
 * <li>Any rejected class will take precedent over an accepted class.</li>
 * <li>Any accepted class will take precedent over an unknown class.</li>
 * <li>If any unknown class is encountered, {@link #isUnknownTypesAccepted()}
 * will be used to determine the disposition.</li>
 * </ol>
 * Note that rejected types will take precedent over accepted types. When
 * rejected types are defined, the accepted types are not consulted.
 * <P>
 * If this class is not configured, {@link #accept(MessageIfc)} will return
 * {@link #isUnknownTypesAccepted()}.
 */
public class InstanceOfFilter implements FilterIfc {

    /**
     * Logger to extract errors
     */
    private static final Logger logger = Logger.getLogger(InstanceOfFilter.class);

    /**
     * Flag indicating that unknown types are accepted. When null, the
     * default depends on the accepted and rejected sets.
     */
    private Boolean unknownTypesAccepted = null;

    /**
     * The types whose instances are rejected.
     */
    private Set<Class<?>> rejectedTypes = null;

    /**
     * The types whose instances are accepted.
     */
    private Set<Class<?>> acceptedTypes = null;

    /*
     * (non-Javadoc)
     * @see oracle.retail.stores.commext.message.filter.FilterIfc#accept(oracle.retail.stores.commext.message.MessageIfc)
     */
    @Override
    public boolean accept(MessageIfc message)
    {
        // The message must not be null. Only its data object is tested, never the message itself.
        Serializable data = message.getMessageData();

        // Null data skips both type sets and goes straight to the unknown-type default.
        if (data != null)
        {
            // Once rejected types are set, the accepted types are never consulted. Data that
            // matches no rejected type falls through to the unknown-type default, which is true
            // unless the flag was set to false.
            if (rejectedTypes != null)
            {
                for (Class<?> reject : rejectedTypes)
                {
                    if (reject.isInstance(data))
                    {
                        return false;
                    }
                }
            }
            else if (acceptedTypes != null)
            {
                // Any single match accepts, so the order in which the set is walked does not
                // change the outcome.
                for (Class<?> acceptable : acceptedTypes)
                {
                    if (acceptable.isInstance(data))
                    {
                        return true;
                    }
                }
            }

        }
        // Reached for null data, for data matching no configured type, and when neither set is
        // configured. In the last case the default is false.
        return isUnknownTypesAccepted();
    }

    /**
     * Retrieves the set of rejected class types.
     * @return the rejectedTypes
     */
    public Set<Class<?>> getRejectedTypes()
    {
        return rejectedTypes;
    }

    /**
     * Sets the rejected types for this filter.
     * @param rejectedTypes the types to set
     */
    public void setRejectedTypes(Set<Class<?>> rejectedTypes)
    {
        this.rejectedTypes = rejectedTypes;
    }

    /**
     * Sets the rejected types for this filter. All types specified will be
     * constructed using Class.forName() for the specified string. Use commas
     * to delimit multiple types.
     * @param rejectedTypes the types to set as comma delimited
     */
    public void setRejectedTypes(String rejectedTypes)
    {
        // An empty string still yields a non-null empty set, which counts as configured. An empty
        // rejected set accepts everything unless the flag says otherwise.
        this.rejectedTypes = parseTypes(rejectedTypes);
    }

    /**
     * Retrieves the set of accepted class types.
     * @return the acceptedTypes
     */
    public Set<Class<?>> getAcceptedTypes()
    {
        return acceptedTypes;
    }

    /**
     * Sets the accepted types to be used.
     * @param acceptedTypes the acceptedTypes list to set
     */
    public void setAcceptedTypes(Set<Class<?>> acceptedTypes)
    {
        this.acceptedTypes = acceptedTypes;
    }

    /**
     * Sets the accepted types for this filter. All types specified will be
     * constructed using Class.forName() for the specified string. Use commas
     * to delimit multiple types.
     *
     * @param acceptedTypes the types to set as comma delimited.
     */
    public void setAcceptedTypes(String acceptedTypes)
    {
        // An empty string yields an empty accepted set, which rejects everything unless the flag
        // says otherwise.
        this.acceptedTypes = parseTypes(acceptedTypes);
    }

    /**
     * Retrieves a flag indicating that unknown types are accepted. If this
     * field is not set, the acceptance depends on the existence of accepted
     * types. If accepted types are defined, or if neither accepted types nor
     * rejected types are defined, false will be returned. When only rejected
     * types are defined, true will be returned.
     *
     * @return the unknownTypesAccepted
     */
    public boolean isUnknownTypesAccepted()
    {
        // Default example: rejected types only gives true. Any accepted set, even an empty one,
        // gives false. Neither set gives false.
        if (unknownTypesAccepted == null)
        {
            if (acceptedTypes == null)
            {
                return rejectedTypes != null;
            }
            else
            {
                return false;
            }
        }
        // An explicit flag overrides the defaults, and the setter offers no way back to the null
        // state.
        return unknownTypesAccepted;
    }

    /**
     * Sets the flag indicating that unknown types should be accepted. See
     * {@link #isUnknownTypesAccepted()} for more information about the default
     * settings. Note that rejected and accepted type sets will take precedent
     * over this value.
     *
     * @param unknownTypesAccepted the flag
     */
    public void setUnknownTypesAccepted(boolean unknownTypesAccepted)
    {
        this.unknownTypesAccepted = unknownTypesAccepted;
    }

    /**
     * Converts a list of comma delimited classes into a set of classes.
     * @param commaDelimitedClasses the string of classes
     * @return the set of classes
     */
    private Set<Class<?>> parseTypes(String commaDelimitedClasses)
    {
        // Tokens are not trimmed, so the list must not have spaces around the commas or those
        // names will fail to load.
        StringTokenizer tokens = new StringTokenizer(commaDelimitedClasses, ",");
        Set<Class<?>> types = new HashSet<Class<?>>(tokens.countTokens());
        while (tokens.hasMoreTokens())
        {
            try
            {
                Class<?> clazz = Class.forName(tokens.nextToken());
                types.add(clazz);
            }
            catch (ClassNotFoundException e)
            {
                // A name that cannot be loaded is logged and skipped. The remaining names still
                // load, so the set may be smaller than the list, or empty.
                logger.error("Unable to load filterable class for.", e);
            }
        }
        return types;
    }
}
