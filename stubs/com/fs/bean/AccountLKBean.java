// Stands in for the framework class com.fs.bean.AccountLKBean.
package com.fs.bean;

/**
 * Criteria of an account search.
 */
public class AccountLKBean {
    private String account;
    private String cardid;
    private String lname;
    private String lsurname;
    private String ename;
    private String esurname;
    private String cashcreditflag;
    private String telno;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getLsurname() {
        return lsurname;
    }

    public void setLsurname(String lsurname) {
        this.lsurname = lsurname;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getEsurname() {
        return esurname;
    }

    public void setEsurname(String esurname) {
        this.esurname = esurname;
    }

    public String getCashcreditflag() {
        return cashcreditflag;
    }

    public void setCashcreditflag(String cashcreditflag) {
        this.cashcreditflag = cashcreditflag;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }
}
