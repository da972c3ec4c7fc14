/*
 * Looks up margin rates, trade permissions, close prices and mapping-table flags for stock
 * posting. Most lookups first check shared maps in DataManager under "temptcmst", "temptcmr",
 * "temptmt", "temptsm" and "temptsp", which optimize, optimizeTCMST and optimizeTSP fill. Some
 * lookups fall back to direct SQL when a map is absent; others then return null or an empty value.
 * Each cache method returns early once its key exists, so the first post date loaded stays in use
 * for later calls. findMarginRate and findCBMarginRate combine a share rate with a customer rate
 * and cap the result at 100. PS supplies the cash account types and the default post date.
 */
package com.fs.sba.lib;

import com.fs.bean.ExecuteData;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.db.SharecodeContent;
import com.fs.dev.smart.db.TNVTFContent;
import com.fs.dev.smart.db.TSPContent;
import com.fs.dev.smart.lib.DBLibrary;
import com.fs.dev.smart.lib.PostSystemValue;
import com.fs.dev.smart.utils.FsUtility;
import com.fs.interfaces.RelatableInterface;
import com.fs.sba.struct.TCMR;
import com.fs.sba.struct.TCMST;
import com.fs.sba.struct.TMT;
import com.fs.sba.struct.TSM;
import com.fs.sba.struct.TSP;
import com.fs.sba.util.DataManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StockLibrary extends SBALibrary implements Serializable{
	/**
	 * Ceiling for every margin rate this class returns: a rate greater than 100 is replaced by
	 * this value.
	 */
	public static final BigDecimal G_HUNDRED = new BigDecimal(100);
	private BeanUtility butil = new BeanUtility();	
	private FsUtility fsutil = new FsUtility();
	/**
	 * Supplies CASH_ACCTYPE and KNDATE. When it is null, findMarginRate and findCBMarginRate build
	 * one on first use.
	 */
	PostSystemValue PS = null;
	/**
	 * MARGRATEFLAG from the TCC2 table for CENTER. It is read on the first findMarginRate call and
	 * reused for the life of this instance, so a later change to the table is not seen by the same
	 * instance.
	 */
	private String G_MARGRATEFLAG = null;
	
	public StockLibrary() {
		// No global bean or connection is passed here, so the instance is built only from the bean
		// utility.
		PS = PostSystemValue.getInstance(null,butil,null,null,null);	
	}
	
	public StockLibrary(GlobalBean global){
		setGlobalBean(global);
		PS = PostSystemValue.getInstance(global,butil,null,null,null);
	}
	
	public StockLibrary(GlobalBean global,PostSystemValue _ps){
		setGlobalBean(global);
		// The caller's PostSystemValue is used as given; getInstance is not called.
		PS =_ps;
	}
	
	public StockLibrary(PostSystemValue _ps){
		PS = _ps;
	}
	
	public StockLibrary(RelatableInterface parent) {
		super(parent);
		PS = PostSystemValue.getInstance(null,butil,null,null,null);
	}
	
	/**
	 * Runs a join of tst and tmst on share id through ExecuteData.collect and prints each child
	 * row's name and average price. It then runs a sum/min aggregate through execute and prints
	 * both totals, all on the "SBAV" connection.
	 */
	public static void main(String[] args){
		try{
			GlobalBean fsGlobalBean = new GlobalBean();
			fsGlobalBean.setFsSection("LOGON");
			fsGlobalBean.setFsProg("qry001");
			fsGlobalBean.setFsVar("fsUser","tso");
			fsGlobalBean.setFsVar("fsSystemDate","23/11/2011");
			Connection conn = DBConnection.getConnection("SBAV");
	 
			KnSQL knsql = new KnSQL();
			knsql.append("select a.*,b.* ");	
			knsql.append("from tst a, tmst b  where a.s_shareid = b.s_shareid ");	
			ExecuteData edata = new ExecuteData();
			edata.init(fsGlobalBean);
			edata.setKnSQL(knsql);
			int rows = edata.collect(conn);
			if(edata != null){
				System.out.println(" effected "+rows + " rows.  edata != null  "+ edata);
				Enumeration it = edata.childs();
				ExecuteData arow = null ;
				while(it != null && it.hasMoreElements()){
					 arow = (ExecuteData)it.nextElement();
				    System.out.println(" s_shareename="+arow.getString("s_shareename"));
					System.out.println(" s_avgprice="+arow.getBigDecimal("s_avgprice"));
				}
			}
			System.out.println(" >>>>>>>>>>>>>>>>>>> ");
			fsGlobalBean.setFsAction("retrieve");
			knsql = new KnSQL();
			knsql.append("select sum(a.s_avgprice) total ,min(a.s_avgprice) mtotal");	
			knsql.append(" from tst a, tmst b  where a.s_shareid = b.s_shareid ");	
			edata = new ExecuteData();
			edata.init(fsGlobalBean); 
			edata.setKnSQL(knsql);
			rows = edata.execute(conn);
			if(edata != null){
				System.out.println(" effected "+rows + " rows.  edata != null  "+ edata);
				System.out.println(" total="+edata.getBigDecimal("total") );
				System.out.println(" mtotal="+edata.getBigDecimal("mtotal") );
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Loads every customer margin row whose effective range covers _pdate into "temptcmr".
	 * getCustmarginRate reads this map.
	 */
	void cacheTCMR(Connection conn,java.sql.Date _pdate) throws Exception	{
	    Map<String, TCMR> datamap = (Map) DataManager.get("temptcmr");
		// Once the map exists for any date, later calls return here even when given a different
		// date.
		if(datamap != null)
			return;
		datamap = new HashMap<String, TCMR>();
		// The map is registered before the query runs. If the query throws, the empty map stays in
		// place and later calls return early.
		DataManager.put("temptcmr", datamap);
        KnSQL knsql = new KnSQL(this);
		knsql.append("select * ");	
		knsql.append("from tcmr ");
		knsql.append("where s_effdate <= ?pdate ");
		knsql.append("and s_enddate >= ?pdate ");
		knsql.setParameter("pdate", _pdate);    
		ResultSet rs = knsql.executeQuery(conn);
		TCMR t ;
		while(rs.next()){
			t = new TCMR();
			t.fetchResult(rs);
			// Key is account and code joined by a dash, for example "A1" and "C9" give "A1-C9". A
			// duplicate key keeps the last row read.
			datamap.put(t.s_custacct + "-" + t.s_custcode, t);
		}
		close(rs);	
	}	
	
	/**
	 * Loads the share margin rates and buy/sell flags effective on _pdate into "temptcmst".
	 * findCanTrade, findShareCB_Marginable and getShareCBMarginRate read this map.
	 */
	void cacheTCMST(Connection conn,java.sql.Date _pdate) throws Exception	{
	    Map<String, TCMST> datamap = (Map) DataManager.get("temptcmst");
		if(datamap != null)
			return;
		datamap = new HashMap<String, TCMST>();
		DataManager.put("temptcmst", datamap);
        KnSQL knsql = new KnSQL();
		knsql.append("select s_sharecode,s_type,s_margrate,s_canbuy,s_cansell ");	
		knsql.append("from tcmst ");
		knsql.append("where s_effdate <= ?pdate ");
		knsql.append("and s_enddate >= ?pdate ");
		knsql.setParameter("pdate", _pdate);    
		ResultSet rs = knsql.executeQuery(conn);
		TCMST t ;
		while(rs.next()){
			t = new TCMST();
			t.fetchResult(rs);
			// Key is share code and type, such as "X-MC" or "X-MS". The readers build the same
			// form.
			datamap.put(t.s_sharecode + "-" + t.s_type, t);
		}
		close(rs);	
	}
	
	/**
	 * Loads all tmt rows, with no filter, into lists grouped by getKeyable. getInFlag and
	 * getMatchSet look up tableclass-reftype-purpose-loctype, so they only hit when getKeyable
	 * yields that same form.
	 */
	void cacheTMT(Connection conn) throws Exception	{
	    Map<String, List<TMT>> datamap = (Map) DataManager.get("temptmt");
		if(datamap != null)
			return;
		datamap = new HashMap<String, List<TMT>>();
		DataManager.put("temptmt", datamap);
        KnSQL knsql = new KnSQL(this);
		knsql.append("select * ");	
		knsql.append("from tmt ");
		ResultSet rs = knsql.executeQuery(conn);
		TMT t ;
		List<TMT> tmtlist;
		while(rs.next()){
			t = new TMT();
			t.fetchResult(rs);
			String key = t.getKeyable();
			tmtlist = datamap.get(key); 
			if(tmtlist == null){
				tmtlist = new ArrayList<TMT>();
				datamap.put(key, tmtlist);
			}
			// Several rows can share a key. They stay in query order, and getMatchSet tells them
			// apart by share net flag and in-flag.
			tmtlist.add(t);
		}
		close(rs);
	}
	
	/**
	 * Loads every "MR" share margin row into lists grouped by getKeyable. Rows are not filtered by
	 * date here; getSharemarginRate checks each row's effective range against the post date and
	 * looks up the key "MR-" plus share code.
	 */
	void cacheTSM(Connection conn,java.sql.Date _pdate) throws Exception	{
		Map<String, List<TSM>> datamap = (Map) DataManager.get("temptsm");
		if(datamap != null)
			return;
		datamap = new HashMap<String, List<TSM>>();
		DataManager.put("temptsm", datamap);
        KnSQL knsql = new KnSQL(this);
		knsql.append("select s_type,s_sharecode,s_effdate,s_enddate,s_margrate ");	
		knsql.append("from tsm ");
		knsql.append("where s_type = 'MR' ");
		ResultSet rs = knsql.executeQuery(conn);
		TSM t ;
		List<TSM> tsmlist;
		while(rs.next()){
			t = new TSM();
			t.fetchResult(rs);
			String key = t.getKeyable();
			tsmlist = datamap.get(key); 
			if(tsmlist == null){
				tsmlist = new ArrayList<TSM>();
				datamap.put(key, tsmlist);
			}
			tsmlist.add(t);
		}
		close(rs);
	}
	
	/**
	 * Fills "temptsp" with the close, bid and offer prices for each share code. getClosePrice
	 * reads the first entry of each list.
	 */
	void cacheTSP(Connection conn,java.sql.Date _pdate) throws Exception	{
	    Trace.debug("#--cacheTSP") ;
	    Map<String, List<TSP>> datamap = (Map) DataManager.get("temptsp");
		if(datamap != null)
			return;
		datamap = new HashMap<String, List<TSP>>();
		DataManager.put("temptsp", datamap);
		PreparedStatement pt2 = conn.prepareStatement("select s_sharecode,s_closedate,s_closeprice,s_bidprice,s_offerprice from tsp " +
				               " where s_closedate = ? " );
		// The fallback picks the single latest close date on or before _pdate. When _pdate itself
		// has no rows, the prices of the most recent earlier close date are cached instead.
		PreparedStatement pt3 = conn.prepareStatement("select s_sharecode,s_closedate,s_closeprice,s_bidprice,s_offerprice from tsp "
				       + " where s_closedate in (select max(s_closedate) from tsp " +
				       		  " where s_closedate <= ? ) ");	
		pt2.setDate(1, _pdate);
		ResultSet rs = pt2.executeQuery();
        // isBeforeFirst is false when the exact-date query returned no rows, which is the case
        // that switches to the fallback query.
        if(!rs.isBeforeFirst())
        {
        	pt3.setDate(1,_pdate);
        	rs = pt3.executeQuery();
        	while(rs.next()){
        		TSP t = new TSP();
        		t.fetchResult(rs);
        		String key = t.s_sharecode;
        		List<TSP> tsplist = datamap.get(key);
        		if(tsplist == null){
        			tsplist = new ArrayList<TSP>();
        			datamap.put(key, tsplist);        			
        		}
        		tsplist.add(t);
        	}        	
        }
        else
        {
        	while(rs.next()){
        		TSP t = new TSP();
        		t.fetchResult(rs);
        		String key = t.s_sharecode;
        		List<TSP> tsplist = datamap.get(key);
        		if(tsplist == null){
        			tsplist = new ArrayList<TSP>();
        			datamap.put(key, tsplist);        			
        		}
        		tsplist.add(t);
        	}
        }
        pt2.close();
        pt3.close();
        // The size logged is the number of distinct share codes, not the number of rows.
        Trace.debug("##cacheTSP=" + datamap.size() + " records.");
	}
	
	/**
	 * Direct-SQL form of getInFlag. Returns the first matching row's s_inflag, or logs and returns
	 * null when no row matches.
	 */
	String getInFlag1(Connection conn, String _tableclass, String _reftype, String _purpose, String _loctype) throws Exception {
		KnSQL knsql = new KnSQL();
		knsql.append("select s_inflag ");	
		knsql.append("  from tmt ");
		knsql.append(" where s_tableclass = ?s_tableclass ");
		knsql.append("   and s_reftype    = ?s_reftype ");
		knsql.append("   and s_purpose    = ?s_purpose ");
		knsql.append("   and s_loctype    = ?s_loctype ");
		knsql.setParameter("s_tableclass", _tableclass);
		knsql.setParameter("s_reftype", _reftype);
		knsql.setParameter("s_purpose", _purpose);
		knsql.setParameter("s_loctype", _loctype);
		ResultSet rs = knsql.executeQuery(conn);
		if(rs != null && rs.next()) {
			String inflag = rs.getString("s_inflag");
			close(rs);
			return inflag;
		}                    
		close(rs);
		dumpLog("Not Found TableClass ["+_tableclass+"] ReferType ["+_reftype+"] Purpose ["+_purpose+"] Location Type ["+_loctype+"] in TMT");
		return null;
	}
	
	/**
	 * Direct-SQL form of getMatchSet. It adds share net flag and in-flag to the key, and returns
	 * "" with a log when no row matches.
	 */
	String getMatchSet1(Connection conn,String _tableclass, String _reftype, String _purpose, String _loctype,	String _sharenetflag, String _inflag) throws Exception	{
		String mset = "";
		KnSQL knsql = new KnSQL();
		knsql.append("select s_match_set ");	
		knsql.append("  from tmt ");
		knsql.append(" where s_tableclass   = ?s_tableclass ");
		knsql.append("   and s_reftype      = ?s_reftype ");
		knsql.append("   and s_purpose      = ?s_purpose ");
		knsql.append("   and s_loctype      = ?s_loctype ");
		knsql.append("   and s_sharenetflag = ?s_sharenetflag ");
		knsql.append("   and s_inflag       = ?s_inflag ");
        knsql.setParameter("s_tableclass", _tableclass);
        knsql.setParameter("s_reftype", _reftype);
        knsql.setParameter("s_purpose", _purpose);
        knsql.setParameter("s_loctype", _loctype);
        knsql.setParameter("s_sharenetflag", _sharenetflag);
        knsql.setParameter("s_inflag", _inflag);    		
		ResultSet rs = knsql.executeQuery(conn);
		if(rs != null && rs.next())
			mset = rs.getString("s_match_set");
		else
		 	dumpLog("Not Found TableClass ["+_tableclass+"] ReferType ["+_reftype+"] Purpose ["+_purpose+"] Location Type ["+_loctype+"] Share NetFlag ["+_sharenetflag+"] Inflag ["+_inflag+"] in TMT");
		return mset;	
	}
	
	/**
	 * Reads the "MR" share margin rate effective on _pdate straight from tsm. It takes the first
	 * row, caps it at 100, and returns null when no row matches.
	 */
	BigDecimal getSharemarginRate1(Connection conn,String _sharecode,java.sql.Date _pdate) throws Exception {	
		BigDecimal _marginrate = null;
		String _type = "MR";	
		KnSQL knsql = new KnSQL();
		knsql.append("select s_margrate ");
		knsql.append("from tsm ");
		knsql.append("where s_type = ?s_type ");
		knsql.append("and s_sharecode = ?s_sharecode ");
		knsql.append("and s_effdate  <= ?pdate ");
		knsql.append("and s_enddate  >= ?pdate ");
		knsql.setParameter("s_type", _type);
		knsql.setParameter("s_sharecode", _sharecode);
		knsql.setParameter("pdate", _pdate);		
		ResultSet rs = knsql.executeQuery(conn);
		if(rs != null && rs.next()) {
			_marginrate = rs.getBigDecimal("s_margrate");
			if(fsutil.gt(_marginrate, G_HUNDRED))
				_marginrate = G_HUNDRED;
		}
		return _marginrate;	
	}
	
	/**
	 * Writes the share master join to the dataset "table_share_info.dat" once. It then stores a
	 * marker under the same name so that later calls skip the work.
	 */
	void prepareSharecodeInfo(Connection conn)throws Exception{   
	    if(DataManager.get("table_share_info.dat") != null)
        	return;
	    KnSQL knsql = new KnSQL(this);
	    knsql.append("select tst.*,tmst.*,tmst2.* ");
	    knsql.append("from tst,tmst,tmst2 ");
	    knsql.append("where tst.s_shareid   = tmst.s_shareid ");
	    knsql.append("and tmst.s_shareid  = tmst2.s_shareid ");
	    writeDataSet(knsql.executeQuery(conn), "table_share_info.dat");
		DataManager.put("table_share_info.dat", "table_share_info.dat");
	}
	
	/**
	 * Fetches each row into its own SharecodeContent and adds it to one container, created only
	 * when the first row arrives. Returns null for a null query, for no rows, or when an exception
	 * is caught and printed.
	 */
	public SharecodeContent collectSharecode(Connection connection, KnSQL knsql)
	{
		SharecodeContent result = null;
	    if(knsql == null)
	      return null;
	    try
	    {
	      ResultSet rs = knsql.executeQuery(connection);
	      if(rs != null){
	        while(rs.next()){
	          SharecodeContent share = new SharecodeContent();
	          share.fetchResult(rs);
	          if(result == null)
	            result = new SharecodeContent();
	          result.add(share);
	        }
	      }
	      close(rs);
	    }
	    catch(Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return result;
	}
	
	@Override
	public String fetchVersion()
	{
		// Appends this class name and a revision tag to the parent's version text, ending with a
		// newline.
		return super.fetchVersion() + StockLibrary.class + "=$Revision$" + '\n';
	}
	
	public BigDecimal findCBMarginRate(Connection conn,String custacct,String custcode,String sharecode,BigDecimal stdmrrate,java.sql.Date pdate,String fn_rate,String	Gr_CBMargRateFlag) throws Exception{
		// Passes a null market, so the three-argument lookup reads the share's market from share
		// info when it needs it.
		return findCBMarginRate(conn,custacct,custcode,sharecode,stdmrrate,pdate,fn_rate,	Gr_CBMargRateFlag,null);
	}
	
	/**
	 * Combines a share rate from tcmst with a customer rate plus stdmrrate. Gr_CBMargRateFlag
	 * picks the rule. fn_rate chooses both the tcmst type and the customer rate column.
	 */
	public BigDecimal findCBMarginRate(Connection conn,String custacct,String custcode,String sharecode,BigDecimal stdmrrate,java.sql.Date pdate,String fn_rate,String	Gr_CBMargRateFlag,String share_xchgmkt) throws Exception{
		BigDecimal marginrate1 = BigDecimal.ZERO;
		BigDecimal marginrate2 = BigDecimal.ZERO;
		BigDecimal marginrate3 = BigDecimal.ZERO;
		DBLibrary dblib = new DBLibrary(getGlobal());
		if (PS == null)
			PS = PostSystemValue.getInstance(getGlobal(),butil,dblib,conn,null);
		// For a cash account the share rate stays zero, but the customer rate is still fetched and
		// combined below. For example, flag "2" with customer 10 and std 5 gives 0 + 15 = 15.
		if(butil.isInset(custacct, PS.CASH_ACCTYPE)){  
			marginrate3 = BigDecimal.ZERO;
		} else {
			if (sharecode != null && sharecode.trim().length() > 0)   {	      	   
				marginrate1 = getShareCBMarginRate(conn, sharecode,	pdate,	fn_rate);
				// When the share has no rate of its own, the market default code is used instead:
				// "000BSDC" for market "2" and "000SET" for any other market.
				if (marginrate1 == null)
				{
					if (share_xchgmkt == null)
						share_xchgmkt = getSharecodeInfo(conn,sharecode).getXchgmkt();
					if ("2".equals(share_xchgmkt))
						marginrate1 = getShareCBMarginRate(conn,"000BSDC",pdate,fn_rate);
					else
						marginrate1 = getShareCBMarginRate(conn,"000SET",pdate,fn_rate);
				}	    
			}
		}
		if (marginrate1 == null)
			marginrate1 = BigDecimal.ZERO;
		// The customer part includes stdmrrate. For example, a customer rate of 20 plus a std rate
		// of 30 gives 50, and with no customer rate the std rate alone is used.
		marginrate2 = getCustmarginRate(conn,custacct,custcode,	pdate,fn_rate);
		if (marginrate2 == null)
			marginrate2 = BigDecimal.ZERO;
		if (stdmrrate != null)
			marginrate2 = marginrate2.add(stdmrrate);
		// With a share rate of 40 and a customer part of 50: "0" gives 40, "1" gives 50, "2" gives
		// 90 and "3" gives 40. Any other flag leaves the result at zero.
		if("0".equals(Gr_CBMargRateFlag))	{
			if (fsutil.gt(marginrate1,marginrate2))
				marginrate3 = marginrate2;
			else
				marginrate3 = marginrate1;
		} else
			if("1".equals(Gr_CBMargRateFlag))	{
				if (fsutil.gt(marginrate1,marginrate2))
					marginrate3 = marginrate1;
				else
					marginrate3 = marginrate2;
			} else
				if("2".equals(Gr_CBMargRateFlag)) {
					marginrate3 = marginrate1.add(marginrate2);
				} else
					if("3".equals(Gr_CBMargRateFlag)) {
						marginrate3 = marginrate1;
					}
		// For example, flag "2" with 70 + 50 = 120 is cut to 100.
		if (marginrate3 != null && fsutil.gt(marginrate3,G_HUNDRED))
			marginrate3 = G_HUNDRED;
		return marginrate3;
	}
	
	/**
	 * The combine rule comes from MARGRATEFLAG: "1" takes the larger of share and customer rate
	 * and "2" takes their sum, a missing share rate counting as zero. Any other value gives zero
	 * once a customer rate exists. With no customer rate the share rate is returned as is.
	 */
	public BigDecimal findMarginRate(Connection conn,String custacct,String custcode,String sharecode,BigDecimal stdmrrate,java.sql.Date pdate,String fn_rate) throws Exception	{
		BigDecimal marginrate1 = BigDecimal.ZERO;
		BigDecimal marginrate2 = BigDecimal.ZERO;
		BigDecimal marginrate3 = BigDecimal.ZERO;
		DBLibrary dblib = new DBLibrary(getGlobal());
		// The flag is fetched only on the first call and kept in the field.
		if(G_MARGRATEFLAG == null )
			G_MARGRATEFLAG = dblib.getTCC2String(conn, "MARGRATEFLAG","CENTER");
		String marginrateflag = G_MARGRATEFLAG;
		if (PS == null)
			PS = PostSystemValue.getInstance(getGlobal(),butil,dblib,conn,null);
		if(butil.isInset(custacct, PS.CASH_ACCTYPE)){
			marginrate3 = BigDecimal.ZERO;
		} else {
			// getSharemarginRate returns null whenever the "temptsm" map is not loaded, so without
			// that cache this always goes to the fallbacks below.
			marginrate1 = getSharemarginRate(conn,sharecode,pdate);
			if (marginrate1 == null) {
				// The fallback order is stdmrrate, except when fn_rate is "1", then the market
				// default code: "000BSDC" for market "2" and "000SET" otherwise.
				if (!"1".equals(fn_rate))
					if (stdmrrate != null)
						marginrate1 = stdmrrate;
				if (marginrate1 == null)	{
					String share_xchgmkt = getSharecodeInfo(conn,sharecode).getXchgmkt();
					if ("2".equals(share_xchgmkt))
						marginrate1 = getSharemarginRate(conn,"000BSDC",pdate);
					else
						marginrate1 = getSharemarginRate(conn,"000SET",pdate);
				}
			}
		}
         // This is fetched even for cash accounts, where the share rate is zero. The cap at 100 is
         // applied only in the branch where a customer rate exists.
         marginrate2 = getCustmarginRate(conn,custacct,custcode,pdate,fn_rate);
         if (marginrate2 == null)
        	 marginrate3 = marginrate1;
         else
         {
        	 // For example, share 30 and customer 45 give 45 under "1" and 30 + 45 = 75 under "2".
        	 if ("1".equals(marginrateflag))	{
        		 if (fsutil.gt(marginrate1,marginrate2))
        			 marginrate3 = marginrate1;
                else
                	marginrate3 = marginrate2;      	 
        	 }else if ("2".equals(marginrateflag))	{
        		 // The share rate can still be null here when the default code lookups also found
        		 // nothing.
        		 marginrate3 = (marginrate1 == null ? BigDecimal.ZERO : marginrate1).add(marginrate2);
        	 }
        	 if (marginrate3 != null && fsutil.gt(marginrate3,G_HUNDRED))
        		 marginrate3 = G_HUNDRED;
         }	
		return marginrate3;
	}
	
	/**
	 * Reads only the "temptcmst" map, with type "MS" for short sell flag 1 and "MC" otherwise.
	 * Both flags default to "0" when the map is absent or has no entry for the share.
	 */
	public HashMap findCanTrade(Connection conn,String _sharecode,java.sql.Date _pdate,int _shortsellflag){
		String _type = "";
		String _canbuy = "0";
		String _cansell = "0";
		if(_shortsellflag == 1 )
			_type = "MS";
		else
			_type = "MC";	
		Map<String, TCMST> datamap = (Map) DataManager.get("temptcmst");
		if(datamap != null){
			TCMST t = datamap.get(_sharecode +"-"+_type);
			if( t != null ){
				_canbuy  = t.s_canbuy; 
				_cansell = t.s_cansell;
			}
		}
		HashMap _hash = new HashMap();
		_hash.put("canbuy", _canbuy);
		_hash.put("cansell", _cansell);
		return _hash;
	}
	
	/**
	 * True when a tcmst row exists for the share and type. fn_rate "1", "2" or "3" uses "MC" and
	 * any other value uses "MS".
	 */
	public boolean findShareCB_Marginable(Connection conn,String _sharecode,java.sql.Date _pdate,String fn_rate) throws Exception	{ 
		String _type = null;
		int _counter = 0 ;
		boolean _result = true;
		KnSQL knsql;
		if(butil.isInset(fn_rate, "1,2,3"))
			_type = "MC";
		else
			_type = "MS";
		Map<String, TCMST> datamap = (Map) DataManager.get("temptcmst");
		// When the cache exists, the answer comes only from the map. Otherwise the rows effective
		// on _pdate are counted, and a count of zero means false.
		if(datamap != null){
			TCMST t = datamap.get(_sharecode +"-"+_type);
			if(t == null){
				_result = false;
			}
			return _result;
		}else{		
			knsql = new KnSQL();
			knsql.append("select count(*) s_count ");
			knsql.append("from tcmst ");
			knsql.append("where s_sharecode = ?s_sharecode ");
			knsql.append("and s_effdate <= ?pdate ");
			knsql.append("and s_enddate >= ?pdate ");
			knsql.append("and s_type = ?s_type ");
			knsql.setParameter("s_sharecode", _sharecode);
			knsql.setParameter("pdate", _pdate);
			knsql.setParameter("s_type", _type);
			ResultSet rs = knsql.executeQuery(conn);
			if(rs != null && rs.next()){
				_counter = rs.getInt("s_count");
			}				
			rs.close();
			if(_counter == 0) _result = false;	
		}
		return _result;	
	}
	
	public BigDecimal getClosePrice(Connection conn,String _sharecode,java.sql.Date _pdate) throws Exception {
		// Flag 0 asks for the plain close price.
		return getClosePrice(conn,_sharecode,_pdate,0);
	}
	/**
	 * With the cache, flags 0 and 1 return the close price. Flag 2 returns the bid and flag 3 the
	 * offer, each falling back to the close when it is null or zero. Other flags, or a share not
	 * in the map, return zero.
	 */
	public BigDecimal getClosePrice(Connection conn,String _sharecode,java.sql.Date _pdate, int flag) throws Exception {
		Trace.debug("==getClosePrice==");
		BigDecimal closeprice = BigDecimal.ZERO;
		Map<String, List<TSP>> datamap = (Map) DataManager.get("temptsp");
		if(datamap != null)	{
			List<TSP> t = datamap.get(_sharecode) ;
			if( t != null ){
			   if(flag==0 || flag==1){
				   // Only the first cached row per share is used, and a null close becomes zero.
				   return t.get(0).s_closeprice == null ? BigDecimal.ZERO : t.get(0).s_closeprice ;
			   }else if(flag==2){ 
				  if(t.get(0).s_bidprice ==null || fsutil.eq(t.get(0).s_bidprice,BigDecimal.ZERO)) {
					  return  t.get(0).s_closeprice==null ? BigDecimal.ZERO:t.get(0).s_closeprice  ;
				  } else {
				      return  t.get(0).s_bidprice ;
				  }
			   }else if(flag==3){
				   if(t.get(0).s_offerprice  ==null || fsutil.eq(t.get(0).s_offerprice,BigDecimal.ZERO)){
					   return  t.get(0).s_closeprice==null ? BigDecimal.ZERO:t.get(0).s_closeprice  ;
				   } else {
					   return  t.get(0).s_offerprice ;
				   }
			   } 
            }   
			Trace.debug("Closeprice="+closeprice);  
		 return closeprice;
		} else {
			// Without the cache, only the close price for the exact _pdate is read, whatever the
			// flag. The result stays zero when there is no row, and can be null when the column is
			// null.
			KnSQL knsql = new KnSQL();
			knsql.append("select s_closeprice ");
			knsql.append("from tsp ");
			knsql.append("where s_sharecode = ?s_sharecode ");
			knsql.append("and s_closedate = ?s_closedate ");
			knsql.setParameter("s_sharecode",  _sharecode);
			knsql.setParameter("s_closedate", _pdate);
			ResultSet rs = knsql.executeQuery(conn);
			if(rs != null && rs.next())
				closeprice = rs.getBigDecimal("s_closeprice");
			rs.close();
		}				 
		return closeprice;	
	}
	
	/**
	 * fn_rate "1" to "6" selects one of six adjusted rate columns; any other value gives null. The
	 * result is capped at 100 and is null when the customer is not found.
	 */
	public BigDecimal getCustmarginRate(Connection conn,String custacct,String custcode,java.sql.Date _pdate,String fn_rate) throws Exception{	
		BigDecimal _marginrate = null;
		Map<String, TCMR> datamap = (Map) DataManager.get("temptcmr");
		if(datamap != null){
			TCMR t = datamap.get(custacct + "-"+ custcode);
			if(t != null){
				if("1".equals(fn_rate))
					_marginrate = t.s_adjustinitialrate;
				else if("2".equals(fn_rate))
					_marginrate = t.s_adjustcallrate;
				else if("3".equals(fn_rate))
					_marginrate = t.s_adjforcesellrate;
				else if("4".equals(fn_rate))
					_marginrate = t.s_sadjustinitialrate;
				else if("5".equals(fn_rate))
					_marginrate = t.s_sadjustcallrate;
				else if("6".equals(fn_rate))
					_marginrate = t.s_sadjforcesellrate;
				if(_marginrate !=null && fsutil.gt(_marginrate,G_HUNDRED))
					_marginrate = G_HUNDRED;
			}
			return _marginrate;
		} else{
	 		Map<String, Object> param = new HashMap<String, Object>();
	 		param.put("s_custacct", custacct);
	 		param.put("s_custcode", custcode);  		
	 		// Without the "temptcmr" map, rows come from the dataset "table_tcmr.dat", with
	 		// account and code passed as parameters.
	 		ResultSet rs = loadDataSet("table_tcmr.dat" ,param );
	 		if(rs != null && rs.next()) {
	 			if("1".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_adjustinitialrate");
	 			else if("2".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_adjustcallrate");
	 			else if("3".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_adjforcesellrate");
	 			else if("4".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_sadjustinitialrate"); 
	 			else if("5".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_sadjustcallrate");
	 			else if("6".equals(fn_rate))
	 				_marginrate = rs.getBigDecimal("s_sadjforcesellrate");
	 			if(_marginrate !=null && fsutil.gt(_marginrate,G_HUNDRED))
	 				_marginrate = G_HUNDRED;
	 		}       
	 		return _marginrate;
		}        	
	}
	
	/**
	 * Returns the tcu cut order for the key. When no row is found it logs and returns 0, so
	 * callers cannot tell a missing row from a stored 0.
	 */
	public int getCutOrder(Connection conn,String _tableclass,String _reftype,String _purpose)throws Exception {
		KnSQL knsql = new KnSQL();
		knsql.append("select s_cutorder ");	
		knsql.append("  from tcu ");
		knsql.append(" where s_tableclass   = ?s_tableclass ");
		knsql.append("   and s_reftype      = ?s_reftype ");
		knsql.append("   and s_purpose      = ?s_purpose ");
		knsql.setParameter("s_tableclass", _tableclass);
		knsql.setParameter("s_reftype", _reftype);
		knsql.setParameter("s_purpose", _purpose);
		ResultSet rs = knsql.executeQuery(conn);
		if(rs != null && rs.next()) {
			return rs.getInt("s_cutorder");
		}                     
		dumpLog("Not Found TableClass ["+_tableclass+"] ReferType ["+_reftype+"] Purpose ["+_purpose+"] in TCU");		
		return 0;
	}
		
	/**
	 * Reads only the "temptmt" map and returns the first entry's in-flag for the key. Without the
	 * map it always logs and returns null.
	 */
	public String getInFlag(Connection conn,String _tableclass,String _reftype,String _purpose,String _loctype) throws Exception	{
		Map<String, List<TMT>> datamap = (Map) DataManager.get("temptmt");
		if(datamap != null){
			String key = _tableclass + "-"+ _reftype +"-" + _purpose +"-"+_loctype ; 
			List<TMT> tmtlist = datamap.get(key);
			if(tmtlist != null && tmtlist .size() > 0){    				
				return tmtlist.get(0).s_inflag;
			}
		}
		dumpLog("Not Found TableClass ["+_tableclass+"] ReferType ["+_reftype+"] Purpose ["+_purpose+"] Location Type ["+_loctype+"] in TMT");
		return null;
	}
	
	/**
	 * Scans the key's group for the first row matching both the share net flag and the in-flag.
	 * Both arguments must be non-null, since equals is called on them. A null match set, or no
	 * match, gives "".
	 */
	public String getMatchSet(Connection conn,String _tableclass,String _reftype,String _purpose,String _loctype,	String _sharenetflag,String _inflag) throws Exception	{
		Map<String, List<TMT>> datamap = (Map) DataManager.get("temptmt");
		if(datamap != null){
			String key = _tableclass + "-"+ _reftype +"-" + _purpose +"-"+_loctype ; 
			List<TMT> tmtlist = datamap.get(key);
			if(tmtlist != null){
				for(TMT t:tmtlist)		{
	 				if(t != null && _sharenetflag.equals(t.s_sharenetflag) && _inflag.equals(t.s_inflag)) {
    					return  t.s_match_set==null ? "" : t.s_match_set;
					}
				}
			}
		}
		dumpLog("Not Found TableClass ["+_tableclass+"] ReferType ["+_reftype+"] Purpose ["+_purpose+"] Location Type ["+_loctype+"] Share NetFlag ["+_sharenetflag+"] Inflag ["+_inflag+"] in TMT");
		return "";
	}
	
	public BigDecimal getMultiplier(Connection conn,String _sharecode)  throws Exception	{
		//取得股票乘數
		BigDecimal _multiplier = BigDecimal.ZERO;
		KnSQL knsql = new KnSQL();
		knsql.append("select s_multiplier ");	
		knsql.append("  from tnst ");
		knsql.append(" where s_sharecode = ?s_sharecode ");
		knsql.setParameter("s_sharecode", _sharecode);
		ResultSet rs = knsql.executeQuery(conn);
		if(rs != null && rs.next())
		{
			_multiplier = rs.getBigDecimal("s_multiplier");
		}
		close(rs);
		// A missing row, a null value or a zero value gives the default 1000.
		if(_multiplier == null || fsutil.eq(_multiplier,0))
			_multiplier = new BigDecimal(1000);
		return _multiplier;
	}
	
	/**
	 * Blank share codes give null. The rest follows the same type rule as findShareCB_Marginable
	 * and is capped at 100.
	 */
	public BigDecimal getShareCBMarginRate(Connection conn,String _sharecode,java.sql.Date _pdate,String fn_rate) throws Exception
	{	
		BigDecimal _marginrate = null;
		if (_sharecode == null || _sharecode.trim().length() == 0)
			return null;
		String _type = null;
		if(butil.isInset(fn_rate, "1,2,3"))
			_type = "MC";
		else
			_type = "MS";

		Map<String, TCMST> datamap = (Map) DataManager.get("temptcmst");
		if(datamap != null){
			TCMST t = datamap.get(_sharecode +"-"+_type);
			if(t != null){
				_marginrate = t.s_margrate;
			}
			if(_marginrate !=null && fsutil.gt(_marginrate,G_HUNDRED))
				_marginrate = G_HUNDRED;
			// With the cache loaded, a missing entry returns null and no SQL is run.
			return _marginrate;
		} else{
	        KnSQL knsql = new KnSQL();
	        knsql.append("select s_margrate ");
	        knsql.append("from tcmst ");
	        knsql.append("where s_sharecode = ?s_sharecode ");
	        knsql.append("and s_effdate <= ?effdate ");
	        knsql.append("and s_enddate >= ?enddate ");
	        // _type is one of the two constants set above, so it is written into the text rather
	        // than bound as a parameter.
	        knsql.append("and s_type = '"+_type+"' ");
	        knsql.setParameter("s_sharecode", _sharecode);
	        knsql.setParameter("effdate", _pdate);    
	        knsql.setParameter("enddate", _pdate);
			ResultSet rs = knsql.executeQuery(conn);
			if(rs != null && rs.next()){
				_marginrate = rs.getBigDecimal("s_margrate") ;
			}
			close(rs);
			if(_marginrate !=null && fsutil.gt(_marginrate,G_HUNDRED))
				_marginrate = G_HUNDRED;
			return _marginrate;
		}		
	}
	
	/**
	 * Joins tst, tmst and tmst2 for one share code and fetches only the first row. With no row,
	 * the content is initialised but unfilled.
	 */
	public SharecodeContent getSharecodeInfo(Connection connection, String sharecode) throws Exception
	{
		SharecodeContent sharecodecontent = new SharecodeContent();
	    sharecodecontent.init(getGlobal());
	    KnSQL knsql = new KnSQL(this);
	    knsql.append("select tst.*,tmst.*,tmst2.* ");
	    knsql.append("from tst,tmst,tmst2 ");
	    knsql.append("where tst.s_sharecode = ?s_sharecode ");
	    knsql.append("and tst.s_shareid   = tmst.s_shareid ");
	    knsql.append("and tmst.s_shareid  = tmst2.s_shareid ");
	    knsql.setParameter("s_sharecode", sharecode);
	    ResultSet rs = knsql.executeQuery(connection);
	    if(rs.next())
	      sharecodecontent.fetchResult(rs);
	    close(rs);
	    return sharecodecontent;
	}
	
	/**
	 * Reads only the "temptsm" map and returns the first row in list order whose range contains
	 * _pdate, capped at 100. It returns null when the map, the key or a covering row is missing.
	 */
	public BigDecimal getSharemarginRate(Connection conn,String _sharecode,java.sql.Date _pdate) throws Exception
	{	
		BigDecimal _marginrate = null;
		Map<String, List<TSM>> datamap = (Map) DataManager.get("temptsm");
		if(datamap != null){
			String key = "MR"+"-"+_sharecode;
			List<TSM> tsmlist = datamap.get(key);
			TSM t;
			if(tsmlist != null){
				Iterator<TSM> iterator = tsmlist.iterator();	  	
				while(iterator.hasNext()){
					t = iterator.next();
		 			// Both ends are inclusive, so a row whose start date or end date equals _pdate
		 			// matches.
		 			if(t != null && fsutil.compareDate(t.s_effdate, _pdate) <= 0 && fsutil.compareDate(t.s_enddate, _pdate) >= 0 ){
						_marginrate = t.s_margrate;
		  				if(fsutil.gt(_marginrate,G_HUNDRED))
							_marginrate = G_HUNDRED;
						return _marginrate;
					}	  			  				
		         }		 
			    }
		
			}
		return _marginrate;		
	}
	
	public TNVTFContent getTnvtfInfo(Connection conn,String sharecode)	throws Exception
	{
		// A null board makes the three-argument form read the board from share info.
		return getTnvtfInfo(conn,sharecode,null);
	}
	
	
	/**
	 * Boards "L" and "F" map the share to itself with trustee "0" and run no query. Any other
	 * board reads the local share and trustee id from tnvtf.
	 */
	public TNVTFContent getTnvtfInfo(Connection conn,String sharecode,String _board)throws Exception
	{
		TNVTFContent tnvtf = new TNVTFContent();
		tnvtf.init(getGlobal());
		if(_board == null)
			_board = getSharecodeInfo(conn,sharecode).getBoard();
		if(!butil.isInset(_board, "L,F")){
			ExecuteData edata = new ExecuteData();
			edata.setRelatable(this);
			edata.init(getGlobal());
			KnSQL knsql = edata.getKnSQL();
			knsql.append("select s_localshare,s_trusteeid ");
			knsql.append("from tnvtf ");
			knsql.append("where s_sharecode = ?s_sharecode ");
			knsql.setParameter("s_sharecode", sharecode);
			edata.setKnSQL(knsql);
			edata.retrieve(conn);
			if(edata != null)
				tnvtf.retain(edata, false);
		}
		else
		{
			tnvtf.setLocalshare(sharecode);
			tnvtf.setTrusteeid("0");
		} 
		return tnvtf;
	}

	/**
	 * Finds the tnvtf row for a local share and trustee id, the reverse of getTnvtfInfo, taking
	 * all columns.
	 */
	public TNVTFContent	getTnvtfInfo_Trustee(Connection conn, String localshare, String trusteeid) throws Exception
	{
		TNVTFContent tnvtf = new TNVTFContent();
		tnvtf.init(getGlobal());
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
		knsql.append("select * from tnvtf ");
		knsql.append("where s_localshare = ?s_localshare ");
		knsql.append("and s_trusteeid  = ?s_trusteeid ");
		knsql.setParameter("s_localshare", localshare);
		knsql.setParameter("s_trusteeid", trusteeid);
		edata.setKnSQL(knsql);
		edata.retrieve(conn);
		if(edata != null)
			tnvtf.retain(edata, false);
		return tnvtf;
	}

	/**
	 * Reads the price row for the exact _pdate only. Unlike cacheTSP, there is no fallback to an
	 * earlier close date.
	 */
	public TSPContent getTspInfo(Connection conn,String _sharecode,java.sql.Date _pdate) throws Exception	
	{
		TSPContent tsp = new TSPContent();
		tsp.init(getGlobal());
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
	    knsql.append("select * ");
	    knsql.append("from tsp ");
	    knsql.append("where s_sharecode = ?s_sharecode ");
	    knsql.append("and s_closedate = ?s_closedate ");
	    knsql.setParameter("s_sharecode", _sharecode);
	    knsql.setParameter("s_closedate", _pdate);    
		edata.setKnSQL(knsql);
		edata.retrieve(conn);
		if(edata != null){
			tsp.retain(edata, false);	
		}  
   	return tsp;
	}
	
	public void initial(Connection conn,PostSystemValue _ps) throws Exception	{
		// Only PS is replaced; the connection is not used.
		PS = _ps;
	}
	
	/**
	 * Fills the tcmst, tcmr, tmt and tsm caches for the post date. The price cache is not filled
	 * here; optimizeTSP does that. Because each cache method returns early once loaded, calling
	 * again with another date keeps the first date's data.
	 */
	public void optimize(Connection conn,Connection refconn, Map transientVar, String userid,String userbranch)throws Exception
	{
		Date postdate = (Date) transientVar.get("postdate");
		if(postdate == null)		{
			// PS must already be set when transientVar holds no "postdate", since its KNDATE is
			// read here.
			postdate = PS.KNDATE;
		}
		cacheTCMST(conn , postdate);
		cacheTCMR(conn , postdate);
		cacheTMT(conn);
		cacheTSM(conn,postdate);
	}
		
	public void optimizeTCMST(Connection conn,Connection refconn,java.sql.Date postdate)	throws Exception 	{
		// Fills only the tcmst cache, used by findCanTrade and the tcmst rate lookups.
		cacheTCMST(conn,postdate);
	}

	public void optimizeTSP(Connection conn,Connection refconn,java.sql.Date postdate) throws Exception 	{
		// Fills only the price cache that getClosePrice reads.
		cacheTSP(conn,postdate);
	}		
}
