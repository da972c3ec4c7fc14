// Stands in for the framework class com.fs.bean.util.BeanUtility.
package com.fs.bean.util;

import com.fs.dev.smart.utils.FsUtility;

import java.math.BigDecimal;

public class BeanUtility {
    /**
     * True when value is one of the items of the comma list, compared after trimming.
     */
    public boolean isInset(String value, String list) {
        if (value == null || list == null) {
            return false;
        }
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public int compareDate(java.util.Date date1, java.util.Date date2) {
        return FsUtility.compareDate(date1, date2);
    }

    /**
     * A null or blank text gives zero.
     */
    public BigDecimal parseBigDecimal(String text) {
        if (text == null || text.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(text.trim());
    }

    public static java.sql.Date getHighDate() {
        return java.sql.Date.valueOf("9999-12-31");
    }
}
