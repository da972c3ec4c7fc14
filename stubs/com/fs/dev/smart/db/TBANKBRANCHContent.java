// Stands in for the framework class com.fs.dev.smart.db.TBANKBRANCHContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tbankbranch.
 */
public class TBANKBRANCHContent extends EntityData {
    public String getClearbankcode() {
        return getString("s_clearbankcode");
    }
}
