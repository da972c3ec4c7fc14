// Stands in for the framework class com.fs.bean.util.GlobalBean.
package com.fs.bean.util;

import com.fs.interfaces.RelatableInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The caller's session: section, program, action and named variables such as fsSystemDate
 * (dd/MM/yyyy) and fsBranch.
 */
public class GlobalBean implements RelatableInterface {
    private String fsSection = null;
    private String fsProg = null;
    private String fsAction = null;
    private Map<String, String> fsVars = new HashMap<String, String>();

    public GlobalBean getGlobal() {
        return this;
    }

    public void setFsSection(String fsSection) {
        this.fsSection = fsSection;
    }

    public void setFsProg(String fsProg) {
        this.fsProg = fsProg;
    }

    public String getFsAction() {
        return fsAction;
    }

    public void setFsAction(String fsAction) {
        this.fsAction = fsAction;
    }

    public void setFsVar(String name, String value) {
        fsVars.put(name, value);
    }

    public String getFsSystemdate() {
        return fsVars.get("fsSystemDate");
    }

    public String getFsBranch() {
        return fsVars.get("fsBranch");
    }
}
