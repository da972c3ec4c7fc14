// Stands in for the framework class com.fs.dev.smart.db.SharecodeContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A share row of tst, tmst and tmst2; collected rows are its children.
 */
public class SharecodeContent extends EntityData {
    public String getBoard() {
        return getString("s_board");
    }

    public String getXchgmkt() {
        return getString("s_xchgmkt");
    }

    public void add(SharecodeContent share) {
        addChild(share);
    }
}
