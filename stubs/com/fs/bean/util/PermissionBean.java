// Stands in for the framework class com.fs.bean.util.PermissionBean.
package com.fs.bean.util;

/**
 * The rights of the caller; every right is false until set.
 */
public class PermissionBean {
    private boolean canAlls = false;
    private boolean canViewgroup = false;
    private boolean canViewhierarchy = false;

    public boolean canAlls() {
        return canAlls;
    }

    public boolean canViewgroup() {
        return canViewgroup;
    }

    public boolean canViewhierarchy() {
        return canViewhierarchy;
    }

    public void setCanAlls(boolean canAlls) {
        this.canAlls = canAlls;
    }

    public void setCanViewgroup(boolean canViewgroup) {
        this.canViewgroup = canViewgroup;
    }

    public void setCanViewhierarchy(boolean canViewhierarchy) {
        this.canViewhierarchy = canViewhierarchy;
    }
}
