// Part of the stand-in SequeLink server (replaces a SequeLink server's statement calls).
package com.brabelia.stubs.server;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * The statement calls of the stand-in server, each on a {@link ServerStatement}: open (16),
 * associate (1), execute (14), execute direct (34), describe cursor (10), extended define (7),
 * fetch (8), partial fetch of long data (18), next result (15), close cursor (4) and close (3).
 * The query timeout is the statement's setting 10001, kept by the settings call.
 */
class StatementCalls {
    private static final int PID_QUERY_TIMEOUT = 10001;

    private final SspHandler handler;

    StatementCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(16, this::open);
        handler.handle(1, call -> statement(call).sql = call.in.readSSPString());
        handler.handle(14, this::execute);
        handler.handle(34, this::execute);
        handler.handle(10, this::describe);
        handler.handle(7, call -> statement(call).readDefine(call.in));
        handler.handle(8, this::fetch);
        handler.handle(18, this::partialFetch);
        handler.handle(15, this::nextResult);
        handler.handle(4, call -> statement(call).closeCursor());
        handler.handle(3, this::close);
    }

    static ServerStatement statement(SspCall call) throws IOException, SQLException {
        Object context = call.session.contexts.get(call.readRef());
        if (!(context instanceof ServerStatement)) {
            throw new SQLException("Not a statement context", "HY000");
        }
        return (ServerStatement) context;
    }

    private void open(SspCall call) throws Exception {
        call.readRef();
        ServerStatement statement = new ServerStatement(call.session.database);
        statement.reference = call.session.open(statement);
        call.plus.writeSSPRefNum(statement.reference);
    }

    /**
     * Execute (14) runs the associated SQL, with the parameters the client bound, execute direct
     * (34) the SQL it carries. The row count and result type go back even on failure.
     */
    private void execute(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        if (call.sspCall == 34) {
            statement.sql = call.in.readSSPString();
        }
        call.in.readSSPString();
        Object timeout = call.session.settings.get(statement.reference + ":" + PID_QUERY_TIMEOUT);
        statement.queryTimeout = timeout == null ? 0 : (Integer) timeout;
        statement.resultType = 2;
        statement.rowCount = -1;
        try {
            if (call.sspCall == 14 && statement.parameters.isBound()) {
                statement.parameters.execute(statement, call.session.database, call.in);
            } else {
                statement.execute(statement.sql);
            }
        } finally {
            call.minus.writeSSPRowCount(statement.rowCount);
            call.minus.writeSSPEnum(statement.resultType);
            call.minus.writeSSPEnum(0);
        }
        statement.parameters.writeOutputs(call.plus);
    }

    private void nextResult(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        statement.resultType = 2;
        statement.rowCount = -1;
        try {
            statement.nextResult();
        } finally {
            call.minus.writeSSPRowCount(statement.rowCount);
            call.minus.writeSSPEnum(statement.resultType);
        }
        call.plus.writeSSPFullInt32(0);
    }

    private void describe(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        call.in.readSSPEnum();
        if (call.session.cursorTemplate == null) {
            throw new SQLException("No cursor describe template", "HY000");
        }
        statement.writeDescribe(call.plus, call.session.cursorTemplate);
    }

    /**
     * Rows of the defined columns; the fetch flag is 1 when the cursor has no more rows.
     */
    private void fetch(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        int rowsRequested = call.in.readSSPInt32();
        List<Object[]> rows = null;
        try {
            rows = statement.fetch(rowsRequested, call.warnings);
        } finally {
            call.minus.writeSSPRowCount(rows == null ? 0 : rows.size());
            call.minus.writeSSPFullInt32(statement.isExhausted() ? 1 : 0);
        }
        for (Object[] row : rows) {
            statement.writeRow(call.plus, row);
        }
        call.plus.writeSSPFullInt32(0);
    }

    /**
     * A chunk of the current row's long value from the offset the client has read to; indicator
     * 0 marks the last chunk, 1 more to come, -1 NULL.
     */
    private void partialFetch(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        int position = call.in.readSSPInt32();
        call.in.readSSPEnum();
        int maxLength = call.in.readSSPInt32();
        call.in.readSSPString();
        int offset = call.in.readSSPInt32();
        byte[] value = statement.getLongValue(position, call.plus);
        if (value == null) {
            call.plus.writeSSPIndicator(-1);
            return;
        }
        int length = Math.max(0, Math.min(maxLength, value.length - offset));
        call.plus.writeSSPIndicator(offset + length >= value.length ? 0 : 1);
        call.plus.writeSSPLongVarBinary(value, Math.min(offset, value.length), length);
    }

    private void close(SspCall call) throws Exception {
        ServerStatement statement = statement(call);
        call.session.contexts.remove(statement.reference);
        statement.close();
    }
}
