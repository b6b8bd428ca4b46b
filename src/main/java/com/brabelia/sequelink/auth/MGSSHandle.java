/*
 * Drives the client side of a security-context handshake for one mechanism through an
 * MGSSProvider. The first establishClientContext call gets an initiating credential and a context
 * from the provider and applies any attributes stored by setAttribs. Each call then passes the
 * peer's token to the context and returns the next token to send. The state field moves from
 * UNDERCONSTRUCTION to OK once the context reports itself established, and any MGSSException sets
 * it to ERROR for good. getAttribs, streamToken and unstreamToken delegate to that context, so
 * they depend on the first establish call having run.
 */
package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.util.Properties;

public class MGSSHandle {

   public static final int MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION = 1;
   public static final int MGSS_SECCNTXT_STATE_OK = 2;
   public static final int MGSS_SECCNTXT_STATE_ERROR = 3;

   private String mechanism;
   private MGSSProvider provider;
   private MGSSContext securityContext;
   private MGSSCredential credentials;
   /**
    * Starts under construction; only establishClientContext changes it.
    */
   private int state = MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION;
   private Properties attributes;

   MGSSHandle(MGSSProvider provider, String mechanism) throws
         MGSSException {
      this.provider = provider;
      this.mechanism = mechanism;
   }

   public MGSSToken establishClientContext(StringBuffer principalName,
                                           String targetPrincipalName,
                                           MGSSToken initialToken) throws
         MGSSException {
      try {
         // Self initialize ...
         if (credentials == null) {
            credentials = provider.acquireCredential(principalName,
                  mechanism,
                  MGSSCredential.MGSS_CREDUSAGE_INITIATE);
            securityContext = provider.getSecContext(mechanism,
                  1);
            if (attributes != null)
               securityContext.setAttribs(attributes);
         }

         MGSSToken nextToken = null;
         switch (state) {
            case MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION:
               nextToken = securityContext.initSecContext(credentials,
                     targetPrincipalName, initialToken);
               if (securityContext.isEstablished())
                  state = MGSS_SECCNTXT_STATE_OK;
               break;
            case MGSS_SECCNTXT_STATE_OK:
               // Once established, later calls return null without touching the context.
               break;
            // An ERROR handle is never retried. Every later call throws NO_CONTEXT and leaves the
            // handle in ERROR.
            default:
               throw new MGSSException(MGSSException.NO_CONTEXT);
         }
         return nextToken;
      }
      catch (MGSSException e) {
         // Any failure, including one from the provider during setup, leaves the handle in ERROR.
         state = MGSS_SECCNTXT_STATE_ERROR;
         throw e;
      }
   }

   public MGSSToken establishServerContext(StringBuffer principalName,
                                           String targetPrincipalName,
                                           MGSSToken initialToken) throws
         MGSSException {
      // Only the client side is supported. This always throws SERVER_UNSUPPORTED.
      throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
   }

   public boolean isEstablished() throws MGSSException {
      return (state == MGSS_SECCNTXT_STATE_OK);
   }

   public void setAttribs(Properties attributes) throws MGSSException {
      this.attributes = attributes;
   }

   public Properties getAttribs() throws MGSSException {
      return securityContext.getAttribs();
   }

   public void streamToken(SspOutputStream ostr,
                           MGSSToken token) throws IOException,
         UtilException {
      securityContext.streamToken(ostr, token);
   }

   public MGSSToken unstreamToken(SspInputStream istr) throws
         IOException,
         MGSSException, UtilException {
      return securityContext.unstreamToken(istr);
   }

   public String getMechanism() {
      return mechanism;
   }
}
