package com.brabelia.sequelink.net;

import java.io.InputStream;

public class SPDUExcRptDecoder extends SPDUDecoder {

	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private int reportCode;

	private SPDUExcRpt spdu;

	//----------------------------------------------------------------------------------
	//              C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

   	SPDUExcRptDecoder(SPDU spdu, InputStream is)		throws NetworkException
	{
		super(spdu, is);

		if (spdu.getSpduType() != SPDU.kEXCRPT) throw SPDU.getException(7571);

		// The code is read as tag 0x06 with a 1, 2 or 4-byte width. The type is checked first so
		// that a foreign body is not read as a report.
		reportCode = decodeTag(0x06);
		this.spdu = new SPDUExcRpt(reportCode);
	}

	//----------------------------------------------------------------------------------
	// PUBLIC  M E T H O D S
	//----------------------------------------------------------------------------------

	public SPDUExcRpt getSPDUExcRpt()
	{
		return spdu;
	}

}
