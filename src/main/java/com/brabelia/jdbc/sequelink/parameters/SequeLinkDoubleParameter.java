/*
 * Sends and receives DOUBLE parameters as 8-byte floats: input values are converted to double
 * before sending, and output values are read back as double into bdOut.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

public class SequeLinkDoubleParameter extends SequeLinkParameter {
	public SequeLinkDoubleParameter( StatementContext stmtCtxt, int sqlnkPosition, int io, 
	  BaseExceptions exceptions ) throws SQLException {
		// The scale is 0.
		super( stmtCtxt, sqlnkPosition, Types.DOUBLE, 0, io, exceptions );
		baseDataType = BaseData.DOUBLE;
	}
	
	protected void setBindInfo() {
		sqlnkType = 7;
		sqlnkSize = 8;
	}
	
	protected void convertDataIn() throws SQLException {
		// getDouble must return a number even for a null value, so isNull decides whether a typed
		// null or the converted double is stored back in bdIn.
		double d = bdIn.getDouble( exceptions );
		if( bdIn.isNull() ) {
			bdIn.setNull( baseDataType );
		}
		else {
			bdIn.setDouble( d );
		}
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		out.writeSSPFloatType( bdIn.getDoubleNoConvert() );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		bdOut.setDouble( in.readSSPFloatType() );
	}
}
