// Stands in for the framework class com.fs.dev.version.VersionAdapter.
package com.fs.dev.version;

/**
 * Base of a package's version lines.
 */
public class VersionAdapter {
    public String fetchDefinition() {
        return VersionAdapter.class + "\n";
    }

    public String fetchVersion() {
        return VersionAdapter.class + "=$Revision$\n";
    }
}
