package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.sequelink.columns.SequeLinkColumnDescribe;
import com.brabelia.jdbc.sequelink.columns.SequeLinkColumnFactory;
import com.brabelia.jdbc.sequelink.columns.SequeLinkColumns;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseImplResultSet;
import com.brabelia.jdbc.slbase.BaseImplStatement;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.util.UnSyncVector;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * A statement on the server: a StatementContext, and the Result that tracks which of the
 * statement's results is current.
 */
public class SequeLinkImplStatement extends BaseImplStatement {
    protected StatementContext stmtCtxt;
    protected DiagnosticList diag = new DiagnosticList();
    protected Result result = new Result();

    public SequeLinkImplStatement( ConnectionContext conCtxt, BaseExceptions exceptions ) {
        super( exceptions );
        stmtCtxt = new StatementContext( conCtxt );
    }

    public StatementContext getStatementContext() {
        return stmtCtxt;
    }

    /**
     * Records the result the last request on the statement context left.
     */
    protected void setResult() {
        result = new Result();
        result.setResult( stmtCtxt.getResultType(), stmtCtxt.getRowCount() );
    }

    public void executeDirect( String sql ) throws SQLException {
        stmtCtxt.execDirect( sql, true, null, null, diag );
        setResult();
    }

    /**
     * Runs a catalog request (a request set number) with its parameters and returns its rows, read
     * as catalog columns.
     */
    public SequeLinkImplResultSet execRsn( int rsn, UnSyncVector params ) throws SQLException {
        stmtCtxt.execRsn( rsn, params, null, diag );
        setResult();
        result.getNextResultType();
        return new SequeLinkImplResultSet( this, describeColumns( true ), 0, 0 );
    }

    /**
     * A result type of 2 (no result) counts as a row count.
     */
    public int getNextResultType() throws SQLException {
        int type = result.getNextResultType();
        if( type == Result.RESULT_NEED_NEXTRESULT ) {
            stmtCtxt.nextResult( null, diag );
            result.setResult( stmtCtxt.getResultType(), stmtCtxt.getRowCount() );
            type = result.getNextResultType();
        }
        switch( type ) {
            case Result.RESULT_RESULTSET:
                return RESULT_RESULTSET;
            case Result.RESULT_END:
                return RESULT_END;
            default:
                return RESULT_ROWCOUNT;
        }
    }

    public int getRowCount() {
        return result.getRowCount();
    }

    public BaseImplResultSet getResultSet() throws SQLException {
        return new SequeLinkImplResultSet( this, describeColumns( false ), maxRows, fetchSize );
    }

    /**
     * Builds a column for each column of the cursor describe and defines the normal ones at the
     * server; the define goes with the first fetch.
     */
    protected SequeLinkColumns describeColumns( boolean catalog ) throws SQLException {
        VariableDescriptor[][] describe = stmtCtxt.getDescribeCursor( diag );
        SequeLinkColumns columns = new SequeLinkColumns();
        int count = ( describe == null ) ? 0 : describe.length;
        for( int i = 0; i < count; i++ ) {
            SequeLinkColumnDescribe desc = new SequeLinkColumnDescribe( describe[i], i + 1, maxFieldSize );
            columns.add( SequeLinkColumnFactory.create( stmtCtxt, desc, catalog ) );
        }
        stmtCtxt.extendedDefine( columns.getNormalColumns(), diag );
        return columns;
    }

    public void setQueryTimeout( int seconds ) throws SQLException {
        stmtCtxt.setQueryTimeout( seconds, diag );
    }

    public void cancel() throws SQLException {
        stmtCtxt.cancel();
    }

    public void close() throws SQLException {
        stmtCtxt.deactivate( diag );
    }

    public SQLWarning getWarnings() {
        return diag.getSQLWarning();
    }

    public void clearWarnings() {
        diag.clear();
    }
}
