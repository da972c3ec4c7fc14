/*
 * Reads account, customer, configuration, payment and trade-flag data for a trading account from
 * SQL tables and copies it into content beans for callers. Private builders assemble KnSQL
 * statements with named parameters; the public getters hand those statements to ExecuteData, run
 * them on the connection given, and copy the rows into content objects. Several getters retry with
 * a broader "ALL" or "DEFAULT" key when the specific key finds nothing. Receive and payment
 * instructions loaded by loadRecPayInfo are kept per instance, keyed by transaction type, for
 * getReceiveInfo and getPaymentInfo to read back. The optimize methods fill process-wide maps in
 * DataManager. Once a map exists, loadRecPayInfo and getTBankBranch read from it instead of the
 * database, and loadTradeFlagInfo finds a configuration only after the trade configuration map has
 * been built.
 */
package com.fs.sba.lib;

import com.fs.bean.AccountLKBean;
import com.fs.bean.EntityData;
import com.fs.bean.ExecuteBean;
import com.fs.bean.ExecuteData;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.PermissionBean;
import com.fs.dev.smart.db.AccountContent;
import com.fs.dev.smart.db.CustomerFullContent;
import com.fs.dev.smart.db.TACCContent;
import com.fs.dev.smart.db.TACCPAYMENTContent;
import com.fs.dev.smart.db.TBANKBRANCHContent;
import com.fs.dev.smart.db.TRXContent;
import com.fs.dev.smart.db.TTRADECONFIGContent;
import com.fs.dev.smart.utils.FsUtility;
import com.fs.sba.util.DataManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AccountLibrary extends SBALibrary implements Serializable {

	/**
	 * Shared helper used for the set-membership test on the search mode and for comparing dates in
	 * getTrxInfo.
	 */
	private BeanUtility butil = new BeanUtility();
	/**
	 * Receive instructions for the account last loaded, keyed by transaction type; filled by
	 * loadRecPayInfo and read by getReceiveInfo.
	 */
	private Hashtable G_taccrec = new Hashtable();
	/**
	 * Payment instructions keyed by transaction type, filled alongside the receive map by
	 * loadRecPayInfo and read by getPaymentInfo.
	 */
	private Hashtable G_taccpay = new Hashtable();
	/**
	 * Stays null until loadTradeFlagInfo replaces it with a new table; getTradeFlagString uses the
	 * null state to decide whether to call loadTradeFlagInfo first.
	 */
	private Hashtable G_ttradeconfig = null;

	/**
	 * Account bound at construction; only the three-argument constructor sets it, and
	 * getTradeFlagString passes it to loadTradeFlagInfo.
	 */
	private String G_account = null;
	/**
	 * Stored by either connection setter; the query methods in this class take their connection as
	 * an argument instead.
	 */
	private Connection G_sbaConn = null;

	/**
	 * Permission bean kept by the setter for callers; createSQLForSearch uses the bean passed to
	 * it, which shadows this field.
	 */
	private PermissionBean fsPermission = null;

	public AccountLibrary() {
		super();
	}

	/**
	 * Hands the global bean both to the superclass constructor and to setGlobalBean.
	 */
	public AccountLibrary(GlobalBean global) {
		super(global);
		setGlobalBean(global);
	}

	/**
	 * Sets the global bean through setGlobalBean only, without passing it to a superclass
	 * constructor, and binds the account used by getTradeFlagString.
	 */
	public AccountLibrary(GlobalBean global, String account) {
		setGlobalBean(global);
		G_account = account;
	}

	/**
	 * Manual test harness: builds a logon global bean with a fixed user and system date and opens
	 * the "SBAV" connection. Each block runs only when the testing flag is true.
	 */
	public static void main(String[] args) {
		try {
			GlobalBean fsGlobalBean = new GlobalBean();
			fsGlobalBean.setFsSection("LOGON");
			fsGlobalBean.setFsProg("qry001");
			fsGlobalBean.setFsVar("fsUser", "tso");
			fsGlobalBean.setFsVar("fsSystemDate", "16/02/2012");
			// The system date set above is the one the date-defaulting methods parse with the
			// "dd/MM/yyyy" pattern.
			Connection sbaConn = DBConnection.getConnection("SBAV");
			boolean testing = false;

			// test CATEGORY
			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				EntityData edata = alib.getAccConfigInfo(sbaConn, "0000022", "1", "TRADE", null);
				System.out.println("\n\n ---> CATEGORY ");
				if (edata != null) {
					ExecuteData arow = null;
					for (Enumeration it = edata.childs(); (it != null && it.hasMoreElements());) {
						arow = (ExecuteData) it.nextElement();
						System.out.println("\n arow " + arow);
					}
				}
			}

			// test ALL CATEGORY
			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				String colval = alib.getAccConfigString(sbaConn, "0000022", "1", "TRADE", "COMMISSIONPACKAGE", null);
				System.out.println("\n\n ---> ALL CATEGORY 0000022.1.TRADE.COMMISSIONPACKAGE=" + colval);

				colval = alib.getAccConfigString(sbaConn, "0000011", "1", "TRADE", "COMMISSIONPACKAGE", null);
				System.out.println("\n\n ---> ALL CATEGORY 0000022.1.TRADE.COMMISSIONPACKAGE=" + colval);
			}


			// test AccountContent
			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				alib.setSbaConnection(sbaConn);
				AccountContent adata = alib.getAccountData(sbaConn, "0000022", "1", null, true);
				System.out.println("---------------AccountContent adata=" + adata);
				System.out.println("getAccount " + adata.getAccount());
				System.out.println("getAcctstatus " + adata.getAcctstatus());
				System.out.println("getCustacct " + adata.getCustacct());
				System.out.println("getCusttype " + adata.getCusttype());
				System.out.println("getCustomer " + adata.getCustomer());
				System.out.println("getEfullname " + adata.getEfullname());
				System.out.println("getMktid " + adata.getMktid());
				System.out.println("getClosedate " + adata.getClosedate());
				System.out.println("getTwodaybef " + adata.getTwodaybef());
				System.out.println("getAcctnetflag " + adata.getAcctnetflag());
			}

			// test loadRecPayInfo(Connection sbaConn, String account)
			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				// Loads the receive and payment maps for the account; the getReceiveInfo and
				// getPaymentInfo calls below read from those maps and do not query again.
				alib.loadRecPayInfo(sbaConn, "0000011");

				// test getReceiveInfo(String transtype)
				System.out.println(" " + alib.getReceiveInfo("TRADE").getTranstype());
				System.out.println(" " + alib.getReceiveInfo("TRADE").getRptype());
				System.out.println(" " + alib.getReceiveInfo("J").getBankaccname());

				System.out.println(" " + alib.getReceiveInfo("J").getBankaccno());
				System.out.println(" " + alib.getReceiveInfo("J").getBankbranchcode());
				System.out.println(" " + alib.getReceiveInfo("J").getBankcode());
				System.out.println(" " + alib.getReceiveInfo("J").getClearbankcode());

				alib.loadRecPayInfo(sbaConn, "0000011");
				System.out.println(" " + alib.getPaymentInfo("INT").getTranstype());
				System.out.println(" " + alib.getPaymentInfo("INT").getRptype());
				System.out.println(" " + alib.getPaymentInfo("INT").getBankaccname());

				System.out.println(" " + alib.getPaymentInfo("INT").getBankaccno());
				System.out.println(" " + alib.getPaymentInfo("INT").getBankbranchcode());
				System.out.println(" " + alib.getPaymentInfo("X").getBankcode());
				System.out.println(" " + alib.getPaymentInfo("X").getClearbankcode());
			}

			// test AccStatusConfig get Data
			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				alib.setSbaConnection(sbaConn);
				EntityData taccconfig = alib.getAccStatusConfigData(sbaConn, "5000041", "EQ", "1", "TRADE", null, null);
				System.out.println("CANBUY=" + taccconfig.getString("CANBUY"));
				System.out.println("CANCOLWARRENT=" + taccconfig.getString("CANCOLWARRENT"));
				System.out.println("CANWARRENTBUY=" + taccconfig.getString("CANWARRENTBUY"));
			}

			if (testing) {
				AccountLibrary alib = new AccountLibrary(fsGlobalBean);
				alib.setSbaConnection(sbaConn);
				alib.getAccountData(sbaConn, "5000041", "1", null, true);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Only SQL failures carry a vendor error code, so the cast is guarded by the type
			// test.
			if (ex instanceof SQLException) {
				System.out.println("ERROR CODE = " + ((SQLException) ex).getErrorCode());
			}
		}
	} /* end main */


	/**
	 * Builds the taccconfig query for one account. A filter on market, category or config name is
	 * added only when that value is non-blank, so passing null for all three selects every config
	 * row of the account. The date window is applied only when trxdate is non-null; a row must
	 * then satisfy effdate <= trxdate <= enddate.
	 */
	private KnSQL createSQLForAccConfig(String account, String xchgmkt, String category, String configname,
			Date trxdate) {
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select * ");
		knsql.append(" from taccconfig ");
		knsql.append(" where s_account = ?account");
		knsql.setParameter("account", account);
		if ((xchgmkt != null) && (xchgmkt.trim().length() > 0)) {
			knsql.append(" and s_xchgmkt = ?xchgmkt");
			knsql.setParameter("xchgmkt", xchgmkt);
		} /* endif */
		if ((category != null) && (category.trim().length() > 0)) {
			knsql.append(" and s_category = ?category");
			knsql.setParameter("category", category);
		} /* endif */
		if ((configname != null) && (configname.trim().length() > 0)) {
			knsql.append(" and s_configname = ?configname");
			knsql.setParameter("configname", configname);
		} /* endif */

		if (trxdate != null) {
			knsql.append(" and s_effdate <= ?trxdate");
			knsql.append(" and s_enddate >= ?trxdate");
		}
		// The trxdate parameter is bound even when the window clauses were not appended.
		knsql.setParameter("trxdate", trxdate);
		return knsql;
	}
	/**
	 * Joins customer, customer code, both customer info tables, account and account status on
	 * customer code and account, for one account. The market filter on the status table applies
	 * only when xchgmkt is non-blank. The kndate argument does not enter the statement.
	 */
	private KnSQL createSQLForAccountInfo(String account, String xchgmkt, Date kndate) {
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select c.*,cc.*,a.*,s.*,i.*,f.*  ");
		knsql.append(" from tcust c,tcustcode cc,tcustinfo i,tcustinfo2 f,tacc a,taccstatus s");
		knsql.append(" where c.s_custcode = cc.s_custcode");
		knsql.append(" and cc.s_custcode = f.s_custcode");
		knsql.append(" and cc.s_custcode = i.s_custcode");
		knsql.append(" and cc.s_custcode = a.s_custcode");
		knsql.append(" and a.s_account = s.s_account");
		knsql.append(" and a.s_account = ?account");
		knsql.setParameter("account", account);
		if ((xchgmkt != null) && (xchgmkt.trim().length() > 0)) {
			knsql.append(" and s.s_xchgmkt = ?xchgmkt");
			knsql.setParameter("xchgmkt", xchgmkt);
		} /* endif */
		return knsql;
	}

	/**
	 * Same pattern as the taccconfig builder, but for taccstatusconfig: account and product are
	 * always matched exactly, while market, category and config name are added only when
	 * non-blank. getAccStatusConfigData calls it a second time with "DEFAULT" for both account and
	 * product.
	 */
	private KnSQL createSQLForAccStatusConfig(String account, String product, String xchgmkt, String category,
			String configname, Date trxdate) {
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select * ");
		knsql.append(" from taccstatusconfig ");
		knsql.append(" where s_account = ?account");
		knsql.append("   and s_product = ?product");
		knsql.setParameter("account", account);
		knsql.setParameter("product", product);
		if ((xchgmkt != null) && (xchgmkt.trim().length() > 0)) {
			knsql.append(" and s_xchgmkt = ?xchgmkt");
			knsql.setParameter("xchgmkt", xchgmkt);
		} /* endif */
		if ((category != null) && (category.trim().length() > 0)) {
			knsql.append(" and s_category = ?category");
			knsql.setParameter("category", category);
		} /* endif */
		if ((configname != null) && (configname.trim().length() > 0)) {
			knsql.append(" and s_configname = ?configname");
			knsql.setParameter("configname", configname);
		} /* endif */

		if (trxdate != null) {
			knsql.append(" and s_effdate <= ?trxdate");
			knsql.append(" and s_enddate >= ?trxdate");
		}
		knsql.setParameter("trxdate", trxdate);
		return knsql;
	}

	/**
	 * All seven columns are matched with equality, so no wildcard or "ALL" fallback happens at the
	 * SQL level; a null argument is bound as a parameter like any other value.
	 */
	KnSQL createSQLForTTradeConfig(String account, String xchgmkt, String custtype,
			String custodianflag, String custacct, String clienttype, String personcode) 
	{
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select * from ttradeconfig ");
		knsql.append(" where     s_account = ?account ");
		knsql.append(" and      s_xchgmkt = ?xchgmkt ");
		knsql.append(" and      s_custtype = ?custtype ");
		knsql.append(" and s_custodianflag = ?custodianflag ");
		knsql.append(" and      s_custacct = ?custacct ");
		knsql.append(" and    s_clienttype = ?clienttype ");
		knsql.append(" and    s_personcode = ?personcode ");
		knsql.setParameter("account", account);
		knsql.setParameter("xchgmkt", xchgmkt);
		knsql.setParameter("custtype", custtype);
		knsql.setParameter("custodianflag", custodianflag);
		knsql.setParameter("custacct", custacct);
		knsql.setParameter("clienttype", clienttype);
		knsql.setParameter("personcode", personcode);
		return knsql;
	}

	/**
	 * Builds the account search from the lookup bean. The mode in so picks how every text field
	 * matches: "W" wraps the value as %v%, "P" gives v%, "S" gives %v, and "H" keeps the exact
	 * value with "=". For example, account "123" with mode "P" becomes "a.s_account like '123%'".
	 * Blank fields add no clause.
	 */
	public ExecuteBean createSQLForSearch(String so, AccountLKBean fsAccountBean, PermissionBean fsPermission) { 
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select distinct c.*,cc.*,a.*,s.*,i.*,f.*  ");
		// The address table is joined for the phone filter, and a customer can have several
		// address rows; the distinct in the select list collapses the duplicate rows this
		// produces.
		knsql.append(" from tcust c,tcustcode cc,tcustinfo i,tcustinfo2 f,tacc a,taccstatus s,tcustaddr ad");
		knsql.append(" where c.s_custcode = cc.s_custcode");
		knsql.append(" and cc.s_custcode = f.s_custcode");
		knsql.append(" and cc.s_custcode = i.s_custcode");
		knsql.append(" and cc.s_custcode = a.s_custcode");
		knsql.append(" and cc.s_custcode = ad.s_custcode");	
		knsql.append(" and a.s_account = s.s_account");
		String account = fsAccountBean.getAccount();
		String cardid = fsAccountBean.getCardid();
		String lname = fsAccountBean.getLname();
		String lsurname = fsAccountBean.getLsurname();
		String ename = fsAccountBean.getEname();
		String esurname = fsAccountBean.getEsurname();
		String cashcreditflag =  fsAccountBean.getCashcreditflag();
		String telno = fsAccountBean.getTelno();
		
		if ((account != null) && (account.trim().length() > 0)) {
			// "like" is used for P, S and W, and "=" otherwise; the value itself is bound by the
			// mode checks that follow.
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and a.s_account like ?account ");
			} else {
				knsql.append(" and a.s_account = ?account ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("account", "%" + account + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("account", account);
			} else if ("P".equals(so)) {
				knsql.setParameter("account", account + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("account", "%" + account);
			}
		}
		if ((cardid != null) && (cardid.trim().length() > 0)) {
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and cc.s_cardid like ?cardid ");
			} else {
				knsql.append(" and cc.s_cardid = ?cardid ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("cardid", "%" + cardid + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("cardid", cardid);
			} else if ("P".equals(so)) {
				knsql.setParameter("cardid", cardid + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("cardid", "%" + cardid);
			}
		}	
		if ((lname != null) && (lname.trim().length() > 0)) {
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and c.s_lname like ?lname ");
			} else {
				knsql.append(" and c.s_lname = ?lname ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("lname", "%" + lname + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("lname", lname);
			} else if ("P".equals(so)) {
				knsql.setParameter("lname", lname + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("lname", "%" + lname);
			}
		}
		if ((lsurname != null) && (lsurname.trim().length() > 0)) {
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and c.s_lsurname like ?lsurname ");
			} else {
				knsql.append(" and c.s_lsurname = ?lsurname ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("lsurname", "%" + lsurname + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("lsurname", lsurname);
			} else if ("P".equals(so)) {
				knsql.setParameter("lsurname", lsurname + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("lsurname", "%" + lsurname);
			}
		}	
		if ((ename != null) && (ename.trim().length() > 0)) {
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and c.s_ename like ?ename ");
			} else {
				knsql.append(" and c.s_ename = ?ename ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("ename", "%" + ename + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("ename", ename );
			} else if ("P".equals(so)) {
				knsql.setParameter("ename", ename + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("ename", "%" + ename);
			}
		}		
		if ((esurname != null) && (esurname.trim().length() > 0)) {
			if (butil.isInset(so, "P,S,W")) {
				knsql.append(" and c.s_esurname like ?esurname ");
			} else {
				knsql.append(" and c.s_esurname = ?esurname ");
			}
			if ("W".equals(so)) {
				knsql.setParameter("esurname", "%" + esurname + "%");
			} else if ("H".equals(so)) {
				knsql.setParameter("esurname", esurname);
			} else if ("P".equals(so)) {
				knsql.setParameter("esurname", esurname + "%");
			} else if ("S".equals(so)) {
				knsql.setParameter("esurname", "%" + esurname);
			}
		}			
		// Turns a comma-separated flag list into one numbered parameter per item. For example, "C,
		// M" yields "in (?cashcreditflag0,?cashcreditflag1)" bound to "C" and "M"; each item is
		// trimmed before binding.
		if ((cashcreditflag != null) && (cashcreditflag.trim().length() > 0)) {
			String[] flags = cashcreditflag.split(",");
			StringBuilder inlist = new StringBuilder();
			for (int i = 0; i < flags.length; i++) {
				if (i > 0) {
					inlist.append(",");
				}
				inlist.append("?cashcreditflag").append(i);
				knsql.setParameter("cashcreditflag" + i, flags[i].trim());
			}
			knsql.append( " and s.s_cashcreditflag in (" + inlist + ") " );
		}	
		// Phone numbers always match as a prefix on either phone column, whatever the search mode;
		// "081" matches "0812345678" in telno1 or telno2.
		if ((telno != null) && (telno.trim().length() > 0)) {
			knsql.append("  and (ad.s_telno1 like ?telno or ad.s_telno2 like ?telno) ");
			knsql.setParameter("telno", telno + "%");
		}	
		// Without the all-branches permission, results are limited to the branch of the logged-on
		// user taken from the global bean.
		if (!fsPermission.canAlls()) {
			knsql.append(" and s.s_branch = ?branch \n ");
			knsql.setParameter("branch", getGlobal().getFsBranch());
		}

		if (!fsPermission.canViewgroup()) {
			fsPermission.canViewhierarchy();
		}
		// Ordering by account gives callers a stable list order across repeated searches.
		knsql.append(" order by a.s_account ");
		return new ExecuteBean(knsql);
	} /* end createSQLForSearch */



	@Override
	public String fetchVersion() {
		// Adds one line naming this class to the version text gathered by the superclass.
		return super.fetchVersion() + AccountLibrary.class + "=$Revision$\n";
	}

	/**
	 * Shortcut without a category filter, so every config row of the account and market is
	 * returned.
	 */
	public EntityData getAccConfigInfo(Connection sbaConn, String account, String xchgmkt, Date trxdate) throws Exception 
	{
		return getAccConfigInfo(sbaConn, account, xchgmkt, null, trxdate);
	}

	/**
	 * collect gathers every matching row as child records of the returned ExecuteData, which
	 * callers walk through childs(). No fallback to the "ALL" account is tried here.
	 */
	public EntityData getAccConfigInfo(Connection sbaConn, String account, String xchgmkt, String category,	Date trxdate) throws Exception 
	{
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(createSQLForAccConfig(account, xchgmkt, category, null, trxdate));
		edata.collect(sbaConn);
		return edata;

	}

	/**
	 * Returns s_colval for one config name, or null. The account's own rows are tried first, and
	 * the same filters are then retried with account "ALL" only when the first query returns zero
	 * rows. So an account-specific value always wins over the shared one.
	 */
	public String getAccConfigString(Connection sbaConn, String account, String xchgmkt, String category, String configname, Date trxdate) throws Exception {
		String colval = null;
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(createSQLForAccConfig(account, xchgmkt, category, configname, trxdate));
		int rows = edata.retrieve(sbaConn);
		if (rows == 0) {
			// fall back to the "ALL" account entry
			edata.setKnSQL(createSQLForAccConfig("ALL", xchgmkt, category, configname, trxdate));
			rows = edata.retrieve(sbaConn);
		}
		if (rows > 0) {
			colval = edata.getString("s_colval");
		}
		return colval;
	}

	public String getAccount() {
		return G_account;
	}
	/**
	 * Shortcut that turns off the trade-config overlay. loadTradeFlagInfo relies on this overload,
	 * so its own account lookup does not call back into loadTradeFlagInfo.
	 */
	public AccountContent getAccountData(Connection sbaConn, String account, String xchgmkt) throws Exception {
		return getAccountData(sbaConn, account, xchgmkt, null, false);
	}

	/**
	 * Retrieves the joined customer and account row and copies it into an AccountContent. When
	 * nothing matches, it returns a new, empty AccountContent that was never initialised with the
	 * global bean, rather than null.
	 */
	public AccountContent getAccountData(Connection sbaConn, String account, String xchgmkt, Date kndate, boolean isloadttradeconfig) throws Exception
	{
		Trace.debug(this, " getAccountData = sbaConn " + sbaConn);
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(createSQLForAccountInfo(account, xchgmkt, kndate));
		int rows = edata.retrieve(sbaConn);
		Trace.debug(this, "getAccountData result=" + rows + " row(s) loadttradeconfig=" + isloadttradeconfig);
		AccountContent accountdata = new AccountContent();
		if (rows > 0) {
			accountdata.init(getGlobal());
			accountdata.retain(edata, false);
			System.out.println("netflag="+accountdata.getSharenetflag());
			// When requested, the eight trade flags from the matched trade configuration replace
			// the values read from the account tables. When no configuration is found, the table
			// values stay as they were.
			if (isloadttradeconfig) {
				TTRADECONFIGContent ttradecfg = loadTradeFlagInfo(sbaConn, account, kndate);
				System.out.println("ttradecfg = "+ttradecfg);
				if (ttradecfg!=null){
					accountdata.setSharenetflag(ttradecfg.getSharenetflag());
					accountdata.setAcctnetflag(ttradecfg.getAcctnetflag());
					accountdata.setShortsell(ttradecfg.getShortsell());
					accountdata.setSameday(ttradecfg.getSameday());
					accountdata.setYesterday(ttradecfg.getYesterday());
					accountdata.setTwodaybef(ttradecfg.getTwodaybef());
					accountdata.setThreedaybef(ttradecfg.getThreedaybef());
					accountdata.setSharematchflag(ttradecfg.getSharematchflag());
					System.out.println("account="+account+", kndate="+kndate+", sharenetflag="+ttradecfg.getSharenetflag());
				}
				
			}
			
		}
		System.out.println("account data = "+accountdata);
		return accountdata;
	}

	public EntityData getAccountInfo(Connection sbaConn, String account, String xchgmkt) throws Exception {
		return getAccountInfo(sbaConn, account, xchgmkt, null);
	}

	/**
	 * Returns the raw ExecuteData from the joined account query, so callers can read any column of
	 * the six tables; kndate is forwarded to the builder.
	 */
	public EntityData getAccountInfo(Connection sbaConn, String account, String xchgmkt, Date kndate) throws Exception {
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(createSQLForAccountInfo(account, xchgmkt, kndate));
		int rows = edata.retrieve(sbaConn);
		Trace.debug(this, "getAccountInfo result=" + rows + " row(s)");
		return edata;
	}

	/**
	 * Builds a name-to-value map from the matching taccstatusconfig rows, using s_configname as
	 * the key and s_colval as the value. If two rows share a config name, the later row overwrites
	 * the earlier one. The result is never null and is empty when neither lookup finds rows.
	 */
	public EntityData getAccStatusConfigData(Connection sbaConn, String account, String product, String xchgmkt, String category, String configname, Date trxdate) throws Exception
	{
		EntityData rs_entity = new EntityData();
		ExecuteData edata = new ExecuteData();

		edata.setRelatable(this);
		edata.init(getGlobal());
		edata.setKnSQL(createSQLForAccStatusConfig(account, product, xchgmkt, category, configname, trxdate));
		int rows = edata.collect(sbaConn);
		ExecuteData arow = null;
		if (rows > 0) {
			for (Enumeration it = edata.childs(); (it != null && it.hasMoreElements());) {
				arow = (ExecuteData) it.nextElement();
				rs_entity.setString(arow.getString("s_configname"), arow.getString("s_colval"));
			}
		}
		else {
			// no entry for this account/product, use the DEFAULT configuration
			edata.init(getGlobal());
			edata.setKnSQL(createSQLForAccStatusConfig("DEFAULT", "DEFAULT", xchgmkt, category, configname, trxdate));
			rows = edata.collect(sbaConn);
			arow = null;
			if (edata != null) {
				for (Enumeration it = edata.childs(); (it != null && it.hasMoreElements());) {
					arow = (ExecuteData) it.nextElement();
					rs_entity.setString(arow.getString("s_configname"), arow.getString("s_colval"));
				}
			}
		}
		Trace.debug(this, " rs_entity=== " + rs_entity);
		return rs_entity;
	}

	/**
	 * Maps a custacct code to a one-letter account type. For example, "1" gives "C", "2" gives
	 * "M", "6" gives "B", and "I" and "F" map to themselves. Any other code, such as "5", gives
	 * "O". A null argument throws NullPointerException at the first equals call.
	 */
	public String getFront_Acctype(String _custacct) {
		String acct_type = "O";
		if (_custacct.equals("1")) {
			acct_type = "C";
		}
		else if (_custacct.equals("2")) {
			acct_type = "M";
		}
		else if (_custacct.equals("3")) {
			acct_type = "A";
		}
		else if (_custacct.equals("4")) {
			acct_type = "S";
		}
		else if (_custacct.equals("6")) {
			acct_type = "B";
		}
		else if (_custacct.equals("I")) {
			acct_type = "I";
		}
		else if (_custacct.equals("F")) {
			acct_type = "F";
		}
		else {
			acct_type = "O";
		}
		return acct_type;
	}

	public PermissionBean getFsPermission() {
		return fsPermission;
	}

	/**
	 * Returns the payment instruction for the transaction type from the map filled by
	 * loadRecPayInfo. When there is no entry, it returns a fresh empty TACCPAYMENTContent, so
	 * callers never receive null.
	 */
	public TACCPAYMENTContent getPaymentInfo(String transtype) throws Exception 
	{
		TACCPAYMENTContent taccpay = new TACCPAYMENTContent();
		if (G_taccpay == null) 
		{
			return taccpay;
		}
		if (G_taccpay.get(transtype) != null) {
			taccpay = (TACCPAYMENTContent) G_taccpay.get(transtype);
		}
		return taccpay;
	}

	/**
	 * Counterpart of getPaymentInfo for receive instructions, with the same empty-object result
	 * when the type is not in the map.
	 */
	public TACCPAYMENTContent getReceiveInfo(String transtype) throws Exception 
	{
		TACCPAYMENTContent taccrec = new TACCPAYMENTContent();
		if (G_taccrec == null) 
		{
			return taccrec;
		}
		if (G_taccrec.get(transtype) != null) 
		{
			taccrec = (TACCPAYMENTContent) G_taccrec.get(transtype);
		}
		return taccrec;
	}

	private Hashtable G_taccrecRef = new Hashtable();
	private Hashtable G_taccpayRef = new Hashtable();
	/**
	 * Same lookup as getReceiveInfo but against the separate _ref receive map, returning an empty
	 * content when the type has no entry.
	 */
	public TACCPAYMENTContent getReceiveInfo_ref(String transtype) throws Exception 
	{
		TACCPAYMENTContent taccrec = new TACCPAYMENTContent();
		if (G_taccrecRef == null) 
		{
			return taccrec;
		}
		if (G_taccrecRef.get(transtype) != null) 
		{
			taccrec = (TACCPAYMENTContent) G_taccrecRef.get(transtype);
		}
		return taccrec;
	}
	/**
	 * Same lookup as getPaymentInfo but against the separate _ref payment map, with the same
	 * empty-content result on a miss.
	 */
	public TACCPAYMENTContent getPaymentInfo_ref(String transtype) throws Exception 
	{
		TACCPAYMENTContent taccpay = new TACCPAYMENTContent();
		if (G_taccpayRef == null) 
		{
			return taccpay;
		}
		if (G_taccpayRef.get(transtype) != null) 
		{
			taccpay = (TACCPAYMENTContent) G_taccpayRef.get(transtype);
		}
		return taccpay;
	}
	/**
	 * Looks up a flag by the key product + "|" + configname, for example "EQ|CANBUY". The first
	 * call triggers loadTradeFlagInfo for the account bound at construction, and later calls reuse
	 * the table. The connection is passed to that first load.
	 */
	public String getTradeFlagString(Connection sbaConn, String s_product, String s_configname, Date trxdate) throws Exception {
		String fval = null;
		if (G_ttradeconfig == null) {
			loadTradeFlagInfo(sbaConn, G_account, null);
		}
		String akey = s_product + "|" + s_configname;
		if (G_ttradeconfig.get(akey) != null) {
			fval = (String) G_ttradeconfig.get(akey);
		}
		return fval;
	}

	public TRXContent getTrxInfo(Connection sbaConn, String account, String xchgmkt) throws Exception {
		// Shortcut that uses one connection both for the current-assignment query and for the
		// history query.
		return getTrxInfo(sbaConn, sbaConn, account, xchgmkt, null);
	}

	public TRXContent getTrxInfo(Connection sbaConn, Connection refconn, String account, String xchgmkt) throws Exception {
		return getTrxInfo(sbaConn, refconn, account, xchgmkt, null);
	}

	/**
	 * Finds the market, branch, team and settlement assignment of an account on a date, which
	 * defaults to the system date. For the system date itself, it reads the current assignment
	 * from account status and user on refconn. For any other date, it reads the posted change
	 * history on sbaConn.
	 */
	public TRXContent getTrxInfo(Connection sbaConn, Connection refconn, String account, String xchgmkt, Date trxdate) throws Exception
	{
		TRXContent trx = new TRXContent();
		trx.init(getGlobal());
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
		int rows = 0;
		Date kndate = FsUtility.strToDate(getGlobal().getFsSystemdate(), "dd/MM/yyyy");

		if (trxdate == null) {
			trxdate = kndate;
		}
		// Only an exact match with the system date takes the current-assignment branch. For
		// example, with system date 16/02/2012, trxdate 10/02/2012 goes to the history query.
		if (butil.compareDate(trxdate, kndate) == 0) {
			knsql.append(" select s.s_mktid trxmktid,u.s_userbranch trxbranch,u.s_teamid trxteamid,s.s_settleid trxsettleid");
			knsql.append(" from taccstatus s,tuser u");
			knsql.append(" where s.s_mktid = u.s_userid");
			knsql.append(" and s.s_account = ?account");
			knsql.append(" and s.s_xchgmkt = ?xchgmkt");
			knsql.setParameter("account", account);
			knsql.setParameter("xchgmkt", xchgmkt);
			edata.setKnSQL(knsql);
			rows = edata.retrieve(refconn);
		}
		else {
			// The history query reads jcvb changes effective after the requested date whose
			// postdate is set. Their old* columns hold the values in force before that change,
			// that is, on the requested date.
			knsql.append(" select s_oldbranch trxoldbranch,s_oldmktid oldmktid,s_oldsettleid oldsettleid,s_oldteamid oldteamid from jcvb");
			knsql.append(" where s_account =?account");
			knsql.append(" and s_xchgmkt = ?xchgmkt");
			knsql.append(" and s_effdate > ?effdate");
			knsql.append(" and s_postdate is not null");
			// Ordered by effective date so the earliest posted change after the date asked comes
			// first.
			knsql.append(" order by s_effdate ");
			knsql.setParameter("effdate", trxdate);
			knsql.setParameter("account", account);
			knsql.setParameter("xchgmkt", xchgmkt);
			edata.setKnSQL(knsql);
			rows = edata.retrieve(sbaConn);
		}
		// When neither query finds a row, the returned TRXContent is initialised but carries no
		// values.
		if (rows > 0) {
			trx.retain(edata, false);
		}
		return trx;
	}

	/**
	 * Fetches the tacc row for a customer code and custacct pair; the content is empty but
	 * initialised when no row matches.
	 */
	public TACCContent getTAccountInfo(Connection conn, String _custacct, String _custcode) throws Exception
	{
		TACCContent tacct = new TACCContent();
		tacct.init(getGlobal());
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
		knsql.append("select * ");
		knsql.append("  from tacc ");
		knsql.append(" where s_custacct = ?s_custacct ");
		knsql.append("   and s_custcode = ?s_custcode ");
		knsql.setParameter("s_custacct", _custacct);
		knsql.setParameter("s_custcode", _custcode);
		edata.setKnSQL(knsql);
		int rows = edata.retrieve(conn);
		if (rows > 0) {
			tacct.retain(edata, false);
		}
		return tacct;
	}
	/**
	 * Looks up a bank branch by clearing code. When the shared branch map exists, only that map is
	 * consulted, and a code missing from it returns null. Without the map, the database is
	 * queried, and a code with no row gives an empty TBANKBRANCHContent instead of null.
	 */
	public TBANKBRANCHContent getTBankBranch(Connection refconn, String _clearbankcode) throws Exception
	{
		Trace.debug("==getTBankBranch==");
		Map<String, TBANKBRANCHContent> datamap = (Map<String, TBANKBRANCHContent>) DataManager.get("temp_tbankbranch");
		if (datamap != null) {
			TBANKBRANCHContent t = datamap.get(_clearbankcode);
			if (t != null) {
				return t;
			}
			return null;
		}
		TBANKBRANCHContent res = new TBANKBRANCHContent();
		KnSQL knsql = new KnSQL();
		knsql.append("select * ");
		knsql.append("  from tbankbranch ");
		knsql.append(" where s_clearbankcode = ?s_clearbankcode ");
		knsql.setParameter("s_clearbankcode", _clearbankcode);
		ResultSet rs = knsql.executeQuery(refconn);
		if (rs != null && (rs.next())) {
			res.fetchResult(rs);
		}
		rs.close();
		return res;
	}



	/**
	 * Reports an account as closed when its close date is on or before the given date, which
	 * defaults to the system date. For example, closedate 10/02/2012 and pdate 16/02/2012 give
	 * true. A row whose close date is null fails the SQL comparison, so that account counts as
	 * open.
	 */
	public boolean isAccountClosed(Connection sbaConn, String _account, Date _pdate) throws Exception
	{
		boolean accIsClosed = false;
		// is close date <= cursysdate
		if (_pdate == null) {
			_pdate = FsUtility.strToDate(getGlobal().getFsSystemdate(),	"dd/MM/yyyy");
		}
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		KnSQL knsql = edata.getKnSQL();
		knsql.append("select s_closedate \n");
		knsql.append("  from tacc \n");
		knsql.append(" where s_account    = ?s_account \n");
		knsql.append("   and s_closedate <= ?s_closedate \n");
		knsql.setParameter("s_account", _account);
		knsql.setParameter("s_closedate", _pdate);

		edata.setKnSQL(knsql);
		int rows = edata.retrieve(sbaConn);
		if (rows > 0) {
			accIsClosed = true;
		}
		else {
			accIsClosed = false;
		}
		return accIsClosed;
	}
	/**
	 * Loads every taccpayment row valid on the given date into a shared map keyed account + "-" +
	 * rptype, for example "0000011-R". Only one row per account and rptype is kept, so a later row
	 * replaces an earlier one. Once the map exists, later calls return at once, whatever date they
	 * pass.
	 */
	void cacheTaccpayment(Connection refconn, Date pdate) throws Exception {
		Trace.debug("#--cacheTaccpayment");
		if (pdate == null) {
			pdate = FsUtility.strToDate(getGlobal().getFsSystemdate(),	"dd/MM/yyyy");
		}
		Map<String, TACCPAYMENTContent> datamap = (Map<String, TACCPAYMENTContent>) DataManager.get("temp_taccpayment");
		if (datamap != null) {
			return;
		}
		datamap = new HashMap<String, TACCPAYMENTContent>();
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select *");
		knsql.append(" from taccpayment");
		knsql.append(" where s_effdate <= ?pdate");
		knsql.append(" and s_enddate >= ?pdate");
		knsql.setParameter("pdate", pdate);
		ResultSet rs = knsql.executeQuery(refconn);
		TACCPAYMENTContent recpay;
		if (rs != null) {
			while (rs.next()) {
				recpay = new TACCPAYMENTContent();
				recpay.fetchResult(rs);
				String key = recpay.getAccount() + "-" + recpay.getRptype();
				datamap.put(key, recpay);
			}
		}
		close(rs);
		// The map is registered only after it is fully read, so readers see either no map or a
		// complete one.
		DataManager.put("temp_taccpayment", datamap);
		Trace.debug("cacheTaccpayment size=" + datamap.size() + " records.");
	}
	/**
	 * Caches every tbankbranch row in a shared map keyed by clearing code; later calls return at
	 * once once the map exists.
	 */
	void cacheTbankbranch(Connection refconn) throws Exception {
		Trace.debug("#--cacheTbankbranch");
		Map<String, TBANKBRANCHContent> datamap = (Map<String, TBANKBRANCHContent>) DataManager.get("temp_tbankbranch");
		if (datamap != null) {
			return;
		}
		datamap = new HashMap<String, TBANKBRANCHContent>();
		// This map is registered before the query runs. A reader such as getTBankBranch can
		// therefore see it while it is still being filled, and treats a code that is not yet
		// loaded as not found.
		DataManager.put("temp_tbankbranch", datamap);
		KnSQL knsql = new KnSQL(this);
		knsql.append(" select *");
		knsql.append(" from tbankbranch");
		ResultSet rs = knsql.executeQuery(refconn);
		TBANKBRANCHContent bankbranch;
		if (rs != null) {
			while (rs.next()) {
				bankbranch = new TBANKBRANCHContent();
				bankbranch.fetchResult(rs);
				String key = bankbranch.getClearbankcode();
				datamap.put(key, bankbranch);
			}
		}
		close(rs);
		Trace.debug("cacheTbankbranch size=" + datamap.size() + " records.");
	}

	/**
	 * Uses the system date from the global bean, parsed as "dd/MM/yyyy", as the validity date.
	 */
	public void loadRecPayInfo(Connection sbaConn, String account) throws Exception {
		Date kndate = FsUtility.strToDate(getGlobal().getFsSystemdate(), "dd/MM/yyyy");
		loadRecPayInfo(sbaConn, account, kndate);
	}

	/**
	 * Fills the instance receive and payment maps for an account, keyed by transaction type.
	 * Entries already held for other types or accounts are kept and not cleared.
	 */
	public void loadRecPayInfo(Connection sbaConn, String account, Date pdate) throws Exception 
	{
		ExecuteData edata = new ExecuteData();
		edata.setRelatable(this);
		edata.init(getGlobal());
		TACCPAYMENTContent rec;
		Map<String, TACCPAYMENTContent> datamap = (Map<String, TACCPAYMENTContent>) DataManager.get("temp_taccpayment");
		// With the shared payment map present, at most one receive and one payment entry are taken
		// for the account. That map was built for the date passed to cacheTaccpayment, so pdate is
		// not applied on this path.
		if (datamap != null) 
		{
			rec = datamap.get(account + "-R");
			if (rec != null) {
				G_taccrec.put(rec.getTranstype(), rec);
			}
			rec = datamap.get(account + "-P");
			if (rec != null) {
				G_taccpay.put(rec.getTranstype(), rec);
			}
			return;
		}

		KnSQL knsql = edata.getKnSQL();
		knsql.append(" select *");
		knsql.append(" from taccpayment");
		knsql.append(" where s_account = ?account");
		knsql.append(" and s_effdate <= ?pdate");
		knsql.append(" and s_enddate >= ?pdate");
		knsql.setParameter("account", account);
		knsql.setParameter("pdate", pdate);

		edata.setKnSQL(knsql);
		int rows = edata.collect(sbaConn);
		TACCPAYMENTContent recpay;
		if (rows > 0) {
			for (Enumeration it = edata.childs(); (it != null && it.hasMoreElements());) 
			{
				ExecuteData arow = (ExecuteData) it.nextElement();
				recpay = new TACCPAYMENTContent();
				recpay.init(getGlobal());
				recpay.retain(arow, false);
				// Rows are sorted by rptype: "R" rows go to the receive map and "P" rows to the
				// payment map, and rows of any other type are dropped. Two rows with the same
				// transaction type leave only the last one read.
				if (recpay.getRptype().equals("R")) {
					G_taccrec.put(recpay.getTranstype(), recpay);
				}
				else if (recpay.getRptype().equals("P")) {
					G_taccpay.put(recpay.getTranstype(), recpay);
				}
			}
		}
		Trace.debug(this, " G_taccrec " + G_taccrec);
		Trace.debug(this, " G_taccpay " + G_taccpay);
	}

	/**
	 * Picks the trade configuration for an account from the shared map, trying keys from the most
	 * specific to the most general. It returns null when the map has not been built, when the
	 * account's market is not "1", or when no key matches. The account and customer are read first
	 * to build the key.
	 */
	public TTRADECONFIGContent loadTradeFlagInfo(Connection sbaConn, String account, Date trxdate) throws Exception {
		Date kndate = FsUtility.strToDate(getGlobal().getFsSystemdate(), "dd/MM/yyyy");
		if (trxdate == null) {
			trxdate = kndate;
		}

		String xchgmkt = "1";
		// The three-argument getAccountData does not load trade config, which keeps this call from
		// recursing back into this method.
		AccountContent acct_data = getAccountData(sbaConn, account, "1");
		
		CustomerLibrary clib = new CustomerLibrary(getGlobal());

		CustomerFullContent cust_data = clib.getCustomerFullInfo(sbaConn, acct_data.getCustcode());
		System.out.println("cust_data = "+cust_data);

		xchgmkt = acct_data.getXchgmkt();
		String custtype = acct_data.getCusttype();
		String custodianflag = cust_data.getCustodianflag();
		String custacct = acct_data.getCustacct();
		String clienttype = cust_data.getClienttype();
		String personcode = cust_data.getPersoncode();
		// The instance table is replaced with a new, empty one on every call; getTradeFlagString
		// tests it for null.
		G_ttradeconfig = new Hashtable();
		TTRADECONFIGContent tcontent = null;
		Map<String, TTRADECONFIGContent> ttrademap = (Map<String, TTRADECONFIGContent>) DataManager.get("temp_ttradeconfig");
		System.out.println("xchgmkt="+xchgmkt+", account="+account+", custtype="+custtype+", custtodianflag="+custodianflag
				+", custacct="+custacct+", clienttype="+clienttype + ", personcode = "+personcode);
		System.out.println("ttrademap="+ttrademap);
		// look up from the most specific key to the most general "ALL" key
		if ((ttrademap!=null)&&(xchgmkt!=null)&&("1".equals(xchgmkt))){
			tcontent = ttrademap.get(account+"-"+xchgmkt+"-"+custtype+"-"+custodianflag+"-"+custacct+"-"+clienttype + "-" + personcode);
			if (tcontent == null) {
				tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-"+custtype+"-"+custodianflag+"-"+custacct+"-"+clienttype+ "-" + personcode);
				if (tcontent == null) {
					tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-"+custtype+"-"+custodianflag+"-"+custacct+"-"+clienttype+"-ALL");
					if (tcontent == null) {
						tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-"+custtype+"-"+custodianflag+"-"+custacct+"-ALL-ALL");
						if (tcontent == null) {
							tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-"+custtype+"-"+custodianflag+"-ALL-ALL-ALL");
							if (tcontent == null) {
								tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-"+custtype+"-ALL-ALL-ALL-ALL");
								if (tcontent == null) {
									tcontent = ttrademap.get("ALL"+"-"+xchgmkt+"-ALL-ALL-ALL-ALL-ALL");
									if (tcontent == null) {
										tcontent = ttrademap.get("ALL-ALL-ALL-ALL-ALL-ALL-ALL");
									}
								}
							}
						}
					}
				}
			}
		}
		System.out.println("ttradeconfig = "+tcontent );
		return tcontent;

	}

	/**
	 * Warms the shared payment and trade-config maps; each cache method returns at once if its map
	 * already exists, so repeated calls are cheap.
	 */
	public void optimize(Connection conn, Connection refconn, 
			Map transientVar, String userid, String userbranch) 
					throws Exception 
	{
		// Payments are cached for the system date, because a null date falls back to it inside
		// cacheTaccpayment.
		cacheTaccpayment(refconn, null);
		cacheTTradeconfig(conn,refconn);

	}
	
	/**
	 * Bank branches are warmed separately from optimize, so getTBankBranch keeps querying the
	 * database until this has run.
	 */
	public void optimizeTbankbranch(Connection conn,Connection refconn) 
	throws Exception
	{
		cacheTbankbranch(refconn);

	}

	public void setFsPermission(PermissionBean fsPermission) {
		this.fsPermission = fsPermission;
	}

	/**
	 * Same effect as setSbaConnection; both names set the stored connection.
	 */
	public void setsbaConnection(Connection sbaConn) {
		G_sbaConn = sbaConn;
	}

	public void setSbaConnection(Connection sbaConn) {
		G_sbaConn = sbaConn;
	}

	/**
	 * Returns false for every input; none of the arguments is read.
	 */
	public boolean validateAccount(Connection sbaConn, String _account, Date _pdate, String _checkString) throws Exception {
		boolean accIsValid = false;
		return accIsValid;
	}
	
	/**
	 * method ใช้cache trade config ทั้งหมด
	 * @param conn
	 * @param refconn
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void cacheTTradeconfig(Connection conn, Connection refconn) throws Exception {
		// Builds the shared map of trade configuration rows for market "1" only, keyed by account,
		// market, custtype, custodianflag, custacct, clienttype and personcode joined with "-".
		// The key uses the same seven-field layout that loadTradeFlagInfo looks up. It reads from
		// conn, while the payment cache reads from refconn.
		Trace.debug("****cacheTTradeconfig*****");
		Map<String, TTRADECONFIGContent> ttrademap = (Map<String, TTRADECONFIGContent>) DataManager
				.get("temp_ttradeconfig");
		if (ttrademap != null) {
			return;
		}
		ttrademap = new HashMap<String, TTRADECONFIGContent>();
		// As with the bank-branch cache, the map is registered before it is filled, so a
		// concurrent lookup may find it incomplete.
		DataManager.put("temp_ttradeconfig", ttrademap);
		KnSQL knsql = new KnSQL();
		knsql.append(" select * from ttradeconfig ");
		knsql.append(" where  s_xchgmkt = '1' ");
		ResultSet rs = knsql.executeQuery(conn);
		TTRADECONFIGContent t;
		while (rs.next()) {
			t = new TTRADECONFIGContent();
			t.fetchResult(rs);
			// Rows with identical key fields collapse to one entry, and the last row read wins.
			ttrademap.put(t.getAccount() + "-" + t.getXchgmkt() + "-" + t.getCusttype() + "-" + t.getCustodianflag() + "-"+ t.getCustacct() + "-"+ t.getClienttype() + "-"+ t.getPersoncode(), t);
		}
		close(rs);
		Trace.info("....create cacheTTradeconfig =" + ttrademap.size() + " records.");
	}

}
