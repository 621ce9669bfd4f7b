// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    GROUP,
    INSTANT_POWER,
    CONTROL_POWER_LIMIT,
    THERMAL,
    MONITORING_HEALTH_CAPABILITY
}
