// Stands in for the framework class com.fs.bean.CustomerLKBean.
package com.fs.bean;

/**
 * Criteria of a customer search.
 */
public class CustomerLKBean {
    private String customer;
    private String cardid;
    private String lname;
    private String lsurname;
    private String ename;
    private String esurname;

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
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
}
