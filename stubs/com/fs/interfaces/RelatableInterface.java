// Stands in for the framework interface com.fs.interfaces.RelatableInterface.
package com.fs.interfaces;

import com.fs.bean.util.GlobalBean;

/**
 * What a library or data object takes its context from.
 */
public interface RelatableInterface {
    GlobalBean getGlobal();
}
