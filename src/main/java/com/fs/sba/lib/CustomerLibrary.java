/*
 * Looks up customer records and per-customer configuration flags over JDBC connections the caller
 * supplies, building parameterized statements with KnSQL and running them through ExecuteData
 * under the instance's GlobalBean. Single-record lookups return an empty content object rather
 * than null when no row matches. Flag values are looked up first in a shared map, which optimize
 * fills once through DataManager with the rows whose s_custcode is 'ALL'. After that comes a
 * per-instance Hashtable, loaded lazily for the customer code passed to the constructor.
 * createSQLForSearch only assembles a search statement and returns it unexecuted inside an
 * ExecuteBean.
 */
package com.fs.sba.lib;

import com.fs.bean.CustomerLKBean;
import com.fs.bean.EntityData;
import com.fs.bean.ExecuteBean;
import com.fs.bean.ExecuteData;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.db.CustomerAddrContent;
import com.fs.dev.smart.db.CustomerFullContent;
import com.fs.dev.smart.db.CustomerNameContent;
import com.fs.sba.util.DataManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class CustomerLibrary extends SBALibrary implements Serializable {

    /**
     * Flags keyed "product|configname" to s_colval for G_custcode plus the 'ALL' rows; null until
     * getCustomerFlagString first needs it, then non-null for the life of the instance.
     */
    private Hashtable G_tcustconfig = null;
    /**
     * Customer code whose flags getCustomerFlagString loads; only the three-argument constructor
     * sets it, so with the other constructors the loaded flag table stays empty.
     */
    private String G_custcode = null;
    private BeanUtility butil = new BeanUtility();
        
    public CustomerLibrary() {
        super();
    }

    public CustomerLibrary(GlobalBean global) {
        super(global);
        setGlobalBean(global);
    }

    /**
     * Unlike the one-argument form, this calls the no-argument parent constructor, so the bean
     * reaches the instance only through setGlobalBean.
     */
    public CustomerLibrary(GlobalBean global, String custcode) {
        super();
        setGlobalBean(global);
        G_custcode = custcode;
    }
    /**
     * Manual check: puts logon session values on a GlobalBean, opens the REFERENCE and SBAV
     * connections and runs each lookup block only while testing is true, printing the results.
     */
    public static void main(String[] args) {

        try {
            GlobalBean fsGlobalBean = new GlobalBean();
            fsGlobalBean.setFsSection("LOGON");
            fsGlobalBean.setFsProg("qry001");
            fsGlobalBean.setFsVar("fsUser", "user01");
            fsGlobalBean.setFsVar("fsSystemDate", "23/11/2011");

            Connection refConn = DBConnection.getConnection("REFERENCE");
            Connection sbaConn = DBConnection.getConnection("SBAV");

            boolean testing = false;

            if ( testing ) {
                CustomerLibrary custlib = new CustomerLibrary(fsGlobalBean);
                CustomerNameContent cust = custlib.getCustomerNameInfo(refConn, "440012");
                System.out.println(" getCustomer="+cust.getCustomer());
                System.out.println(" getCusttype="+cust.getCusttype());
                System.out.println(" getEname="+cust.getEname());
                System.out.println(" getEsurname="+cust.getEsurname());
                System.out.println(" getEfullname="+cust.getEfullname());
            }
            
            if ( testing ) {
                CustomerLibrary custlib = new CustomerLibrary(fsGlobalBean);
                EntityData edata = custlib.getCustomerAddressInfo(refConn, "111222");
                if ( edata != null ) {
                    Enumeration it = edata.childs();
                    while (it != null && it.hasMoreElements()) {
                        ExecuteData arow = (ExecuteData) it.nextElement();
                        System.out.println(" \n s_addrtype="+arow.getString("s_addrtype"));
                        System.out.println(" \n s_addr="+arow.getString("s_addr"));
                    }
                } else {
                    System.out.println(" No Data");
                }                                    
            }
            
            if ( testing ) {
                CustomerLibrary custlib = new CustomerLibrary(fsGlobalBean);
                CustomerAddrContent custaddr = custlib.getCustomerAddressInfo(refConn, "222333", "1");
                if ( custaddr != null ) {
                    System.out.println(" \n custaddr="+custaddr);
                    System.out.println(" \n custaddr.getAddrtype()="+custaddr.getAddrtype());
                    System.out.println(" \n custaddr.getStreet()="+custaddr.getStreet());
                    System.out.println(" \n custaddr.getString(s_addr)="+custaddr.getString("s_addr"));
                } else {
                    System.out.println(" No Data");
                }
            }
            
            if ( testing ) {
                CustomerLibrary custlib = new CustomerLibrary(fsGlobalBean);
                CustomerFullContent cust = custlib.getCustomerFullInfo(refConn, "111222");
            }
            
            if ( testing ) {
                CustomerLibrary custlib = new CustomerLibrary(fsGlobalBean,"111222");
                String val = custlib.getCustomerFlagString(sbaConn, "EQUITYTRADE", "BLCHECK",null);
                System.out.println("\n>>>>>>>BLCHECK "+val);
                val = custlib.getCustomerFlagString(sbaConn, "EQUITYTRADE", "LENDACCNO",null);
                System.out.println("\n>>>>>>>LENDACCNO "+val);
                val = custlib.getCustomerFlagString(sbaConn, "EQUITYTRADE", "SUBLEDGER",null);
                System.out.println("\n>>>>>>>SUBLEDGER "+val);

            }
            
            
        } catch(Exception ex) {
            ex.printStackTrace();
            // SQL failures also print the driver's vendor error code next to the stack trace.
            if(ex instanceof SQLException) {
                System.out.println("ERROR CODE = "+((SQLException)ex).getErrorCode());                
            }
        }
    }
    
    /**
     * Joins vtcust, vtcustcode, vtcustinfo and vtcustinfo2 on v_custcode, then adds one predicate
     * for each criterion in fsCustomerBean that is non-null and not blank. The value is bound
     * untrimmed; trim only decides whether it counts. Example: customer "4400" with so "P" adds
     * "and c.v_customer like ?customer" bound to "4400%"; with "S" it binds "%4400", with "W"
     * "%4400%", and with "H" an equality on "4400".
     */
    public ExecuteBean createSQLForSearch(String so, CustomerLKBean fsCustomerBean )  {
        Trace.debug("------------createSQLForSearch-------------");
        KnSQL knsql = new KnSQL(this);
        
        
        knsql.append("select c.*,cc.*,i.*,f.* ");
        knsql.append("from vtcust c,vtcustcode cc,vtcustinfo i,vtcustinfo2 f ");
        knsql.append("where c.v_custcode = cc.v_custcode ");
        knsql.append("and cc.v_custcode = f.v_custcode ");
        knsql.append("and cc.v_custcode = i.v_custcode ");
        
        String cardid = fsCustomerBean.getCardid();
        String lname   = fsCustomerBean.getLname();
        String lsurname   = fsCustomerBean.getLsurname();
        String ename   = fsCustomerBean.getEname();
        String esurname   = fsCustomerBean.getEsurname();
        String customer   = fsCustomerBean.getCustomer();
        if(customer!=null && customer.trim().length()>0) {
        
	        // When isInset places so among P, S and W a like clause is used, otherwise equality;
	        // the same handling repeats below for cardid, lname, lsurname, ename and esurname,
	        // each with its own named parameter.
	        if (butil.isInset(so, "P,S,W")) {
	            knsql.append(" and c.v_customer like ?customer ");
	        } else {
	            knsql.append(" and c.v_customer = ?customer ");
	        }
	        if ("W".equals(so)) {
	            knsql.setParameter("customer", "%"+customer+"%");
	        } else if ("H".equals(so)) {
	            knsql.setParameter("customer", customer);
	        } else if ("P".equals(so)) {
	            knsql.setParameter("customer", customer+"%");
	        } else if ("S".equals(so)) {
	            knsql.setParameter("customer", "%"+customer);
	        }
        }
        
        if(cardid!=null && cardid.trim().length()>0) {
		        
		        if (butil.isInset(so, "P,S,W")) {
		            knsql.append(" and cc.v_cardid like ?cardid ");
		        } else {
		            knsql.append(" and cc.v_cardid = ?cardid ");
		        }
		        if ("W".equals(so)) {
		            knsql.setParameter("cardid", "%"+cardid+"%");
		        } else if ("H".equals(so)) {
		            knsql.setParameter("cardid", cardid);
		        } else if ("P".equals(so)) {
		            knsql.setParameter("cardid", cardid+"%");
		        } else if ("S".equals(so)) {
		            knsql.setParameter("cardid", "%"+cardid);
		        }
        } 
        
        if(lname!=null && lname.trim().length()>0) {
		         
		        if (butil.isInset(so, "P,S,W")) {
		            knsql.append(" and c.v_lname like ?lname ");
		        } else {
		            knsql.append(" and c.v_lname = ?lname ");
		        }
		        if ("W".equals(so)) {
		            knsql.setParameter("lname", "%"+lname+"%");
		        } else if ("H".equals(so)) {
		            knsql.setParameter("lname", lname);
		        } else if ("P".equals(so)) {
		            knsql.setParameter("lname", lname+"%");
		        } else if ("S".equals(so)) {
		            knsql.setParameter("lname", "%"+lname);
		        }
        } 
	            
	       if(lsurname!=null && lsurname.trim().length()>0) {
		        
		        if (butil.isInset(so, "P,S,W")) {
		            knsql.append(" and c.v_lsurname like ?lsurname ");
		        } else {
		            knsql.append(" and c.v_lsurname = ?lsurname ");
		        }
		        if ("W".equals(so)) {
		            knsql.setParameter("lsurname", "%"+lsurname+"%");
		        } else if ("H".equals(so)) {
		            knsql.setParameter("lsurname", lsurname);
		        } else if ("P".equals(so)) {
		            knsql.setParameter("lsurname", lsurname+"%");
		        } else if ("S".equals(so)) {
		            knsql.setParameter("lsurname", "%"+lsurname);
		        }
       } 
       
       if(ename!=null && ename.trim().length()>0) {	 


		        if (butil.isInset(so, "P,S,W")) {
		            knsql.append(" and c.v_ename like ?ename ");
		        } else {
		            knsql.append(" and c.v_ename = ?ename ");
		        }
		        if ("W".equals(so)) {
		            knsql.setParameter("ename", "%"+ename+"%");
		        } else if ("H".equals(so)) {
		            knsql.setParameter("ename", ename);
		        } else if ("P".equals(so)) {
		            knsql.setParameter("ename", ename+"%");
		        } else if ("S".equals(so)) {
		            knsql.setParameter("ename", "%"+ename);
		        }
       }
               
       if(esurname!=null && esurname.trim().length()>0) {
    	   
		        if (butil.isInset(so, "P,S,W")) {
		            knsql.append(" and c.v_esurname like ?esurname ");
		        } else {
		            knsql.append(" and c.v_esurname = ?esurname ");
		        }
		        if ("W".equals(so)) {
		            knsql.setParameter("esurname", "%"+esurname+"%");
		        } else if ("H".equals(so)) {
		            knsql.setParameter("esurname", esurname);
		        } else if ("P".equals(so)) {
		            knsql.setParameter("esurname", esurname+"%");
		        } else if ("S".equals(so)) {
		            knsql.setParameter("esurname", "%"+esurname);
		        }
       }


        // The statement is not run here; the caller executes the returned ExecuteBean.
        return new ExecuteBean(knsql);
    }
    
    public String fetchVersion() {
        // Appends this class name and a revision marker after the parent's text, giving one line
        // per class in the chain.
        return super.fetchVersion() + CustomerLibrary.class + "=$Revision$\n";
    }
    

    /**
     * Returns the commission type in force for _custcode on _pdate, or an empty string when tcct
     * has no row effective on or before that date. Rows are sorted newest effective date first, so
     * among rows with s_effdate up to _pdate the latest comes first.
     */
    public String  getCommissiontype(java.sql.Connection sbaConn , String _custcode, java.sql.Date _pdate) throws Exception
    {        
            String value = "";
            ExecuteData edata = new ExecuteData();
            edata.setRelatable(this);
            edata.init(getGlobal());
            KnSQL knsql = edata.getKnSQL();
            
                knsql.append("select s_commissiontype ");
                knsql.append("from tcct ") ;
                knsql.append("where s_custcode = ?s_custcode " );
                knsql.append("and s_effdate <= ?s_effdate ");                
                knsql.append("order by s_effdate desc ");
                
                knsql.setParameter("s_custcode",  _custcode);
                knsql.setParameter("s_effdate",  _pdate);
            
            edata.setKnSQL(knsql);

            int rows = edata.retrieve(sbaConn);
            
            if ( rows > 0 ) {
               value =  edata.getString("s_commissiontype");              
            }
            
            return value;
    }
    
    public String getCustcode() {
        return G_custcode;
    }
    
    /**
     * Loads every tcustaddr row for custcode with collect, and main walks them through childs();
     * the ExecuteData is returned whether or not any row matched.
     */
    public ExecuteData getCustomerAddressInfo( java.sql.Connection refConn , String custcode) throws Exception
    {        
            ExecuteData edata = new ExecuteData();
            edata.setRelatable(this);
            edata.init(getGlobal());
            KnSQL knsql = edata.getKnSQL();
            knsql.append("select * ");
            knsql.append("from tcustaddr ") ;
            knsql.append("where s_custcode = ?custcode ");
            knsql.setParameter("custcode", custcode);           
            edata.setKnSQL(knsql);
            edata.collect(refConn);
            return edata;
    }
    
    /**
     * Fetches the address of type addrtype for custcode; with no match the freshly constructed
     * CustomerAddrContent comes back with nothing copied in, never null.
     */
    public CustomerAddrContent getCustomerAddressInfo(  java.sql.Connection refConn , 
    													String custcode, String addrtype) throws Exception   { 
    	
            CustomerAddrContent custaddr = new CustomerAddrContent();
            ExecuteData edata = new ExecuteData();

       
            edata.setRelatable(this);
            edata.init(getGlobal());
            KnSQL knsql = edata.getKnSQL();
            knsql.append("select * ");
            knsql.append("from tcustaddr ") ;
            knsql.append("where s_custcode = ?custcode ");
            
            knsql.append("and s_addrtype = ?addrtype ");
            knsql.setParameter("custcode", custcode);           
            knsql.setParameter("addrtype", addrtype);
            edata.setKnSQL(knsql);
            int rows = edata.retrieve(refConn);
                        
            if ( rows > 0 ) {
            	custaddr.retain(edata, false);
            }
            
            return custaddr;
    }
    
    /**
     * Resolves a flag by the key product|configname; EQUITYTRADE and BLCHECK give
     * "EQUITYTRADE|BLCHECK". A non-null value in the shared 'ALL' map wins outright, so the
     * customer's own row for that key is then not consulted. Otherwise the per-instance table is
     * loaded for G_custcode and read. Returns null when neither source holds a value.
     */
    public String getCustomerFlagString(java.sql.Connection sbaConn, String s_product, String s_configname, java.sql.Date trxdate) throws Exception {
        
        String fval = null;
        String akey = s_product+"|"+s_configname;
        
        Map<String, String> datamap;
        
        // This map exists only after cacheTCUSTCONFIG has run through optimize; until then it is
        // null and the per-customer table answers alone.
        datamap = (Map<String, String>)DataManager.get("tcustconfig_all");
        if ( datamap != null ) {
            fval = datamap.get(akey);
            if ( fval != null ) {
                return fval;
            }
        }
        
        // Loaded at most once per instance; later calls reuse the table even if the rows change in
        // the database, until loadCustomerFlagInfo is called again.
        if ( G_tcustconfig == null ) {
            loadCustomerFlagInfo(sbaConn, G_custcode, null);
        }
        
        // With a null or blank G_custcode the table was left empty, so the result here is null.
        if ( G_tcustconfig.get(akey) != null ) {
           fval = (String)G_tcustconfig.get(akey);
        }
        
        
        return fval;
    }
    
	/**
	 * Joins tcustinfo with tcustinfo2 on s_custcode, so a customer missing from either table
	 * yields no row and an empty CustomerFullContent rather than null.
	 */
	public CustomerFullContent getCustomerFullInfo(java.sql.Connection refConn, String custcode) throws Exception {
		
		CustomerFullContent cust = new CustomerFullContent();
		ExecuteData edata = new ExecuteData();
		
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
		
		knsql.append("select * from tcustinfo i,tcustinfo2 i2  ");
		knsql.append("where i.s_custcode= i2.s_custcode ");
		knsql.append("and i.s_custcode = ?custcode ");
		knsql.setParameter("custcode", custcode);
		
		edata.setKnSQL(knsql);
		
		int rows = edata.retrieve(refConn);
        
        if ( rows > 0 ) {
        	cust.retain(edata, false);
        }
		
		return cust;
	}
    
	/**
	 * Reads the tcust row for custcode into a CustomerNameContent; with no match the returned
	 * object is empty, not null.
	 */
	public CustomerNameContent getCustomerNameInfo(java.sql.Connection sbaConn, String custcode) throws Exception {
        
        CustomerNameContent cust = new CustomerNameContent();
        ExecuteData edata = new ExecuteData();
        edata.setRelatable(this);
        edata.init(getGlobal());
        KnSQL knsql = edata.getKnSQL();
        knsql.append("select * ");
        knsql.append("from tcust ") ;
        knsql.append("where s_custcode = ?custcode ");
        knsql.setParameter("custcode", custcode);           
        edata.setKnSQL(knsql);

        int rows = edata.retrieve(sbaConn);
        
        if ( rows > 0 ) {
           cust.retain(edata, false);
        }
        
        return cust;
    }


    /**
     * Rebuilds G_tcustconfig from the rows for custcode plus the shared 'ALL' rows. The table is
     * created if needed and cleared first, so earlier entries never survive a reload and a blank
     * or null custcode leaves it empty. When a customer row and an 'ALL' row share a key,
     * whichever is read last overwrites the other, and the query sets no order.
     */
    public void loadCustomerFlagInfo(java.sql.Connection conn , String custcode, java.sql.Date trxdate) throws Exception
    {
        if ( G_tcustconfig == null ) {
            G_tcustconfig = new Hashtable();
        }

        G_tcustconfig.clear();

        if ( custcode == null || custcode.trim().length() <= 0 ) {
            return;
        }
        
        KnSQL knsql = new KnSQL(this);
        knsql.append("select * from tcustconfig ");
        knsql.append("where (s_custcode = ?custcode or s_custcode = 'ALL' ) ");
        knsql.setParameter("custcode", custcode);
        
        // Hashtable rejects null values, so a row with a null s_colval is left out, and its key
        // reads as null. A null s_product or s_configname becomes the text "null" inside the key.
        ResultSet rs = knsql.executeQuery(conn);
        try {
            while(rs.next()){
                String s_product = rs.getString("s_product");
                String s_configname = rs.getString("s_configname");
                String s_colval = rs.getString("s_colval");
                String akey = s_product+"|"+s_configname;
                if ( s_colval != null ) G_tcustconfig.put(akey, s_colval);
            }
        } finally {
            // Runs even when reading a row throws; the exception propagates and the partly filled
            // table is kept.
            close(rs);
        }
        
        Trace.debug(this, "loadCustomerFlagInfo G_tcustconfig = "+G_tcustconfig);
    }
    
    // caches the configuration shared by all customers (s_custcode = 'ALL') once
    private void cacheTCUSTCONFIG(Connection conn) throws Exception {
    	
        Map<String, String> datamap;
        
        // DataManager is reached statically, so a map found here may have been registered by any
        // instance, and loading stops.
        datamap = (Map<String, String>)DataManager.get("tcustconfig_all");
        if ( datamap != null ) {
            return;
        }
        
        // The map is registered once it is loaded. If the query throws, nothing is registered, and
        // a later call loads it again.
        datamap = new HashMap();

        KnSQL knsql = new KnSQL(this);
        knsql.append("select * from tcustconfig ");
        knsql.append("where s_custcode = 'ALL' ");
        
        ResultSet rs = knsql.executeQuery(conn);
        try {
            while(rs.next()){
                String s_product = rs.getString("s_product");
                String s_configname = rs.getString("s_configname");
                String s_colval = rs.getString("s_colval");
                String akey = s_product+"|"+s_configname;
                // Unlike the Hashtable in loadCustomerFlagInfo, HashMap keeps null values;
                // getCustomerFlagString treats such a key as absent and falls through to the
                // customer table.
                datamap.put(akey, s_colval);
            }
        } finally {
            close(rs);
        }
        DataManager.put("tcustconfig_all", datamap);
    }
    /**
     * Fills the shared 'ALL' cache from conn; once the map is registered, later calls return
     * without querying.
     */
    public void optimize(Connection conn, Connection refconn,Map transientVar, String userid, String userbranch) throws Exception {
        cacheTCUSTCONFIG(conn);
    }
}
