// Stands in for the framework class com.fs.dev.smart.db.TRXContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * The ids of an account in force on a date.
 */
public class TRXContent extends EntityData {
    public String getOldmktid() {
        return getString("oldmktid");
    }
}
