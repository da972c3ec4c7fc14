// Stands in for the framework class com.fs.dev.smart.db.TUSContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tus.
 */
public class TUSContent extends EntityData {
    public String getUserid() {
        return getString("s_userid");
    }

    public String getTeamid() {
        return getString("s_teamid");
    }
}
