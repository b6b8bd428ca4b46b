package com.brabelia.sequelink.net;

/**
 * Header fields of one message, with checks for the allowed message type, fragment and reply
 * status values.
 */
public class IIOP {
	/** Protocol identifier - 'G' 'I' 'O' 'P' */
	public static final byte[] protoId = { 0x47, 0x49, 0x4F, 0x50 };
	
	/** Major version */
	public static final int majorVersion = 0x1;

	/** Minor version */
	public static final int minorVersion = 0x1;

	/** Request message type */
	public static final int kMSG_REQUEST = 0x0;

	/** Reply message type */
	public static final int kMSG_REPLY = 0x1;
	
	/** Cancel message type */
	public static final int kMSG_CANCEL = 0x2;
	
	/** Close message type */
	public static final int kMSG_CLOSE = 0x3;
	
	/** Error message type */
	public static final int kMSG_ERROR = 0x4;

	/** Single message fragment */
	public static final int kFRAG_SINGLE = 0x0;
	
	/** First message fragment */
	public static final int kFRAG_FIRST = 0x1;

	/** Middle message fragment */
	public static final int kFRAG_MIDDLE = 0x2;

	/** Last message fragment */
	public static final int kFRAG_LAST = 0x3;

	/** No reply exception */
	public static final int kREPLY_NO_EXCEPTION = 0x0;

	/** User reply exception */
	public static final int kREPLY_USER_EXCEPTION = 0x1;

	/** System reply exception */
	public static final int kREPLY_SYSTEM_EXCEPTION = 0x2;

	/** Object location forwarding exception */
	public static final int kREPLY_LOCATION_FORWARD = 0x3;

	/** Default value for the object key */
	public static final byte[] defaultObjectKey = {
		'I', 'I', 'O', 'P', ':', 's', 'l', 'x', ':', ':'
	};

	/** Default value for the operation target */
	public static final byte[] defaultOperationTarget = { 'S', 'S', 'P'};

	/** Message type */
	private int msgType;
	
	/** Request Identifier */
	private int requestId = 0;
		
	/** Boolean indicating if a reply is expected */
	private boolean reply = true;
		
	/** Message (request/reply) fragment type field */
	private int fragment = kFRAG_SINGLE;
		
	/** Reply status - kREPLY_NO_EXCEPTION, kREPLY_USER_EXCEPTION,
		kREPLY_SYSTEM_EXCEPTION, kREPLY_LOCATION_FORWARD */
	private int replyStatus = 0;

	/** Length of data following the header */
	private int dataLen;

	/** Big endian data or little endian (flag boolean) */
	private boolean bigEndian = true;
		
	/** Completion status */
	private int completionStatus = 0;

	/** Vendor Minor Code ID */
	private int vmcid = 0;

	/** Vendor Exception */
	private int vendorException = 0;

	/** Exception id */
	private String exceptionId;
		
	/** Object key used to identify the target object to be operated on */
	private byte[] objectKey = defaultObjectKey;
	/** The requested operation */
	private byte[] operation = defaultOperationTarget;

	/** Maximum allowable <code>objectKey</code> size */
	public static final int kOBJECTKEYLEN = 64;

	/** Maximum allowable <code>operation</code> size */
	public static final int kOPERATIONLEN = 32;
		
	// Constructors
	IIOP(int msgType) throws NetworkException {
		// Each constructor checks the message type before storing it, so a bad type fails before
		// any field is set.
		validateMsgType(msgType);
		this.msgType = msgType;
	}

	IIOP(int msgType, int dataLen) throws NetworkException {
		validateMsgType(msgType);
		this.msgType = msgType;
		this.dataLen = dataLen;
	}

	IIOP(int msgType, int requestId, int dataLen) throws NetworkException {
		validateMsgType(msgType);
		this.msgType = msgType;
		this.requestId = requestId;
		this.dataLen = dataLen;
	}

	IIOP(int msgType, int requestId, int dataLen, int replyStatus) throws NetworkException {
		validateMsgType(msgType);
		validateReplyStatus(replyStatus);
		this.msgType = msgType;
		this.requestId = requestId;
		this.dataLen = dataLen;
		this.replyStatus = replyStatus;
	}

	// Methods

	public void setFragment(int fragment) throws NetworkException {
		validateFragment(fragment);
		this.fragment = fragment;		
	}

	public int getFragment() {
		return fragment;
	}
	
	public void setMsgType(int msgType) throws NetworkException {
		validateMsgType(msgType);
		this.msgType = msgType;
		
		// Only requests and replies carry fragment values, and setting either type resets the
		// fragment to single.
		if (msgType == kMSG_REQUEST || msgType == kMSG_REPLY) {
			if (fragment != kFRAG_SINGLE)
				fragment = kFRAG_SINGLE;
		}		
	}

