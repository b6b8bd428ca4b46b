package com.brabelia.sequelink.net;

/**
 * Interface for all Net attributes which describe property values.
 * All packages in Net should not access SequeLink directly, but
 * access property values through NetAttribute instances.
 * Otherwise, it is shared code with Core and finally cause name conflict when Core
 * and SequeLink Net are deployed together.
 */

public interface NetAttributes {

   /**
    * Property accessors through which the net package reads settings, without depending on
    * SequeLink classes directly.
    */
   public String getServerName();
   public int getPortNumberAsInt();
   public String getNetworkProtocol();
   public String getCipherSuites();
   public String getCertificateCheck();
   public String getSequeLinkLogFile();
   public String getIIOPObjectKey();
   public String getIIOPOperationTarget();
   public String getSSLDebug();
   public String getSSLVersions(); 
}
