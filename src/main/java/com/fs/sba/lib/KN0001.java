/*
 * Answers posting-time questions about customers, accounts, shares and interest rates, and keeps
 * the last answer of each kind so repeated calls with the same key skip the database. Before the
 * lookups run, optimize fills shared data: a map of rate rows grouped by inttype and customer
 * code, a map of share rows in DataManager, and a temp_taccount copy of taccount. initial stores
 * PS and reads a tcc2 setting that decides whether kn_acct_mktid works per account or per
 * customer. The kn_cust_* methods share one buffered customer row and the kn_share_* methods one
 * buffered share row, each replaced only when the requested key changes. For dates before
 * PS.KNDATE, the branch, market id, settle id and team id come from the s_old* columns of the
 * earliest posted jcvb change after that date.
 */
package com.fs.sba.lib;

import com.fs.bean.ExecuteData;
import com.fs.bean.ctrl.TemporaryTable;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalConfig;
import com.fs.dev.smart.db.JCVBContent;
import com.fs.dev.smart.db.TACCOUNTContent;
import com.fs.dev.smart.db.TRXContent;
import com.fs.dev.smart.db.TUSContent;
import com.fs.dev.smart.lib.PostSystemValue;
import com.fs.sba.struct.TIR;
import com.fs.sba.template.SBAPostUnit;
import com.fs.sba.util.DataContent;
import com.fs.sba.util.DataManager;
import com.fs.sba.util.DataResultSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KN0001 extends SBAPostUnit {
	/**
	 * Single-row buffers. Gr_BuffTST holds one share's columns and Gr_BuffTCT one customer's, both
	 * as maps from setResultToHash and setCustResultToHash, replaced whenever a call names a
	 * different key. Gr_BuffACCOUNT keeps the last account row read by kn_acct_mktid. G_FindMktId
	 * is "1" or "0" once prepareTCC2 has run, and null before that.
	 */
	private HashMap Gr_BuffTST = null;
	private HashMap Gr_BuffTCT = null;
	private TACCOUNTContent Gr_BuffACCOUNT = null;
	private TUSContent Gr_BuffTUS = null;
	private String G_FindMktId = null;

	/**
	 * Single-entry caches: each group keeps the arguments of its last call together with the
	 * answer, so an identical next call returns at once. The G_tus fields and G_teamid serve
	 * kn_cust_teamid, the G_rate fields and G_custrate serve the kd_cust_rate variants, and the
	 * G_comm fields and G_commissiontype serve kn_cust_commissiontype.
	 */
	Date G_tusdate = null;
	String G_tuscustcode = null;
	String G_teamid = null;
	String G_ratetype = null;
	String G_ratecode = null;
	Date G_ratedate = null;
	int G_rateflag = -1;
	BigDecimal G_custrate = null;
	String G_commcustcode = null;
	Date G_commdate = null;
	String G_commissiontype = null;
	Date G_compdate = null;
	BigDecimal G_compinitrate = null;

	/**
	 * Milliseconds the last kd_cust_rate1/2/3 call spent computing. Each call resets it to 0 on
	 * entry, so a cache hit reports 0.
	 */
	public long cust_rate_times = 0;

	public KN0001() { }

	/**
	 * Binds the global bean. getGlobal() later hands it to the ExecuteData queries in accountInfo
	 * and selectJCVB4 and to trx.init in selectJCVB4.
	 */
	public KN0001(GlobalBean global) {
		setGlobalBean(global);
	}

	/**
	 * Each of these helpers compares the data source name GlobalConfig reports for the connection
	 * with one product constant, ignoring case.
	 */
	public static boolean isDB2(Connection conn) {
		return GlobalConfig.DB2.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	public static boolean isINFORMIX(Connection conn) {
		return GlobalConfig.INFORMIX.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	public static boolean isMYSQL(Connection conn) {
		return GlobalConfig.MYSQL.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	public static boolean isORACLE(Connection conn) {
		return GlobalConfig.ORACLE.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	public static boolean isPROSTGRES(Connection conn) {
		return GlobalConfig.POSTGRES.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	public static boolean isSQLSERVER(Connection conn) {
		return GlobalConfig.SQLSERVER.equalsIgnoreCase(GlobalConfig.getDataSource(conn));
	}

	/**
	 * Reads the current market id, branch, team id and settle id of one account on one exchange
	 * market from temp_taccount, which means create_temp_taccount must already have run. Unlike
	 * selectJCVB4, it returns an empty TRXContent rather than null when no row matches.
	 */
	private TRXContent accountInfo(Connection conn, String account, String xchgmkt, Date kndate) throws Exception {
		KnSQL knsql = new KnSQL();
		TRXContent trx = new TRXContent();
		String temp_taccount = getTableName(conn, "temp_taccount");
		knsql.append(" select s_mktid trxmktid,s_userbranch trxbranch,s_teamid trxteamid,s_settleid trxsettleid");
		knsql.append(" from " + temp_taccount);
		knsql.append(" where s_account = ?account");
		knsql.append(" and s_xchgmkt = ?xchgmkt");
		knsql.setParameter("account",account);
		knsql.setParameter("xchgmkt",xchgmkt);
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(knsql);
		int rows = edata.retrieve(conn);
		if (rows > 0) trx.retain(edata, false);
		return trx;
	}

	/**
	 * Defines the temp_tct columns in the order used by the select list in prepareTCT's insert.
	 * That insert names no target columns, so the values land by position and the two lists must
	 * stay aligned.
	 */
	private String create_temp_tct_table(Connection conn) throws Exception {
		TemporaryTable t = createTemporaryTable("temp_tct");
		t.addSchema("v_branch", Types.VARCHAR, 3);
		t.addSchema("v_custtype", Types.VARCHAR, 3);
		t.addSchema("v_custcode", Types.VARCHAR, 10);
		t.addSchema("v_checkdgt", Types.VARCHAR, 15);
		t.addSchema("v_customer", Types.VARCHAR, 30);
		t.addSchema("v_bankcode", Types.VARCHAR, 10);
		t.addSchema("v_clearbankcode", Types.VARCHAR, 5);
		t.addSchema("v_bankcodeextra", Types.VARCHAR, 15);
		t.addSchema("v_crosstype", Types.VARCHAR, 3);
		t.addSchema("v_subtype", Types.VARCHAR, 3);
		t.addSchema("v_nationcode", Types.VARCHAR, 5);
		t.addSchema("v_personcode", Types.VARCHAR, 5);
		t.addSchema("v_mktid", Types.VARCHAR, 25);
		t.addSchema("v_settleid", Types.VARCHAR, 25);
		t.addSchema("v_subledger", Types.VARCHAR, 25);
		t.addSchema("s_teamid", Types.VARCHAR, 25);
		return t.create(conn);
	}
	
	/**
	 * Defines a temp_tmst table shaped like the columns prepareTST selects. selectTST1 queries a
	 * table under this name only when the in-memory share map is absent.
	 */
	String create_temp_tmst_table(Connection conn) throws Exception {
		TemporaryTable t = createTemporaryTable("temp_tmst");
		t.addSchema("s_sharecode", Types.VARCHAR, 30);
		t.addSchema("s_sharetype", Types.VARCHAR, 5);
		t.addSchema("s_par", Types.DECIMAL, 20, 2);
		t.addSchema("s_xchgmkt", Types.VARCHAR, 2);
		t.addSchema("s_sdcflag", Types.VARCHAR, 2);
		t.addSchema("s_dutyflag", Types.VARCHAR, 2);
		t.addSchema("s_fundtaxexempt", Types.VARCHAR, 2);
		t.addSchema("s_commissiontype", Types.VARCHAR, 2);
		t.addSchema("s_board", Types.VARCHAR, 2);
		t.addSchema("s_subsharetype", Types.VARCHAR, 2);
		t.addSchema("s_stc", Types.VARCHAR, 2);
		t.addSchema("s_boardlot", Types.INTEGER);
		t.addSchema("s_selltax", Types.VARCHAR, 2);
		return t.create(conn);
	}

	private void create_temp_taccount(final Connection conn, final Connection refconn) throws Exception {
		TemporaryTable t = createTemporaryTable("temp_taccount");
		// The temp table takes its columns from taccount. The full table is then copied and
		// indexed on s_account, which accountInfo, getAccountData and selectTCT1/selectTCT2 all
		// read.
		t.read(conn, "taccount");
		String temp_taccount = t.create(conn);
		final KnSQL sql = new KnSQL();
		sql.append("insert into " + temp_taccount);
		sql.append(" select * from taccount");
		sql.executeUpdate(conn);
		sql.clear();
		sql.append("create index temp_taccount_idx1 on " + temp_taccount + " (s_account) ");
		sql.executeUpdate(conn);
	}

	/**
	 * Same lookup with no s_custacct filter.
	 */
	public TACCOUNTContent getAccountData(final Connection conn, final String custcode, final String account, final String xchgmkt) throws Exception {
		return getAccountData(conn, custcode, account, xchgmkt, null);
	}

	/**
	 * Builds the WHERE clause only from arguments that are non-null and not blank, adding " and "
	 * after the first condition. Example: account null, custcode "C1", xchgmkt "A" gives "where
	 * s_custcode = ? and s_xchgmkt = ?". With every argument blank there is no WHERE clause and
	 * the first row of the whole table is taken. The method always returns a TACCOUNTContent
	 * object, left unfilled when no row matches.
	 */
	public TACCOUNTContent getAccountData(final Connection conn, final String custcode, final String account, final String xchgmkt, final String custacct) throws Exception {
		final TACCOUNTContent taccount = new TACCOUNTContent();
		String filter = " where ";
		String temp_taccount = getTableName(conn, "temp_taccount");
		final KnSQL sql = new KnSQL();
		sql.append("select * from "+ temp_taccount);
		if (account != null && account.trim().length() > 0) {
			sql.append(filter + " s_account = ?account ");
			sql.setParameter("account", account);
			filter = " and ";
		}
		if (custcode != null && custcode.trim().length() > 0) {
			sql.append(filter + " s_custcode = ?custcode ");
			sql.setParameter("custcode", custcode);
			filter = " and ";
		}
		if (xchgmkt != null && xchgmkt.trim().length() > 0) {
			sql.append(filter + " s_xchgmkt =?xchgmkt ");
			sql.setParameter("xchgmkt", xchgmkt);
			filter = " and ";
		}
		if (custacct != null && custacct.trim().length() > 0) {
			sql.append(filter + " s_custacct =?custacct ");
			sql.setParameter("custacct", custacct);
			filter = " and ";
		}
		// Only the first row is fetched. No ORDER BY is given, so the filters must pick out one
		// row if the choice matters.
		final ResultSet rs = sql.executeQuery(conn);
		if (rs.next()) {
			taccount.fetchResult(rs);
		}
		close(rs);
		return taccount;
	}

	/**
	 * Reads the FINDTCASMKTID / AOBYMKT setting as of PS.KNDATE, so PS must be set first, as
	 * initial does.
	 */
	private void prepareTCC2(Connection conn) throws Exception {
		Trace.debug("HIGHDATE : "+BeanUtility.getHighDate());
		G_FindMktId = dblib.getTCC2String(conn, "FINDTCASMKTID", "AOBYMKT", PS.KNDATE);
		// Any value other than exactly "1", including null and "", becomes "0". For example, "Y"
		// and " 1" both give "0".
		if (G_FindMktId == null) {
			G_FindMktId = "0";
		} else if ("".equals(G_FindMktId) || (!"1".equals(G_FindMktId))) {
			G_FindMktId = "0";
		}
	}

	/**
	 * Posted jcvb changes for a customer that take effect after _pdate, earliest first. Callers
	 * read only the first row, whose s_old* columns hold the values the change replaced.
	 */
	private ResultSet selectJCVB1(Connection conn, String _custcode, Date _pdate) throws Exception {
		KnSQL sql = new KnSQL(this);
		sql.append("select * from jcvb ");
		sql.append("where s_custcode = ?s_custcode and s_effdate > ?s_effdate and s_postdate is not null ");
		sql.append("order by s_effdate ");
		sql.setParameter("s_custcode", _custcode);
		sql.setParameter("s_effdate", _pdate);
		return sql.executeQuery(conn);
	}

	/**
	 * Finds the earliest posted change after _pdate for one account and market, with the s_old*
	 * columns aliased to the current column names. This lets callers read s_mktid, s_settleid and
	 * the other fields the same way as on a current row.
	 */
	private TRXContent selectJCVB4(Connection conn, String _account, Date _pdate, String _xchgmkt) throws Exception {
		TRXContent trx = new TRXContent();
		trx.init(getGlobal());
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select s_oldbranch s_trxbranch,s_oldmktid s_mktid"); 
		knsql.append(",s_oldsettleid s_settleid,s_oldteamid s_teamid from jcvb");
		knsql.append(" where s_account =?account");
		knsql.append(" and s_xchgmkt = ?xchgmkt");
		knsql.append(" and s_effdate > ?effdate");
		knsql.append(" and s_postdate is not null");
		knsql.append(" order by s_effdate ");
		knsql.setParameter("account",_account); 
		knsql.setParameter("effdate",_pdate); 
		knsql.setParameter("xchgmkt",_xchgmkt); 
		edata.setKnSQL(knsql);
		int rows = edata.retrieve(conn);
		if (rows > 0) trx.retain(edata, false);
		// Returns null rather than an empty object when no change exists. getTrxInfo and
		// kn_acct_mktid use that null to fall back to the current account row.
		return rows > 0 ? trx : null;
	}

	/**
	 * tcct rows effective on or before _pdate, newest first. The first row is therefore the one in
	 * force on that date.
	 */
	private ResultSet selectTCCT(Connection conn, String _custcode, Date _pdate) throws Exception {
		KnSQL knsql = new KnSQL(this);
		knsql.append("select * from tcct ");
		knsql.append("where s_custcode = ?custcode ");
		knsql.append("and s_effdate <= ?effdate ");
		knsql.append("order by s_effdate desc ");
		knsql.setParameter("custcode",_custcode);
		knsql.setParameter("effdate",_pdate);
		return knsql.executeQuery(conn);
	}

	/**
	 * All temp_taccount rows for a customer code. Callers use only the first row.
	 */
	private ResultSet selectTCT1(Connection conn, String _custcode) throws Exception {
		String tabname = getTableName(conn, "temp_taccount");
		KnSQL knsql = new KnSQL(this);
		knsql.append("select * from "+tabname+" ");
		knsql.append("where s_custcode = ?custcode ");
		knsql.setParameter("custcode", _custcode);
		return knsql.executeQuery(conn);
	}

	/**
	 * Adds a condition for each argument that is not null. Unlike getAccountData, a blank string
	 * still filters, so "" matches only rows whose value is "".
	 */
	private ResultSet selectTCT2(Connection conn, String _account, String _custcode, String _custacct) throws Exception {
		String tabname = getTableName(conn, "temp_taccount");
		String filter = " where ";
		KnSQL knsql = new KnSQL(this);
		knsql.append("select * from "+tabname+" ");
		if (_account != null) {
			knsql.append(filter + " s_account = ?account ");
			knsql.setParameter("account", _account);
			filter = " and ";
		}
		if (_custcode != null) {
			knsql.append(filter + " s_custcode = ?custcode ");
			knsql.setParameter("custcode", _custcode);
			filter = " and ";
		}
		if (_custacct != null) {
			knsql.append(filter + " s_custacct = ?custacct ");
			knsql.setParameter("custacct", _custacct);
			filter = " and ";
		}
		return knsql.executeQuery(conn);
	}

	/**
	 * A null share code returns null without any lookup.
	 */
	private ResultSet selectTST1(Connection conn, String _sharecode) throws Exception {
		if (_sharecode == null) return null;
		Map datamap = (Map) DataManager.get("temp_tmst");
		// Once prepareTST has loaded the share map, lookups come from memory, and the result set
		// has one row or none. The table is not consulted even when the code is missing from the
		// map.
		if (datamap!=null) {
			List dblist = new ArrayList();
			DataContent d = (DataContent) datamap.get(_sharecode);
			if (d!=null) dblist.add(d);
			return new DataResultSet(dblist);
		} //if
		String tabname = getTableName(conn, "temp_tmst");
		KnSQL knsql = new KnSQL(this);
		knsql.append("select * from "+tabname+" ");
		knsql.append("where s_sharecode = ?sharecode ");
		knsql.setParameter("sharecode", _sharecode);
		return knsql.executeQuery(conn);
	}

	private ResultSet selectTUS1(Connection conn, String userid) throws Exception {
		KnSQL sql = new KnSQL(this);
		sql.append("select * from tus ");
		sql.append("where s_userid = ?userid ");
		sql.setParameter("userid", userid);
		return sql.executeQuery(conn);
	}

	/**
	 * Copies the cursor's current row into a map, so the caller must already have called next(). A
	 * null cursor gives a map whose values are all "". A present row can still put null values
	 * where the columns are SQL NULL, which is why callers check for null.
	 */
	private HashMap setCustResultToHash(ResultSet rs) throws Exception {
		HashMap result = new HashMap();
		String v_branch = "";
		String v_custtype = "";
		String v_custcode = "";
		String v_checkdgt = "";
		String v_customer = "";
		String v_subtype = "";
		String v_nationcode = "";
		String v_personcode = "";
		String v_mktid = "";
		String v_settleid = "";
		String v_subledger = "";
		String v_account = "";
		if (rs != null) {
			v_account = rs.getString("s_account");
			v_branch = rs.getString("s_branch");
			v_custtype = rs.getString("s_custtype");
			v_custcode = rs.getString("s_custcode");
			v_checkdgt = rs.getString("s_checkdgt");
			v_customer = rs.getString("s_customer");
			v_subtype = rs.getString("s_subtype");
			v_nationcode = rs.getString("s_nationcode");
			v_personcode = rs.getString("s_personcode");
			v_mktid = rs.getString("s_mktid");
			v_settleid = rs.getString("s_settleid");
			v_subledger = rs.getString("s_subledger");
		}
		result.put("s_account", v_account);
		result.put("s_branch", v_branch);
		result.put("s_custtype", v_custtype);
		result.put("s_custcode", v_custcode);
		result.put("s_checkdgt", v_checkdgt);
		result.put("s_customer", v_customer);
		result.put("s_subtype", v_subtype);
		result.put("s_nationcode", v_nationcode);
		result.put("s_personcode", v_personcode);
		result.put("s_mktid", v_mktid);
		result.put("s_settleid", v_settleid);
		result.put("s_subledger", v_subledger);

		return result;
	}

	/**
	 * Share counterpart of setCustResultToHash. Every column, s_par and s_boardlot included, is
	 * read as a String, and kn_share_par and kn_share_boardlot convert those values themselves.
	 */
	private HashMap setResultToHash(ResultSet rs) throws Exception {
		HashMap result = new HashMap();
		String s_sharecode = "";
		String s_sharetype = "";
		String s_par = "";
		String s_xchgmkt = "";
		String s_sdcflag = "";
		String s_dutyflag = "";
		String s_fundtaxexempt = "";
		String s_commissiontype = "";
		String s_board = "";
		String s_subsharetype = "";
		String s_stc = "";
		String s_boardlot = "";
		String s_selltax ="";

		if (rs != null) {
			s_sharecode = rs.getString("s_sharecode");
			s_sharetype = rs.getString("s_sharetype");
			s_par = rs.getString("s_par");
			s_xchgmkt = rs.getString("s_xchgmkt");
			s_sdcflag = rs.getString("s_sdcflag");
			s_dutyflag = rs.getString("s_dutyflag");
			s_fundtaxexempt = rs.getString("s_fundtaxexempt");
			s_commissiontype = rs.getString("s_commissiontype");
			s_board = rs.getString("s_board");
			s_subsharetype = rs.getString("s_subsharetype");
			s_stc = rs.getString("s_stc");
			s_boardlot = rs.getString("s_boardlot");
			s_selltax = rs.getString("s_selltax");
		}
		result.put("s_sharecode", s_sharecode);
		result.put("s_sharetype", s_sharetype);
		result.put("s_par", s_par);
		result.put("s_xchgmkt", s_xchgmkt);
		result.put("s_sdcflag", s_sdcflag);
		result.put("s_dutyflag", s_dutyflag);
		result.put("s_fundtaxexempt", s_fundtaxexempt);
		result.put("s_commissiontype", s_commissiontype);
		result.put("s_board", s_board);
		result.put("s_subsharetype", s_subsharetype);
		result.put("s_stc", s_stc);
		result.put("s_boardlot", s_boardlot);
		result.put("s_selltax", s_selltax);
		return result;
	}

	/**
	 * Loads every tirpackagetype/tir pairing into the DataManager map "temptir", grouped by
	 * inttype and customer code. kd_cust_rate3 then filters this map in memory instead of querying
	 * per call.
	 */
	void prepareCustRate(final Connection conn) throws Exception {
		Map<String, List<TIR>> datamap = (Map) DataManager.get("temptir");
		if (datamap==null) {
			datamap = new HashMap<String,List<TIR>>();
			DataManager.put("temptir",datamap);
		} //if
		// Clearing first means each call rebuilds the map from scratch rather than adding to an
		// earlier load.
		datamap.clear();		
		KnSQL sql = new KnSQL(this);
		sql.append("select a.s_inttype,a.s_intrate1,");
		sql.append("a.s_effdate as_effdate,a.s_enddate as_enddate,");
		sql.append("b.s_custacct,b.s_custcode,");
		sql.append("b.s_effdate bs_effdate,b.s_enddate bs_enddate ");
		sql.append("from tirpackagetype a,tir b ");
		sql.append("where a.s_packagetype = b.s_packagetype ");
		// The query has no ORDER BY, so rows sit in each list in the order the database returns
		// them, and kd_cust_rate3 takes the first list entry whose dates match.
		ResultSet rs = sql.executeQuery(conn);
		while (rs.next()) {
			TIR t = new TIR(); 
			t.fetchResult(rs);
			// The key is s_inttype, "-" and s_custcode, for example "1-00000000" for the base
			// package rows. kd_cust_rate3 builds the same key from its int flag.
			List<TIR> tirlist = datamap.get(t.s_inttype+"-"+t.s_custcode);
			if (tirlist==null) {
				tirlist = new java.util.Vector<TIR>(); 
				datamap.put(t.s_inttype+"-"+t.s_custcode,tirlist);
			}				
			tirlist.add(t);			
		} //while
		close(rs);
	}

	/**
	 * Fills temp_tct with one row per distinct combination from the five-way join, then indexes
	 * v_custcode. A customer appears only if it has rows in all four customer views and its
	 * v_mktid equals a tus s_userid.
	 */
	void prepareTCT(final Connection conn) throws Exception {
		String tablename = create_temp_tct_table(conn);
		KnSQL knsql = new KnSQL(this);
		knsql.append("insert into "+tablename+" ");
		knsql.append("select distinct b.v_branch ,a.v_custtype,a.v_custcode,a.v_checkdgt,a.v_customer, c.v_bankcode,  ");
		knsql.append("c.v_clearbankcode, c.v_bankcodeextra, c.v_crosstype, d.v_subtype,  d.v_nationcode, ");
		knsql.append("d.v_personcode, b.v_mktid,d.v_settleid, d.v_subledger,e.s_teamid ");
		knsql.append("from vtcust a,vtaccstatus b,vtaccpayment c,vtcustinfo d,tus e  ");
		knsql.append("where a.v_custcode = b.v_custcode ");
		knsql.append("and b.v_custcode = c.v_custcode ");
		knsql.append("and c.v_custcode = d.v_custcode ");
		knsql.append("and b.v_mktid = e.s_userid ");
		knsql.executeUpdate(conn);
		knsql.clear();
		knsql.append("create index temp_tct_idx1 on "+tablename+" (v_custcode) ");
		knsql.executeUpdate(conn);
	}

	/**
	 * Loads the share attributes from tst, tmst and tmst2, joined on s_shareid, into the
	 * DataManager map "temp_tmst", keyed by share code.
	 */
	void prepareTST(final Connection conn) throws Exception {
		Map<String, DataContent> datamap = (Map) DataManager.get("temp_tmst");
		// Loads only once per DataManager map. The map is registered before it is filled, so any
		// later call finds it and returns without reading again.
		if (datamap!=null) return;
		datamap = new HashMap<String, DataContent>();
		DataManager.put("temp_tmst",datamap);
		KnSQL knsql = new KnSQL(this);
		knsql.append("select tst.s_sharecode,tst.s_sharetype,tmst.s_par, ");
		knsql.append("tmst.s_xchgmkt,tmst.s_sdcflag,tmst.s_dutyflag, ");
		knsql.append("tmst.s_fundtaxexempt,tmst.s_commissiontype,tst.s_board, ");
		knsql.append("tst.s_subsharetype,tmst2.s_stc,tmst2.s_boardlot,tmst2.s_selltax ");
		knsql.append("from tst,tmst,tmst2 ");
		knsql.append("where tst.s_shareid = tmst.s_shareid ");
		knsql.append("and tmst.s_shareid = tmst2.s_shareid ");
		ResultSet rs = knsql.executeQuery(conn);
		while (rs.next()) {
			String sharecode = rs.getString("s_sharecode");
			DataContent d = new DataContent();
			d.fetchResult(rs);
			// A repeated share code overwrites the earlier entry, so the last row returned for
			// that code is kept.
			datamap.put(sharecode,d);
		}
		close(rs);
	}

	/**
	 * Sums two rates taken straight from the database: a base rate and an adjustment. Both must be
	 * in force on _pdate in tirpackagetype and in tir.
	 */
	protected BigDecimal kd_cust_rate1(Connection conn, String _ptype, String _pcode, Date _pdate, int _flag) throws Exception {
		cust_rate_times = 0;
		// The same four arguments as the previous call return the cached sum without querying.
		if (fsutil.eq(G_ratetype, _ptype) && fsutil.eq(G_ratecode, _pcode) && fsutil.eq(G_ratedate, _pdate) && G_rateflag == _flag) {
			return G_custrate;
		}
		long st1 = System.currentTimeMillis();
		BigDecimal ret_rate = BigDecimal.ZERO;
		BigDecimal adj_rate = BigDecimal.ZERO;
		KnSQL sql = new KnSQL(this);
		sql.append("select a.s_intrate1 from tirpackagetype a,tir b ");
		sql.append("where a.s_inttype  = ?pintype ");
		// The first query reads the base rate from the package linked to customer code '00000000'.
		sql.append("and b.s_custcode = '00000000' ");
		sql.append("and a.s_effdate <= ?pdate ");
		sql.append("and a.s_enddate >= ?pdate ");
		sql.append("and b.s_effdate <= ?pdate ");
		sql.append("and b.s_enddate >= ?pdate ");
		sql.append("and a.s_packagetype = b.s_packagetype ");
		// _flag is bound as its decimal text, so 2 becomes "2", and matched against s_inttype.
		sql.setParameter("pintype", _flag + "");
		sql.setParameter("pdate", _pdate); 
		ResultSet rs = sql.executeQuery(conn);
		if (rs.next()) ret_rate = rs.getBigDecimal("s_intrate1");
		rs.close();

		sql.clear();
		sql.append("select a.s_intrate1 from tirpackagetype a,tir b ");
		sql.append("where a.s_inttype  = ?pintype ");
		// The second query reads the rate linked to this s_custacct and s_custcode. For example, a
		// base of 1.50 and a customer row of 0.25 return 1.75, and no customer row leaves 1.50.
		sql.append("and b.s_custacct = ?ptype ");
		sql.append("and b.s_custcode = ?pcode ");
		sql.append("and a.s_effdate <= ?pdate ");
		sql.append("and a.s_enddate >= ?pdate ");
		sql.append("and b.s_effdate <= ?pdate ");
		sql.append("and b.s_enddate >= ?pdate ");
		sql.append("and a.s_packagetype = b.s_packagetype ");
		sql.setParameter("pintype", _flag + "");
		sql.setParameter("ptype", _ptype); 
		sql.setParameter("pcode", _pcode); 
		sql.setParameter("pdate", _pdate); 
		rs = sql.executeQuery(conn);
		if (rs.next()) adj_rate = rs.getBigDecimal("s_intrate1");
		rs.close();
		// getBigDecimal returns null for a SQL NULL, so the adjustment is turned into zero before
		// adding.
		if (adj_rate == null) adj_rate = BigDecimal.ZERO;
		ret_rate = ret_rate.add(adj_rate);
		G_ratetype = _ptype;
		G_ratecode = _pcode;
		G_ratedate = _pdate;
		G_rateflag = _flag;
		G_custrate = ret_rate;
		long st2 = System.currentTimeMillis();
		cust_rate_times = st2 - st1;
		return ret_rate;
	}  

	/**
	 * Gives the same base-plus-adjustment sum as kd_cust_rate1, but reads the candidate rows
	 * through loadDataSet on "temp_share_table.dat", filtered by the param map, and checks the
	 * date ranges in Java.
	 */
	protected BigDecimal kd_cust_rate2(final Connection conn, final String _ptype, final String _pcode, final Date _pdate, final int _flag) throws Exception {
		cust_rate_times = 0;
		if (fsutil.eq(G_ratetype, _ptype) && fsutil.eq(G_ratecode, _pcode) && fsutil.eq(G_ratedate, _pdate) && G_rateflag == _flag) {
			return G_custrate;
		}
		long st1 = System.currentTimeMillis();
		BigDecimal ret_rate = BigDecimal.ZERO;
		BigDecimal adj_rate = BigDecimal.ZERO;
		// postdate is Date.toString's yyyy-mm-dd text. The range checks compare it through fsutil
		// with the date strings in the dataset.
		String postdate = _pdate.toString();

		Map<String,Object> param = new HashMap<String,Object>();
		param.put("s_inttype",""+_flag);
		param.put("s_custcode","00000000");
		ResultSet rs = loadDataSet("temp_share_table.dat", param);
		while (rs.next()) {
			String as_effdate = rs.getString("as_effdate");
			String as_enddate = rs.getString("as_enddate");
			String bs_effdate = rs.getString("bs_effdate");
			String bs_enddate = rs.getString("bs_enddate");
			// Takes the first row whose package range and link range both contain postdate. Any
			// later rows that also match are ignored.
			if (fsutil.le(as_effdate,postdate) && fsutil.ge(as_enddate,postdate) &&
			fsutil.le(bs_effdate,postdate) && fsutil.ge(bs_enddate,postdate)) {
				ret_rate = rs.getBigDecimal("s_intrate1");
				break;
			}
		} //while
		rs.close();
		// A null rate from the matched row, or no rate at all, counts as zero so the later add has
		// a value.
		if (ret_rate == null) ret_rate = BigDecimal.ZERO;

		param = new HashMap<String,Object>();
		param.put("s_inttype",""+_flag);
		param.put("s_custacct",_ptype);
		param.put("s_custcode",_pcode);
		rs = loadDataSet("temp_share_table.dat", param);
		while (rs.next()) {
			String as_effdate = rs.getString("as_effdate");
			String as_enddate = rs.getString("as_enddate");
			String bs_effdate = rs.getString("bs_effdate");
			String bs_enddate = rs.getString("bs_enddate");
			if (fsutil.le(as_effdate,postdate) && fsutil.ge(as_enddate,postdate) &&
			fsutil.le(bs_effdate,postdate) && fsutil.ge(bs_enddate,postdate)) {
				adj_rate = rs.getBigDecimal("s_intrate1");
				break;
			}
		} //while		
		rs.close();
		if (adj_rate == null) adj_rate = BigDecimal.ZERO;

		ret_rate = ret_rate.add(adj_rate);
		G_ratetype = _ptype;
		G_ratecode = _pcode;
		G_ratedate = _pdate;
		G_rateflag = _flag;
		G_custrate = ret_rate;
		long st2 = System.currentTimeMillis();
		cust_rate_times = st2 - st1;
		return ret_rate;
	}  

	/**
	 * Gives the same base-plus-adjustment sum as kd_cust_rate1, using the lists that
	 * prepareCustRate put in "temptir". Each dated bound is turned into text and compared with
	 * postdate. Example: flag 1 and pcode "C1" read lists "1-00000000" and "1-C1".
	 */
	protected BigDecimal kd_cust_rate3(final Connection conn, final String _ptype, final String _pcode, final Date _pdate, final int _flag) throws Exception {
		cust_rate_times = 0;
		if (fsutil.eq(G_ratetype, _ptype) && fsutil.eq(G_ratecode, _pcode) && fsutil.eq(G_ratedate, _pdate) && G_rateflag == _flag) {
			return G_custrate;
		}
		long st1 = System.currentTimeMillis();
		BigDecimal ret_rate = BigDecimal.ZERO;
		BigDecimal adj_rate = BigDecimal.ZERO;
		String postdate = _pdate.toString();
		Map<String,List<TIR>> datamap = (Map) DataManager.get("temptir");
		// If the map has not been loaded, both rates stay zero and the call returns 0.
		if (datamap!=null) {
			List<TIR> tirlist = datamap.get(_flag+"-"+"00000000");
			if (tirlist!=null) {
				for (TIR t: tirlist) {
					// the default '00000000' rate is matched on inttype only, without _ptype
					if (t != null) {
						// A null bound becomes "" before the string comparison.
						String as_effdate = (t.as_effdate==null?"":t.as_effdate.toString());
						String as_enddate = (t.as_enddate==null?"":t.as_enddate.toString());
						String bs_effdate = (t.bs_effdate==null?"":t.bs_effdate.toString());
						String bs_enddate = (t.bs_enddate==null?"":t.bs_enddate.toString());
						if (fsutil.le(as_effdate,postdate) && fsutil.ge(as_enddate,postdate) &&
						fsutil.le(bs_effdate,postdate) && fsutil.ge(bs_enddate,postdate)) {
							ret_rate = t.s_intrate1;
							break;
						}
					}
				} //for
			} //if

			tirlist = datamap.get(_flag+"-"+_pcode);
			if (tirlist!=null) {
				for (TIR t: tirlist) {
					// Customer rows must also match s_custacct. _ptype must not be null, because
					// equals is called on it.
					if (t != null && _ptype.equals(t.s_custacct)) {
						String as_effdate = (t.as_effdate==null?"":t.as_effdate.toString());
						String as_enddate = (t.as_enddate==null?"":t.as_enddate.toString());
						String bs_effdate = (t.bs_effdate==null?"":t.bs_effdate.toString());
						String bs_enddate = (t.bs_enddate==null?"":t.bs_enddate.toString());
						if (fsutil.le(as_effdate,postdate) && fsutil.ge(as_enddate,postdate) &&
						fsutil.le(bs_effdate,postdate) && fsutil.ge(bs_enddate,postdate)) {
							adj_rate = t.s_intrate1;
							break;
						}
					} 
				} //for				
			} //if
		} //if
		// A matched row with a null s_intrate1 counts as zero.
		if (ret_rate == null) ret_rate = BigDecimal.ZERO;
		if (adj_rate == null) adj_rate = BigDecimal.ZERO;
		ret_rate = ret_rate.add(adj_rate);
		G_ratetype = _ptype;
		G_ratecode = _pcode;
		G_ratedate = _pdate;
		G_rateflag = _flag;
		G_custrate = ret_rate;
		long st2 = System.currentTimeMillis();
		cust_rate_times = st2 - st1;
		return ret_rate;
	}  

	/**
	 * Must run before any dated lookup, because PS is read by prepareTCC2, getTrxInfo,
	 * kn_acct_mktid and the kn_cust_* history checks.
	 */
	public void initial(final Connection conn, final PostSystemValue _ps) throws Exception { 
		PS = _ps;
		prepareTCC2(conn);		
	} // initial method

	/**
	 * The public entry point uses the in-memory variant, so optimize must have loaded the rate map
	 * first or the rate comes back as 0.
	 */
	public BigDecimal kd_cust_rate(final Connection conn, final String _ptype, final String _pcode, final Date _pdate, final int _flag) throws Exception {
		return kd_cust_rate3(conn, _ptype, _pcode, _pdate, _flag);
	} // kd_cust_rate method

	public TRXContent getTrxInfo(Connection conn, String _account,String _xchgmkt,Date _pdate) throws Exception {
		// A null date means KNDATE. On KNDATE the current account row is used, otherwise the jcvb
		// history row, or the current row when no posted change follows the date.
		if (_pdate==null) _pdate = PS.KNDATE;
		TRXContent trx;
		if (fsutil.eq(_pdate, PS.KNDATE)) {
			trx = accountInfo(conn, _account,_xchgmkt,_pdate);	
		} else {
			trx = selectJCVB4(conn, _account,_pdate,_xchgmkt);	
			if (trx==null) trx = accountInfo(conn, _account,_xchgmkt,_pdate);
		}	
		return trx;
	}			 

	/**
	 * Returns the customer's branch from the buffered temp_taccount row. For a date before
	 * PS.KNDATE, it returns the s_oldbranch of the first later posted change instead, when that
	 * value is not null.
	 */
	public String kn_cust_branch(Connection conn, String _custcode, Date _pdate) throws Exception {
		String result = "";
		// Gr_BuffTCT is replaced only when the customer code changes, and the new map carries none
		// of the old date stamps. A customer with no row leaves s_custcode as "", so asking for
		// that customer again queries again.
		if (Gr_BuffTCT == null || !_custcode.equals(Gr_BuffTCT.get("s_custcode"))){
			ResultSet rs = selectTCT1(conn,_custcode);
			if (rs != null && rs.next()) {
				Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		Object _res = Gr_BuffTCT.get("s_branch");
		result = String.valueOf(_res);
		if (_res == null) return "";
		// The date last asked for and its answer are stored in the same map under "branch_pdate"
		// and "branch_result", so a repeated date skips the history query.
		if (!fsutil.eq(_pdate, (Date)Gr_BuffTCT.get("branch_pdate"))) {
			// History applies only to dates before PS.KNDATE; on or after it the current branch
			// stands. Example: current branch "001", a _pdate before PS.KNDATE and a later posted
			// change with s_oldbranch "002" give "002".
			if (fsutil.lt(_pdate, PS.KNDATE)) {
				ResultSet rs = selectJCVB1(conn,_custcode,_pdate);
				if (rs != null && rs.next()) {
					if (rs.getString("s_oldbranch") != null) {
						result = rs.getString("s_oldbranch");
					}
				}
				rs.close();
			}
		} else result = (String) Gr_BuffTCT.get("branch_result");
		// The stamp is written on every path, so the next call with the same date returns this
		// result directly.
		Gr_BuffTCT.put("branch_pdate",_pdate);
		Gr_BuffTCT.put("branch_result",result);
		return result;
	} 

	/**
	 * Reads the commission type of the newest tcct row effective on or before _pdate. The last
	 * customer and date are cached with the answer, and a null answer is cached as well.
	 */
	public String kn_cust_commissiontype(Connection conn, String _custcode, Date _pdate) throws Exception {
		if (fsutil.eq(G_commcustcode, _custcode) && fsutil.eq(G_commdate, _pdate)) return G_commissiontype;
		String commissiontype = null;
		ResultSet rs = selectTCCT(conn, _custcode,_pdate);
		if (rs.next()) commissiontype = rs.getString("s_commissiontype");
		rs.close();
		G_commcustcode = _custcode;
		G_commdate = _pdate;
		G_commissiontype = commissiontype;
		return commissiontype;	
	} 

	/**
	 * Uses the same customer buffer as the other kn_cust_* methods but does no date handling. It
	 * returns "" when the customer has no row.
	 */
	public String kn_cust_custtype(Connection conn, String _custcode) throws Exception {
		if (Gr_BuffTCT == null||!_custcode.equals(Gr_BuffTCT.get("s_custcode"))) {
		   	ResultSet rs = selectTCT1(conn,_custcode);
			if (rs != null && rs.next()) {
				Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		Object _res = Gr_BuffTCT.get("s_custtype");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 
						 
	/**
	 * Unlike the other kn_cust_* methods, this one keys the shared buffer on s_account. Switching
	 * between it and the custcode-keyed methods therefore reloads the buffer each time. A missing
	 * account stores "" and returns "", so the next call for it queries again.
	 */
	public String kn_cust_account(Connection conn, String _account, String _custcode, String _custacct) throws Exception {
		if (Gr_BuffTCT==null || !_account.equals(Gr_BuffTCT.get("s_account"))) {
			ResultSet rs = selectTCT2(conn, _account, _custcode, _custacct);
			if (rs != null && rs.next()) {
				Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		Object _res = Gr_BuffTCT.get("s_account");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Also serves kn_cust_teamid, which uses the result as a tus user id, and kn_acct_mktid when
	 * account-level lookup is off.
	 */
	public String kn_cust_mktid(final Connection conn, final String _custcode, final Date _pdate) throws Exception {
		String result = "";
		if (Gr_BuffTCT == null || !_custcode.equals(Gr_BuffTCT.get("s_custcode"))) {
		   	ResultSet rs = selectTCT1(conn,_custcode);
			if (rs != null && rs.next()) {
				Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		Object _res = Gr_BuffTCT.get("s_mktid");
		result = String.valueOf(_res);
		if (_res == null) return "";
		// Same date-stamp scheme as kn_cust_branch, using "mktid_pdate" and "mktid_result", with
		// s_oldmktid taken from the first later change.
		if (!fsutil.eq(_pdate,(Date)Gr_BuffTCT.get("mktid_pdate"))) {
			if (fsutil.lt(_pdate,PS.KNDATE)) {
				ResultSet rs = selectJCVB1(conn,_custcode,_pdate);
				if (rs != null && rs.next()) {
					if (rs.getString("s_oldmktid") != null) { 
						result = rs.getString("s_oldmktid");
					} 
				}
				rs.close();
			}
		} else result = (String) Gr_BuffTCT.get("mktid_result");
		Gr_BuffTCT.put("mktid_pdate",_pdate);
		Gr_BuffTCT.put("mktid_result",result);
		return result;
	} 

	/**
	 * Gives the settle id as of _pdate, using the same buffer and history scheme as kn_cust_mktid.
	 */
	public String kn_cust_settleid(final Connection conn, final String _custcode, final Date _pdate) throws Exception {
		if (Gr_BuffTCT == null || !_custcode.equals(Gr_BuffTCT.get("s_custcode"))) {
		   	ResultSet rs = selectTCT1(conn,_custcode);
			if (rs != null && rs.next()) {
				Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		String result;
		Object _res = Gr_BuffTCT.get("s_settleid");
		if (_res == null) {
			result = "";
		} else {
			result = String.valueOf(_res);
		}
		// Uses "settleid_pdate" and "settleid_result". A missing settle id yields "" before any
		// history lookup.
		if (!fsutil.eq(_pdate,(Date) Gr_BuffTCT.get("settleid_pdate"))) {
			if (fsutil.lt(_pdate,PS.KNDATE)) {
				final ResultSet rs_SelJCVB1 = selectJCVB1(conn,_custcode, _pdate);
				if (rs_SelJCVB1 != null && rs_SelJCVB1.next()) {
					if (rs_SelJCVB1.getString("s_oldsettleid") != null) { 
						result = rs_SelJCVB1.getString("s_oldsettleid");
					}
				}
				rs_SelJCVB1.close();
			} //if
		} else result = (String) Gr_BuffTCT.get("settleid_result");
		Gr_BuffTCT.put("settleid_pdate",_pdate);
		Gr_BuffTCT.put("settleid_result",result);
		return result;
	} 

	/**
	 * Gives the sub-ledger from the shared customer buffer, with no date handling. It returns ""
	 * when the customer has no row.
	 */
	public String kn_cust_sublg(final Connection conn, final String _custcode) throws Exception {
		if (Gr_BuffTCT==null || !_custcode.equals(Gr_BuffTCT.get("s_custcode"))) {
		   	final ResultSet rs = selectTCT1(conn,_custcode);
			if (rs != null && rs.next()) {Gr_BuffTCT = setCustResultToHash(rs);
			} else {
				Gr_BuffTCT = setCustResultToHash(null);
			}
			rs.close();
		}
		final Object _res = Gr_BuffTCT.get("s_subledger");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Per-account lookup runs only when G_FindMktId is "1". Otherwise this is kn_cust_mktid, which
	 * ignores _custacct and _xchgmkt.
	 */
	public String kn_acct_mktid(final Connection conn, final String _custacct, final String _custcode, final String _xchgmkt, final Date _pdate) throws Exception {
		String result = "";
		if ("1".equals(G_FindMktId)) {
			if (fsutil.ge(_pdate, PS.KNDATE)) {
				// On or after PS.KNDATE, the kept account row is reused when its custcode is
				// present and each of custacct, custcode and xchgmkt is either null or equal to
				// the argument. Otherwise the row is read again by custcode, market and custacct.
				if (Gr_BuffACCOUNT != null && Gr_BuffACCOUNT.getCustcode() != null && (Gr_BuffACCOUNT.getCustacct() == null || Gr_BuffACCOUNT.getCustacct().equals(_custacct)) && (Gr_BuffACCOUNT.getCustcode() == null || Gr_BuffACCOUNT.getCustcode().equals(_custcode)) && (Gr_BuffACCOUNT.getXchgmkt() == null || Gr_BuffACCOUNT.getXchgmkt().equals(_xchgmkt))) {
					result = Gr_BuffACCOUNT.getMktid();
				} else {
					Gr_BuffACCOUNT = getAccountData(conn, _custcode, null, _xchgmkt, _custacct);
					if (Gr_BuffACCOUNT != null) result = Gr_BuffACCOUNT.getMktid();
				}
			} else {
				// Before PS.KNDATE, the account row is always read again so that its s_account can
				// key the jcvb search. A later posted change supplies its old market id, and with
				// no change the current market id is used.
				Gr_BuffACCOUNT = getAccountData(conn, _custcode, null, _xchgmkt, _custacct);
				TRXContent Lr_JCVB = selectJCVB4(conn,Gr_BuffACCOUNT.getString("s_account"),_pdate, _xchgmkt);
				if (Lr_JCVB != null) {
					if (Lr_JCVB.getString("s_mktid") != null) {
						result = Lr_JCVB.getString("s_mktid");
					}
				} else {
					if (Gr_BuffACCOUNT != null) result = Gr_BuffACCOUNT.getMktid();
				}
			}
		} else {
			result = kn_cust_mktid(conn, _custcode, _pdate);
		}
		return result;
	} 

	/**
	 * Resolves the team id through the customer's market id, which kn_cust_mktid has already moved
	 * back in time for earlier dates. A blank or null market id returns null and leaves the G_tus
	 * cache untouched.
	 */
	public String kn_cust_teamid(Connection conn, String _custcode, Date _pdate) throws Exception {
		String result = null;
		String _userid = kn_cust_mktid(conn, _custcode,_pdate);
		// The team id comes from the tus row of the customer's marketing id, read again only when
		// the marketing id differs from the kept row's. For dates before KNDATE, s_oldteamid from
		// the first later jcvb change overrides it.
		if (_userid != null && _userid.trim().length() > 0) {
			JCVBContent Lr_JCVB;
			// Gr_BuffTUS becomes null when no tus row exists, and the team id is then null unless
			// a history row sets it.
			if (Gr_BuffTUS == null || Gr_BuffTUS.getUserid() == null || !Gr_BuffTUS.getUserid().equals(_userid)) {
				ResultSet rs_tus = selectTUS1(conn, _userid);
				if (rs_tus != null && rs_tus.next()) {
					Gr_BuffTUS = new TUSContent();
					Gr_BuffTUS.fetchResult(rs_tus);
				} else {
					Gr_BuffTUS = null;
				}
				rs_tus.close();
			}
			Trace.debug("DEBUG1");
			result = (Gr_BuffTUS == null ? null : Gr_BuffTUS.getTeamid());
			Trace.debug("DEBUG2");
			// G_tuscustcode and G_tusdate record the last customer and date the history lookup was
			// considered for, and G_teamid its answer.
			if (!fsutil.eq(G_tusdate, _pdate) || !fsutil.eq(G_tuscustcode, _custcode)) {
				if (fsutil.lt(_pdate, PS.KNDATE)) {
					ResultSet rs_jcvb = selectJCVB1(conn, _custcode, _pdate);
					Lr_JCVB = new JCVBContent();
					if (rs_jcvb != null && rs_jcvb.next()) {
						Lr_JCVB.fetchResult(rs_jcvb);
						if (Lr_JCVB.getOldteamid() != null) {
							result = Lr_JCVB.getOldteamid();
						}
					}
					rs_jcvb.close();
				}
			} else result = G_teamid;
			G_tusdate = _pdate;
			G_tuscustcode = _custcode;
			G_teamid = result;
		}
		return result;
	}

	/**
	 * Gives the share type from the one-share buffer. A null share code always forces a reload,
	 * and since selectTST1 returns null for it, the buffer becomes an all-"" map and the result is
	 * "".
	 */
	public String kn_share_sharetype(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			if (rs != null) {
				if (rs.next()) {
					Gr_BuffTST = setResultToHash(rs);
				}else{
					Gr_BuffTST = setResultToHash(null);
				}
				rs.close();
			}else{
				Gr_BuffTST = setResultToHash(null);
			}
		}
		
		Object _res = Gr_BuffTST.get("s_sharetype");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Like kn_share_sharetype, except the buffer is emptied before the read, so a null cursor
	 * leaves an all-"" map and the result is "".
	 */
	public String kn_share_stc(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			Gr_BuffTST = setResultToHash(null);
			if (rs != null){		
				if (rs.next()) {
					Gr_BuffTST = setResultToHash(rs);
				}else{
					Gr_BuffTST = setResultToHash(null);
				}	
				rs.close();
			}
		}
		Object _res = Gr_BuffTST.get("s_stc");
		if (_res == null) return "";
		return String.valueOf(_res);
	}

	/**
	 * Gives the duty flag, with the same reload and empty-buffer rules as kn_share_stc.
	 */
	public String kn_share_dutyflag(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
		   		ResultSet rs = selectTST1(conn, _sharecode);
				Gr_BuffTST = setResultToHash(null);
				if (rs != null){			
					if (rs.next()) {
						Gr_BuffTST = setResultToHash(rs);
					}else{
						Gr_BuffTST = setResultToHash(null);
					}
					rs.close();
				}
		}
		Object _res = Gr_BuffTST.get("s_dutyflag");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Parses the buffered s_par text through butil. A missing column gives 0, and an all-"" map
	 * passes "" to the parser.
	 */
	public BigDecimal kn_share_par(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			Gr_BuffTST = setResultToHash(null);
			if (rs != null){		
				if (rs.next()) {
					Gr_BuffTST = setResultToHash(rs);
				}else{
					Gr_BuffTST = setResultToHash(null);
				}
				rs.close();
			}	
		}
		Object _res = Gr_BuffTST.get("s_par");
		if (_res == null) { return BigDecimal.ZERO;
		}else{
			return butil.parseBigDecimal(String.valueOf(_res));
		}
	} 

	/**
	 * Gives the board, with the same reload and empty-buffer rules as kn_share_stc.
	 */
	public String kn_share_board(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			Gr_BuffTST = setResultToHash(null);
			if (rs != null){
				if (rs.next()) {
					Gr_BuffTST = setResultToHash(rs);
				}else{
					Gr_BuffTST = setResultToHash(null);
				}
				rs.close();
			}	
		}
		Object _res = Gr_BuffTST.get("s_board");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Unlike the other share methods, a null share code reuses the current buffer when one exists
	 * instead of reloading. That call returns whatever market the last share had.
	 */
	public String kn_share_xchgmkt(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST==null || (_sharecode!=null && !_sharecode.equals(Gr_BuffTST.get("s_sharecode")))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			if (rs != null && rs.next()){
				Gr_BuffTST = setResultToHash(rs);
			} else {
				Gr_BuffTST = setResultToHash(null);
			}
 			System.out.println("kn_share_xchgmkt("+_sharecode+") rs="+rs);
			close(rs);
		}
		Object _res = Gr_BuffTST.get("s_xchgmkt");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Gives the SDC flag; any cursor that was opened is closed through close(rs).
	 */
	public String kn_share_sdcflag(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST == null|| _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			if (rs != null && rs.next()){
				Gr_BuffTST = setResultToHash(rs);
			} else {
				Gr_BuffTST = setResultToHash(null);
			}
			close(rs);
		}
		Object _res = Gr_BuffTST.get("s_sdcflag");
		if (_res == null) return "";
		return String.valueOf(_res);
	}       

	/**
	 * Gives the board lot. Null or "" gives 0; other text goes to Integer.parseInt, which throws
	 * NumberFormatException for a value that is not a whole number.
	 */
	public int kn_share_boardlot(Connection conn, String _sharecode) throws Exception {
 		if (Gr_BuffTST==null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			if (rs != null&&rs.next()) {
				Gr_BuffTST = setResultToHash(rs);
			} else {
				Gr_BuffTST = setResultToHash(null);
			}
			close(rs);
		}
		Object _res = Gr_BuffTST.get("s_boardlot");
		if (_res == null || "".equals(_res)) return 0;
		return Integer.parseInt(String.valueOf(_res));
	} 

	/**
	 * Gives the fund tax exempt flag, with the same reload rules as kn_share_sdcflag.
	 */
	public String kn_share_fundtaxexempt(Connection conn, String _sharecode) throws Exception {
		if (Gr_BuffTST==null || _sharecode == null || !_sharecode.equals(Gr_BuffTST.get("s_sharecode"))) {
			ResultSet rs = selectTST1(conn, _sharecode);
			if (rs != null&&rs.next()) {
				Gr_BuffTST = setResultToHash(rs);
			}else{
				Gr_BuffTST = setResultToHash(null);
			}
			close(rs);
		}
		Object _res = Gr_BuffTST.get("s_fundtaxexempt");
		if (_res == null) return "";
		return String.valueOf(_res);
	} 

	/**
	 * Run before the lookups. It fills the rate map for kd_cust_rate, the share map for the
	 * kn_share_* methods, and temp_taccount for the account and customer queries. The rate map is
	 * rebuilt on every call, while the share map is kept if it already exists.
	 */
	public void optimize(final Connection conn, final Connection refconn, final Map transientVar, final String userid, final String userbranch) throws Exception {
		prepareCustRate(conn);
		prepareTST(conn);
		create_temp_taccount(conn,refconn);
	}

	/**
	 * Loads only the share map, for callers that need the kn_share_* lookups but no rates or
	 * accounts.
	 */
	public void optimizeShare(final Connection conn, final Connection refconn) throws Exception {
		prepareTST(conn);
	}
} // KN0001 class
