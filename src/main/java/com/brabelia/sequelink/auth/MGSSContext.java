package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.util.Properties;

/**
 * The MGSSContext is the full context our security mechanism uses. Two main
 * functions being the init and accept context calls.
 */
public interface MGSSContext {

   /**
    * Initiates the security context on the client side.
    * <p>
    * The first call to this method should supply null for the input token.
    * <p>
    *
    * @param cred valid credentials.
    * @param targetName
    * @param inputToken Token received from the peer, or null on the first call.
    * @return token to send to the peer, or null
    * @throws MGSSException
    *
    */
    public MGSSToken initSecContext(MGSSCredential cred,
                                    String targetName,
                                    MGSSToken inputToken)
            throws MGSSException;

   /**
    * Accepts the security context on the server side.
    * <p>
    * @param cred credentials found (also used for target)
    * @param input_token token passed in from our peer
    * @return Token to pass on
    * @throws MGSSException
    */
    public MGSSToken acceptSecContext(MGSSCredential cred,
                                      MGSSToken input_token)
            throws MGSSException;

   /**
    * This method will set the state of the security context.  This should
    * be done before the context is initialized or accepted.
    * @param attr
    * @exception MGSSException
    */
    public void setAttribs(Properties attr)
            throws MGSSException;

   /**
    * This method will return the state of the security context.
    * @return properties
    * @exception MGSSException
    */
    public Properties getAttribs()
            throws MGSSException;
    
    /**
     * Indicates whether context is complete.
     * @return true for complete negotiation, false otherwise.
     */
    public boolean isEstablished();

   /**
    * This method will encode the security context for transmission.
    * @param out byte stream to be streamed
    * @param token 
     */
    public void streamToken(SspOutputStream out, MGSSToken token)
            throws IOException, UtilException ;

   /**
    * This method will decode the security context for transmission.
    * @param in byte stream to be streamed
     */
    public MGSSToken unstreamToken(SspInputStream in)
            throws IOException, MGSSException, UtilException ;


}
