// Stands in for the framework class com.fs.dev.smart.db.CustomerNameContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tcust.
 */
public class CustomerNameContent extends EntityData {
    public String getCustomer() {
        return getString("s_customer");
    }

    public String getCusttype() {
        return getString("s_custtype");
    }

    public String getEname() {
        return getString("s_ename");
    }

    public String getEsurname() {
        return getString("s_esurname");
    }

    public String getEfullname() {
        return getString("s_efullname");
    }
}
