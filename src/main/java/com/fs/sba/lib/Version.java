/*
 * Supplies this package's version details: its own class name and change lines go after the parent
 * adapter's definition, and its class name with a revision marker goes after the parent's version
 * text.
 */
package com.fs.sba.lib;

import com.fs.dev.version.VersionAdapter;

public class Version extends VersionAdapter {
    public String fetchDefinition() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Version.class+"\n");
        buffer.append("FS-20140312-115000 : Initialize version.\n");
        buffer.append("FS-20140314-133100 : Fixed bug KN0001 prepareTST.\n");
        buffer.append("FS-20140314-151515 : KN0001 cache temp_tmst.\n");
        buffer.append("FS-20140319-122535 : StockLibrary bug fixed & updated.\n");
        return super.fetchDefinition()+buffer.toString();
    }
    
    public String fetchVersion() {
        return super.fetchVersion()+Version.class+"=$Revision: FS-20140319-122535 $\n";
    }
}
