-- Tables and views read by the library. Safe to load again.
set client_min_messages = warning;

create table if not exists tcust (s_custcode varchar(20), s_customer varchar(20), s_custtype varchar(10), s_checkdgt varchar(10),
  s_name varchar(200), s_lname varchar(200), s_lsurname varchar(200), s_ename varchar(200), s_esurname varchar(200), s_efullname varchar(400));
create table if not exists tcustcode (s_custcode varchar(20), s_cardid varchar(50));
create table if not exists tcustinfo (s_custcode varchar(20), s_clienttype varchar(10), s_custodianflag varchar(10), s_personcode varchar(10),
  s_subtype varchar(10), s_nationcode varchar(10), s_settleid varchar(20), s_subledger varchar(20));
create table if not exists tcustinfo2 (s_custcode varchar(20));
create table if not exists tcustaddr (s_custcode varchar(20), s_addrtype varchar(10), s_addr varchar(400), s_street varchar(200),
  s_telno1 varchar(50), s_telno2 varchar(50));
create table if not exists tcustconfig (s_custcode varchar(20), s_product varchar(20), s_configname varchar(50), s_colval varchar(200));
create table if not exists tcct (s_custcode varchar(20), s_effdate date, s_commissiontype varchar(10));
create table if not exists tacc (s_account varchar(20), s_custcode varchar(20), s_custacct varchar(20), s_acctstatus varchar(10), s_closedate date);
create table if not exists taccstatus (s_account varchar(20), s_xchgmkt varchar(10), s_branch varchar(20), s_mktid varchar(20),
  s_settleid varchar(20), s_cashcreditflag varchar(10), s_sharenetflag varchar(10), s_acctnetflag varchar(10), s_shortsell varchar(10),
  s_sameday varchar(10), s_yesterday varchar(10), s_twodaybef varchar(10), s_threedaybef varchar(10), s_sharematchflag varchar(10));
create table if not exists taccconfig (s_account varchar(20), s_xchgmkt varchar(10), s_category varchar(20), s_configname varchar(50),
  s_colval varchar(200), s_effdate date, s_enddate date);
create table if not exists taccstatusconfig (s_account varchar(20), s_xchgmkt varchar(10), s_category varchar(20), s_configname varchar(50),
  s_colval varchar(200), s_effdate date, s_enddate date, s_product varchar(20));
create table if not exists ttradeconfig (s_account varchar(20), s_xchgmkt varchar(10), s_custtype varchar(10), s_custodianflag varchar(10),
  s_custacct varchar(20), s_clienttype varchar(10), s_personcode varchar(10), s_sharenetflag varchar(10), s_acctnetflag varchar(10),
  s_shortsell varchar(10), s_sameday varchar(10), s_yesterday varchar(10), s_twodaybef varchar(10), s_threedaybef varchar(10),
  s_sharematchflag varchar(10));
create table if not exists taccpayment (s_account varchar(20), s_rptype varchar(10), s_transtype varchar(10), s_bankaccname varchar(200),
  s_bankaccno varchar(50), s_bankbranchcode varchar(20), s_bankcode varchar(20), s_clearbankcode varchar(20), s_bankcodeextra varchar(20),
  s_crosstype varchar(10), s_effdate date, s_enddate date);
create table if not exists tbankbranch (s_clearbankcode varchar(20), s_bankcode varchar(20), s_branchname varchar(200));
create table if not exists tuser (s_userid varchar(20), s_userbranch varchar(20), s_teamid varchar(20));
create table if not exists tus (s_userid varchar(20), s_teamid varchar(20));
create table if not exists jcvb (s_account varchar(20), s_custcode varchar(20), s_xchgmkt varchar(10), s_effdate date, s_postdate date,
  s_oldbranch varchar(20), s_oldmktid varchar(20), s_oldsettleid varchar(20), s_oldteamid varchar(20));
create table if not exists taccount (s_account varchar(20), s_custcode varchar(20), s_xchgmkt varchar(10), s_custacct varchar(20),
  s_branch varchar(20), s_custtype varchar(10), s_checkdgt varchar(10), s_customer varchar(20), s_subtype varchar(10),
  s_nationcode varchar(10), s_personcode varchar(10), s_mktid varchar(20), s_settleid varchar(20), s_subledger varchar(20),
  s_userbranch varchar(20), s_teamid varchar(20));
