/*
 * Integer column whose values are type codes; the three driver extension codes below are replaced
 * by standard java.sql.Types codes before being stored.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.extensions.ExtTypes;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

public class SequeLinkDatatypeColumn extends SequeLinkIntegerColumn {
	public SequeLinkDatatypeColumn( 
		StatementContext statementContext,
		SequeLinkColumnDescribe describeDataTypeColumn, 
		int columnNumber ) throws SQLException {
		super( statementContext, describeDataTypeColumn, columnNumber );
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		int dataType = sspIn.readSSPFullInt32();
		// driver-specific type codes are reported as character types
		if ( dataType == ExtTypes.NCHAR ) {
			dataType = Types.CHAR;
		} else if ( dataType == ExtTypes.NVARCHAR ) {
			dataType = Types.VARCHAR;
		} else if ( dataType == ExtTypes.NCLOB ) {
			dataType = Types.LONGVARCHAR;
		}
		// Fills the inherited int and null arrays so getData serves the code like any integer; a
		// value read here is never flagged null.
		array.add( dataType );
		isNull.add( false );
	}
}
