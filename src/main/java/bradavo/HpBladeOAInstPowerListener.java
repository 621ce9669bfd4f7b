/*
 * Turns the reply to a power query into an InstantaneousPowerData value, read from the text after
 * "Present Power: ", and passes it or an error to the caller's handler.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeOAInstPowerListener implements SSH2ResponseListener {

    @Override
    public void onResponse(String response, SSH2TransmitCtx ctx) {
        HpBladeCallbackCtx context = (HpBladeCallbackCtx) ctx.userObj;
        NodeCommEventHandler nech = context.callerCallback;
        // Transport errors reach the handler as a communication exception with no data.
        if (ctx.error != null) {
            nech.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
            return;
        }
        String ret = HpBladeResult.getSimpleStringResultEndbySpace(response, "Present Power: ");
        ret = ret.trim();
        // For example, a value of "350 " trims to "350" and becomes data 350. An empty value is
        // reported as an operation failure.
        if (ret.length() > 0) {
            InstantaneousPowerData instantPower = new InstantaneousPowerData();
            instantPower.data = Integer.parseInt(ret);
            nech.handleEvent(instantPower, null);
        } else {
            nech.handleEvent(null,
                    new PluginOperationFailedException("Can not get node instantaneous power data, unknow reason"));
        }
    }
}
