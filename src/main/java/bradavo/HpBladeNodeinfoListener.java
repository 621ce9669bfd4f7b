/*
 * Parses a blade information reply into a BladeInfo and hands it back through public fields, not a
 * callback. info holds the MAC, IP, slot name and UUID found, and error holds any failure. After
 * each reply, whether it succeeds or fails, it wakes threads waiting on the parent listener's
 * monitor. A caller can therefore wait on that object and then read info and error.
 */
package bradavo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeNodeinfoListener implements SSH2ResponseListener 
{
	private SSH2ResponseListener parentListener;
	/**
	 * Stays null on success. It is set from a transport error or from any exception thrown while
	 * parsing.
	 */
	public PluginOperationFailedException error = null;
	/**
	 * Created once per listener, so each reply writes into the same object, and fields that are
	 * not found keep their prior values.
	 */
	public BladeInfo info = new BladeInfo();
	
	public HpBladeNodeinfoListener(SSH2ResponseListener parentListener)
	{
		this.parentListener = parentListener;
	}
	
	@Override
	public void onResponse(String responseBody, SSH2TransmitCtx ctx) 
	{
		try 
		{
			if (ctx.error != null)
			{
				error = new PluginOperationFailedException(ctx.error.getMessage());
				// Returning here still runs the finally block, so the waiter is woken even after a
				// transport error.
				return;
			}
			
			String[] compare_1 = new String[2];
			compare_1[0] = "Management Processor Information:";
			compare_1[1] = "MAC Address: ";
			// Each of the three lookups pairs the same first label with a field label. An empty
			// result leaves the MAC unset.
			final String ret = HpBladeResult.getSubStringResult(responseBody, compare_1);
			if (ret.length() > 0)
			{
				info.MACAddress = ret;
			}
			
			String[] compare_2 = new String[2];
			compare_2[0] = "Management Processor Information:";
			compare_2[1] = "IP Address: ";
			final String ret1 = HpBladeResult.getSubStringResult(responseBody, compare_2);
			if (ret1.length() > 0)
			{
				info.IPAddress = ret1;
			}
			
			String[] compare_3 = new String[2];
			compare_3[0] = "Management Processor Information:";
			compare_3[1] = "Name: ";
			final String ret2 = HpBladeResult.getSubStringResult(responseBody, compare_3);
			// Unlike the other fields, the slot name is assigned even when the result is empty.
			info.slotName = ret2;
			
			final String ret3 = HpBladeResult.getSimpleStringResult(responseBody, "UUID: ");
			if (ret3.length() > 0)
			{
				info.serviceTag = ret3;
			}
		} 
		catch (Exception e) 
		{
			PluginLogger.warn("HpBladeNodeinfoListener::onResponse() exception:" + e.getMessage() + " response:" + responseBody);
			error = new PluginOperationFailedException(e.getMessage());
		}finally{
			// wake up the thread waiting on the parent listener
			synchronized(parentListener)
			{
				// notifyAll requires holding the parent's monitor, which the synchronized block
				// provides. parentListener must be non-null.
				parentListener.notifyAll();	
			}
		}

	}

}
