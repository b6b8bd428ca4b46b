package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a CONNECT in a fixed order: header, version, options, FUReq, max TDU size, calling
 * selector, called selector, then user-data length. The decoder stops at the user-data tag, so it
 * must stay last.
 */
public class SPDUConnectEncoder extends SPDUEncoder {

	//----------------------------------------------------------------------------------
	//                   C L A S S   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private static final int kVERSION_PARLEN 			=  3;  // TAG(0x05)(1), LEN(0x01)(1), VALUE(1)
	private static final int kPROTOCOL_PARLEN 			=  3;  // TAG(0x02)(1), LEN(0x01)(1), VALUE(1)
	private static final int kFUREQ_PARLEN 				=  4;  // TAG(0x03)(1), LEN(0x02)(1), VALUE(2)
	private static final int kMAXTDUSZ_PARLEN			= 10;  // TAG(0x04)(1), LEN(0x08)(1), SEND_TDU_SIZE(4), RECV_TDU_SIZE(4).
	/**
	 * Unlike the other parameters, this one has no length byte.
	 */
	private static final int kUSERDATA_PARLEN			=  3;  // TAG(0x09)(1), VALUE(2).


	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private SPDUConnect spdu;

	//----------------------------------------------------------------------------------
	//                   C O N S T R U C T O R
	//----------------------------------------------------------------------------------

	SPDUConnectEncoder(OutputStream os, SPDUConnect spdu)		throws NetworkException
	{
		super(os, spdu);
		this.spdu = spdu;

		encodeVersion();
		encodeProtocolOptions();
		encodeFuReq();
		encodeMaxTduSize();
		encodeCallingSelector();
		encodeCalledSelector();
		encodeUserDataLen();
	}

	/**
	 * Counts header and parameters together. For an empty key and empty selectors the size is
	 * 2+3+3+4+10+2+2+3 = 29 bytes.
	 */
	public int size()
	{
		return dos.size();
	}

	//----------------------------------------------------------------------------------
	//                   P R I V A T E    M E T H O D S
	//----------------------------------------------------------------------------------

	public static final int getLen(SPDUConnect spdu)
	{
		int len = 0;

		byte[] calledSelector = spdu.getCalledSelector();
		byte[] callingSelector = spdu.getCallingSelector();

		int calledLen  = 2 + calledSelector.length;
		int callingLen = 2 + callingSelector.length;

		len =  SPDUEncoder.getLen(spdu)
		     + kVERSION_PARLEN + kPROTOCOL_PARLEN + kFUREQ_PARLEN + kMAXTDUSZ_PARLEN
		 	 + calledLen + callingLen + kUSERDATA_PARLEN;

		return len;
	}

	private void encodeVersion()		 throws NetworkException
	{
		try
		{
			dos.writeByte(5);            // version TAG
			dos.writeByte(1);            // version LEN
			dos.writeByte(1);            // version value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}


	private void encodeProtocolOptions() 		 throws NetworkException
	{
		try
		{
			dos.writeByte(2);            // protocol options TAG
			dos.writeByte(1);            // protocol options LEN
			// Only the low 8 bits are sent. The decoder sign-extends this byte again.
			dos.writeByte((byte)spdu.getProtocolOptions());          // protocol options value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void encodeFuReq() 		 throws NetworkException
	{
		// Truncates the value to 16 bits. The defined bits all fit within them.
		short fuReq = (short)spdu.getFuReq();

		try
		{
			dos.writeByte(3);            // FUReq TAG
			dos.writeByte(2);            // FUReq LEN
			dos.writeShort(fuReq);       // FUReq value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}

	}

	private void encodeMaxTduSize() 		 throws NetworkException
	{
		try
		{
			dos.writeByte(4);            // Max TSDU TAG
			dos.writeByte(8);            // Max TSDU LEN
			dos.writeInt(spdu.getMaxSendTduSize());       // Max send TSDU value
			dos.writeInt(spdu.getMaxRecvTduSize());       // Max recv TSDU value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void encodeCallingSelector() 		 throws NetworkException
	{
		byte[] sel = spdu.getCallingSelector();

		try
		{
			dos.writeByte(7);                             // calling selector TAG
			// A selector is checked to be 0 or 6 bytes long, so the cast to byte cannot lose bits.
			dos.writeByte((byte)sel.length);                     // calling selector LEN
			dos.write(sel);				          // calling selector value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void encodeCalledSelector() 		 throws NetworkException
	{
		byte[] sel = spdu.getCalledSelector();

		try
		{
			dos.writeByte(8);                             // called selector TAG
			dos.writeByte((byte)sel.length);              // called selector LEN
			dos.write(sel);  				              // called selector value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void encodeUserDataLen() 		 throws NetworkException
	{
		// The value was already checked to be at most 512, so narrowing it to a short keeps it
		// intact.
		short userDataLen = (short)spdu.getUserDataLen();

		try
		{
			dos.writeByte(9);                       // UD len TAG
			dos.writeShort(userDataLen);           // UD len value
		}
		catch (IOException e)
		{
			throw SPDU.getException(7578, e.getMessage());
		}
	}

}
