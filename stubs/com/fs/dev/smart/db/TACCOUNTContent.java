// Stands in for the framework class com.fs.dev.smart.db.TACCOUNTContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of taccount.
 */
public class TACCOUNTContent extends EntityData {
    public String getCustcode() {
        return getString("s_custcode");
    }

    public String getCustacct() {
        return getString("s_custacct");
    }

    public String getMktid() {
        return getString("s_mktid");
    }

    public String getXchgmkt() {
        return getString("s_xchgmkt");
    }
}
