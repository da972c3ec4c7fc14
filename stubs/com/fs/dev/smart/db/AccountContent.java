// Stands in for the framework class com.fs.dev.smart.db.AccountContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * An account row with its customer, status and info.
 */
public class AccountContent extends EntityData {
    public String getAccount() {
        return getString("s_account");
    }

    public String getAcctstatus() {
        return getString("s_acctstatus");
    }

    public String getCustacct() {
        return getString("s_custacct");
    }

    public String getCusttype() {
        return getString("s_custtype");
    }

    public String getCustomer() {
        return getString("s_customer");
    }

    public String getEfullname() {
        return getString("s_efullname");
    }

    public String getMktid() {
        return getString("s_mktid");
    }

    public String getClosedate() {
        return getString("s_closedate");
    }

    public String getCustcode() {
        return getString("s_custcode");
    }

    public String getXchgmkt() {
        return getString("s_xchgmkt");
    }

    public String getSharenetflag() {
        return getString("s_sharenetflag");
    }

    public String getAcctnetflag() {
        return getString("s_acctnetflag");
    }

    public String getTwodaybef() {
        return getString("s_twodaybef");
    }

    public void setSharenetflag(String value) {
        setString("s_sharenetflag", value);
    }

    public void setAcctnetflag(String value) {
        setString("s_acctnetflag", value);
    }

    public void setShortsell(String value) {
        setString("s_shortsell", value);
    }

    public void setSameday(String value) {
        setString("s_sameday", value);
    }

    public void setYesterday(String value) {
        setString("s_yesterday", value);
    }

    public void setTwodaybef(String value) {
        setString("s_twodaybef", value);
    }

    public void setThreedaybef(String value) {
        setString("s_threedaybef", value);
    }

    public void setSharematchflag(String value) {
        setString("s_sharematchflag", value);
    }
}
