// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface GroupMgmt {
    void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
