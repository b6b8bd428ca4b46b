package com.brabelia.sequelink.net;

/**
 * This class is used for creating User Abort (UABORT) SPDU's.
 */
public class SPDUUAbort extends SPDU {

    private int abortReason;
    
    /**
     * The type kUABORT (12) passed to super matches the UABORT type in the SPDUFormat table.
     */
    SPDUUAbort(int abortReason) throws NetworkException {
        super(kUABORT);
        this.abortReason = abortReason;
    }

    

    /**
     * Get the abort reason (tag 9) attribute in the UABORT SPDU.
     */
    public int getAbortReason() { return abortReason; }
    
    
}
