/*
 * Decodes a provider abort SPDU, reading its reason under the Reflect tag (6) and wrapping it in
 * an SPDUPAbort for the getter.
 */
package com.brabelia.sequelink.net;

import java.io.InputStream;

public class SPDUPAbortDecoder extends SPDUAbortDecoder {
    // Handle for the Abort SPDU
    private SPDUPAbort spdu;
    
    SPDUPAbortDecoder(SPDU spdu, InputStream codeStream) throws NetworkException {
        super(spdu, codeStream);
        // Any other SPDU type fails with error 7571 before the reason tag is decoded.
        if (spdu.getSpduType() != SPDU.kPABORT) 
            throw SPDU.getException(7571); 
        
        abortReason= decodeTag(SPDUFormat.kTag_Reflect);
        this.spdu = new SPDUPAbort(abortReason);
    }
    /**
     * Gets the decoded PABORT SPDU.
     * @return SPDUPAbort
     */
    public SPDUPAbort getSPDUPAbort() {
        return this.spdu;
    }

    
}
