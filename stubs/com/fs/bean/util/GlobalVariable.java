// Stands in for the framework class com.fs.bean.util.GlobalVariable.
package com.fs.bean.util;

/**
 * Process-wide variables, read from the JVM system properties (-DJPOST_DIRECTORY=/data/).
 */
public class GlobalVariable {
    public static String getVariable(String name) {
        return System.getProperty(name);
    }
}
