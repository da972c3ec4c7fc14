package com.fs.sba.template;

import com.fs.bean.ctrl.TemporaryTable;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.smart.lib.DBLibrary;
import com.fs.dev.smart.lib.PostSystemValue;
import com.fs.dev.smart.utils.FsUtility;
import com.fs.sba.lib.SBALibrary;

import java.sql.Connection;

/**
 * Base of the posting units, with the run's values and the temporary tables named after the
 * poster's alias.
 */
public class SBAPostUnit extends SBALibrary {
    protected PostSystemValue PS = null;
    protected DBLibrary dblib = new DBLibrary(getGlobal());
    protected FsUtility fsutil = new FsUtility();
    protected BeanUtility butil = new BeanUtility();

    /**
     * The alias-prefixed name when an alias is set, else tempname.
     */
    public String getTableName(Connection conn, String tempname) {
        return getAlias() != null && getAlias().trim().length() > 0 ? createAlias(tempname) : tempname;
    }

    public TemporaryTable createTemporaryTable(String tempname) {
        return new TemporaryTable(getTableName(null, tempname));
    }
}
