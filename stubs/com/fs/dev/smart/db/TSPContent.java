// Stands in for the framework class com.fs.dev.smart.db.TSPContent.
package com.fs.dev.smart.db;

import com.fs.bean.EntityData;

/**
 * A price row of tsp.
 */
public class TSPContent extends EntityData {
}
