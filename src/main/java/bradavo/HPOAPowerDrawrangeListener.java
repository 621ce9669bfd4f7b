/*
 * Parses the SSH reply to a power-range query into a PowerDrawRange. The text after "range" is
 * split on "-" into two integers, which are ordered into min and max and passed to the caller's
 * handler. Transport errors become PluginCommunicationException.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HPOAPowerDrawrangeListener implements SSH2ResponseListener 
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
		
		final String ret = HpBladeResult.getSimpleStringResultEndbyDot(response, "range");
		String[] ranges = ret.split("-");
		// Anything other than exactly two pieces is reported with both result and error null.
		// Examples are a value with no dash, or one with an extra dash.
		if (ranges.length != 2)
		{
			nech.handleEvent(null, null);
			return;
		}
		
		// Each piece must be a bare integer, or parseInt throws NumberFormatException out of this
		// method.
		int nRange1 = Integer.parseInt(ranges[0]);
		int nRange2 = Integer.parseInt(ranges[1]);
		
		PowerDrawRange drawRange = new PowerDrawRange();
		// Ordering makes the result independent of which bound came first: "400-200" gives min 200
		// and max 400.
		drawRange.minPowerDraw = nRange1<nRange2 ? nRange1 : nRange2;
		drawRange.maxPowerDraw = nRange1<nRange2 ? nRange2 : nRange1;
		 
		nech.handleEvent(drawRange, null);
	}

}
