/*
 * Integer column that keeps one int per fetched row with a parallel null flag, and returns a row
 * as an integer in the shared BaseData regardless of the requested kind. The arrays are protected
 * so subclasses storing other int values can fill them through their own readDataFromStream.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.BooleanArray;
import com.brabelia.jdbc.sequelink.utilities.IntArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkIntegerColumn extends SequeLinkColumn {
	protected IntArray array;
	protected BooleanArray isNull;

	public SequeLinkIntegerColumn( 
		StatementContext statementContext, 
		SequeLinkColumnDescribe describeIntegerColumn, 
		int columnNumber ) throws SQLException {
		super( statementContext, describeIntegerColumn, columnNumber, BaseData.INTEGER );
		array = new IntArray();
		isNull = new BooleanArray();
	}

	protected void setBindInfo() {
		sqlnkType = 3;
		sqlnkSize = 4;
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		array.add( sspIn.readSSPFullInt32() );
		isNull.add( false );
	}

	protected void readNull() {
		// A zero placeholder keeps array and isNull in step, so rowOffset indexes both.
		array.add( 0 );
		isNull.add( true );
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		if ( isNull.get( rowOffset ) ) {
			myBaseData.setNull( baseDataType );
		} else {
			int intValue = array.get( rowOffset );
			myBaseData.setInteger( intValue );
		}
		return myBaseData;
	}

	/**
	 * Both arrays are reset together; resetting only one would shift row offsets between them.
	 */
	public void clearData() {
		array.reset();
		isNull.reset();
	}
}
