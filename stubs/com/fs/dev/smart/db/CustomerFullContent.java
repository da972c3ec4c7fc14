// Stands in for the framework class com.fs.dev.smart.db.CustomerFullContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tcustinfo with tcustinfo2.
 */
public class CustomerFullContent extends EntityData {
    public String getCustodianflag() {
        return getString("s_custodianflag");
    }

    public String getClienttype() {
        return getString("s_clienttype");
    }

    public String getPersoncode() {
        return getString("s_personcode");
    }
}
