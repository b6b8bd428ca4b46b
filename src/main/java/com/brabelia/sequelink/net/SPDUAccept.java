package com.brabelia.sequelink.net;

/**
 * Parameters of an ACCEPT reply. They are checked in the same way as for CONNECT, but this class
 * has no encode override of its own.
 */
public class SPDUAccept extends SPDU{

	//----------------------------------------------------------------------------------
	//                   C L A S S   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private static final int kMAX_USERDATA		= 512;		// User Data cannot exceed this limit

	//----------------------------------------------------------------------------------
    //                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

    private int fuReq;
	private int protocolOptions;
	private byte[] calledSelector;
    private byte[] callingSelector;
    private int maxSendTduSize;
    private int maxRecvTduSize;
    private int userDataLen;

	//----------------------------------------------------------------------------------
	//              C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

   	SPDUAccept(int fuReq, 	int protocolOptions,
	  	byte[] callingSelector, byte[] calledSelector,
	    int maxSendTduSize, int maxRecvTduSize, int userDataLen)		throws NetworkException
	{
		// The type is fixed to ACCEPT, so the base validation always passes here.
		super(kACCEPT);

		// The selectors are checked before any field is assigned, so a failed check leaves no
		// half-built object behind.
		validateSelector(callingSelector);
		validateSelector(calledSelector);
		validateUserDataLen(userDataLen);

		this.fuReq = fuReq;
		this.protocolOptions = protocolOptions;
		this.callingSelector = callingSelector;
		this.calledSelector = calledSelector;
		this.maxSendTduSize = maxSendTduSize;
		this.maxRecvTduSize = maxRecvTduSize;
		this.userDataLen = userDataLen;
	}

	//----------------------------------------------------------------------------------
	// P R I V A T E   M E T H O D S
	//----------------------------------------------------------------------------------

	private void validateUserDataLen(int userDataLen)		throws NetworkException
	{
		if (userDataLen < 0 || userDataLen > kMAX_USERDATA)
		{
			throw getException(7576);
		}
	}


	//----------------------------------------------------------------------------------
	// P U B L I C   M E T H O D S
	//----------------------------------------------------------------------------------

    public int getFuReq()
    {
    	return fuReq;
    }

    public int getProtocolOptions()
    {
	    return protocolOptions;
    }

    public byte[] getCalledSelector()
    {
	    return calledSelector;
    }

    public byte[] getCallingSelector()
    {
	    return callingSelector;
    }

    public int getMaxSendTduSize()
    {
	    return maxSendTduSize;
    }

    public int getMaxRecvTduSize()
    {
	    return maxRecvTduSize;
    }

    public int getUserDataLen()
    {
	    return userDataLen;
    }



}
