// Part of the stand-in SequeLink server (replaces a SequeLink server's parameter calls).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ssp.Message;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameter calls of the stand-in server: describe parameters (42), partial bind of long
 * values (17), execute with an array of parameter sets (47) and N immediate statements (30). A
 * batch member that gives a result set fails the batch with error 7425.
 */
class ParameterCalls {
    private final SspHandler handler;

    ParameterCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(42, this::describe);
        handler.handle(17, call -> StatementCalls.statement(call).parameters.readPartialBind(call.in));
        handler.handle(47, this::executeArray);
        handler.handle(30, this::executeImmediate);
    }

    private static SQLException resultInBatch() {
        return new SQLException(Message.Gen.getMessage("err.msg.7425"), Message.Gen.getMessage("err.sqlstate.7425"), 7425);
    }

    /**
     * A row per parameter with the values the client's template asks for, by id: 1 JDBC type, 2
     * type name, 3 unsigned flag, 4 nullable, 5 length (a decimal's with its sign and point), 6
     * scale, 7 mode (the ParameterMetaData constants; the "?" of "? = call" is an output), 8
     * encoding.
     */
    private void describe(SspCall call) throws Exception {
        ServerStatement statement = StatementCalls.statement(call);
        if (call.session.paramTemplate == null) {
            throw new SQLException("No parameter describe template", "HY000");
        }
        try (PreparedStatement prepared = call.session.database.prepareStatement(statement.sql)) {
            ParameterMetaData meta = prepared.getParameterMetaData();
            boolean returnValue = statement.sql.trim().matches("(?s)\\?\\s*=.*");
            call.plus.writeSSPInt32(meta.getParameterCount());
            for (int i = 1; i <= meta.getParameterCount(); i++) {
                int type = meta.getParameterType(i);
                int length = meta.getPrecision(i);
                if (type == Types.NUMERIC || type == Types.DECIMAL) {
                    length += (meta.isSigned(i) ? 1 : 0) + (meta.getScale(i) > 0 ? 1 : 0);
                }
                Object[] values = { null, type, meta.getParameterTypeName(i), meta.isSigned(i) ? 0 : 1, meta.isNullable(i),
                    length, meta.getScale(i), i == 1 && returnValue ? ParameterMetaData.parameterModeOut
                        : meta.getParameterMode(i), "" };
                for (int[] entry : call.session.paramTemplate) {
                    if (entry[1] == 3) {
                        call.plus.writeSSPFullInt32((Integer) values[entry[0]]);
                    } else {
                        call.plus.writeSSPString((String) values[entry[0]]);
                    }
                }
            }
        }
    }

    /**
     * Runs the associated SQL once per parameter set. The consolidated count and the counts of the
     * sets that ran go back even when a set fails.
     */
    private void executeArray(SspCall call) throws Exception {
        ServerStatement statement = StatementCalls.statement(call);
        int sets = call.in.readSSPInt32();
        List<Integer> counts = new ArrayList<>();
        try (PreparedStatement prepared = statement.parameters.prepare(call.session.database, statement.sql)) {
            for (int i = 0; i < sets; i++) {
                statement.parameters.setInputs(prepared, call.in);
                if (prepared.execute()) {
                    throw resultInBatch();
                }
                counts.add(prepared.getUpdateCount());
            }
        } finally {
            call.minus.writeSSPRowCount(counts.stream().mapToInt(Integer::intValue).sum());
            call.minus.writeSSPInt32(counts.size());
            for (int count : counts) {
                call.minus.writeSSPInt32(count);
            }
        }
    }

    /**
     * Runs the statements in order. The index of the one that failed (0 for none) and a count for
     * every statement go back even on failure; those from the failed one on are 0.
     */
    private void executeImmediate(SspCall call) throws Exception {
        StatementCalls.statement(call);
        int n = call.in.readSSPInt32();
        List<Integer> counts = new ArrayList<>();
        try (Statement statement = call.session.database.createStatement()) {
            for (int i = 0; i < n; i++) {
                if (statement.execute(call.in.readSSPString())) {
                    throw resultInBatch();
                }
                counts.add(statement.getUpdateCount());
            }
        } finally {
            call.minus.writeSSPInt32(counts.size() == n ? 0 : counts.size() + 1);
            for (int i = 0; i < n; i++) {
                call.minus.writeSSPInt32(i < counts.size() ? counts.get(i) : 0);
            }
            call.minus.writeSSPEnum(0);
        }
    }
}
