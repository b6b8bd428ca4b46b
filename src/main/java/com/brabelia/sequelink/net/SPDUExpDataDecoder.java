package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of an expedited-data SPDU. The rebuilt SPDUExpData has an empty session key, not
 * the key of the incoming spdu.
 */
public class SPDUExpDataDecoder extends SPDUDecoder {

	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

    private byte[] userData;

	// the decoded SPDU
	private SPDUExpData spdu;

	//----------------------------------------------------------------------------------
	//              C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

   	SPDUExpDataDecoder(SPDU spdu, InputStream is)		throws NetworkException
	{
		super(spdu, is);

		if (spdu.getSpduType() != SPDU.kEXPDATA) throw SPDU.getException(7571);

		decodeUserData();

		// The 14-byte limit is applied here, after reading, so an oversized body is consumed from
		// the stream before it is rejected.
		this.spdu = new SPDUExpData(userData);
	}

	//----------------------------------------------------------------------------------
	// PUBLIC  M E T H O D S
	//----------------------------------------------------------------------------------

	public SPDUExpData getExpDataSpdu()
	{
		return spdu;
	}

    private void decodeUserData()		throws NetworkException
    {
    	try
    	{
    		// A negative length byte throws NegativeArraySizeException, which is not a
    		// NetworkException.
    		int userDataLen = dis.readByte();
			userData = new byte[userDataLen];
			dis.readFully(userData);
    	}
    	catch (IOException e)
    	{
    		throw SPDU.getException(7578, e.getMessage());
    	}
    }

}
