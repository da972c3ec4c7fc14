// Stands in for the framework class com.fs.dev.smart.db.CustomerAddrContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * An address row of tcustaddr.
 */
public class CustomerAddrContent extends EntityData {
    public String getAddrtype() {
        return getString("s_addrtype");
    }

    public String getStreet() {
        return getString("s_street");
    }
}
