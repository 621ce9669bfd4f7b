/*
 * Collects health data for a blade enclosure by running four SHOW ... STATUS commands over SSH,
 * one after another, each sent from the callback of the one before. start() sends the first
 * command with this object as the listener. onResponse then reads the phase field to tell which
 * command's output it has received. It parses that output into EntityHealthData entries, appends
 * them to the shared result list, advances phase and sends the next command. After the fourth
 * response the whole list goes to the caller's NodeCommEventHandler as an array, while errors
 * reach that handler with a null data argument.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.IOException;
import java.util.ArrayList;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeOAHealthListener implements SSH2ResponseListener {

    private HpBladePluginImpl               node;
    private NodeCommEventHandler            nceh;
    /**
     * Names the command whose response the next onResponse call belongs to; it moves through
     * ENCLOSURE, OA, SERVER, INTERCONNECT in that order.
     */
    private HealthPhase                     phase;

    /**
     * Entries from all four responses build up here; a component whose getHealth result is null is
     * skipped, so the final array holds at most six entries.
     */
    ArrayList<EntityHealthData>             result = new ArrayList<EntityHealthData>();

    public HpBladeOAHealthListener(HpBladePluginImpl node, NodeCommEventHandler nceh) {
        this.node = node;
        this.nceh = nceh;
    }

    void start() {
        phase = HealthPhase.ENCLOSURE;
        // One context object travels with every later command, so each response finds the caller's
        // handler again through ctx.userObj.
        HpBladeCallbackCtx context = new HpBladeCallbackCtx();
        try {
            context.node = node;
            context.callerCallback = nceh;
            node.hpBladeSshCommand.executeCommand("SHOW ENCLOSURE STATUS", this, context);
        } catch (Exception e) {
            // Any failure while sending the first command reaches the handler as a communication
            // error with no data.
            nceh.handleEvent(null, new PluginCommunicationException(e.getMessage()));
        }
    }

    @Override
    public void onResponse(String response, SSH2TransmitCtx ctx) {
        HpBladeCallbackCtx context = (HpBladeCallbackCtx) ctx.userObj;
        NodeCommEventHandler nech = context.callerCallback;
        // A transport error ends the sequence, because the method returns before phase changes or
        // another command is sent.
        if (ctx.error != null) {
            nech.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
            return;
        }

        switch (phase) {
        case ENCLOSURE:
            // 1st step get system health state
            EntityHealthData healthData = HpBladeResult.getHealth(response, Component.SYSTEM, false);
            if (healthData != null) {
                result.add(healthData);
            }
            // 2nd step get power supply health status
            healthData = HpBladeResult.getHealth(response, Component.POWER_SUPPLY, false);
            if (healthData != null) {
                result.add(healthData);
            }
            // 3rd step get fan health status
            healthData = HpBladeResult.getHealth(response, Component.FAN, false);
            if (healthData != null) {
                result.add(healthData);
            }
            // first command complete
            phase = HealthPhase.OA;
            try {
                // now do 2nd command
                node.hpBladeSshCommand.executeCommand("SHOW OA STATUS ALL", this, context);
            } catch (IOException e) {
                // A failed send here is reported as an operation failure, not as a communication
                // error, with phase already advanced.
                nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
            }
            break;
        case OA:
            healthData = HpBladeResult.getHealth(response, Component.MANAGEMENT_MODULE, true);
            if (healthData != null) {
                result.add(healthData);
            }
            // 2nd command complete
            phase = HealthPhase.SERVER;
            try {
                // now do 3rd command
                node.hpBladeSshCommand.executeCommand("SHOW SERVER STATUS ALL", this, context);
            } catch (IOException e) {
                nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
            }
            break;
        case SERVER:
            healthData = HpBladeResult.getHealth(response, Component.BLADE, true);
            if (healthData != null) {
                result.add(healthData);
            }
            // 3rd command complete
            phase = HealthPhase.INTERCONNECT;
            try {
                // now do 4th command
                node.hpBladeSshCommand.executeCommand("SHOW INTERCONNECT STATUS ALL", this, context);
            } catch (IOException e) {
                nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
            }
            break;
        case INTERCONNECT:
            healthData = HpBladeResult.getHealth(response, Component.IO_MODULE, true);
            if (healthData != null) {
                result.add(healthData);
            }
            // 4th command complete, send data back
            nech.handleEvent(result.toArray(new EntityHealthData[0]), null);
            break;
        }
    }
}
