/*
 * Gives library classes helpers for reading and writing data sets as text files, one record per
 * line, on top of LibraryUnity. File names are resolved against a directory that can be set
 * directly or copied from a JPoster by obtain, falling back to the JPOST_DIRECTORY global
 * variable. loadDataSet parses each non-blank line into a DataContent, keeps those matching
 * optional field filters and wraps them in a DataResultSet. writeDataSet works the other way,
 * writing each result row through toEncodeString. The alias, also copied by obtain, prefixes
 * temporary names.
 */
package com.fs.sba.lib;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.post.PostTemplate;
import com.fs.dev.smart.lib.LibraryUnity;
import com.fs.interfaces.RelatableInterface;
import com.fs.sba.template.JPoster;
import com.fs.sba.util.DataContent;
import com.fs.sba.util.DataResultSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SBALibrary extends LibraryUnity {
    
    private String alias = null;
    private String directory = null;
    
    /**
     * Creates a new instance of SBALibrary.
     */
    public SBALibrary() {
    }  
    
    public SBALibrary(RelatableInterface parent) {
        super(parent);
    }
    
    /**
     * InputStreamReader without a charset decodes with the platform default, so files read back as
     * written only when they were written in that encoding.
     */
    protected BufferedReader  getBufferedReader(InputStream is ) throws Exception
    {      
        return new BufferedReader( new InputStreamReader( is  ));
    }
    
    /**
     * Returns null instead of throwing when the file does not exist; loadDataSet turns that into
     * an empty result set.
     */
    protected BufferedReader  getBufferedReader(String fullfilename ) throws Exception
    {       
        File file = new File(fullfilename);
        
        Trace.info(this, "loading : "+file.getAbsolutePath());
        
        if ( file.exists() ) {
            FileInputStream fis = new FileInputStream(file);
            return getBufferedReader(fis);
        } else {
            Trace.info(this, file+" does not existing.");
        }
        
        return null;
    }
    
    /**
     * Directory and file name are joined with no separator, so the directory must end with one:
     * "out/" and "a.txt" give "out/a.txt", while "out" gives "outa.txt". With neither a directory
     * nor the global variable, the bare name is used.
     */
    protected String getDataFileName(String filename) {
        String dir = getDirectory();
        if ( dir == null ) {
            dir = (String)GlobalVariable.getVariable("JPOST_DIRECTORY");
        }
        return (dir == null ? "" : dir)+filename;
    }
            
    protected PrintStream  getPrintStream(String fullfilename ) throws Exception
    {
        return getPrintStream(fullfilename, false );
    } 
    /**
     * FileOutputStream with append false replaces any existing file, and the one-argument form
     * always passes false.
     */
    protected PrintStream  getPrintStream(String fullfilename, boolean append ) throws Exception
    {       
        Trace.info("open stream : "+ fullfilename);
        FileOutputStream fos = new FileOutputStream(fullfilename,append);        
        return new PrintStream(fos );        
    }
    
    /**
     * Create Alias name  << alias_tempname >>
     * @param tempname 
     * @return 
     */
    public String createAlias( String tempname )
    {
        // Example: alias "Tmp" and tempname "work" give "tmp_work"; a null or blank alias gives an
        // empty string, not tempname.
        return ( getAlias() != null && getAlias().trim().length() > 0 ? getAlias().toLowerCase()+"_"+tempname : "" );
    }/**
     * Getter for property alias.
     * @return Value of property alias.
     */
    public String getAlias() {
        return alias;
    }
    
    /**
     * Getter for property directory.
     * @return Value of property directory.
     */
    public String getDirectory() {
        return directory;
    }    
    
     
    /**
     * load Data Set from text file
     * @param filename 
     */
    public ResultSet loadDataSet(String filename) throws Exception {
        
        return loadDataSet(filename, null);
    }
    
    /**
     * load Data Set from text file
     * @param filename 
     * @param parameters filter parameters
     * @return 
     */
    public ResultSet loadDataSet(String filename, Map<String, Object> parameters) throws Exception {
        
        return loadDataSet(filename, parameters, false);
    }
    
    /**
     * load Data Set from text file
     * @param filename file name
     * @param parameters filter parameter in format key = value where key is field name and value is value
     * @param fullQualify true = full file name qualify to search, false = search in data directory
     * @return 
     */
    public ResultSet loadDataSet(String filename, Map<String, Object> parameters, boolean fullQualify) throws Exception {
        
        List<DataContent> dblist = new ArrayList<DataContent>();
        if ( !fullQualify ) {
            filename = getDataFileName(filename);
        }
        BufferedReader br = getBufferedReader(filename);
        if ( br != null ) {
            try {
                boolean valid = true;
                String line = null;
                // Blank lines are skipped. A line is kept only if every filter entry equals its
                // field, and entries with a null key or value are ignored, so a null filter value
                // matches everything.
                while( (line = br.readLine()) != null ){
                    if ( line.trim().length() <= 0 ) {
                        continue;
                    }
                    DataContent db = new DataContent();
                    db.parse(line);
                    valid = true;
                    if ( parameters != null ) {
                        for( String key : parameters.keySet() ) {
                            if ( key == null ) continue;
                            Object value = parameters.get(key);
                            if ( value == null ) continue;
                            // Compared with equals, so a filter value must have the same type as
                            // what DataContent.get returns for that field.
                            valid = value.equals(db.get(key));
                            if ( !valid ) break;
                        }
                    }
                    if ( valid ) {
                        dblist.add( db );
                    }
                }
            } finally {
                br.close();
            }
        }
        
        return new DataResultSet(dblist);
    }

    /**
     * Only a JPoster supplies directory and alias; any other poster leaves both unchanged.
     */
    public void obtain(PostTemplate poster) {
        if ( poster instanceof JPoster ) {
            JPoster jposter = (JPoster)poster;
            setDirectory(jposter.getDirectory());
            setAlias(jposter.getAlias());
        }
    }
    
    public String fetchVersion() {
        return super.fetchVersion()+SBALibrary.class+"=$Revision$\n";
    }    
    /**
     * Setter for property alias.
     * @param alias New value of property alias.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    /**
     * Setter for property directory.
     * @param directory New value of property directory.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }
    
    public void writeDataSet( ResultSet rs, String filename) throws Exception {
        
        writeDataSet(rs, filename, false);
    }
    
    public void writeDataSet( ResultSet rs, String filename, boolean fullQualify) throws Exception {
        
        int rows = 0;
        // A null result set or file name writes nothing, yet the summary is still logged with 0
        // records.
        if ( rs != null && filename != null ) {
            if ( !fullQualify ) {
                filename = getDataFileName(filename);
            }
            // The file is replaced, not appended to.
            PrintStream ps = getPrintStream(filename);
            try {
                while( rs.next() ){
                    rows++;
                    DataContent db = new DataContent();
                    db.fetchResult(rs);
                    ps.println(db.toEncodeString());
                }
            } finally {
                ps.close();
            }
        }
        Trace.info(this, "write data set : "+filename+", "+rows+" records.");
        
    }
    
}
