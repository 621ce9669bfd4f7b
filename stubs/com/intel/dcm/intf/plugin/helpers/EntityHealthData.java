// Stand-in for Intel DCM's plug-in API: only the members this plug-in calls.
package com.intel.dcm.intf.plugin.helpers;

public class EntityHealthData {
    private final String component;
    private String status;
    private String desc;

    public EntityHealthData(String component, String status, String desc) {
        this.component = component;
        this.status = status;
        this.desc = desc;
    }

    public String getComponent() {
        return component;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
