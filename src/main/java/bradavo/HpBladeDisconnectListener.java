/*
 * Handles the reply to a disconnect request. It marks the node's SSH command as disconnected,
 * removes the node from HpBladePluginImplMap under its address and tells the caller's handler
 * true.
 */
package bradavo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeDisconnectListener implements SSH2ResponseListener
{
	@Override
	public void onResponse(String response, SSH2TransmitCtx ctx) 
	{
		// Update connection state
		HpBladeCallbackCtx context = (HpBladeCallbackCtx)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		// The context must carry an HpBladePluginImpl node, or this cast throws
		// ClassCastException.
		HpBladePluginImpl node = (HpBladePluginImpl)context.node;
		node.hpBladeSshCommand.setConnected(false);
		
		if (ctx.error != null)
		{
		    // a disconnect error is only logged; the disconnect still succeeds
		    PluginLogger.info("HP Blade OA disconnect error:" + ctx.error.getMessage());
		}
		
		HpBladePluginImplMap.removeNodeMgmtInstance(node.hpBladeSshCommand.address, 
				node);
		nech.handleEvent(true, null);
	}
}
