/*
 * Sends settings under opcode 19 in set-and-get mode 3. It then fills each setting's info with the
 * value the server returns, in the same order the settings were sent.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A class to support JDBC 2.0 API set get connectionsettings.
 */

class CodecSetGetSettings extends CodecChainedPacket {
	SetGetSetting[] settings;
	int nrProvides;

	CodecSetGetSettings(SetGetSetting[] list,SspContext context) {
		super(19,context);
		this.settings=list;
	}

	void encodeBody() throws IOException, UtilException {
		sos.writeSSPRefNum(context.reference);
		sos.writeSSPEnum(context.type);       // context type;
		sos.writeSSPEnum(3); // this is a setget
		int nr=settings.length;
		sos.writeSSPInt32(nr);
		for(int i=0;i<nr;i++)
			settings[i].writeObjectOn(sos);
	}

	void decodeBodyPlus() throws IOException, SQLException, UtilException {
		nrProvides=sis.readSSPFullInt32();
		// The reply must carry exactly one value per setting sent. Any other count raises an
		// unexpected-value error before anything is read, so settings[i] stays in bounds.
		if (nrProvides != settings.length)
			throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
		for(int i=0; i<nrProvides; i++) {
			SetGetSetting setting = settings[i];
			setting.info = setting.readObjectFrom(sis); // fill in the blanks
		}
	}
}
