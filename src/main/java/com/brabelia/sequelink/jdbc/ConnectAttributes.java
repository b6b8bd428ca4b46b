/*
 * Holds one connection's settings as string properties in a case-insensitive sorted map and serves
 * them through typed getters and setters, so a value set under any spelling of a name reads back
 * under any other. Numeric settings are stored as text and parsed on each read, which is why
 * getNonNumeric exists: it finds a bad one before the parsing getters throw. getPropertyInfo
 * describes every known name for driver tools. The SDS methods turn selected numeric settings into
 * AttribList entries for the logon, unless a caller has installed ready-made lists, which then
 * win.
 */
package com.brabelia.sequelink.jdbc;

import com.brabelia.sequelink.ctxt.CtxtAttributes;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.sequelink.ssp.Message;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The attributes of one connection, kept as connection properties under the names the
 * DataSource uses; names are matched without regard to case.
 */
public class ConnectAttributes implements CtxtAttributes {

   /** The property names, in the order getPropertyInfo() lists them. */
   private static final String[] NAMES = {
      "serverName", "portNumber", "databaseName", "user", "password", "DBUser", "DBPassword",
      "HUser", "HPassword", "newPassword", "serverDataSource", "networkProtocol",
      "blockFetchForUpdate", "allowPrefetch", "transliterationWorkaroundServer",
      "SLKStaticCursorLongColBuffLen", "cipherSuites", "certificateChecker", "IIOPObjectKey",
      "IIOPOperationTarget", "ORANumber0IsNumeric", "MSSMapLongToDecimal", "applicationName",
      "WABadDescribeParam54", "sequeLinkLogFile", "SSLDebug", "SSLVersions" };

   /** The properties that take a number. */
   private static final String[] INTEGERS = {
      "blockFetchForUpdate", "allowPrefetch", "transliterationWorkaroundServer",
      "SLKStaticCursorLongColBuffLen", "ORANumber0IsNumeric", "MSSMapLongToDecimal", "WABadDescribeParam54" };

   /**
    * Keyed with String.CASE_INSENSITIVE_ORDER, so "USER" and "user" hit one entry; a put on an
    * existing key replaces the value but keeps the first spelling as the key.
    */
   private TreeMap props = new TreeMap(String.CASE_INSENSITIVE_ORDER);
   /**
    * When set, getSDSAttributes returns it as is and ignores the properties it would otherwise be
    * built from.
    */
   private AttribList sdsAttributes;
   /**
    * When set, getSDSAttributes54 returns it and neither reads nor changes the list passed in.
    */
   private AttribList sdsAttributes54;
   /**
    * When set, getSDSAttributes54Only returns it instead of adding the two 5.4 options to the
    * caller's list.
    */
   private AttribList sdsAttributes54Only;

   public ConnectAttributes() {
   }

   /**
    * Sets a property; a null value removes it.
    */
   public void setProperty(String name, String value) {
      // Removing instead of storing null means a missing entry and a null value look the same to
      // every getter, which the integer and SDS code rely on to skip unset options.
      if (value == null) {
         props.remove(name);
      } else {
         props.put(name, value);
      }
   }

   public String getProperty(String name) {
      return (String) props.get(name);
   }

