package com.brabelia.sequelink.net;

/**
 * Class for Formatting Content in IIOP frames
 *
 */


public class IIOPFormat {

    private static final byte kMSG_REQUEST       = (byte)0;
    private static final byte kMSG_REPLY         = (byte)1;
    private static final byte kMSG_CANCEL        = (byte)2;
    private static final byte kMSG_LOCATEREQUEST = (byte)3;
    private static final byte kMSG_LOCATEREPLY   = (byte)4;
    private static final byte kMSG_CLOSE         = (byte)5;
    private static final byte kMSG_ERROR         = (byte)6;
    private static final byte kMSG_FRAGMENT      = (byte)7;

    // Header Length has been separated into the sections that are fixed length,
    // and thea lengths of messages types that can change based on content.
    // All changes in content length will be tuned to the changes Byte 2 of Request Header.
    // The values represented here is the fixed length portion.
    private static final int kPROTO_LEN   = 4;
    /**
     * Four protocol bytes plus version major, version minor, flags and message type gives 8;
     * getHeaderLen adds kPROTO_LEN again, so it returns 12.
     */
    private static final int kHEADER_LEN  = kPROTO_LEN + 1 + 1 + 1 + 1; // MsgLen is byte represented. = 8

    /**
     * Fixed part of a reply body; getReplyLen adds it to getHeaderLen, giving 12 + 17 = 29.
     */
    private static final int kREPLY_LEN   = 17;
    private static final int kCANCEL_LEN  = 0;
    private static final int kCLOSE_LEN   = 0;
    private static final int kERROR_LEN   = 0;

    /**
     * Bit 0 of the flag byte: clear means big endian, set means little endian.
     */
    protected static final byte kBIG_ENDIAN = 0;
    protected static final byte kLITTLE_ENDIAN = 1;

    private static final byte kNOMORE_FRAGMENTS  = 0;
    /**
     * Bit 1 of the flag byte marks that more fragments follow.
     */
    private static final byte kMORE_FRAGMENTS    = 2 ;

    private static final byte kNOREPLY  = 0;
    private static final byte kMUSTREPLY  = 1;

    // Message based on incoming or outgoing
    protected byte majorVersion;
    protected byte minorVersion;
    protected byte msgType;
    protected byte flag;
    protected int  msgLen;
    protected byte reply;
    protected int serviceContext;
    protected int principal;

    private IIOP iiop;


//-----Constructor for constructing an IIOPFormat from an IIOP
    IIOPFormat(IIOP iiop) throws NetworkException{
        this.iiop = iiop;
        this.formatHeader();
        this.formatMessage();
    }

//-----Constructor for constructing an IIOPFormat from a binary message
    IIOPFormat(byte majorVersion,
               byte minorVersion,
               byte msgType,
               byte flag,
               int msgLen)  throws NetworkException{

        this.formatHeader(majorVersion,minorVersion,msgType,flag,msgLen);
        this.formatMessage();
    }

//-----Constructor for constructing an IIOPReplyFormat from an IIOP
    IIOPFormat(IIOP iiop, int serviceContext, int requestId, int replyStatus) throws NetworkException{
        // Only reply-type IIOP objects are accepted here.
        if (iiop.getMsgType() != IIOP.kMSG_REPLY) throw IIOP.getException(7524);  // must be a reply
        this.iiop = iiop;
        this.formatHeader();
        this.formatMessage();
        boolean bigEndian = iiop.isBigEndian();
        // Service contexts are not supported, so any nonzero value is rejected after the header
        // has been formatted.
        if (serviceContext != 0) throw IIOP.getException(7530);
        // The flag passed to ntohl means no byte swap is done for big endian, so the request id is
        // reversed only for little endian.
        iiop.setRequestId(NetByteOrder.ntohl(requestId,bigEndian));
        iiop.setReplyStatus(NetByteOrder.ntohl(replyStatus,bigEndian));
    }

//-----Constructor for constructing an IIOPRequestFormat from an IIOPRequest
    IIOPFormat(IIOP iiop, int serviceContext, int requestId, byte responseExpected,
                IIOPOctetSequence iiopObjectKey, IIOPString iiopOperation, int principal, int msgLen, byte alignmentOctet) throws NetworkException{

        boolean bigEndian = iiop.isBigEndian();
        this.iiop = iiop;
        this.formatHeader();
        this.formatMessage();
        // Service context and principal must both be 0, since formatMessage always writes 0
        // for them.
        if (serviceContext != 0) throw IIOP.getException(7530);
        if (principal != 0) throw IIOP.getException(7536);
        if ( !(responseExpected == kNOREPLY || responseExpected == kMUSTREPLY))
            throw  IIOP.getException(7537);  // responseExpected must be 0 (No Reply) or 1(Must Reply)

        iiop.setRequestId(NetByteOrder.ntohl(requestId,bigEndian));

        iiop.setObjectKey(iiopObjectKey.getOctetSequence());
        iiop.setOperation(iiopOperation.getJavaString());

        // The supplied msgLen is stored as the IIOP data length after byte-order conversion; the
        // alignment octet parameter is ignored.
        iiop.setDataLen(NetByteOrder.ntohl(msgLen,bigEndian));
// NOT BEING USED-Should not use supplied Alignment Octet
    }




//  Return length of Request message determined by issuing a IIOPFormat object
    public final static int getRequestLen(byte[] objectKey, byte[] operationTarget){

        // Uses a data length of 0, so the result covers only header, object key, operation and
        // fixed request fields.
        return getHeaderLen() + calculateMsgLenRequest(0, objectKey, operationTarget);
    }

//  Getting Length of Reply message by returning a predetermined length
    public final static int getReplyLen(){
        return getHeaderLen() + kREPLY_LEN;
    }

