package com.brabelia.sequelink.net;

/**
 * Exception report SPDU that carries one integer code. It has no encoder of its own, so encode
 * writes only the header.
 */
public class SPDUExcRpt extends SPDU 
{

	//----------------------------------------------------------------------------------
	//                   I N S T A N C E   V A R I A B L E S
	//----------------------------------------------------------------------------------

	private int reportCode;

	//----------------------------------------------------------------------------------
	//              C O N S T R U C T O R S
	//----------------------------------------------------------------------------------

   	SPDUExcRpt(int reportCode) 		throws NetworkException
	{
		super(kEXCRPT);
		this.reportCode = reportCode;
	}

	//----------------------------------------------------------------------------------
	// P U B L I C  M E T H O D S
	//----------------------------------------------------------------------------------

    public int getReportCode()
    {
    	return reportCode;
    }

}
