package com.brabelia.sequelink.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class decodes SPDU's received.
 */
public class SPDUDecoder extends SPDUFormat
{
    //----------------------------------------------------------------------------------
    //                   I n s t a n c e    V a r i a b l e s
    //----------------------------------------------------------------------------------
    protected DataInputStream dis;
    
    private SPDU spdu;

    //----------------------------------------------------------------------------------
    //                              C o n s t r u c t o r
    //----------------------------------------------------------------------------------

	public SPDUDecoder(InputStream is) 
		throws NetworkException
    {
    	dis = new DataInputStream(is);
    	byte[] sessionKey = decodeSessionKey();
    	int spduType = decodeSpduType();
    	
    	spdu = new SPDU(spduType, sessionKey);
    }

    /**
     * Reads nothing. The stream must already sit just past the header of the given spdu.
     */
    public SPDUDecoder(SPDU spdu, InputStream is)
    {
    	dis = new DataInputStream(is);
    	this.spdu = spdu;
    }
    
	//----------------------------------------------------------------------------------
	//		P U B L I C     M E T H O D S   
	//----------------------------------------------------------------------------------
	
	public SPDU getSpdu()
	{
		return spdu;
	}

    //----------------------------------------------------------------------------------
    //		P R I V A T E     M E T H O D S   
    //----------------------------------------------------------------------------------
    
    private byte[] decodeSessionKey()		throws NetworkException
    {
    	try
    	{
			// A signed length byte: 128 or more on the wire throws NegativeArraySizeException, and
			// 0 gives an empty key.
			byte keyLen = dis.readByte();		    	
			byte[] sessionKey = new byte[keyLen];
		
			if (keyLen > 0)
			{
				dis.readFully(sessionKey);
			}
			return sessionKey;
    	}
    	catch (IOException e)
    	{
    		throw SPDU.getException(7578, e.getMessage());
    	}
    }
    
    private int decodeSpduType()		throws NetworkException
    {
		byte spduToken = 0;
    	try
    	{
    		spduToken = dis.readByte();
    	}
    	catch (IOException e)
    	{
    		throw SPDU.getException(7578, e.getMessage());
    	}

		return getSpduType(spduToken);
    }


	/**
	 * Reads a tag byte that must equal sTag, then a width byte of 1, 2 or 4 and a signed value of
	 * that width. For example, 06 02 00 2A returns 42 when sTag is 6.
	 */
	protected int decodeTag(int sTag) throws NetworkException
	{
		byte ttype = 0;
		short id = 0;
		int len;

		byte tTag = 0;

	    try
	    {
	    	tTag = dis.readByte();

    		// A mismatch means the stream has lost sync, so decoding stops instead of guessing.
    		if (sTag != tTag)			// TAG is corrupted or out of sync
    		{
    			throw SPDU.getException(7574);
    		}
 
    		ttype = dis.readByte();

			switch (ttype)
			{
				case 2:								// 2 bytes
					len = dis.readShort();
					return len;
					
				case 4:                             // 4 bytes
					len = dis.readInt();
					return len;
					
				case 1:                             // 1 byte
					id = dis.readByte();
					return (int) id;
					
				default : throw SPDU.getException(7575);
			}
    		
	    }
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

}
