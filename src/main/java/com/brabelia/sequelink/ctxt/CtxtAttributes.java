/*
 * Names the connection attributes as string constants, each spelled the same as its identifier,
 * and declares how their values are read and written. Logins come as three user/password pairs
 * (USER, HUSER and DBUSER), plus a separate new password. String options are accessed as String
 * and numeric options as boxed Integer, so an implementation can hold null for them. Server data
 * source attributes travel as AttribList. Extending SspAttributes means implementers must satisfy
 * that interface too.
 */
package com.brabelia.sequelink.ctxt;

import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.sequelink.ssp.SspAttributes;

public interface CtxtAttributes extends SspAttributes{

   /**
    * NETWORKPROTOCOL, PORTNUMBER and SERVERNAME have no accessors in this interface.
    */
   public static final String NETWORKPROTOCOL = "NETWORKPROTOCOL";
   public static final String PORTNUMBER = "PORTNUMBER";
   public static final String SERVERNAME = "SERVERNAME";
   public static final String DATABASENAME = "DATABASENAME";
   public static final String USER = "USER";
   public static final String PASSWORD = "PASSWORD";
   public static final String HUSER = "HUSER";
   public static final String HPASSWORD = "HPASSWORD";
   public static final String DBUSER = "DBUSER";
   public static final String DBPASSWORD = "DBPASSWORD";
   public static final String SERVERDATASOURCE = "SERVERDATASOURCE";
   public static final String BLOCKFETCHFORUPDATE = "BLOCKFETCHFORUPDATE";
   public static final String SLKSTATICCURSORLONGCOLBUFFLEN = "SLKSTATICCURSORLONGCOLBUFFLEN";
   public static final String NEWPASSWORD = "NEWPASSWORD";
   public static final String ORANUMBER0ISNUMERIC = "ORANUMBER0ISNUMERIC";
   public static final String MSSMAPLONGTODECIMAL = "MSSMAPLONGTODECIMAL";
   public static final String APPLICATIONNAME = "APPLICATIONNAME";
   public static final String ALLOWPREFETCH = "ALLOWPREFETCH";
   public static final String TRANSLITERATIONWASERVER = "TRANSLITERATIONWASERVER";
   public static final String WABADDESCRIBEPARAM54 = "WABADDESCRIBEPARAM54";


   public String getDatabaseName();

   public void setDatabaseName(String dbName);

   public String getUser();

   public void setUser(String user);

   public String getPassword();

   public void setPassword(String password);

   /**
    * getUrl has no matching constant or setter, and getApplicationName has no setter, so both are
    * read-only here.
    */
   public String getUrl();

   public String getDBUser();

   public void setDBUser(String dbUser);

   public String getDBPassword();

   public void setDBPassword(String dbPassword);

   public String getHUser();

   public void setHUser(String hUser);

   public String getHPassword();

   public void setHPassword(String hPassword);

   public String getNewPassword();

   public void setNewPassword(String newPassword);

   public AttribList getSDSAttributes();

   public void setSDSAttributes(AttribList attribs);

   /**
    * Unlike getSDSAttributes, both 54 getters take an AttribList argument as well as returning
    * one.
    */
   public AttribList getSDSAttributes54(AttribList attribs);

   public void setSDSAttributes54(AttribList attribs);

   public AttribList getSDSAttributes54Only(AttribList attribs);

   public void setSDSAttributes54Only(AttribList attribs);

   public String getServerDataSource();

   public void setServerDataSource(String serverDataSource);

   public Integer getBlockFetchForUpdate();

   public void setBlockFetchForUpdate(Integer blockFetchForUpdate);

   public Integer getSLKStaticCursorLongColBuffLen();

   public void setSLKStaticCursorLongColBuffLen(Integer
         slkStaticCursorLongColBuffLen);

   public Integer getORANumber0IsNumeric();

   public void setORANumber0IsNumeric(Integer oraNumber0IsNumeric);

   public Integer getMSSMapLongToDecimal();

   public void setMSSMapLongToDecimal(Integer mssMapLongToDecimal);

   public String getApplicationName();

   public Integer getAllowPreFetch();

   public void setAllowPreFetch(Integer allowPreFetch);

   public Integer getTransliterationWorkaroundServer();

   public void setTransliterationWorkaroundServer(Integer
         transliterationWorkaroundServer);

   public Integer getWABadDescribeParam54();

   public void setWABadDescribeParam54(Integer waBadDescribeParam54);

}
