/*
 * Turns the SSH reply to a power-limit query into a ControlPolicy for the caller's handler. A
 * transport error becomes a PluginCommunicationException. Otherwise the number after "Set Power
 * Limit: " becomes the limit.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HPOAGetControlPolicyListener implements SSH2ResponseListener 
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
		// The text that the helper takes after the label must be a plain integer. If it is not,
		// parseInt throws and the catch below reports limit -1.
		final String ret = HpBladeResult.getSimpleStringResultEndbySpace(response, "Set Power Limit: ");
		try
		{
			int nRange = Integer.parseInt(ret);
			// A reply value of 250, for example, gives ControlPolicy(250), which is delivered with
			// a null error.
			ControlPolicy cp = new ControlPolicy(nRange);
			nech.handleEvent(cp, null);
		}
		catch (Exception e)
		{
			// no parsable limit: report no policy
			ControlPolicy cp = new ControlPolicy(-1);
			nech.handleEvent(cp, null);
		}
	}

}
