/*
 * Rebuilds the SequeLink-specific properties of a data source from a JNDI Reference, reading back
 * the address types that SequeLinkDataSource.implAddProperties writes. Each property is read in
 * its own try block, so a missing address leaves only that field unchanged and the rest still
 * load.
 */
package com.brabelia.jdbcx.sequelink;

import com.brabelia.jdbcx.slbase.BaseDataSource;
import com.brabelia.jdbcx.slbase.BaseDataSourceFactory;

import javax.naming.Reference;

/**
 *  Class that implements a datasource factory object
 */
public class SequeLinkDataSourceFactory 
extends BaseDataSourceFactory
{

   /**
    * Create the datasource using data from the referenceObject
    */
   protected void implLoadProperties(Reference ref, BaseDataSource ds)
   {
       // The cast throws ClassCastException if the base factory hands over any other
       // BaseDataSource. The fields are then set directly, which works because they are
       // package-private in this package.
       SequeLinkDataSource myDS = (SequeLinkDataSource) ds;
       
       //load modifiable properties
       try
       {
           // Reference.get returns null when no address of that type exists, so getContent throws
           // NullPointerException. The empty catch absorbs it, and the field keeps its prior
           // value.
           myDS.DBUser = (String) ref.get("DBUser").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.DBPassword = (String) ref.get("DBPassword").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.HUser = (String) ref.get("HUser").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.HPassword = (String) ref.get("HPassword").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.newPassword = (String) ref.get("newPassword").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.serverDataSource = (String) ref.get("serverDataSource").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.networkProtocol = (String) ref.get("networkProtocol").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           // Integer properties are parsed from the stored text, for example "5" becomes 5. Only
           // NullPointerException is caught, so non-numeric text or null content raises
           // NumberFormatException out of this method.
           myDS.blockFetchForUpdate = new Integer((String) ref.get("blockFetchForUpdate").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.allowPrefetch = new Integer((String) ref.get("allowPrefetch").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.transliterationWorkaroundServer = new Integer((String) ref.get("transliterationWorkaroundServer").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.SLKStaticCursorLongColBuffLen = new Integer((String) ref.get("SLKStaticCursorLongColBuffLen").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.cipherSuites = (String) ref.get("cipherSuites").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.certificateChecker = (String) ref.get("certificateChecker").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.IIOPObjectKey = (String) ref.get("IIOPObjectKey").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.IIOPOperationTarget = (String) ref.get("IIOPOperationTarget").getContent();
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.ORANumber0IsNumeric = new Integer((String) ref.get("ORANumber0IsNumeric").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           myDS.MSSMapLongToDecimal = new Integer((String) ref.get("MSSMapLongToDecimal").getContent());
       }
       catch (NullPointerException npe) {}
         
       try
       {
           // applicationName is read as a plain String like the other text properties, matching
           // how implAddProperties stores it.
           myDS.applicationName = (String) ref.get("applicationName").getContent();
       }
       catch (NullPointerException npe) {}
         
   }
}
