// Stand-in for the host framework's online state listener.
package oracle.retail.stores.foundation.manager.ifc.data;

public interface OnlineListenerIfc
{
    void onlineStateChange(boolean online);
}
