/*
 * Double column that keeps one double per fetched row with a null flag. It returns each row as a
 * double in the shared BaseData, whatever kind the caller asks for.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.BooleanArray;
import com.brabelia.jdbc.sequelink.utilities.DoubleArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkDoubleColumn extends SequeLinkColumn {
	private DoubleArray array;
	private BooleanArray isNull;

	public SequeLinkDoubleColumn( 
		StatementContext statementContext,
		SequeLinkColumnDescribe describeDoubleColumn, 
		int columnNumber ) throws SQLException {
		super( statementContext, describeDoubleColumn, columnNumber, BaseData.DOUBLE );
		array = new DoubleArray();
		isNull = new BooleanArray();
	}

	protected void setBindInfo() {
		sqlnkType = 7;
		sqlnkSize = 8;
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		array.add( sspIn.readSSPFloatType() );
		isNull.add( false );
	}

	protected void readNull() {
		// The 0.0 placeholder keeps array and isNull the same length, so one row offset indexes
		// both.
		array.add( 0.0 );
		isNull.add( true );
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		if ( isNull.get( rowOffset ) ) {
			// The same myBaseData object is filled and returned on every call, so the next call
			// replaces its contents.
			myBaseData.setNull( baseDataType );
		} else {
			myBaseData.setDouble( array.get( rowOffset ) );
		}
		return myBaseData;
	}

	public void clearData() {
		array.reset();
		isNull.reset();
	}
}