	/**
	 * Returns type of message - kMSG_REQUEST, kMSG_REPLY, kMSG_CANCEL
	 *                           kMSG_CLOSE, kMSG_ERROR.
	 */
	public int getMsgType() {
		return msgType;
	}

	/**
	 * Returns the request identifier.
	 */
	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) throws NetworkException {
			// A request id must be positive, even though the field's default is 0.
			if (requestId <= 0)
				throw getException(7525);

			this.requestId = requestId;
	}

	/**
	 * Returns TRUE if a reply is expected.
	 */
	public boolean getReply() {
		return reply;
	}

	/**
	 * Returns the reply status
	 */
	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) throws NetworkException {
		validateReplyStatus(replyStatus);
		this.replyStatus = replyStatus;
	}
	
	public int getDataLen() {
		return dataLen;
	}
	
	public void setDataLen(int dataLen) throws NetworkException {
			// A zero data length is rejected here. Decoded replies also pass available() into this
			// method, so an empty remainder throws.
			if (dataLen <= 0)
				throw getException(7527);

			this.dataLen = dataLen;
	}
	
	/**
		Returns true if the data presentation is big endian
	*/
	public boolean isBigEndian() {
		return bigEndian;
	}
	
	/**
		Set the data presentation to be little endian
	*/
	public void setLittleEndian() {
		bigEndian = false;
	}
	
	/**
		Set the data presentation to be big endian
	*/
	public void setBigEndian() {
		bigEndian = true;
	}

	/**
	 * Returns the object key used to identify the target object.
	 */
	public byte[] getObjectKey() {
		// The stored array is returned as is, so changes made by the caller are visible in this
		// object, including the shared default key.
		return objectKey;
	}

	public void setObjectKey(byte[] objectKey) throws NetworkException {
		// Keys longer than kOBJECTKEYLEN (64) bytes throw. A null key throws NullPointerException.
		if (objectKey.length > kOBJECTKEYLEN)
			throw getException(7533);

		this.objectKey = objectKey;
	}

	/**
	 * Returns the operation name.
	 */
	public byte[] getOperation() {
		return operation;
	}

	public void setOperation(byte[] operation) throws NetworkException {
		// Operations longer than kOPERATIONLEN (32) bytes throw.
		if (operation.length > kOPERATIONLEN)
			throw getException(7534);

		this.operation = operation;
	}

	public void log() {
		switch (msgType) {
			case kMSG_REQUEST:
				System.out.println("IIOP Request " + requestId);
				break;

			case kMSG_REPLY:
				System.out.println("IIOP Reply " + requestId);
				break;

			case kMSG_CANCEL:
				System.out.println("IIOP Cancel");
				break;

			case kMSG_CLOSE:
				System.out.println("IIOP Close");
				break;

			case kMSG_ERROR:
				System.out.println("IIOP Error");
				break;

			default:
				break;
		}
	}
	
	// Private methods
	/**
	 * Validate a message type
	 */
	private void validateMsgType(int msgType) throws NetworkException {
		switch (msgType) {
			case kMSG_REQUEST:
			case kMSG_REPLY:
			case kMSG_CANCEL:
			case kMSG_CLOSE:
			case kMSG_ERROR:
				break;

			default:
				throw getException(7524);
		}
	}

	/**
	 * Validate a fragment type
	 */
	private void validateFragment(int fragment) throws NetworkException {
		// A fragment can be set only on requests and replies. The message type must therefore be
		// set before the fragment.
		if (msgType != kMSG_REQUEST && msgType != kMSG_REPLY)
			throw getException(7523);

		switch (fragment) {
			case kFRAG_SINGLE:
			case kFRAG_FIRST:
			case kFRAG_MIDDLE:
			case kFRAG_LAST:
				break;

			default:
				throw getException(7522);
		}
	}

	
	/**
	 * Validate a reply status
	 */
	private void validateReplyStatus(int replyStatus) throws NetworkException {
		switch (replyStatus) {
			case kREPLY_NO_EXCEPTION:
			case kREPLY_USER_EXCEPTION:
			case kREPLY_SYSTEM_EXCEPTION:
			case kREPLY_LOCATION_FORWARD:
				break;

			default:
				throw getException(7521);
		}
	}


	/**
		Creates a network exception for the given message number.
	*/
	public static NetworkException getException(int msgNum) {
		return NetMessage.Message.getNetworkException(msgNum);
	}

	public static NetworkException getException(int msgNum, String arg) {
		return NetMessage.Message.getNetworkException(msgNum, arg);
	}
}
