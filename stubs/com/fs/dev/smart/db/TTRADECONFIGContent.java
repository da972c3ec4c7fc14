// Stands in for the framework class com.fs.dev.smart.db.TTRADECONFIGContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of ttradeconfig.
 */
public class TTRADECONFIGContent extends EntityData {
    public String getAccount() {
        return getString("s_account");
    }

    public String getXchgmkt() {
        return getString("s_xchgmkt");
    }

    public String getCusttype() {
        return getString("s_custtype");
    }

    public String getCustodianflag() {
        return getString("s_custodianflag");
    }

    public String getCustacct() {
        return getString("s_custacct");
    }

    public String getClienttype() {
        return getString("s_clienttype");
    }

    public String getPersoncode() {
        return getString("s_personcode");
    }

    public String getSharenetflag() {
        return getString("s_sharenetflag");
    }

    public String getAcctnetflag() {
        return getString("s_acctnetflag");
    }

    public String getShortsell() {
        return getString("s_shortsell");
    }

    public String getSameday() {
        return getString("s_sameday");
    }

    public String getYesterday() {
        return getString("s_yesterday");
    }

    public String getTwodaybef() {
        return getString("s_twodaybef");
    }

    public String getThreedaybef() {
        return getString("s_threedaybef");
    }

    public String getSharematchflag() {
        return getString("s_sharematchflag");
    }
}
