// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public class BladeInfo {
    public String slotName;
    public String IPAddress;
    public String MACAddress;
    public String serviceTag;
    public String serialNumber;
    public Integer[] slotNumber;
}
