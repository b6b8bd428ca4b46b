package com.brabelia.sequelink.net;

/**
 * Class for for IIOP message fomat and encoding
 */

public class IIOPFragReq extends IIOP {

    IIOPFragReq(int requestId, int dataLen) throws NetworkException {
        super(0, requestId, dataLen);
        // IIOP fragment state 1 marks the first fragment.
        setFragment(1);    // first fragment
    }

    IIOPFragReq(int requestId, int dataLen, boolean moreFrags) throws NetworkException {
        super(0, requestId, dataLen);
        // State 2 means more fragments follow; state 3 means this is the last one.
        if (moreFrags) setFragment(2); else setFragment(3);    // more / last fragment
    }


}