   /**
    * Copies every property of the set.
    */
   public void setProperties(Properties properties) {
      // Only the table's own entries are copied, since entrySet does not see values that live
      // solely in the defaults of the Properties; entries under other names stay as they were.
      Iterator it = properties.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry e = (Map.Entry) it.next();
         setProperty(e.getKey().toString(), e.getValue().toString());
      }
   }

   public DriverPropertyInfo[] getPropertyInfo() throws SQLException {
      // One entry per name in NAMES, in that order, each carrying the current value or null when
      // unset.
      DriverPropertyInfo[] infos = new DriverPropertyInfo[NAMES.length];
      for (int i = 0; i < NAMES.length; i++) {
         DriverPropertyInfo info = new DriverPropertyInfo(NAMES[i], getProperty(NAMES[i]));
         // The description is looked up under "prop." plus the name, for example
         // "prop.serverName".
         info.description = Message.Gen.getMessage("prop." + NAMES[i]);
         // Only the first two names, serverName and portNumber, are marked required.
         info.required = i < 2;
         infos[i] = info;
      }
      // Index 11 is networkProtocol in NAMES, so reordering that array must move this index too.
      infos[11].choices = new String[] { "socket", "ssl" };
      return infos;
   }

   private Integer getInteger(String name) {
      String value = getProperty(name);
      // Surrounding blanks are trimmed, so " 42 " reads as 42; unset gives null, and any other
      // text throws NumberFormatException.
      return value == null ? null : Integer.valueOf(value.trim());
   }

   /**
    * Returns the first property that takes a number but holds another value, or null.
    */
   public String getNonNumeric() {
      // Walks INTEGERS in order and stops at the first failure; with allowPrefetch set to "yes"
      // and blockFetchForUpdate set to "10", the result is "allowPrefetch". Unset properties pass.
      for (int i = 0; i < INTEGERS.length; i++) {
         try {
            getInteger(INTEGERS[i]);
         } catch (NumberFormatException e) {
            return INTEGERS[i];
         }
      }
      return null;
   }

   private void setInteger(String name, Integer value) {
      // A null Integer removes the property, so the matching getter returns null again.
      setProperty(name, value == null ? null : value.toString());
   }

   //################ NetAttributes ###########################################

   public String getServerName() { return getProperty("serverName"); }

   public void setServerName(String serverName) { setProperty("serverName", serverName); }

   /**
    * A port that is no number throws NumberFormatException, which the transport reports.
    */
   public int getPortNumberAsInt() { return Integer.parseInt(getProperty("portNumber").trim()); }

   /**
    * Stored as decimal text, the same form that getInteger and getPortNumberAsInt parse.
    */
   public void setPortNumber(int portNumber) { setProperty("portNumber", String.valueOf(portNumber)); }

   /**
    * "socket" unless another protocol is set.
    */
   public String getNetworkProtocol() {
      String protocol = getProperty("networkProtocol");
      // Any value that was set is returned as is, even one outside the socket and ssl choices
      // listed by getPropertyInfo.
      return protocol == null ? "socket" : protocol;
   }

   public void setNetworkProtocol(String networkProtocol) { setProperty("networkProtocol", networkProtocol); }

   public String getCipherSuites() { return getProperty("cipherSuites"); }

   public String getCertificateCheck() { return getProperty("certificateChecker"); }

   public String getSequeLinkLogFile() { return getProperty("sequeLinkLogFile"); }

   public String getIIOPObjectKey() { return getProperty("IIOPObjectKey"); }

   public String getIIOPOperationTarget() { return getProperty("IIOPOperationTarget"); }

   public String getSSLDebug() { return getProperty("SSLDebug"); }

   public String getSSLVersions() { return getProperty("SSLVersions"); }

   //################ CtxtAttributes ##########################################

   public String getDatabaseName() { return getProperty("databaseName"); }

   public void setDatabaseName(String dbName) { setProperty("databaseName", dbName); }

   public String getUser() { return getProperty("user"); }

   public void setUser(String user) { setProperty("user", user); }

   public String getPassword() { return getProperty("password"); }

   public void setPassword(String password) { setProperty("password", password); }

   public String getUrl() {
      return "jdbc:sequelink://" + getServerName() + ":" + getProperty("portNumber")
            + (getDatabaseName() == null ? "" : ";databaseName=" + getDatabaseName());
   }

   public String getDBUser() { return getProperty("DBUser"); }

   public void setDBUser(String dbUser) { setProperty("DBUser", dbUser); }

   public String getDBPassword() { return getProperty("DBPassword"); }

   public void setDBPassword(String dbPassword) { setProperty("DBPassword", dbPassword); }

   public String getHUser() { return getProperty("HUser"); }

   public void setHUser(String hUser) { setProperty("HUser", hUser); }

   public String getHPassword() { return getProperty("HPassword"); }

   public void setHPassword(String hPassword) { setProperty("HPassword", hPassword); }

   public String getNewPassword() { return getProperty("newPassword"); }

   public void setNewPassword(String newPassword) { setProperty("newPassword", newPassword); }

   /**
    * The server data source options of the logon, unless a list was set.
    */
   public AttribList getSDSAttributes() {
      // A list set through setSDSAttributes replaces the computed one entirely.
      if (sdsAttributes != null) {
         return sdsAttributes;
      }
      // A new list is built on every call and holds only the options that are set; a non-numeric
      // value makes the getters below throw NumberFormatException.
      AttribList attribs = new AttribList();
      addInteger(attribs, ConnectionContext.LOGON_BLOCKFETCHFORUPDATE, getBlockFetchForUpdate());
      addInteger(attribs, ConnectionContext.LOGON_SLKSTATICCURSORLONGCOLBUFFLEN, getSLKStaticCursorLongColBuffLen());
      addInteger(attribs, ConnectionContext.LOGON_ALLOWPREFETCH, getAllowPreFetch());
      return attribs;
   }

   public void setSDSAttributes(AttribList attribs) { sdsAttributes = attribs; }

   /**
    * Adds the options that servers from 5.4 on know to the list, unless a list was set.
    */
   public AttribList getSDSAttributes54(AttribList attribs) {
      // With a preset list, the attribs argument is ignored and left unchanged.
      if (sdsAttributes54 != null) {
         return sdsAttributes54;
      }
      return getSDSAttributes54Only(attribs);
   }

   public void setSDSAttributes54(AttribList attribs) { sdsAttributes54 = attribs; }

   public AttribList getSDSAttributes54Only(AttribList attribs) {
      if (sdsAttributes54Only != null) {
         return sdsAttributes54Only;
      }
      // Appends to the caller's list and returns that same list, so the list passed in is changed;
      // unset options add nothing.
      addInteger(attribs, ConnectionContext.LOGON_ORANUMBER0ISNUMERIC, getORANumber0IsNumeric());
      addInteger(attribs, ConnectionContext.LOGON_MSSMAPLONGTODECIMAL, getMSSMapLongToDecimal());
      return attribs;
   }

   public void setSDSAttributes54Only(AttribList attribs) { sdsAttributes54Only = attribs; }

   private static void addInteger(AttribList attribs, int key, Integer value) {
      // Null means the property is unset, and no entry is written for it.
      if (value != null) {
         attribs.addInteger(key, value.intValue());
      }
   }

   public String getServerDataSource() { return getProperty("serverDataSource"); }

   public void setServerDataSource(String serverDataSource) { setProperty("serverDataSource", serverDataSource); }

   public Integer getBlockFetchForUpdate() { return getInteger("blockFetchForUpdate"); }

   public void setBlockFetchForUpdate(Integer blockFetchForUpdate) { setInteger("blockFetchForUpdate", blockFetchForUpdate); }

   public Integer getSLKStaticCursorLongColBuffLen() { return getInteger("SLKStaticCursorLongColBuffLen"); }

   public void setSLKStaticCursorLongColBuffLen(Integer slkStaticCursorLongColBuffLen) {
      setInteger("SLKStaticCursorLongColBuffLen", slkStaticCursorLongColBuffLen);
   }

   public Integer getORANumber0IsNumeric() { return getInteger("ORANumber0IsNumeric"); }

   public void setORANumber0IsNumeric(Integer oraNumber0IsNumeric) { setInteger("ORANumber0IsNumeric", oraNumber0IsNumeric); }

   public Integer getMSSMapLongToDecimal() { return getInteger("MSSMapLongToDecimal"); }

   public void setMSSMapLongToDecimal(Integer mssMapLongToDecimal) { setInteger("MSSMapLongToDecimal", mssMapLongToDecimal); }

   public String getApplicationName() { return getProperty("applicationName"); }

   public Integer getAllowPreFetch() { return getInteger("allowPrefetch"); }

   public void setAllowPreFetch(Integer allowPreFetch) { setInteger("allowPrefetch", allowPreFetch); }

   public Integer getTransliterationWorkaroundServer() { return getInteger("transliterationWorkaroundServer"); }

   public void setTransliterationWorkaroundServer(Integer transliterationWorkaroundServer) {
      setInteger("transliterationWorkaroundServer", transliterationWorkaroundServer);
   }

   public Integer getWABadDescribeParam54() { return getInteger("WABadDescribeParam54"); }

   public void setWABadDescribeParam54(Integer waBadDescribeParam54) { setInteger("WABadDescribeParam54", waBadDescribeParam54); }
}