create table if not exists tirpackagetype (s_packagetype varchar(20), s_inttype varchar(10), s_intrate1 numeric, s_effdate date, s_enddate date);
create table if not exists tir (s_packagetype varchar(20), s_custacct varchar(20), s_custcode varchar(20), s_effdate date, s_enddate date);
create table if not exists tst (s_shareid varchar(20), s_sharecode varchar(20), s_shareename varchar(200), s_sharetype varchar(10),
  s_board varchar(10), s_subsharetype varchar(10), s_avgprice numeric);
create table if not exists tmst (s_shareid varchar(20), s_par numeric, s_xchgmkt varchar(10), s_sdcflag varchar(10), s_dutyflag varchar(10),
  s_fundtaxexempt varchar(10), s_commissiontype varchar(10));
create table if not exists tmst2 (s_shareid varchar(20), s_stc varchar(10), s_boardlot integer, s_selltax varchar(10));
create table if not exists tcmr (s_custacct varchar(20), s_custcode varchar(20), s_effdate date, s_enddate date, s_adjustinitialrate numeric,
  s_adjustcallrate numeric, s_adjforcesellrate numeric, s_sadjustinitialrate numeric, s_sadjustcallrate numeric, s_sadjforcesellrate numeric);
create table if not exists tcmst (s_sharecode varchar(20), s_type varchar(10), s_margrate numeric, s_canbuy varchar(10), s_cansell varchar(10),
  s_effdate date, s_enddate date);
create table if not exists tsm (s_type varchar(10), s_sharecode varchar(20), s_effdate date, s_enddate date, s_margrate numeric);
create table if not exists tsp (s_sharecode varchar(20), s_closedate date, s_closeprice numeric, s_bidprice numeric, s_offerprice numeric);
create table if not exists tnst (s_sharecode varchar(20), s_multiplier numeric);
create table if not exists tnvtf (s_sharecode varchar(20), s_localshare varchar(20), s_trusteeid varchar(20));
create table if not exists tmt (s_tableclass varchar(20), s_reftype varchar(20), s_purpose varchar(20), s_loctype varchar(20),
  s_sharenetflag varchar(10), s_inflag varchar(10), s_match_set varchar(20));
create table if not exists tcu (s_tableclass varchar(20), s_reftype varchar(20), s_purpose varchar(20), s_cutorder integer);
-- system settings read by DBLibrary.getTCC2String
create table if not exists tcc2 (s_code varchar(50), s_subcode varchar(50), s_value varchar(400), s_effdate date, s_enddate date);

create or replace view vtcust as select s_custcode v_custcode, s_customer v_customer, s_custtype v_custtype, s_checkdgt v_checkdgt,
  s_name v_name, s_lname v_lname, s_lsurname v_lsurname, s_ename v_ename, s_esurname v_esurname, s_efullname v_efullname from tcust;
create or replace view vtcustcode as select s_custcode v_custcode, s_cardid v_cardid from tcustcode;
create or replace view vtcustinfo as select s_custcode v_custcode, s_clienttype v_clienttype, s_custodianflag v_custodianflag,
  s_personcode v_personcode, s_subtype v_subtype, s_nationcode v_nationcode, s_settleid v_settleid, s_subledger v_subledger from tcustinfo;
create or replace view vtcustinfo2 as select s_custcode v_custcode from tcustinfo2;
create or replace view vtaccstatus as select a.s_custcode v_custcode, s.s_account v_account, s.s_xchgmkt v_xchgmkt,
  s.s_branch v_branch, s.s_mktid v_mktid from taccstatus s join tacc a on a.s_account = s.s_account;
create or replace view vtaccpayment as select a.s_custcode v_custcode, p.s_account v_account, p.s_bankcode v_bankcode,
  p.s_clearbankcode v_clearbankcode, p.s_bankcodeextra v_bankcodeextra, p.s_crosstype v_crosstype
  from taccpayment p join tacc a on a.s_account = p.s_account;