    public final static int getHeaderLen(){
        return kPROTO_LEN + kHEADER_LEN;
    }

//-----Return Major Version from Request
    public byte getMajorVersion(){return majorVersion;}

//-----Return Minor Version from Request
    public byte getMinorVersion(){return minorVersion;}

//-----Return Message Type from Request
    public byte getMsgTypeByte(){return msgType;}

//-----Return Message Length from Request
    public int getMsgLen(){return msgLen;}

//-----Return Flags from Request
    public byte getFlag(){return flag;}

//-----Return Reply Flag
    public byte getReply(){return reply;}

//-----Return Service Context
    public int getServiceContext(){return serviceContext;}

//-----Return Principal
    public int getPrincipal(){return principal;}

//-----Return the IIOP
    public IIOP getIIOP(){return iiop;}

//  Validating Protocol Identifier
    public static final void validateProtoId(byte[] iiopHeader) throws NetworkException{
        byte[] protoId = IIOP.protoId;

        // Compares only the first four bytes; iiopHeader must hold at least four bytes or the
        // array access throws.
        if ( protoId[0] != iiopHeader[0] ||
             protoId[1] != iiopHeader[1] ||
             protoId[2] != iiopHeader[2] ||
             protoId[3] != iiopHeader[3] )
            throw IIOP.getException(7529);
    }

// IIOPFormat will determine Message Lengths

//  Calculate Total of Header Length according to Message Type
    private int calculateMsgLen(int msgType, int dataLen,
                                byte[] objectKey, byte[] operation) throws NetworkException{
        int lenofMsg = 0;

        // A negative data length is rejected for every message type.
        if (dataLen < 0)
            throw IIOP.getException(7527);

        switch(msgType){
           case 0 :    // request
               lenofMsg = calculateMsgLenRequest(dataLen,objectKey,operation);
               break;

           case 1 :    // reply
           lenofMsg =  kREPLY_LEN + dataLen;
               break;

           case 2 :    // cancel
           lenofMsg =  kCANCEL_LEN + dataLen;
               break;

           case 3 :    // locate request
               if (dataLen > 0)    // Must Change when Data can be sent
                   throw IIOP.getException(7527);
               // Locate request and reply take kCANCEL_LEN, which is 0, and may carry no data, so
               // their length is always 0.
               lenofMsg =  kCANCEL_LEN + dataLen;
               break;

           case 4 :    // locate reply
               if (dataLen > 0)    // Must Change when Data can be sent
                   throw IIOP.getException(7527);
               lenofMsg =  kCANCEL_LEN + dataLen;
               break;

           default : throw IIOP.getException(7524);  // Incompatible MessageType
        }
       return lenofMsg;
    }

// Validate the Major and Minor Version Numbers
    private void validateVersion() throws NetworkException{

        // Version must be 1.0 or 1.1; any other major or minor value throws.
        if (1 != majorVersion)
            throw IIOP.getException(7528);
        else if (minorVersion != 0 && minorVersion != 1)    // Can be 1.0 and 1.1
            throw IIOP.getException(7528);
    }

//  Set the Major and Minor Version Numbers
    private void setVersion() {
        majorVersion = (byte)1;
        minorVersion = (byte)1;
    }

//  Set the Message Type
    private void setMsgType() throws NetworkException{

        // IIOP types 3 and 4 map to the close and error wire types, not to the locate types.
        switch (iiop.getMsgType()) {
        case IIOP.kMSG_REQUEST:
            msgType = kMSG_REQUEST;
            break;
        case IIOP.kMSG_REPLY:
            msgType = kMSG_REPLY;
            break;
        case IIOP.kMSG_CANCEL:
            msgType = kMSG_CANCEL;
            break;
        case IIOP.kMSG_CLOSE:
            msgType = kMSG_CLOSE;
            break;
        case IIOP.kMSG_ERROR:
            msgType = kMSG_ERROR;
            break;
       default:
            throw IIOP.getException(7524);
        }
    }

//  Get the Message Type
    private int getMsgType() throws NetworkException{
        // A fragment message decodes as IIOP type 1, so fragments are handled as replies.
        switch (msgType & 0x000000FF) {
        case kMSG_REQUEST:
            return IIOP.kMSG_REQUEST;
        case kMSG_REPLY:
            return IIOP.kMSG_REPLY;
        case kMSG_FRAGMENT:
            return IIOP.kMSG_REPLY;
        case kMSG_CANCEL:
            return IIOP.kMSG_CANCEL;
        case kMSG_CLOSE:
            return IIOP.kMSG_CLOSE;
        case kMSG_ERROR:
            return IIOP.kMSG_ERROR;
        default:
            throw IIOP.getException(7524);
        }
    }

//  Set the Flags
    private void setFlag(){
        int endianBit, fragmentBit;

        boolean endianFlag = iiop.isBigEndian();
        int fragmentFlag = iiop.getFragment();

            // If Big Endian set 0x00 Else set 0x01
        endianBit = endianFlag ? kBIG_ENDIAN : kLITTLE_ENDIAN;

            // if there are fragments set 0x02 else 0x00
        fragmentBit = fragmentFlag == IIOP.kFRAG_FIRST || fragmentFlag == IIOP.kFRAG_MIDDLE
             ? kMORE_FRAGMENTS : kNOMORE_FRAGMENTS;

        // Example: little endian with more fragments gives 0x01 | 0x02 = 0x03.
        flag = (byte)(endianBit | fragmentBit); // OR together to produce Flag setting
    }

