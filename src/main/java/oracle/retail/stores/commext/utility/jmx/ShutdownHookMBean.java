package oracle.retail.stores.commext.utility.jmx;

/**
 * Management interface of the ShutdownHook.
 */
public interface ShutdownHookMBean
{
    

}
