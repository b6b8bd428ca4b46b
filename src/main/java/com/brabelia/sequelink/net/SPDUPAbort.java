package com.brabelia.sequelink.net;

/**
 * This class is used for creating Provider Abort (PABORT) SPDU's.
 */
public class SPDUPAbort extends SPDU {

    private int abortReason;
    
    /**
     * The type kPABORT (13) passed to super matches the PABORT type in the SPDUFormat table.
     */
    SPDUPAbort(int abortReason) throws NetworkException {
        super(kPABORT);
        this.abortReason = abortReason;
    }
    
 

    /**
     * Get the abort reason (tag 6) attribute in the PABORT SPDU.
     */
    public int getAbortReason() { return abortReason; }
    
    
}
