-- Tables of com/elratia/network/access/dbmap.xml for the tests (PostgreSQL), in schema NETLIB.
-- Booleans are stored as T/F, as SQLManagerHelper writes them.
CREATE SCHEMA IF NOT EXISTS netlib;
DROP TABLE IF EXISTS netlib.rbncs;
CREATE TABLE netlib.rbncs (
  cspiid integer,
  csname varchar(1024) default '',
  csaname varchar(1024) default '',
  csdesc varchar(1024) default '',
  cshostvisibilityoid integer,
  csaspgroupname varchar(1024) default '',
  csalternatehostpiid integer,
  csalternatehostaddress varchar(1024) default '',
  csalternatehostport integer,
  csport integer,
  csnotifyport integer,
  csprimaryhostpiid integer,
  csprimaryhostaddress varchar(1024) default '',
  csprimaryhostport integer,
  cstimezone integer,
  cssiid integer,
  csusesecure char(1),
  cscertificateexpiration varchar(1024) default '',
  csishost integer,
  csstate integer,
  cslastknownrelmod varchar(1024) default '',
  cslicensetext varchar(1024) default '',
  cslicensetype integer,
  csenableperformancemetricsthresholds char(1),
  cscollectperformancemetrics char(1),
  csperformancemetricscollectioninterval integer,
  cssnmpagentaddress varchar(1024) default '',
  cssnmpeventtype integer,
  csdosnmpv3 char(1),
  cssnmpsecurityname varchar(1024) default '',
  cssnmpauthorizationpassphrase varchar(1024) default '',
  cssnmpauthorizationprotocol varchar(1024) default '',
  cssnmpprivacypassphrase varchar(1024) default '',
  cssnmpprivacyprotocol varchar(1024) default '',
  csproductmetricscollectiontime varchar(1024) default '',
  csproductmetricspurgeinterval integer,
  csperformancemetricsdetailspurgeinterval integer,
  csperformancemetricssummarypurgeinterval integer
);
DROP TABLE IF EXISTS netlib.rbnsys;
CREATE TABLE netlib.rbnsys (
  syssiid integer,
  sysname varchar(1024) default '',
  sysaliasname varchar(1024) default '',
  sysdescription varchar(1024) default '',
  sysaddress varchar(1024) default '',
  systimezone integer,
  syshardwarekey varchar(1024) default '',
  sysosname varchar(1024) default '',
  sysostype integer,
  sysdateformat varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnprd;
CREATE TABLE netlib.rbnprd (
  prdpiid integer,
  prdname varchar(1024) default '',
  prdaliasname varchar(1024) default '',
  prddesc varchar(1024) default '',
  prdrelmod varchar(1024) default '',
  prdlocation varchar(1024) default '',
  prdnpiid integer,
  prdsiid integer,
  prdcode varchar(1024) default '',
  prdescalateattention char(1),
  prdescalateinformational char(1),
  prdescalatewarning char(1),
  prdcollectmetrics char(1)
);
DROP TABLE IF EXISTS netlib.rbnpwd;
CREATE TABLE netlib.rbnpwd (
  pwdsiid integer,
  pwdname varchar(1024) default '',
  pwdpass varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnhv;
CREATE TABLE netlib.rbnhv (
  hvoid serial primary key,
  hvname varchar(1024) default '',
  hvaliasname varchar(1024) default '',
  hvdescription varchar(1024) default '',
  hvhostaddress varchar(1024) default '',
  hvhostport integer,
  hvincludenodes char(1)
);
DROP TABLE IF EXISTS netlib.rbnaq;
CREATE TABLE netlib.rbnaq (
  aqoid serial primary key,
  aqstatusoid integer,
  aqacknowledgedby varchar(1024) default '',
  aqreply varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbntm;
CREATE TABLE netlib.rbntm (
  tmoid serial primary key,
  tmcommunityname varchar(1024) default '',
  tmmanageraddress varchar(1024) default '',
  tmportnumber integer,
  tmtimeout integer,
  tmsecureusername varchar(1024) default '',
  tmsecureauthorizationpassphrase varchar(1024) default '',
  tmsecureauthorizationprotocol varchar(1024) default '',
  tmsecureprivacypassphrase varchar(1024) default '',
  tmsecureprivacyprotocol varchar(1024) default '',
  tmusesnmpv3 char(1),
  tmpoid integer
);
DROP TABLE IF EXISTS netlib.rbnstm;
CREATE TABLE netlib.rbnstm (
  stmoid serial primary key,
  stmcommunityname varchar(1024) default '',
  stmmanageraddress varchar(1024) default '',
  stmportnumber integer,
  stmtimeout integer,
  stmsecureusername varchar(1024) default '',
  stmsecureauthorizationpassphrase varchar(1024) default '',
  stmsecureauthorizationprotocol varchar(1024) default '',
  stmsecureprivacypassphrase varchar(1024) default '',
  stmsecureprivacyprotocol varchar(1024) default '',
  stmusesnmpv3 char(1),
  stmpoid integer
);
DROP TABLE IF EXISTS netlib.rbnev;
CREATE TABLE netlib.rbnev (
  evoid serial primary key,
  evackw char(1),
  evackuser varchar(1024) default '',
  evackdt timestamp,
  evalertmessageid integer,
  evhostdate timestamp,
  evdate timestamp,
  evesdate timestamp,
  evhpiid integer,
  evnpiid integer,
  evsev varchar(1024) default '',
  evrpysts varchar(1024) default '',
  evtext varchar(1024) default '',
  evpiid integer,
  evsiid integer,
  evstatuskeydata varchar(1024) default '',
  evname varchar(1024) default '',
  evjobname varchar(1024) default '',
  evjobnumber varchar(1024) default '',
  evassignedto varchar(1024) default '',
  evticket varchar(1024) default '',
  evnotes varchar(1024) default '',
  evjobuser varchar(1024) default '',
  evreplyoptions varchar(1024) default '',
  evnoderequestoid integer,
  evnodename varchar(1024) default '',
  evtablerow integer
);
DROP TABLE IF EXISTS netlib.rbneh;
CREATE TABLE netlib.rbneh (
  ehoid serial primary key,
  eheventdatetime timestamp,
  ehsoid integer,
  ehtext varchar(1024) default '',
  ehtype integer
);
DROP TABLE IF EXISTS netlib.rbneq;
CREATE TABLE netlib.rbneq (
  eqoid serial primary key,
  eqnodedatetime timestamp,
  eqseverity varchar(1024) default '',
  eqnodename varchar(1024) default '',
  eqsiid integer,
  eqtext varchar(1024) default '',
  eqrequestkey varchar(1024) default '',
  eqproductname varchar(1024) default '',
  eqjobname varchar(1024) default '',
  eqjobnumber varchar(1024) default '',
  eqjobuser varchar(1024) default '',
  eqlocation varchar(1024) default '',
  eqsourceproductiid integer,
  eqnpiid integer,
  eqreplyrequired char(1),
  eqreplyoptions varchar(1024) default '',
  eqprocessedbyhost char(1),
  eqrequestmode integer,
  eqpiid integer
);
DROP TABLE IF EXISTS netlib.rbnpd;
CREATE TABLE netlib.rbnpd (
  pdoid serial primary key,
  pdname varchar(1024) default '',
  pdaliasname varchar(1024) default '',
  pddescription varchar(1024) default '',
  pdescalatealert char(1),
  pdescalatesnmp char(1),
  pdescalatesnmpv3 char(1),
  pdescalateuserexitprogram char(1),
  pdtype varchar(1024) default '',
  pdlocation varchar(1024) default '',
  pdproductcode varchar(1024) default '',
  pdstatusretention integer,
  pdescalateattention char(1),
  pdescalateinformational char(1),
  pdescalatewarning char(1),
  pdescalatealertwaittime integer,
  pdescalatesnmpwaittime integer,
  pdescalatesnmpv3waittime integer,
  pdescalateuserexitprogramwaittime integer,
  pdescalateprogram varchar(1024) default '',
  pdescalateprogramlibrary varchar(1024) default '',
  pdescalatedevice varchar(1024) default '',
  pdcancollectmetrics char(1),
  pdrelmoddataareaname varchar(1024) default '',
  pdproductmasterrelmoddataareaname varchar(1024) default '',
  pdproductmasterlibrary varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnua;
CREATE TABLE netlib.rbnua (
  uaoid serial primary key,
  uaname varchar(1024) default '',
  uaaliasname varchar(1024) default '',
  uadescription varchar(1024) default '',
  uaescalatealert char(1),
  uaescalatesnmp char(1),
  uaescalatesnmpv3 char(1),
  uaescalateuserexitprogram char(1),
  uatype varchar(1024) default '',
  ualocation varchar(1024) default '',
  uaproductcode varchar(1024) default '',
  uastatusretention integer,
  uaescalateattention char(1),
  uaescalateinformational char(1),
  uaescalatewarning char(1),
  uaescalatealertwaittime integer,
  uaescalatesnmpwaittime integer,
  uaescalatesnmpv3waittime integer,
  uaescalateuserexitprogramwaittime integer,
  uaescalateprogram varchar(1024) default '',
  uaescalateprogramlibrary varchar(1024) default '',
  uaescalatedevice varchar(1024) default '',
  uacancollectmetrics char(1)
);
DROP TABLE IF EXISTS netlib.rbnpfrd;
CREATE TABLE netlib.rbnpfrd (
  pfrdsiid integer,
  pfrdndate timestamp,
  pfrdhdate timestamp,
  pfrdcymd integer,
  pfrdcdate timestamp,
  pfrdcint integer,
  pfrdord varchar(1024) default '',
  pfrdkey integer,
  pfrddata real,
  pfrddatac varchar(1024) default '',
  pfrdstsflg varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnpfrq;
CREATE TABLE netlib.rbnpfrq (
  pfrqoid serial primary key,
  pfrqmetricskey integer,
  pfrqnodedatetime timestamp,
  pfrqcollectionservicesdatetime timestamp,
  pfrqcollectionintervalnumber integer,
  pfrqordinalkey varchar(1024) default '',
  pfrqnumericdata real,
  pfrqalphanumericdata varchar(1024) default '',
  pfrqrequestoid integer,
  pfrqprocessedbyhost char(1),
  pfrqsiid integer,
  pfrqstatusseverity varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnpmt;
CREATE TABLE netlib.rbnpmt (
  pmtoid serial primary key,
  pmtsiid integer,
  pmtkey integer,
  pmtordinalkey varchar(1024) default '',
  pmtattentionenabled char(1),
  pmtattentionvalue real,
  pmtwarningenabled char(1),
  pmtwarningvalue real,
  pmtinformationalenabled char(1),
  pmtinformationalvalue real
);
DROP TABLE IF EXISTS netlib.rbnpmd;
CREATE TABLE netlib.rbnpmd (
  pmdpiid integer,
  pmdkey integer,
  pmdndate timestamp,
  pmdhdate timestamp,
  pmdcollectiondate integer,
  pmdsourceproductiid integer,
  pmdnodesourceproductiid integer,
  pmdproductcode varchar(1024) default '',
  pmddata integer,
  pmdnoderequestoid integer
);
DROP TABLE IF EXISTS netlib.rbnmdq;
CREATE TABLE netlib.rbnmdq (
  mdqoid serial primary key,
  mdqmetricskey integer,
  mdqhostdatetime timestamp,
  mdqnodedatetime timestamp,
  mdqsourceproductiid integer,
  mdqmetricsdata integer,
  mdqrequestoid integer,
  mdqprocessedbyhost char(1)
);
DROP TABLE IF EXISTS netlib.rbncq;
CREATE TABLE netlib.rbncq (
  cqoid serial primary key,
  cqdate timestamp,
  cqccsid integer,
  cqprocessedbyhost char(1)
);
DROP TABLE IF EXISTS netlib.rbndlh;
CREATE TABLE netlib.rbndlh (
  dlhoid serial primary key,
  dlhname varchar(1024) default '',
  dlhaliasname varchar(1024) default '',
  dlhdesc varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnlpk;
CREATE TABLE netlib.rbnlpk (
  lpkoid serial primary key,
  lpkdata varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnsu;
CREATE TABLE netlib.rbnsu (
  suoid serial primary key,
  suname varchar(1024) default '',
  sualiasname varchar(1024) default '',
  sudescription varchar(1024) default '',
  suroleoid integer
);
DROP TABLE IF EXISTS netlib.rbnsr;
CREATE TABLE netlib.rbnsr (
  sroid serial primary key,
  srname varchar(1024) default '',
  sraliasname varchar(1024) default '',
  srdescription varchar(1024) default '',
  srtype integer
);
DROP TABLE IF EXISTS netlib.rbnss;
CREATE TABLE netlib.rbnss (
  ssoid serial primary key,
  ssusesecurity char(1)
);
DROP TABLE IF EXISTS netlib.rbnsoh;
CREATE TABLE netlib.rbnsoh (
  sohoid serial primary key,
  sohname varchar(1024) default '',
  sohaliasname varchar(1024) default '',
  sohdescription varchar(1024) default '',
  sohtype integer
);
DROP TABLE IF EXISTS netlib.rbnsod;
CREATE TABLE netlib.rbnsod (
  sodoid serial primary key,
  sodroid integer,
  sodhoid integer,
  sodrights integer
);
DROP TABLE IF EXISTS netlib.rbnidh;
CREATE TABLE netlib.rbnidh (
  idhoid serial primary key,
  idhnewid integer,
  idholdid integer,
  idhtype integer
);
DROP TABLE IF EXISTS netlib.rbncl;
CREATE TABLE netlib.rbncl (
  cllicenseoid serial primary key,
  clsystemiid integer,
  clproductcode varchar(1024) default '',
  cllicensecode varchar(1024) default '',
  clhardwarekey varchar(1024) default ''
);
DROP TABLE IF EXISTS netlib.rbnprt;
CREATE TABLE netlib.rbnprt (
  prtoid serial primary key,
  prtproductname varchar(1024) default '',
  prtproductrelease varchar(1024) default '',
  prtmasterfilename varchar(1024) default '',
  prtmasterlibraryname varchar(1024) default '',
  prtfilename varchar(1024) default '',
  prtproductlibraryname varchar(1024) default '',
  prtrecordsize integer,
  prtproductprefix varchar(1024) default '',
  prtpgmxlatedbfile varchar(1024) default '',
  prtlibxlatedbfile varchar(1024) default '',
  prtpgmxlatetransfile varchar(1024) default '',
  prtlibxlatetransfile varchar(1024) default '',
  prtpgmxlatetorbnbr varchar(1024) default '',
  prtlibxlatetorbnbr varchar(1024) default '',
  prtfiledescription varchar(1024) default '',
  prtdisplayfilename varchar(1024) default '',
  prtdisplayfilelibrary varchar(1024) default '',
  prtpgmtoreverspktshost varchar(1024) default '',
  prtlibforreverspktshost varchar(1024) default '',
  prtpgmtorevpktsnode varchar(1024) default '',
  prtlibforrevpktsnode varchar(1024) default '',
  prtrecordtype varchar(1024) default '',
  prtdisplaypgmname varchar(1024) default '',
  prtdisplaypgmlibname varchar(1024) default '',
  prtpositionofiofield integer,
  prtioupdated integer
);
DROP TABLE IF EXISTS netlib.rbnpsc;
CREATE TABLE netlib.rbnpsc (
  pscoid serial primary key,
  pscattn integer,
  pscwarn integer,
  pscinfo integer
);
DROP TABLE IF EXISTS netlib.rbntq;
CREATE TABLE netlib.rbntq (
  tqoid serial primary key,
  tqjobname varchar(1024) default '',
  tqjobnumber varchar(1024) default '',
  tqjobuser varchar(1024) default '',
  tqsourceproductiid integer,
  tqmessageid varchar(1024) default '',
  tqnodedatetime timestamp,
  tqreplyoptions varchar(1024) default '',
  tqseverity varchar(1024) default '',
  tqstatuskeydata varchar(1024) default '',
  tqstatusoid integer,
  tqtext varchar(1024) default '',
  tqtype integer,
  tqsystemiid integer,
  tqmessagecentername varchar(1024) default '',
  tqmessagequeuelibrary varchar(1024) default '',
  tqmessagequeuename varchar(1024) default '',
  tqmessagesetname varchar(1024) default '',
  tqmessagestatus varchar(1024) default '',
  tqmessageseverity integer
);
DROP TABLE IF EXISTS netlib.rbnstq;
CREATE TABLE netlib.rbnstq (
  stqoid serial primary key,
  stqjobname varchar(1024) default '',
  stqjobnumber varchar(1024) default '',
  stqjobuser varchar(1024) default '',
  stqsourceproductiid integer,
  stqmessageid varchar(1024) default '',
  stqnodedatetime timestamp,
  stqreplyoptions varchar(1024) default '',
  stqseverity varchar(1024) default '',
  stqstatuskeydata varchar(1024) default '',
  stqstatusoid integer,
  stqtext varchar(1024) default '',
  stqtype integer,
  stqsystemiid integer,
  stqmessagecentername varchar(1024) default '',
  stqmessagequeuelibrary varchar(1024) default '',
  stqmessagequeuename varchar(1024) default '',
  stqmessagesetname varchar(1024) default '',
  stqmessagestatus varchar(1024) default '',
  stqmessageseverity integer
);
DROP TABLE IF EXISTS netlib.rbnpkh;
CREATE TABLE netlib.rbnpkh (
  pkhoid serial primary key,
  pkhname varchar(1024) default '',
  pkhaliasname varchar(1024) default '',
  pkhdesc varchar(1024) default '',
  pkhprhoid integer,
  pkhcrtdt timestamp,
  pkhcrtr varchar(1024) default '',
  pkhinsdt timestamp,
  pkhtype integer,
  pkhlegacy char(1)
);
DROP TABLE IF EXISTS netlib.rbnpkd;
CREATE TABLE netlib.rbnpkd (
  pkdoid serial primary key,
  pkdpkhoid integer,
  pkdsiid integer,
  pkdprdpiid integer,
  pkdinsdt timestamp,
  pkdlegacy char(1),
  pkdstatus integer,
  pkdisnow char(1)
);
DROP TABLE IF EXISTS netlib.rbnpdh;
CREATE TABLE netlib.rbnpdh (
  pdhoid serial primary key,
  pdhpkdoid integer,
  pdhoccurrencedescription varchar(1024) default '',
  pdhoccurrenceuser varchar(1024) default '',
  pdhoccurrencedatetime timestamp
);
DROP TABLE IF EXISTS netlib.rbnpke;
CREATE TABLE netlib.rbnpke (
  pkeoid serial primary key,
  pkename varchar(1024) default '',
  pkealiasname varchar(1024) default '',
  pkedescription varchar(1024) default '',
  pkeelementtype varchar(1024) default '',
  pkepkhoid integer
);
DROP TABLE IF EXISTS netlib.rbnpbi;
CREATE TABLE netlib.rbnpbi (
  pbipkdoid integer,
  pbipkhoid integer
);
