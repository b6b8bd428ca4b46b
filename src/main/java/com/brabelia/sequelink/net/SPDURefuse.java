package com.brabelia.sequelink.net;

/**
 * This class is used for creating Rejection Indication SPDU's.
 */
public class SPDURefuse extends SPDU {

    private int refuseReason;
    
    /**
     * The type kREFUSE (3) passed to super matches the REFUSE type in the SPDUFormat table.
     */
    SPDURefuse(int refuseReason) throws NetworkException {
        super(kREFUSE);
        this.refuseReason = refuseReason;
    }
    
    /**
     * Get the refuse reason (tag 6) attribute in the REFUSE SPDU.
     */
    public int getRefuseReason() { return refuseReason; }

}
