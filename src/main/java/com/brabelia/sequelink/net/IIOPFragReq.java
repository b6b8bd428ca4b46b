package com.brabelia.sequelink.net;

/**
 * Class for for IIOP message fomat and encoding
 */

public class IIOPFragReq extends IIOP {

    IIOPFragReq(int requestId, int dataLen) throws NetworkException {
        super(kMSG_REQUEST, requestId, dataLen);
        // IIOP fragment state 1 marks the first fragment.
        setFragment(kFRAG_FIRST);    // first fragment
    }

    IIOPFragReq(int requestId, int dataLen, boolean moreFrags) throws NetworkException {
        super(kMSG_REQUEST, requestId, dataLen);
        // State 2 means more fragments follow; state 3 means this is the last one.
        if (moreFrags) setFragment(kFRAG_MIDDLE); else setFragment(kFRAG_LAST);    // more / last fragment
    }


}
