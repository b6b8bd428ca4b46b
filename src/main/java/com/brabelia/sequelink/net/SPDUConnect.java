package com.brabelia.sequelink.net;

import java.io.OutputStream;

/**
 * CONNECT request. Its encode override adds the parameter block after the common header.
 */
public class SPDUConnect extends SPDU {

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

   	SPDUConnect(int fuReq, 	int protocolOptions,
	  	byte[] callingSelector, byte[] calledSelector,
	    int maxSendTduSize, int maxRecvTduSize, int userDataLen)		throws NetworkException
	{
		super(kCONNECT);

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

	/**
	 * This overrides SPDU.encode so the CONNECT parameters are written as well.
	 */
	public int encode(OutputStream os)		throws NetworkException
	{
		SPDUConnectEncoder encoder = new SPDUConnectEncoder(os, this);

		return encoder.size();
	}

}
