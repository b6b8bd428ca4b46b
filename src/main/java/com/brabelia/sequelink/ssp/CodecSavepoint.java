package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 *  A class to support JDBC 2.0 API save points in transactions.
 */

public class CodecSavepoint extends CodecChainedPacket {
    String savepoint;

	/**
	 * The opcode selects the savepoint operation; the payload is always reference number plus
	 * name.
	 */
	CodecSavepoint(int opcode, String savepoint, SspContext context) {
		super(opcode, context);
	    this.savepoint = savepoint;
	}

	void encodeBody() throws IOException, UtilException {
		sos.writeSSPRefNum(context.reference);
	    sos.writeSSPString(savepoint);
	}
}
