/*
 * Outgoing request message: the constructors fix the message type as request and set the request
 * ID and data length, plus an optional object key and operation. encode hands this request to an
 * IIOPEncoder.
 */
package com.brabelia.sequelink.net;

import java.io.OutputStream;

/**
 * Class for for IIOP message fomat and encoding
 *
 */


public class IIOPRequest extends IIOP {

    IIOPRequest(int requestID, int dataLen) throws NetworkException {
        super(kMSG_REQUEST, requestID, dataLen);
    }

    IIOPRequest(int requestId, int dataLen, byte[] objectKey, byte[] operation) throws NetworkException {
        super(kMSG_REQUEST, requestId, dataLen);
        // A null key or operation leaves that field as the superclass set it.
        if (objectKey != null) setObjectKey(objectKey);
        if (operation != null) setOperation(operation);
    }

    public int encode(OutputStream os) throws NetworkException {
        IIOPEncoder enc = new IIOPEncoder(os, this);
        // The returned count is whatever the encoder reports as its size.
        return enc.size();
    }

}
