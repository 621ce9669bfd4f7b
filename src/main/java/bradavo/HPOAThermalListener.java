/*
 * Converts an SSH reply into one enclosure temperature reading for the caller's handler. The
 * temperature text is parsed as an integer and copied into current, average, minimum and maximum,
 * because only one value is read. An empty value, a parse failure or any other exception is logged
 * and then reported as a PluginOperationFailedException. Transport errors become
 * PluginCommunicationException and are not logged.
 */
package bradavo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HPOAThermalListener implements SSH2ResponseListener 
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
		
		// The helper's result is first used inside the try. A null return therefore throws at
		// ret.length() and is reported through the catch below.
		final String ret = HpBladeResult.getEnclosureTemp(response);
		try
		{
			if (ret.length() > 0)
			{
				ThermalMeasurementData thermal = new ThermalMeasurementData();
				// Non-numeric text, such as a decimal "23.5", makes parseInt throw, and that also
				// ends in the catch.
				thermal.currentValue = Integer.parseInt(ret);
				thermal.avgValue = thermal.currentValue;
				thermal.minValue = thermal.currentValue;
				thermal.maxValue = thermal.currentValue;
				nech.handleEvent(thermal,  null);
			}
			else
			{
				PluginLogger.error("Can not get node thermal data, unknow reason");
				nech.handleEvent(null, 
						 new PluginOperationFailedException(
							 "Can not get node thermal data, unknow reason"));
			}
		}
		catch (Exception e)
		{
			PluginLogger.error("Can not get node thermal data, unknow reason, "
					+ e.getClass() + ", " + e.getMessage());
			nech.handleEvent(null, 
					 new PluginOperationFailedException(
						 "Can not get node thermal data, unknow reason, "
								+ e.getClass() + ", " + e.getMessage()));
		}
	}
}
