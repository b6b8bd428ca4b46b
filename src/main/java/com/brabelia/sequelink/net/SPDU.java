package com.brabelia.sequelink.net;

import java.io.OutputStream;

/**
 * Session protocol data unit: a validated type code plus a session key that may be empty.
 * Subclasses add the parameters for one type and supply their own encoder.
 */
public class SPDU {
	//----------------------------------------------------------------------------------
	//                   C L A S S   V A R I A B L E S
	//----------------------------------------------------------------------------------

	public static final int kCONNECT		= 0x01;		//request to open connection
	public static final int kACCEPT			= 0x02;		//connection accepted
	public static final int kREFUSE			= 0x03;		//open connection refused
	public static final int kSINGLE			= 0x04;		//single SPDU request
	public static final int kBEGIN			= 0x05;		//begin multi SPDU request
	public static final int kMIDDLE			= 0x06;		//middle portion of multi SPDU
	public static final int kEND			= 0x07;		//end of multi SPDU
	public static final int kGT				= 0x08;		//give tokens request to other service provider
	public static final int kND				= 0x09;		//no data pending request when half-duplex
	public static final int kSINGLE_GDT		= 0x0A;		//give tokens request and data transfer with one response pending
	public static final int kEND_GDT		= 0x0B;		//give tokens request and data transfer with no responses pending
	public static final int kUABORT			= 0x0C;		//user initiated abort
	public static final int kPABORT			= 0x0D;		//provider initiated abort
	public static final int kABORTACC		= 0x0E;		//accept the abort request
	public static final int kFINISH			= 0x0F;		//orderly release
	public static final int kDISC			= 0x10;		//orderly release with User-Data
	public static final int kNOTFIN			= 0x11;		//don't release (reject orderly release)
	public static final int kPT				= 0x12;		//orderly release with responses pending
	public static final int kEXPDATA		= 0x13;		//expedited data
	public static final int kTYPEDATA		= 0x14;		//typed data
	public static final int kEXCDATA		= 0x15;		//exception data
	public static final int kEXCRPT			= 0x16;		//unrecoverable exception report

    /**
     * Functional-unit request bits, combined with OR. The default 0x35 sets HALFDUPLEX, EXPEDITED,
     * EXCEPTION and TYPEDATA (0x01|0x04|0x10|0x20).
     */
    public static final int kFUREQ_HALFDUPLEX			= 0x0001;
    public static final int kFUREQ_FULLDUPLEX			= 0x0002;
    public static final int kFUREQ_EXPEDITED			= 0x0004;
    public static final int kFUREQ_NEGOTIATED			= 0x0008;
    public static final int kFUREQ_EXCEPTION			= 0x0010;
    public static final int kFUREQ_TYPEDATA				= 0x0020;
    public static final int kFUREQ_DEFAULT				= 0x0035;

	/**
	 * Protocol option bits. The default 0x0E is TRANSPORT|INTERRUPT|DEAD (0x02|0x04|0x08).
	 */
	public static final int kPROTO_NOOPT				= 0x0000;
	public static final int kPROTO_TRANSPORT			= 0x0002;
	public static final int kPROTO_INTERRUPT			= 0x0004;
	public static final int kPROTO_DEAD					= 0x0008;
	public static final int kPROTO_DEFAULT				= 0x000E;

    //----------------------------------------------------------------------------------
    //                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private int spduType;
	private byte[]	sessionKey;
	private int sessionKeyLen;

	/**
	 * A selector must be exactly this many bytes long or empty; validateSelector enforces this.
	 */
	private static final int kSELECTORLEN		= 6;

	/**
	 * Builds an SPDU with an empty session key, so encoding writes a key length of 0 and no key
	 * bytes.
	 */
	SPDU(int spduType)		throws NetworkException
	{
		validateSpduType(spduType);
		this.spduType = spduType;
		this.sessionKey = new byte[0];
		this.sessionKeyLen = 0;
	}

	/**
	 * The key array is stored as given, not copied, and a null key throws from sessionKey.length.
	 * The encoder writes its length as one byte, so a key should stay under 128 bytes.
	 */
	SPDU(int spduType, byte[] sessionKey)		throws NetworkException
	{
		validateSpduType(spduType);
		this.spduType = spduType;
		this.sessionKey = sessionKey;
		this.sessionKeyLen = sessionKey.length;
	}

	//---------------------------------------------------------------------------------
	// PUBLIC methods
	//---------------------------------------------------------------------------------

	public int getSpduType()
	{
		return spduType;
	}

	public byte[] getSessionKey()
	{
		return sessionKey;
	}

	/**
	 * The encoder writes the whole SPDU as it is constructed. The return value counts the bytes
	 * written through this encoder's own stream, not the stream's earlier contents.
	 */
	public int encode(OutputStream os)		throws NetworkException
	{
		SPDUEncoder encoder = new SPDUEncoder(os, this);

		return encoder.size();
	}

	/**
	 * Gives the name for logging. A type that is not listed falls through to the "unknown" string
	 * and does not throw.
	 */
	public String getTokenString()
	{
		switch (spduType)
		{
			case kCONNECT : return "CONNECT";

			case kACCEPT : return "ACCEPT";

			case kREFUSE : return "REFUSE";

			case kSINGLE : return "SINGLE";

			case kBEGIN : return "BEGIN";

			case kMIDDLE : return "MIDDLE";

			case kEND : return "END";

			case kGT : return "GT";

			case kND : return "ND";

			case kSINGLE_GDT : return "SINGLE_GDT";

			case kEND_GDT : return "END_GDT";

			case kUABORT : return "UABORT";

			case kPABORT : return "PABORT";

			case kABORTACC : return "ABORTACC";

			case kFINISH : return "FINISH";

			case kDISC : return "DISC";

			case kNOTFIN : return "NOTFIN";

			case kPT : return "PT";

			case kEXPDATA : return "EXPDATA";

			case kTYPEDATA : return "TYPEDATA";

			case kEXCDATA : return "EXCDATA";

			case kEXCRPT : return "EXCRPT";

		}

		return "UNKNOWN TOKEN";
	}

	//---------------------------------------------------------------------------------
	// PRIVATE  methods..
	//---------------------------------------------------------------------------------

	private void validateSpduType(int spduType)		throws NetworkException
	{
		boolean valid = false;

		switch (spduType)
		{
			case kCONNECT :
			case kACCEPT :
			case kREFUSE :
			case kSINGLE :
			case kBEGIN :
			case kMIDDLE :
			case kEND :
			case kGT :
			case kND :
			case kSINGLE_GDT :
			case kEND_GDT :
			case kUABORT :
			case kPABORT :
			case kABORTACC :
			case kFINISH :
			case kDISC :
			case kNOTFIN :
			case kPT :
			case kEXPDATA :
			case kTYPEDATA :
			case kEXCDATA :
			case kEXCRPT :
				valid = true;
				break;
		}

		if (!valid)
		{
			throw getException(7571);
		}
	}

	/**
	 * Both the empty length and kSELECTORLEN are accepted. A null selector throws
	 * NullPointerException, not NetworkException.
	 */
	protected void validateSelector(byte[] selector)		throws NetworkException
	{
		if (selector.length != kSELECTORLEN && selector.length != 0)
		{
			throw getException(7572);
		}
	}

	 /**
	  * Both overloads build the exception from a message id and do not throw it, so callers must
	  * throw the result.
	  */
	 public static NetworkException getException(int id)
	 {
	 	return NetMessage.Message.getNetworkException(id);
	 }

	 public static NetworkException getException(int id, String context)
	 {
	 	return NetMessage.Message.getNetworkException(id, context);
	 }

}
