/*
 * Confirms that a power limit was applied by comparing the value after "Set Power Limit: " with
 * the limit of the ControlPolicy given at construction. Only an exact integer match reports
 * success to the caller's handler. A mismatch, or an unparsable or missing value, reports a
 * PluginOperationFailedException. Its message carries the text extracted for "SET POWER LIMIT
 * <limit>". Transport errors become PluginCommunicationException.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HPOASetControlPolicyListener implements SSH2ResponseListener 
{
	/**
	 * This is the requested policy. Every reply without a transport error reads its limit, so it
	 * must be non-null.
	 */
	private ControlPolicy cp = null;
	public HPOASetControlPolicyListener(ControlPolicy cp)
	{
		this.cp = cp;
	}
	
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
		if (ret != null && ret.length() != 0)
		{
			try
			{
				int nRange = Integer.parseInt(ret);
				// For a request of 250, a reply value of "250" succeeds. A reply of "240" fails,
				// and the extracted command text goes into the message.
				if (nRange == this.cp.getLimit())
					nech.handleEvent(null, null);
				else
				{
					ret = HpBladeResult.getSimpleStringResultEndbyNewLine(response,
							"SET POWER LIMIT " + this.cp.getLimit());
					nech.handleEvent(null, new PluginOperationFailedException("Set power limit data result unexpected:" + ret));
				}
			}
			catch (Exception e)
			{
				// A non-integer value lands here and is reported the same way as a mismatch.
				ret = HpBladeResult.getSimpleStringResultEndbyNewLine(response,
						"SET POWER LIMIT " + this.cp.getLimit());
				nech.handleEvent(null, new PluginOperationFailedException("Set power limit data result unexpected:" + ret));
			}
		}
		else
		{
			ret = HpBladeResult.getSimpleStringResultEndbyNewLine(response,
					"SET POWER LIMIT " + this.cp.getLimit());
			nech.handleEvent(null, new PluginOperationFailedException("Set power limit data result unexpected:" + ret));
		}
	}

}
