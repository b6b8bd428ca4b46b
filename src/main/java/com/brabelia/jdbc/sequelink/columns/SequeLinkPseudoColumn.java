/*
 * Placeholder column numbered 0 that reports itself as pseudo, so SequeLinkColumns leaves it out
 * of the normal column list and out of stream reads. It takes no bind info and holds no data.
 * Writing its definition or reading a value or a null raises InternalError, and getData returns
 * the shared BaseData unchanged.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkPseudoColumn extends SequeLinkColumn {
	public SequeLinkPseudoColumn( 
		StatementContext statementContext,
		SequeLinkColumnDescribe describePseudoColumn ) throws SQLException {
		super( statementContext, describePseudoColumn, 0, BaseData.STRING );
	}

	public boolean isPseudo() {
		return true;
	}

	protected void setBindInfo() {
	}

	public void writeDefinitionOn( SspOutputStream sspOut ) throws IOException, UtilException {
		throw new InternalError( getClass().getName() + " writeDefinitionOn" );
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		throw new InternalError( getClass().getName() + " readDataFromStream" );
	}

	protected void readNull() {
		throw new InternalError( getClass().getName() + " readNull" );
	}

	public void clearData() {
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		return myBaseData;
	}
}
