package com.brabelia.sequelink.net;

import java.io.InputStream;

public class SPDURefuseDecoder extends SPDUDecoder {
    // Reason and handle for the Refuse SPDU
    private int refuseReason;
    private SPDURefuse spdu;
    
    /**
     * Rejects any SPDU whose type is not 3 (REFUSE), then reads the reason from the Reflect tag.
     */
    SPDURefuseDecoder(SPDU spdu, InputStream codeStream) throws NetworkException {
        super(spdu, codeStream);
        if (spdu.getSpduType() != SPDU.kREFUSE) 
            throw SPDU.getException(7571); 
        
        // decodeTag may throw, and if it does, no SPDURefuse is built.
        this.refuseReason = decodeTag(SPDUFormat.kTag_Reflect);
        this.spdu = new SPDURefuse(refuseReason);
    }
    /**
     * Gets the decoded REFUSE SPDU.
     * @return SPDURefuse
     */
    public SPDURefuse getSPDURefuse() {
        return this.spdu;
    }
}
