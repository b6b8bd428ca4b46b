/*
 * Binds a VARBINARY parameter with wire type 5 and size 0 in its definition, holding the value as
 * BaseData.BYTES and exchanging it with the SSP binary read and write calls.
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

public class SequeLinkVarbinaryParameter extends SequeLinkParameter {
    public SequeLinkVarbinaryParameter( StatementContext stmtCtxt, 
      int sqlnkPosition, int io, BaseExceptions exceptions  ) 
      throws SQLException {
        // The scale is 0, and baseDataType is the internal type this parameter converts input
        // to.
        super( stmtCtxt, sqlnkPosition, Types.VARBINARY, 0, io, exceptions );
        baseDataType = BaseData.BYTES;
    } 
    
	protected void setBindInfo() {
		sqlnkType = 5; 
		sqlnkSize = 0;
	}

	protected void convertDataIn() throws SQLException {
		// The conversion passes 4096 as the first argument to getBytes, and the resulting array
		// then replaces bdIn's value in place.
		byte[] b = bdIn.getBytes( 4096, exceptions );
		bdIn.setBytes( b );
	}
	
	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException 	{
	 	// Uses the no-convert getter because setDataIn has already converted the value to BYTES.
	 	out.writeSSPBinaryType( bdIn.getBytesNoConvert() );
	}
	
	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException  {
		bdOut.setBytes( in.readSSPBinaryType() );
	}
}
