package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.util.Properties;

/**
 * Base context for the OS logon mechanisms.
 *
 * This implementation implies the use of version 1 of the protocol.
 */
public abstract class HostUIDContext implements MGSSContext {

    /**
     * ACCEPT1 and ACCEPT_COMPLETE are compared with the acceptor state the peer sends, so their
     * values must match the peer's.
     */
    private static final int STATE_CREATED = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_INIT1 = 2;
    private static final int STATE_INIT2 = 3;
    private static final int STATE_INIT_COMPLETE = 4;
    
    private static final int STATE_ACCEPT1 = 5;
    private static final int STATE_ACCEPT_COMPLETE = 6;

    private boolean isComplete;
    protected Properties attributes;
    private int securityContextState;

    public abstract String getUserName() throws MGSSException;
    public abstract String getPassword() throws MGSSException;
    public abstract Properties getApplicableProperties(Properties properties);

    public HostUIDContext() {
        // Denotes new entity.
        this.securityContextState = STATE_CREATED; 
    }

    /**
     * Client handshake. The first call takes a null token and returns the version range and
     * credentials, then moves to INIT1. The second call must receive an AttribListToken whose
     * acceptor state is ACCEPT_COMPLETE. Every later call returns null.
     */
    public MGSSToken initSecContext(MGSSCredential cred,
                                    String targetName,
                                    MGSSToken inputToken)
            throws MGSSException {
        MGSSToken outToken = null;

        switch (securityContextState) {
            case STATE_CREATED:
                // This is the first entry into initSecContext on the client.
            
                // validate input
                if (inputToken != null) {
                    // A peer token on the first call is rejected.
                    throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                }
            
                // validate credential
                if ((getUserName() != null) && (getPassword() != null)) {
                    // Set up the client request and place in outToken
                    AttribListToken attribs = new AttribListToken();
                    outToken = attribs;
                    // Both bounds come from HostUIDProvider. They are currently both 1.
                    attribs.setMinVersion(HostUIDProvider.MINVERSION);
                    attribs.setMaxVersion(HostUIDProvider.MAXVERSION);
                    // Only the subset chosen by the subclass is streamed, not every attribute.
                    attribs.setProperties(getApplicableProperties(attributes));
                    // The state changes only after the token is built. On NO_CRED the state stays
                    // CREATED, so the call can be retried after setAttribs.
                    securityContextState = STATE_INIT1;
                } else {
                    throw new MGSSException(MGSSException.NO_CRED);
                }
            
                break;
           case STATE_INIT1:
            // This is the second entry into initSecContext on the client.
            // Validate what we should have received.

                // validate input
                if (inputToken != null 
                    && inputToken instanceof AttribListToken) {
                    ;
                } else {
                    throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                }

            AttribListToken token = (AttribListToken)inputToken;
            Integer version = token.getVersion();

                // A null version is rejected, as is any version outside MINVERSION..MAXVERSION.
                // With both set to 1, only version 1 passes.
                if (version != null 
                    && version >= HostUIDProvider.MINVERSION
                    && version <= HostUIDProvider.MAXVERSION) {
                    ;
                } else {
                    throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                }

                Integer acceptorState = token.getAcceptorState();
                if (acceptorState == null) {
                    throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                }
                // Only ACCEPT_COMPLETE finishes the handshake. ACCEPT1 and any other value are
                // rejected, and the state stays INIT1.
                switch (acceptorState.intValue()) {
                    case STATE_ACCEPT1:
                        throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                    case STATE_ACCEPT_COMPLETE:
                     // initialization and authentication completed...
                         securityContextState = STATE_INIT_COMPLETE;
                         break;
                    default:
                        throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
                }
                // outToken stays null on this path, so nothing further is sent.
                break;
            case STATE_INIT2:
                // This is the third entry into initSecContext on the client
                // throw an exception because it should not occur.
                
                // throw exception because "third" entry not supported
                    throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
            // The state does not change after completion. null is returned.
            case STATE_INIT_COMPLETE:
                // This is a 4th entry into initSecContext on the client
                // Do nothing...
                break;
            default: 
                // Something has gone wrong...
                throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
        }
        return outToken;
    }

    public MGSSToken acceptSecContext(MGSSCredential cred,
                                      MGSSToken input_token)
            throws MGSSException {
        // Server-side acceptance is not available.
        throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
    }

    public void setAttribs(Properties attribs) throws MGSSException {
        this.attributes = attribs;
    }

    public Properties getAttribs() throws MGSSException {
        return this.attributes;
    }

    public void streamToken(SspOutputStream out, MGSSToken token)
        throws IOException, UtilException {
        token.streamToken(out);
    }

    public MGSSToken unstreamToken(SspInputStream in)
        throws IOException, MGSSException, UtilException {

        // The reply is always decoded as an AttribListToken, the type the INIT1 check requires.
        MGSSToken token = new AttribListToken();
        token.unstreamToken(in);
        return token;
    }

    /**
     * True only after the second call has received ACCEPT_COMPLETE.
     */
    public boolean isEstablished() {
        return (securityContextState == STATE_INIT_COMPLETE);
    }
}
