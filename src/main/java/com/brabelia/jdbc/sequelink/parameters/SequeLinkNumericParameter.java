/*
 * Sends and receives NUMERIC, DECIMAL and BIGINT parameters as decimal values: input is converted
 * to BigDecimal and written with the parameter's scale, and output is decoded with that same scale
 * into bdOut.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public class SequeLinkNumericParameter extends SequeLinkParameter {
	public SequeLinkNumericParameter( StatementContext stmtCtxt, int sqlnkPosition, int scale, 
	  int io, BaseExceptions exceptions ) throws SQLException {
		// A scale below 0 sends input values with their own scale.
		super( stmtCtxt, sqlnkPosition, Types.NUMERIC, scale, io, exceptions );
		baseDataType = BaseData.BIGDECIMAL;
	}
	
	protected void setBindInfo() {
		sqlnkType = 11;
		// The size is 0 because the decimal value carries its own length.
		sqlnkSize = 0;
	}
	
	protected void convertDataIn() throws SQLException {
		// Converts the set value to BigDecimal and keeps it in bdIn, where writeToStream reads it
		// without further conversion.
		BigDecimal b = bdIn.getBigDecimal( exceptions );
		bdIn.setBigDecimal( b );
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		out.writeSSPBcdType( bdIn.getBigDecimalNoConvert(), scale );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		// The same scale as for writing decodes the returned digits.
		bdOut.setBigDecimal( in.readSSPBcdType( scale ) );
	}
}
