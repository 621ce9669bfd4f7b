package bradavo;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Carried as userObj on each SSH request so listeners can reach the caller and the node.
 */
public class HpBladeCallbackCtx
{
	/**
	 *  The listener to be invoked when the operation completes.
	 */
	public NodeCommEventHandler callerCallback;
	/**
	 * The node being connected to.
	 */
	public NodeMgmt node;
}
