package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.sequelink.columns.SequeLinkColumnDescribe;
import com.brabelia.jdbc.sequelink.columns.SequeLinkColumnFactory;
import com.brabelia.jdbc.sequelink.columns.SequeLinkColumns;
import com.brabelia.jdbc.sequelink.parameters.SequeLinkParamDescribe;
import com.brabelia.jdbc.sequelink.parameters.SequeLinkParameter;
import com.brabelia.jdbc.sequelink.parameters.SequeLinkParameterFactory;
import com.brabelia.jdbc.sequelink.parameters.SequeLinkParameters;
import com.brabelia.jdbc.sequelink.parameters.SequeLinkStreamParameter;
import com.brabelia.jdbc.slbase.BaseBatchUpdateException;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseImplResultSet;
import com.brabelia.jdbc.slbase.BaseImplStatement;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.jdbc.slbase.BaseParameterMetaData;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.util.UnSyncVector;

import java.sql.BatchUpdateException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * A statement on the server: a StatementContext, and the Result that tracks which of the
 * statement's results is current.
 */
public class SequeLinkImplStatement extends BaseImplStatement {
    protected StatementContext stmtCtxt;
    protected DiagnosticList diag = new DiagnosticList();
    /**
     * Starts empty so getRowCount and getNextResultType work before any execute.
     */
    protected Result result = new Result();
    /**
     * Set by the connection that creates the statement; its LOB columns use it.
     */
    SequeLinkImplConnection implCon;
    /**
     * Set once parameters were defined at the server, which keeps the definitions for the
     * executes that follow.
     */
    private boolean defined;

    public SequeLinkImplStatement(ConnectionContext conCtxt, BaseExceptions exceptions) {
        super(exceptions);
        stmtCtxt = new StatementContext(conCtxt);
    }

    public StatementContext getStatementContext() {
        return stmtCtxt;
    }

    /**
     * Records the result the last request on the statement context left.
     */
    protected void setResult() {
        // A fresh Result, so nothing from the previous request's results is left over.
        result = new Result();
        result.setResult(stmtCtxt.getResultType(), stmtCtxt.getRowCount());
    }

    public void executeDirect(String sql) throws SQLException {
        stmtCtxt.execDirect(sql, true, null, null, diag);
        setResult();
    }

    /**
     * Runs a catalog request (a request set number) with its parameters and returns its rows, read
     * as catalog columns.
     */
    public SequeLinkImplResultSet execRsn(int rsn, UnSyncVector params) throws SQLException {
        stmtCtxt.execRsn(rsn, params, null, diag);
        setResult();
        result.getNextResultType();
        // Catalog rows take no row limit and the default block size, whatever the statement's
        // settings are.
        return new SequeLinkImplResultSet(this, describeColumns(true), 0, 0);
    }

    /**
     * A result type of 2 (no result) counts as a row count.
     */
    public int getNextResultType() throws SQLException {
        int type = result.getNextResultType();
        if (type == Result.RESULT_NEED_NEXTRESULT) {
            // The current Result is used up, so the server is asked for the statement's next
            // result before the type is read again.
            stmtCtxt.nextResult(null, diag);
            result.setResult(stmtCtxt.getResultType(), stmtCtxt.getRowCount());
            type = result.getNextResultType();
        }
        switch (type) {
            case Result.RESULT_RESULTSET:
                return RESULT_RESULTSET;
            case Result.RESULT_END:
                return RESULT_END;
            // Anything other than a result set or the end, the no-result type 2 included, is
            // reported as a row count.
            default:
                return RESULT_ROWCOUNT;
        }
    }

    public int getRowCount() {
        return result.getRowCount();
    }

    public BaseImplResultSet getResultSet() throws SQLException {
        // Unlike catalog results, a query's rows honour the statement's maxRows and fetchSize.
        return new SequeLinkImplResultSet(this, describeColumns(false), maxRows, fetchSize);
    }

    /**
     * Builds a column for each column of the cursor describe and defines the normal ones at the
     * server; the define goes with the first fetch.
     */
    protected SequeLinkColumns describeColumns(boolean catalog) throws SQLException {
        VariableDescriptor[][] describe = stmtCtxt.getDescribeCursor(diag);
        SequeLinkColumns columns = new SequeLinkColumns();
        // A null describe yields no columns. The define below still runs, with an empty list.
        int count = (describe == null) ? 0 : describe.length;
        for (int i = 0; i < count; i++) {
            // Columns are numbered from 1; maxFieldSize is the statement's current limit.
            SequeLinkColumnDescribe desc = new SequeLinkColumnDescribe(describe[i], i + 1, maxFieldSize);
            columns.add(SequeLinkColumnFactory.create(stmtCtxt, desc, catalog, implCon));
        }
        // Only the normal columns are defined. Long columns are read from the server's current row
        // instead.
        stmtCtxt.extendedDefine(columns.getNormalColumns(), diag);
        return columns;
    }

    /**
     * A statement batch goes as one N-immediate request.
     */
    public int[] executeBatch(String[] sql) throws SQLException {
        UnSyncVector statements = new UnSyncVector();
        for (int i = 0; i < sql.length; i++) {
            statements.addElement(sql[i]);
        }
        try {
            // All statements go in one request, in array order.
            return stmtCtxt.executeNImmediate(statements, diag);
        } catch (BatchUpdateException e) {
            throw batchException(e);
        }
    }

