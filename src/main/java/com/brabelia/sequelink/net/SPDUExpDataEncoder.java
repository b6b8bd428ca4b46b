package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.OutputStream;

public class SPDUExpDataEncoder extends SPDUEncoder {

	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private SPDUExpData spdu;

	//----------------------------------------------------------------------------------
	//                   C O N S T R U C T O R
	//----------------------------------------------------------------------------------

	SPDUExpDataEncoder(OutputStream os, SPDUExpData spdu) 		throws NetworkException
	{
		super(os, spdu);
		this.spdu = spdu;

		encodeUserData();

	}

	public int size()
	{
		return dos.size();
	}

	//----------------------------------------------------------------------------------
	//                   P R I V A T E    M E T H O D S
	//----------------------------------------------------------------------------------

	public static final int getLen(SPDUExpData spdu)
	{
		int len = 0;

		byte[] userData = spdu.getUserData();
		len = SPDUEncoder.getLen(spdu) + 1 + userData.length;

		return len;
	}


    private void encodeUserData()		 throws NetworkException
	{
		byte[] userData = spdu.getUserData();
		try
		{
			// The length fits in one byte because the constructor caps the data at 14 bytes.
			dos.writeByte((byte)userData.length);
		    dos.write(userData, 0, userData.length);
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

}
