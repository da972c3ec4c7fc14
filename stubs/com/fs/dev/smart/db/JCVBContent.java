// Stands in for the framework class com.fs.dev.smart.db.JCVBContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A change row of jcvb.
 */
public class JCVBContent extends EntityData {
    public String getOldteamid() {
        return getString("s_oldteamid");
    }
}