    private static BaseBatchUpdateException batchException(BatchUpdateException e) {
        // Keeps the update counts and the exception chain, which the batch caller reads.
        BaseBatchUpdateException bue = new BaseBatchUpdateException(e, e.getUpdateCounts());
        if (e.getNextException() != null) {
            bue.setNextException(e.getNextException());
        }
        return bue;
    }

    /**
     * The parameters are described with the association unless the server's describe is
     * deferred.
     */
    public void prepare(String sql) throws SQLException {
        stmtCtxt.associate(sql, true, diag);
    }

    /**
     * Builds a parameter of the class for its type for each position; in is null for a batch.
     */
    private SequeLinkParameters getParameters(BaseParameter[] in, BaseParameter[] out, int[] types, int[] scales, 
      boolean batch) throws SQLException {
        SequeLinkParameters parameters = new SequeLinkParameters();
        for (int i = 0; i < types.length; i++) {
            boolean isOut = out != null && out[i] != null;
            // Direction codes: 2 for input only, 5 for output only, 6 for in-out. For a batch, in
            // is null, so every output position becomes 5 and input values come per set.
            int io = !isOut ? 2 : (in == null || in[i] == null ? 5 : 6);
            SequeLinkParameter p = SequeLinkParameterFactory.create(stmtCtxt, i + 1, types[i], scales[i], io, exceptions);
            if (batch) {
                p.setBatch();
            } else if (io != 5) {
                p.setDataIn(value(in, i));
            }
            if (isOut) {
                p.setDataOut(out[i]);
            }
            parameters.add(p);
        }
        return parameters;
    }

    private BaseParameter value(BaseParameter[] in, int i) throws SQLException {
        // A missing input is error 6171 with its 1-based position, e.g. index 2 reports "3".
        if (in[i] == null) {
            throw exceptions.getException(6171, new String[] { Integer.toString(i + 1) });
        }
        return in[i];
    }

    /**
     * Defines the normal parameters and sends the long input values; both go ahead of the
     * execute.
     */
    private void bind(SequeLinkParameters parameters) throws SQLException {
        if (parameters.containsNormalParameters()) {
            // Once defined stays true; executePrepared relies on it to catch a later execute with
            // no parameters.
            stmtCtxt.extendedDefine(parameters.getNormalParams(), diag);
            defined = true;
        }
        UnSyncVector longs = parameters.getLongInputParams();
        // Long input values are streamed before the execute request, which then carries only the
        // normal parameters.
        for (int i = 0; i < longs.size(); i++) {
            ((SequeLinkStreamParameter) longs.elementAt(i)).xfer(diag);
        }
    }

    public void executePrepared(BaseParameter[] in, BaseParameter[] out, int[] types, int[] scales) throws SQLException {
        // With no parameter set no definitions go out, and the server would read values for the
        // earlier ones: parameter 1 has no value.
        if (defined && types.length == 0) {
            // The count is from this call, so an empty parameter list after a defined execute
            // always fails here.
            throw exceptions.getException(6171, new String[] { "1" });
        }
        SequeLinkParameters parameters = getParameters(in, out, types, scales, false);
        bind(parameters);
        stmtCtxt.execute(true, parameters.getNormalInputParams(), parameters.getNormalOutputParams(), diag);
        setResult();
    }

    /**
     * The sets are queued on the parameters in order; the execute takes them from there.
     */
    public int[] executeBatch(List<BaseParameter[]> sets, BaseParameter[] out, int[] types, int[] scales) throws SQLException {
        SequeLinkParameters parameters = getParameters(null, out, types, scales, true);
        for (BaseParameter[] set : sets) {
            for (int i = 0; i < types.length; i++) {
                // Every position of every set needs a value, else 6171 with its number. Values
                // queue in set order, and the execute consumes them in that order.
                parameters.atPosition(i + 1).setDataIn(value(set, i));
            }
        }
        bind(parameters);
        try {
            // The set count tells the server how many queued values each parameter holds.
            return stmtCtxt.executeBatch(sets.size(), parameters.getNormalInputParams(), diag);
        } catch (BatchUpdateException e) {
            throw batchException(e);
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        VariableDescriptor[][] describe = stmtCtxt.getDescribeParam(diag);
        BaseParameterMetaData md = new BaseParameterMetaData(exceptions);
        // A null describe gives metadata with no parameters.
        for (int i = 0; describe != null && i < describe.length; i++) {
            // Whether the describe was deferred is passed to each parameter's describe.
            SequeLinkParamDescribe d = new SequeLinkParamDescribe(describe[i], i + 1, stmtCtxt.deferDescribeParam());
            md.add(d.getType(), d.getTypeName(), d.getTypeClassName(), d.getPrecision(), d.getScale(), d.isNullable(), 
              d.isSigned(), d.getMode());
        }
        return md;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        stmtCtxt.setQueryTimeout(seconds, diag);
    }

    public void cancel() throws SQLException {
        stmtCtxt.cancel();
    }

    public void close() throws SQLException {
        // Closing deactivates the statement context; result sets that own this statement close
        // through here.
        stmtCtxt.deactivate(diag);
    }

    public SQLWarning getWarnings() {
        return diag.getSQLWarning();
    }

    public void clearWarnings() {
        diag.clear();
    }
}
