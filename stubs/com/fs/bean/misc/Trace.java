// Stands in for the framework class com.fs.bean.misc.Trace.
package com.fs.bean.misc;

/**
 * Writes one log line on standard output, with the source's class name when given.
 */
public class Trace {
    public static void info(String text) {
        System.out.println("INFO " + text);
    }

    public static void info(Object source, String text) {
        info(source.getClass().getName() + ": " + text);
    }

    public static void debug(String text) {
        System.out.println("DEBUG " + text);
    }

    public static void debug(Object source, String text) {
        debug(source.getClass().getName() + ": " + text);
    }
}
