/*
 * Checks the reply to a power-limit removal. Success is reported only when a value follows "Set
 * Power Limit: " but is not numeric. A numeric value means a limit is still set. An absent value
 * or a transport error is reported as a failure.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HPOARemoveControlPolicyListener implements SSH2ResponseListener 
{
	@Override
	public void onResponse(String response, SSH2TransmitCtx ctx) 
	{
		HpBladeCallbackCtx context = (HpBladeCallbackCtx)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		
		if (ctx.error != null) {
			nech.handleEvent(null,
					 new PluginCommunicationException(
						 ctx.error.getMessage()));
			return;
		}
		
		String ret = HpBladeResult.getSimpleStringResultEndbySpace(response, "Set Power Limit: ");
		// A null or empty value goes to the else branch. That branch uses the text the helper
		// extracts for "SET POWER LIMIT OFF" as the failure message.
		if (ret != null && ret.length() != 0)
		{
			try
			{
				int nRange = Integer.parseInt(ret);
				// A parsed number, such as 300, means a limit is still in force. Removal is then
				// reported as failed, with that value in the message.
				nech.handleEvent(null, new PluginOperationFailedException("Remove power limit data result unexpected, current power limit: " + nRange));
			}
			catch (Exception e)
			{
				// a non-numeric limit means the limit was removed
				nech.handleEvent(null, null);
			}
		}
		else
		{
			ret = HpBladeResult.getSimpleStringResultEndbyNewLine(response, "SET POWER LIMIT OFF");
			nech.handleEvent(null, new PluginOperationFailedException(ret));
		}

	}

}
