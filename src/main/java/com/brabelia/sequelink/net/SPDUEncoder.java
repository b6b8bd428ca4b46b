package com.brabelia.sequelink.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * SPDU encoding
 *
 */
public class SPDUEncoder extends SPDUFormat
{
	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

     protected OutputStream os;
     protected DataOutputStream dos;
     protected SPDU spdu;

	//----------------------------------------------------------------------------------
	//                   C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

     SPDUEncoder(OutputStream os, SPDU spdu) throws NetworkException
     {
        this.os = os;
        dos = new DataOutputStream(os);
        this.spdu = spdu;

        encodeSessionKey();
        encodeSpduType();
     }

	public int size()
	{
		return dos.size();
	}


	/**
	 * For example, a 4-byte key gives 2+4 = 6 bytes: one length byte, the key, and one type byte.
	 */
	public static int getLen(SPDU spdu)
	{
    	int len = 2 + spdu.getSessionKey().length;  // session key len byte + session key + SPDU type byte
    	return len;
	}
     
	//----------------------------------------------------------------------------------
	//                   P R I V A T E    M E T H O D S
	//----------------------------------------------------------------------------------

    private void encodeSessionKey()		 throws NetworkException
	{
    	byte[] sessionKey = spdu.getSessionKey();

		try
		{
			// Only the low 8 bits of the length are written, so a key of 256 bytes or more would
			// produce a wrong length.
			dos.writeByte((byte)sessionKey.length);
		    if (sessionKey.length > 0)
		    {
		       dos.write(sessionKey);
		    }
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

    private void encodeSpduType()		 throws NetworkException
	{
		byte token = getToken(spdu.getSpduType());
		try
		{
			dos.write(token);
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}
     
}
