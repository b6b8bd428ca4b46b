/*
 * Date column that packs the incoming year, month and day of each row into one int, and unpacks it
 * when the row is requested. Depending on the requested kind, it returns a string, a Date or a
 * Timestamp. Nulls are kept as a zero placeholder plus a flag, so both arrays stay indexed by row
 * offset.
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
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SequeLinkDateColumn extends SequeLinkDateTimeColumn {
	private IntArray array;
	private BooleanArray isNull;

	public SequeLinkDateColumn( 
		StatementContext statementContext, 
		SequeLinkColumnDescribe describeDateColumn, 
		int columnNumber ) throws SQLException {
		super( statementContext, describeDateColumn, columnNumber, BaseData.DATE );
		out = new char[19];
		array = new IntArray();
		isNull = new BooleanArray();
	}

	protected void setBindInfo() {
		sqlnkType = 9;
		sqlnkSize = 4;
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		// packed as year-1900 (upper bits), month-1 (4 bits), day (5 bits)
		int sspData = sspIn.readSSPInt16() - 1900;
		// Example: year field 100, month field 0 and day 5 give ((100 << 4) | 0) << 5 | 5 = 51205.
		sspData = ( sspData << 4 ) | ( sspIn.readSSPInt8() - 1 );
		sspData = ( sspData << 5 ) | sspIn.readSSPInt8();
		array.add( sspData );
		isNull.add( false );
	}

	protected void readNull() {
		array.add( 0 );
		isNull.add( true );
	}

	public void clearData() {
		array.reset();
		isNull.reset();
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		if ( isNull.get( rowOffset ) ) {
			myBaseData.setNull( baseDataType );
		} else {
			int dateValue = array.get( rowOffset );
			// Reverses the packing: 51205 & 0x1F is day 5, 51205 >> 5 is 1600, 1600 & 0xF is month
			// 0 and 1600 >> 4 is year 100.
			int day = dateValue & 0x1F;
			dateValue = ( dateValue >> 5 );
			int month = dateValue & 0xF;
			dateValue = ( dateValue >> 4 );
			int year = dateValue;
			switch ( columnDataKind ) {
				case BaseData.STRING:
					String dateString = getDateString( year, month, day );
					myBaseData.setString( dateString );
					break;
				case BaseData.DATE:
					// The deprecated Date constructor takes years since 1900 and a zero-based
					// month, which is the form stored here, so no adjustment is needed.
					Date date = new Date( year, month, day );
					myBaseData.setDate( date );
					break;
				case BaseData.TIMESTAMP:
					Timestamp timestamp = new Timestamp( year, month, day, 0, 0, 0, 0 );
					myBaseData.setTimestamp( timestamp );
					break;
				// Any other kind falls back to a Date, the same as DATE.
				default:
					date = new Date( year, month, day );
					myBaseData.setDate( date );
			}
		}
		return myBaseData;
	}

	private String getDateString( int year, int month, int day ) throws SQLException {
		// Reuses the shared out buffer from the start: year+1900 in four digits, then month+1 and
		// day in two each, joined by dashes, ten characters in all.
		pos = 0;
		writeInt( year + 1900, 4 );
		out[pos++] = '-';
		writeInt( month + 1, 2 );
		out[pos++] = '-';
		writeInt( day, 2 );
		return new String( out, 0, pos );
	}
}
