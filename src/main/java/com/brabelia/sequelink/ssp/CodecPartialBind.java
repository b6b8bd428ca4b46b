package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A SequeLink Packet Codec to support JDBC 2.0 API partial update.
 *
 */

public class CodecPartialBind extends CodecChainedPacket {
	StreamVariable strVar;
	/**
	 * Only the first bytesToSend bytes of data are written from offset 0.
	 */
	int bytesToSend; // Bytes in this SSP
	int totalSize;   // Total Bytes to send
	int xferred;     // Total Bytes sent
	byte[] data;     // Data
	int indicator; //INDICATOR_SET = 0

	CodecPartialBind(StreamVariable strVar, SspContext context) {
		super(17, context);
		this.strVar = strVar;
	}

	void encodeBody() throws IOException, UtilException {
		sos.writeSSPRefNum(context.reference);
		// The descriptor with total and chunk sizes precedes the indicator and the chunk bytes.
		strVar.writePartialObjectOn(sos, totalSize, bytesToSend, data);
		sos.writeSSPIndicator(indicator);
		// An indicator of -1 marks NULL, so no data bytes follow it on the wire.
		if (indicator != -1){
			strVar.writeLongData(sos, data, 0, bytesToSend);
		}
	}
	public void setBytesToSend(int lengthToWrite) {
		this.bytesToSend = lengthToWrite;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}
	public int getXferred() {
	    return xferred;
	}
}
