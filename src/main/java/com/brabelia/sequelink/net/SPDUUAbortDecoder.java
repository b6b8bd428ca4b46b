/*
 * Decodes a user abort SPDU, reading its reason under the UserData tag (9) and wrapping it in an
 * SPDUUAbort for the getter.
 */
package com.brabelia.sequelink.net;

import java.io.InputStream;

public class SPDUUAbortDecoder extends SPDUAbortDecoder {
    // Handle for the Abort SPDU
    private SPDUUAbort spdu;
    
    SPDUUAbortDecoder(SPDU spdu, InputStream codeStream) throws NetworkException {
        super(spdu, codeStream);
        // Any other SPDU type fails with error 7571 before the reason tag is decoded.
        if (spdu.getSpduType() != SPDU.kUABORT) 
            throw SPDU.getException(7571); 
        
        abortReason= decodeTag(SPDUFormat.kTag_UserData);
        this.spdu = new SPDUUAbort(abortReason);
    }
    /**
     * Gets the decoded UABORT SPDU.
     * @return SPDUUAbort
     */
    public SPDUUAbort getSPDUUAbort() {
        return this.spdu;
    }

}
