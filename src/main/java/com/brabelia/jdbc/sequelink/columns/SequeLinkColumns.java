/*
 * Holds a statement's result columns as SequeLinkColumn objects, numbered from 1 to count(0), and
 * passes bulk work on to each of them. While columns are added, it records whether any long column
 * or any ordinary column is present; pseudo columns count as neither. Reading a row from the
 * stream touches only columns that are neither long nor pseudo. That is the same filter
 * getNormalColumns uses.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.slbase.BaseColumn;
import com.brabelia.jdbc.slbase.BaseColumns;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.CursorVariables;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkColumns extends BaseColumns implements CursorVariables {

	private boolean containsLongColumns;
	private boolean containsNormalColumns;
	private UnSyncVector normalColumns;

	public void add( BaseColumn column ) {
		// Every column passed here must be a SequeLinkColumn; any other BaseColumn fails this
		// cast.
		SequeLinkColumn ssCol = (SequeLinkColumn) column;
		// The long test comes first, so a column that is both long and pseudo still sets the long
		// flag.
		if ( ssCol.isLong() ) {
			containsLongColumns = true;
		} else if ( !ssCol.isPseudo() ) {
			containsNormalColumns = true;
		}
		super.add( column );
	}

	public boolean containsLongColumns() {
		return containsLongColumns;
	}

	public boolean containsNormalColumns() {
		return containsNormalColumns;
	}

	public UnSyncVector getNormalColumns() {
		// The list is built on the first call and returned as is after that; add does not reset
		// it, so it holds only the columns present at that first call.
		if ( normalColumns != null ) {
			return normalColumns;
		}
		int columnCount = count( 0 );
		normalColumns = new UnSyncVector();
		for ( int i = 1; i <= columnCount; i++ ) {
			SequeLinkColumn column = (SequeLinkColumn) get( i );
			if ( !column.isLong() && !column.isPseudo() ) {
				normalColumns.addElement( column );
			}
		}
		return normalColumns;
	}

	public void clearData() {
		int columnCount = count( 0 );
		for ( int i = 1; i <= columnCount; i++ ) {
			SequeLinkColumn column = (SequeLinkColumn) get( i );
			column.clearData();
		}
	}

	public void readNormalVariablesFromStream( SspInputStream sspIn ) throws IOException, SQLException, UtilException {
		int columnCount = count( 0 );
		for ( int i = 1; i <= columnCount; i++ ) {
			SequeLinkColumn column = (SequeLinkColumn) get( i );
			// Columns are read in ascending order, so the column order fixes the order in which
			// their values are taken from the stream.
			if ( !column.isLong() && !column.isPseudo() ) {
				column.readObjectAndIndicatorFrom( sspIn );
			}
		}
	}

	public BaseData getData( int columnNumber, int javaType, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		return ( (SequeLinkColumn) get( columnNumber ) ).getData( javaType, rowOffset, diagnostics );
	}

	public void cacheData( int columnNumber, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		( (SequeLinkColumn) get( columnNumber ) ).cacheData( rowOffset, diagnostics );
	}

	public void clearCache() {
		int columnCount = count( 0 );
		for ( int i = 1; i <= columnCount; i++ ) {
			( (SequeLinkColumn) get( i ) ).clearCache();
		}
	}

	public void cleanUp() {
		int columnCount = count( 0 );
		for ( int i = 1; i <= columnCount; i++ ) {
			( (SequeLinkColumn) get( i ) ).cleanUp();
		}
	}
}
