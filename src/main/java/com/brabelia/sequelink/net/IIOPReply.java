/*
 * Holds an IIOP reply header plus the system-exception fields: vmcid, vendor exception, completion
 * status and exception ID. One constructor builds a plain reply with the numeric fields zeroed and
 * no exception ID. Another builds a system-exception reply with zero data length. The third copies
 * request ID, data length, reply status, fragment state, object key, operation and byte order from
 * an already-read IIOP header.
 */
package com.brabelia.sequelink.net;

public class IIOPReply extends IIOP {

    private int vmcid, vendorException;
    private int completionStatus;
    private String exceptionID;

    IIOPReply(int requestId, int dataLen) throws NetworkException{
        super(kMSG_REPLY, requestId, dataLen);
        // Only the numeric fields are reset here; exceptionID stays null, so getExceptionId
        // returns null for replies built this way.
        vmcid = 0;
        completionStatus = 0;
        vendorException = 0;
    }

    // Reply carrying a system exception (reply status 2)
    IIOPReply(int requestId, int vmcid, int vendorException, int completionStatus, String exceptionID) throws NetworkException{
        super(kMSG_REPLY, requestId,0,kREPLY_SYSTEM_EXCEPTION);
        this.vmcid = vmcid;
        this.vendorException = vendorException;
        this.completionStatus = completionStatus;
        // A null exceptionID makes this throw NullPointerException.
        this.exceptionID = new String(exceptionID);
    }

    IIOPReply(IIOP iiop, int vmcid, int vendorException, int completionStatus, String exceptionID) throws NetworkException{
        super(kMSG_REPLY, iiop.getRequestId(),iiop.getDataLen(),iiop.getReplyStatus());
        this.setFragment( iiop.getFragment());
        this.setObjectKey(iiop.getObjectKey());
        this.setOperation(iiop.getOperation());
        // Byte order is copied only when the source is little-endian; otherwise the reply keeps
        // the order the superclass constructor gave it.
        if (!iiop.isBigEndian()) setLittleEndian();
        this.vmcid = vmcid;
        this.vendorException = vendorException;
        this.completionStatus = completionStatus;
        this.exceptionID = new String(exceptionID);
    }

    public int getVmcid() { return vmcid; }

    public int getVendorException() { return vendorException; }

    public int getCompletionStatus() { return completionStatus; }

    public  String getExceptionId() { return exceptionID; }

}
