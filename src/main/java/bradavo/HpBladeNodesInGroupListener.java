/*
 * Collects blade details for an enclosure through a chain of SSH commands handled by one listener
 * instance. The first reply lists the occupied slots and the slot count. One "SHOW SERVER INFO
 * <slot>" command is then sent per slot, and each reply is parsed into a BladeInfo in order. When
 * the last slot is done, or there are no slots, the handler gets a GroupedNode holding the blades
 * and the chassis slot count. Progress lives in fields that are never reset, so each enumeration
 * needs a fresh listener.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeNodesInGroupListener implements SSH2ResponseListener
{
	/**
	 * Index into blades of the slot being queried; it advances after each server reply.
	 */
	private int currentBlade = 0;
	/**
	 * Stays 0 until the slot list is parsed, then is 1 for every later reply.
	 */
	private int currentStage = 0;
	private ArrayList<Integer> blades = null;
	int slotCount = 0;
	private ArrayList<BladeInfo> bladeList = null;
	private GroupedNode result = new GroupedNode();
	/**
	 * Slot number of the pending command, recorded into the BladeInfo built from its reply.
	 */
	private int currentSlot;
	
	@Override
	public void onResponse(String responseBody, SSH2TransmitCtx ctx) {

		HpBladeCallbackCtx context = (HpBladeCallbackCtx)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		HpBladePluginImpl node = (HpBladePluginImpl)context.node;
		
		if (ctx.error != null) {
			nech.handleEvent(null,
					 new PluginCommunicationException(
						 ctx.error.getMessage()));
			return;
		}

		try
		{
			// An empty reply at any stage ends the sequence with a failure, and no further command
			// is sent.
			if (responseBody == null || responseBody.equalsIgnoreCase(""))
			{
				nech.handleEvent(null, new PluginOperationFailedException("failed to get enclosure data"));
			}
			else
			{
				if (currentStage == 0)
				{
					// first response: list of occupied blade slots
					blades = HpBladeResult.getEnclosureBladeSlots(responseBody);
					slotCount = HpBladeResult.getBladeSlotsCount(responseBody);
					final int nCount = blades.size();
					bladeList = new ArrayList<BladeInfo>(nCount);
					this.result.enclosureBladeInfo = new EnclosureBladeInfo();
					this.currentStage++;
					// Slots [1, 3], for example, send "SHOW SERVER INFO 1" now and "SHOW SERVER
					// INFO 3" after that reply. After two replies the handler gets two BladeInfo
					// entries.
					if (nCount > 0)
					{
						currentSlot = blades.get(0);
						String cmd = "SHOW SERVER INFO " + currentSlot;
						node.hpBladeSshCommand.executeCommand(cmd, this, context);
					}
					else
					{	
						// An enclosure with no occupied slots still succeeds, with an empty blade
						// array.
						this.result.enclosureBladeInfo.blades = bladeList.toArray(new BladeInfo[0]);
						this.result.enclosureBladeInfo.slotNumberinChassis = slotCount;
						nech.handleEvent(this.result, null);
					}
				}
				else
				{
					BladeInfo info = new BladeInfo();
					String[] compare_1 = new String[2];
					compare_1[0] = "Management Processor Information:";
					compare_1[1] = "MAC Address: ";
					String ret = HpBladeResult.getSubStringResult(responseBody, compare_1);
					if (ret.length() > 0)
					{
						info.MACAddress = ret;
					}
					
					String[] compare_2 = new String[2];
					compare_2[0] = "Management Processor Information:";
					compare_2[1] = "IP Address: ";
					ret = HpBladeResult.getSubStringResult(responseBody, compare_2);
					if (ret.length() > 0)
					{
						info.IPAddress = ret;
					}
					
					String[] compare_3 = new String[2];
					compare_3[0] = "Management Processor Information:";
					compare_3[1] = "Name: ";
					ret = HpBladeResult.getSubStringResult(responseBody, compare_3);
					// The slot name is stored even when the result is empty.
					info.slotName = ret;
					
					ret = HpBladeResult.getSimpleStringResult(responseBody, "UUID: ");
					if (ret.length() > 0)
					{
						info.serviceTag = ret;
					}
					
					ret = HpBladeResult.getSimpleStringResult(responseBody, "Serial Number:");
					
					if (ret.length() > 0)
					{
						info.serialNumber = ret;
					}
					
					// Each BladeInfo records exactly one slot, the one whose command produced this
					// reply.
					info.slotNumber = new Integer[1];
					info.slotNumber[0] = currentSlot;
					bladeList.add(info);
					
					this.currentBlade++;
					if (this.currentBlade < blades.size())
					{
						currentSlot = blades.get(this.currentBlade);
						String cmd = "SHOW SERVER INFO " + currentSlot;
						node.hpBladeSshCommand.executeCommand(cmd, this, context);
					}
					else
					{
						this.result.enclosureBladeInfo.blades = bladeList.toArray(new BladeInfo[0]);
						this.result.enclosureBladeInfo.slotNumberinChassis = slotCount;
						nech.handleEvent(this.result, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions from parsing or from sending a command end the sequence as an operation
			// failure. Blades gathered so far are not reported.
			nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
}
