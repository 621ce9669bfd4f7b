// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public class ThermalMeasurementData {
    public int currentValue;
    public int avgValue;
    public int minValue;
    public int maxValue;
}
