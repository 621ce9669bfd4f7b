// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
    public String nodeDesc;
    public String deviceType;
    public String deviceModel;
    public String nodePlatformId;
    public String assetTag;
    public String mngFirmwareType;
    public String nodeFirmwareVer;
    public String mngConsoleURL;
}
