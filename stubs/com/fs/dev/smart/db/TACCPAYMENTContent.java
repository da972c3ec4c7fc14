// Stands in for the framework class com.fs.dev.smart.db.TACCPAYMENTContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A receive or payment instruction of taccpayment.
 */
public class TACCPAYMENTContent extends EntityData {
    public String getAccount() {
        return getString("s_account");
    }

    public String getRptype() {
        return getString("s_rptype");
    }

    public String getTranstype() {
        return getString("s_transtype");
    }

    public String getBankaccname() {
        return getString("s_bankaccname");
    }

    public String getBankaccno() {
        return getString("s_bankaccno");
    }

    public String getBankbranchcode() {
        return getString("s_bankbranchcode");
    }

    public String getBankcode() {
        return getString("s_bankcode");
    }

    public String getClearbankcode() {
        return getString("s_clearbankcode");
    }
}