    private boolean isBigEndian(){
        return (flag & kLITTLE_ENDIAN) == kLITTLE_ENDIAN ? false : true;
    }

    private boolean moreFragments(){
        return (flag & kMORE_FRAGMENTS) == kMORE_FRAGMENTS ? true : false;
    }

    // Returns 1 (first fragment), 2 (more fragments), 3 (last fragment) or 0 (not fragmented)
    private int getFragment(int iiopMsgType, byte msgType, boolean moreFragments){
        // Only replies carry a fragment state; a reply with no more fragments returns 0, meaning
        // not fragmented.
        if ( iiopMsgType != IIOP.kMSG_REPLY) return IIOP.kFRAG_SINGLE;

        if ( msgType == kMSG_REPLY && moreFragments)
            return IIOP.kFRAG_FIRST;
        else if ( msgType == kMSG_FRAGMENT && moreFragments)
            return IIOP.kFRAG_MIDDLE;
        else if ( msgType == kMSG_FRAGMENT && !moreFragments){
            return IIOP.kFRAG_LAST;
        }
        return IIOP.kFRAG_SINGLE;
    }


//  Set the Reply
    private void setReply(){
        if (iiop.getReply() == false)
            reply = kNOREPLY;
        else
            reply = kMUSTREPLY;
    }

//  Calculate Length of Request Message
    private static int calculateMsgLenRequest(int dataLen,
                                       byte[] objectKey, byte[] operation){
        // Object key and operation lengths include their own 4-byte length prefixes and padding,
        // so neither array may be null.
        return (IIOPOctetSequence.getLengthIIOPOctetSequence(objectKey)
                + IIOPString.getLengthIIOPString(operation)
                + 4    // serviceContextSize
                + 4    // IIOP Request ID
                + 1    // MustReply
                + 3    // Reserved Bytes
                + 4    // Principal
                + 4    // Alignment size 4-Bytes
                + 1    // Alignment Octet added to align next data
                + dataLen);

    }

//-----This method formats the header portion of the message
    private void formatHeader() throws NetworkException
    {
        // setFlag reads endianness and fragment state from iiop, so iiop must be set before this
        // runs.
        setVersion();
        setFlag();
        setMsgType();
        msgLen = calculateMsgLen(iiop.getMsgType(),iiop.getDataLen(),iiop.getObjectKey(), iiop.getOperation());
    }

//-----This method formats the header portion of the message
    private void formatHeader(byte majorVersion,
                                  byte minorVersion,
                                  byte msgType,
                                  byte flag,
                                  int  msgLen)  throws NetworkException{

        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.msgType = msgType;
        this.flag = flag;
        validateVersion();
        // getMsgType throws for the locate types, so raw locate messages are rejected here.
        int iiopMsgType = getMsgType();
        boolean bigEndian = isBigEndian();
        boolean moreFrags = moreFragments();
        // The endianness decoded from the flag byte decides whether msgLen is byte-swapped.
        this.msgLen = NetByteOrder.ntohl(msgLen, bigEndian);
        iiop = new IIOP(iiopMsgType);
        int fragment = getFragment(iiopMsgType, msgType, moreFrags);
        if (fragment != IIOP.kFRAG_SINGLE ) iiop.setFragment(fragment);
        if (!bigEndian) iiop.setLittleEndian();
    }

//-----This sets default values for the Message.
    private void formatMessage() {

        setReply();
        serviceContext = 0;  // no service context implemented at this time
        principal = 0;   // no principal implemented at this time
    }
}
