// Stands in for the framework class com.fs.dev.smart.db.TNVTFContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tnvtf.
 */
public class TNVTFContent extends EntityData {
    public void setLocalshare(String value) {
        setString("s_localshare", value);
    }

    public void setTrusteeid(String value) {
        setString("s_trusteeid", value);
    }
}
