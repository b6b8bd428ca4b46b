package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A SequeLink Packet Codec that is used to skip to the next result.
 */

public class CodecNextResult extends CodecParams {
	//Server return values
	int rowCount;
	int resultAvailable;

	/**
	 * Output parameters are passed as the second list and input is null, so nothing is sent
	 * besides the reference number.
	 */
	CodecNextResult(SspContext context, UnSyncVector parms) {
		super(15, context, null, parms);
	}

	void encodeBody() throws IOException {
		sos.writeSSPRefNum(context.reference);
	}

	void decodeBodyMinus() throws IOException, SQLException {
		// Row count is read before the availability enum; swapping them would misread the reply.
		rowCount = sis.readSSPRowCount(true);
		resultAvailable = sis.readSSPEnum();
	}

	/**
	 * Output parameters arrive only in the plus part of the reply, after the row count and
	 * availability have been decoded.
	 */
	void decodeBodyPlus() throws IOException, SQLException, UtilException {
		readOutputParameters();
	}
	
	/**
	 * @return the number of rows affected by the execution of the procedure.
	 */
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * @return whether there is/are result(s), output parameter(s) and/or
	 * (a) return status value(s) to be retrieved.
	 */
	public int getResultAvailable() {
		return resultAvailable;
	}
}
