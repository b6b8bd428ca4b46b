/*
 * Reads the body of an abort SPDU: the constructor requires the next tag byte to be the disconnect
 * tag, then reads its sized value.
 */
package com.brabelia.sequelink.net;

import java.io.InputStream;

/**
 * SPDU {prov|user}-Abort-[...]
 */
public class SPDUAbortDecoder extends SPDUDecoder {

	 protected int abortReason;

	SPDUAbortDecoder(SPDU spdu, InputStream is)		throws NetworkException
	{
		super(spdu, is);
        decodeAbortReason();
	}

	private void decodeAbortReason()		throws NetworkException
	{
		decodeTag(SPDUFormat.kTag_DisCon);
	}

}
