// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public class ControlPolicy {
    private final int limit;

    public ControlPolicy(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
