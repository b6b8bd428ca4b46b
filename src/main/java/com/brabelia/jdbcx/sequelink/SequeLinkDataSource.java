/*
 * Holds the SequeLink-specific connection properties of an XA data source built on
 * BaseXADataSource, and writes them out in two forms. Each property is a nullable field with a
 * plain getter and setter, and null means the property was never set. implAddProperties copies
 * every non-null property into a JNDI Reference as a string address, which
 * SequeLinkDataSourceFactory reads back under the same names. implGetPropertyNameValuePairs
 * renders the same set as a semicolon-separated name=value string. XA work on connections from
 * this source goes through the SequeLinkImplXAResource returned by createImplXAResource.
 */
package com.brabelia.jdbcx.sequelink;

import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbcx.slbase.BaseImplXAResource;
import com.brabelia.jdbcx.slbase.BaseXADataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 *  Class that implements a datasource object
 */
public class SequeLinkDataSource 
extends BaseXADataSource 
{
   /**
    * Modifiable properties to override defaults
    */
   String DBUser;
   /**
    * Like DBUser above, these fields are package-private so that SequeLinkDataSourceFactory, in
    * the same package, can assign them directly when it rebuilds a data source from a Reference.
    */
   String DBPassword;
   String HUser;
   String HPassword;
   String newPassword;
   String serverDataSource;
   String networkProtocol;
   /**
    * Integer properties stay null until set, and both output methods skip them while they are
    * null.
    */
   Integer blockFetchForUpdate;
   Integer allowPrefetch;
   Integer transliterationWorkaroundServer;
   Integer SLKStaticCursorLongColBuffLen;
   String cipherSuites;
   String certificateChecker;
   String IIOPObjectKey;
   String IIOPOperationTarget;
   Integer ORANumber0IsNumeric;
   Integer MSSMapLongToDecimal;
   String applicationName;

   /**
    *  Creates an instance of the SequeLinkImplXAResource object, which extends
    *  the base implementation of XAResource
    */
   protected BaseImplXAResource createImplXAResource(BaseConnection conn)
   {
        // Wraps the given connection in a SequeLinkImplXAResource, whose methods cast it to
        // SequeLinkConnection, so the connection passed here has to be of that type.
        return new SequeLinkImplXAResource(conn);
   }

   //datasource property setters and getters

   public String getDBUser()
   {
      return DBUser;
   }
   
   /**
    * Setters store the value as given with no validation; passing null unsets the property, so it
    * is left out of both the Reference and the name-value string.
    */
   public void setDBUser(String DBUser)
   {
      this.DBUser = DBUser;
   }
   
   public String getDBPassword()
   {
      return DBPassword;
   }
   
   public void setDBPassword(String DBPassword)
   {
      this.DBPassword = DBPassword;
   }   
      
   public String getHUser()
   {
      return HUser;
   }
   
   public void setHUser(String HUser)
   {
      this.HUser = HUser;
   }
   
   public String getHPassword()
   {
      return HPassword;
   }
   
   public void setHPassword(String HPassword)
   {
      this.HPassword = HPassword;
   }
   
   public String getNewPassword()
   {
      return newPassword;
   }
   
   public void setNewPassword(String newPassword)
   {
      this.newPassword = newPassword;
   }
   
   public String getServerDataSource()
   {
      return serverDataSource;
   }
   
   public void setServerDataSource(String serverDataSource)
   {
      this.serverDataSource = serverDataSource;
   }
   
   public String getNetworkProtocol()
   {
      return networkProtocol;
   }
   
   public void setNetworkProtocol(String networkProtocol)
   {
      this.networkProtocol = networkProtocol;
   }
   
   public Integer getBlockFetchForUpdate()
   {
      return blockFetchForUpdate;
   }
   
   public void setBlockFetchForUpdate(Integer blockFetchForUpdate)
   {
      this.blockFetchForUpdate = blockFetchForUpdate;
   }
   
   public Integer getAllowPrefetch()
   {
      return allowPrefetch;
   }
   
   public void setAllowPrefetch(Integer allowPrefetch)
   {
      this.allowPrefetch = allowPrefetch;
   }
   
   public Integer getTransliterationWorkaroundServer()
   {
      return transliterationWorkaroundServer;
   }
   
   public void setTransliterationWorkaroundServer(Integer transliterationWorkaroundServer)
   {
      this.transliterationWorkaroundServer = transliterationWorkaroundServer;
   }
   
   public Integer getSLKStaticCursorLongColBuffLen()
   {
      return SLKStaticCursorLongColBuffLen;
   }
   
   public void setSLKStaticCursorLongColBuffLen(Integer SLKStaticCursorLongColBuffLen)
   {
      this.SLKStaticCursorLongColBuffLen = SLKStaticCursorLongColBuffLen;
   }
   
   public String getCipherSuites()
   {
      return cipherSuites;
   }
   
   public void setCipherSuites(String cipherSuites)
   {
      this.cipherSuites = cipherSuites;
   }
   
   public String getCertificateChecker()
   {
      return certificateChecker;
   }
   
   public void setCertificateChecker(String certificateChecker)
   {
      this.certificateChecker = certificateChecker;
   }
   
   public String getIIOPObjectKey()
   {
      return IIOPObjectKey;
   }
   
   public void setIIOPObjectKey(String IIOPObjectKey)
   {
      this.IIOPObjectKey = IIOPObjectKey;
   }
   
   public String getIIOPOperationTarget()
   {
      return IIOPOperationTarget;
   }
   
   public void setIIOPOperationTarget(String IIOPOperationTarget)
   {
      this.IIOPOperationTarget = IIOPOperationTarget;
   }
   
   public Integer getORANumber0IsNumeric()
   {
      return ORANumber0IsNumeric;
   }
   
   public void setORANumber0IsNumeric(Integer ORANumber0IsNumeric)
   {
      this.ORANumber0IsNumeric = ORANumber0IsNumeric;
   }
   
   public Integer getMSSMapLongToDecimal()
   {
      return MSSMapLongToDecimal;
   }
   
   public void setMSSMapLongToDecimal(Integer MSSMapLongToDecimal)
   {
      this.MSSMapLongToDecimal = MSSMapLongToDecimal;
   }
   
   public String getApplicationName()
   {
      return applicationName;
   }
   
   public void setApplicationName(String applicationName)
   {
      this.applicationName = applicationName;
   }

   /**
    * Adds one StringRefAddr per non-null property, using the field name as the address type. These
    * types must match the names SequeLinkDataSourceFactory.implLoadProperties looks up, or the
    * property will not come back from a bind and lookup. Unset properties add nothing, so the
    * factory finds no address for them and leaves the field null.
    */
   protected void implAddProperties(Reference ref)
   {
       //add modifiable properties
       if (DBUser != null)
           ref.add(new StringRefAddr("DBUser", DBUser));
       
       // Password properties go into the Reference as the plain strings they were set to.
       if (DBPassword != null)
           ref.add(new StringRefAddr("DBPassword", DBPassword));
       
       if (HUser != null)
           ref.add(new StringRefAddr("HUser", HUser));
       
       if (HPassword != null)
           ref.add(new StringRefAddr("HPassword", HPassword));
       
       if (newPassword != null)
           ref.add(new StringRefAddr("newPassword", newPassword));
       
       if (serverDataSource != null)
           ref.add(new StringRefAddr("serverDataSource", serverDataSource));
       
       if (networkProtocol != null)
           ref.add(new StringRefAddr("networkProtocol", networkProtocol));
       
       // Integer properties are written as their decimal text, for example 5 becomes "5", which
       // the factory parses back with new Integer.
       if (blockFetchForUpdate != null)
           ref.add(new StringRefAddr("blockFetchForUpdate", blockFetchForUpdate.toString()));
       
       if (allowPrefetch != null)
           ref.add(new StringRefAddr("allowPrefetch", allowPrefetch.toString()));
       
       if (transliterationWorkaroundServer != null)
           ref.add(new StringRefAddr("transliterationWorkaroundServer", transliterationWorkaroundServer.toString()));
       
       if (SLKStaticCursorLongColBuffLen != null)
           ref.add(new StringRefAddr("SLKStaticCursorLongColBuffLen", SLKStaticCursorLongColBuffLen.toString()));
       
       if (cipherSuites != null)
           ref.add(new StringRefAddr("cipherSuites", cipherSuites));
       
       if (certificateChecker != null)
           ref.add(new StringRefAddr("certificateChecker", certificateChecker));
       
       if (IIOPObjectKey != null)
           ref.add(new StringRefAddr("IIOPObjectKey", IIOPObjectKey));
       
       if (IIOPOperationTarget != null)
           ref.add(new StringRefAddr("IIOPOperationTarget", IIOPOperationTarget));
       
       if (ORANumber0IsNumeric != null)
           ref.add(new StringRefAddr("ORANumber0IsNumeric", ORANumber0IsNumeric.toString()));
       
       if (MSSMapLongToDecimal != null)
           ref.add(new StringRefAddr("MSSMapLongToDecimal", MSSMapLongToDecimal.toString()));
       
       if (applicationName != null)
           ref.add(new StringRefAddr("applicationName", applicationName.toString()));
   
   }

   /**
    * Builds name=value pairs for every non-null property, in field order and separated by
    * semicolons, and returns null instead of an empty string when nothing is set. For example,
    * with only DBUser set to u1 and allowPrefetch set to 1, the result is
    * DBUser=u1;allowPrefetch=1. Values are appended as they are, so a value containing a semicolon
    * or an equals sign is not escaped.
    */
   protected String implGetPropertyNameValuePairs() throws SQLException
   {
       //add modifiable properties
       String nameValuePairs = "";
       
       // The separator is added only when the string already holds a pair, so the first pair gets
       // none and no trailing semicolon is produced.
       if (DBUser != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "DBUser=" + DBUser;
       
       if (DBPassword != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "DBPassword=" + DBPassword;
       
       if (HUser != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "HUser=" + HUser;
       
       if (HPassword != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "HPassword=" + HPassword;
       
       if (newPassword != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "newPassword=" + newPassword;
       
       if (serverDataSource != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "serverDataSource=" + serverDataSource;
       
       if (networkProtocol != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "networkProtocol=" + networkProtocol;
       
       // String concatenation renders Integer values in decimal.
       if (blockFetchForUpdate != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "blockFetchForUpdate=" + blockFetchForUpdate;
       
       if (allowPrefetch != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "allowPrefetch=" + allowPrefetch;
       
       if (transliterationWorkaroundServer != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "transliterationWorkaroundServer=" + transliterationWorkaroundServer;
       
       if (SLKStaticCursorLongColBuffLen != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "SLKStaticCursorLongColBuffLen=" + SLKStaticCursorLongColBuffLen;
       
       if (cipherSuites != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "cipherSuites=" + cipherSuites;
       
       if (certificateChecker != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "certificateChecker=" + certificateChecker;
       
       if (IIOPObjectKey != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "IIOPObjectKey=" + IIOPObjectKey;
       
       if (IIOPOperationTarget != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "IIOPOperationTarget=" + IIOPOperationTarget;
       
       if (ORANumber0IsNumeric != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "ORANumber0IsNumeric=" + ORANumber0IsNumeric;
       
       if (MSSMapLongToDecimal != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "MSSMapLongToDecimal=" + MSSMapLongToDecimal;
       
       if (applicationName != null)
           nameValuePairs += (nameValuePairs.length() == 0 ? "" : ";") + "applicationName=" + applicationName;
       
       // An empty result means no property was set, and callers get null rather than "".
       return nameValuePairs.length() == 0 ? null : nameValuePairs;
   }

}
