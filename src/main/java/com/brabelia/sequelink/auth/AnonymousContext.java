/*
 * Does no authentication. The client side produces no token and reports the context as established
 * from the start, while the server side refuses with SERVER_UNSUPPORTED.
 */
package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;

import java.io.IOException;
import java.util.Properties;

/**
 * This class will be used when nonauthenticated access is desired.
 */
public class AnonymousContext implements MGSSContext {

    public MGSSToken initSecContext(MGSSCredential cred,
                                    String targetName,
                                    MGSSToken input_token)
            throws MGSSException {
        // No token is produced for the peer, whatever input token is given.
        return null;
    }

    public MGSSToken acceptSecContext(MGSSCredential cred,
                                      MGSSToken input_token)
            throws MGSSException {
        throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
    }

    public void setAttribs(Properties attribs)
            throws MGSSException {
        // Attributes have no meaning.
    }

    public Properties getAttribs()
            throws MGSSException {
        // Attributes have no meaning.
        return null;
    }
    
    public boolean isEstablished() {
        return true;
    }

    public void streamToken(SspOutputStream out, MGSSToken token)
    throws IOException {
        // Writes nothing, matching initSecContext, which never produces a token.
        ;
    }

    public MGSSToken unstreamToken(SspInputStream in)
    throws IOException, MGSSException {
        // Reads nothing from the stream and yields no token.
        return null;
    }
}
