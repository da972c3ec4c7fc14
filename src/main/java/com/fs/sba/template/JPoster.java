package com.fs.sba.template;

import com.fs.dev.post.PostTemplate;

import java.io.File;

/**
 * The poster of a posting run, giving the libraries their data directory and table alias.
 */
public class JPoster extends PostTemplate {
    private String directory;
    private String alias;

    /**
     * A separator is added to the directory when it does not end with one.
     */
    public JPoster(String directory, String alias) {
        this.directory = directory.endsWith(File.separator) ? directory : directory + File.separator;
        this.alias = alias;
    }

    public String getDirectory() {
        return directory;
    }

    public String getAlias() {
        return alias;
    }
}
