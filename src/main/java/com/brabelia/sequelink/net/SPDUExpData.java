package com.brabelia.sequelink.net;

import java.io.OutputStream;

/**
 * Expedited data: at most 14 bytes of user data, written with a one-byte length prefix.
 */
public class SPDUExpData extends SPDU {

	//----------------------------------------------------------------------------------
	//                   C L A S S   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private static final int kMAXUSERDATA = 14;

	//----------------------------------------------------------------------------------
    //                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

    private byte[] userData;

	//----------------------------------------------------------------------------------
	//              C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

    SPDUExpData(byte[] userData)		throws NetworkException
	{
		super(kEXPDATA);

		// An empty array is allowed; a null array throws NullPointerException, not
		// NetworkException.
		if (userData.length > kMAXUSERDATA) throw getException(7576);

		this.userData = userData;
	}

   	SPDUExpData(byte[] sessionKey, byte[] userData) 		throws NetworkException
	{
		super(kEXPDATA, sessionKey);

		if (userData.length > kMAXUSERDATA) throw getException(7576);

		this.userData = userData;
	}

	//----------------------------------------------------------------------------------
	// P U B L I C   M E T H O D S
	//----------------------------------------------------------------------------------

    public byte[] getUserData()
    {
    	return userData;
    }

	public int encode(OutputStream os)		throws NetworkException
	{

		SPDUExpDataEncoder encoder = new SPDUExpDataEncoder(os, this);

		return encoder.size();
	}

}
