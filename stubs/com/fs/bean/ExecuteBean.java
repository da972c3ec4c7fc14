// Stands in for the framework class com.fs.bean.ExecuteBean.
package com.fs.bean;

import com.fs.bean.misc.KnSQL;

/**
 * A query built but not run; the caller runs it with retrieve or collect.
 */
public class ExecuteBean extends ExecuteData {
    public ExecuteBean(KnSQL knsql) {
        setKnSQL(knsql);
    }
}
