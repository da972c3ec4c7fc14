// Stands in for the framework class com.fs.dev.smart.db.TACCContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A row of tacc.
 */
public class TACCContent extends EntityData {
}
