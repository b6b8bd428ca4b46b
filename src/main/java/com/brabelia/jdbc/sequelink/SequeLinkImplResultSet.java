package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.sequelink.columns.SequeLinkColumns;
import com.brabelia.jdbc.slbase.BaseColumns;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseImplResultSet;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The rows of a cursor, fetched in blocks into the columns. With long columns a block is one row,
 * since their values are read from the server's current row.
 */
public class SequeLinkImplResultSet extends BaseImplResultSet {
    /**
     * Rows per fetch when the statement sets no fetch size.
     */
    private static final int DEFAULT_BLOCK = 64;

    private SequeLinkImplStatement stmt;
    private StatementContext stmtCtxt;
    private SequeLinkColumns columns;
    private DiagnosticList diag = new DiagnosticList();
    /**
     * rowsInBlock and rowOffset both start at 0, so the first next() always fetches.
     */
    private int rowsInBlock;
    private int rowOffset;
    /**
     * Rows handed out across all blocks, counted against maxRows.
     */
    private int rowsRead;
    private boolean lastBlock;
    private int maxRows;
    private int fetchSize;
    private boolean closeStatement;

    /**
     * maxRows and fetchSize are the statement's settings at execution; 0 means no limit and the
     * default block.
     */
    public SequeLinkImplResultSet(SequeLinkImplStatement stmt, SequeLinkColumns columns, int maxRows, int fetchSize) {
        this.stmt = stmt;
        this.columns = columns;
        this.maxRows = maxRows;
        this.fetchSize = fetchSize;
        stmtCtxt = stmt.getStatementContext();
    }

    /**
     * With closeStatement, closing the result set closes its statement: for a result set that has
     * no Statement, such as a catalog result.
     */
    public void setCloseStatement(boolean closeStatement) {
        this.closeStatement = closeStatement;
    }

    public BaseColumns getColumns() {
        return columns;
    }

    /**
     * Moves within the fetched block, and fetches the next block when it is used up. The
     * statement's maximum row count ends the rows early; a fetch flag other than 0 marks the
     * cursor's last block.
     */
    public boolean next() throws SQLException {
        // The row limit is checked before anything else, so no fetch goes out once it is reached.
        if (maxRows > 0 && rowsRead >= maxRows) {
            return false;
        }
        // While rows remain in the fetched block, moving on needs no server round trip.
        if (rowOffset + 1 < rowsInBlock) {
            rowOffset++;
            rowsRead++;
            return true;
        }
        if (lastBlock) {
            return false;
        }
        // Block size example: fetchSize 0 and maxRows 100 with 64 rows read gives min(64, 36) =
        // 36. No fetch asks for more rows than the limit leaves.
        int block = fetchSize > 0 ? fetchSize : DEFAULT_BLOCK;
        // Long columns are read from the server's current row, so only one row may be fetched at a
        // time.
        if (columns.containsLongColumns()) {
            block = 1;
        }
        if (maxRows > 0) {
            block = Math.min(block, maxRows - rowsRead);
        }
        // The previous block's values and cached long data are dropped before the columns receive
        // the new block.
        columns.clearCache();
        columns.clearData();
        stmtCtxt.fetch(block, columns, null, diag);
        rowsInBlock = stmtCtxt.getRowCount();
        lastBlock = stmtCtxt.getFetchFlag() != 0;
        rowOffset = 0;
        // An empty block ends the rows even when the fetch flag did not, and marks the cursor done
        // so no further fetch is tried.
        if (rowsInBlock <= 0) {
            lastBlock = true;
            return false;
        }
        rowsRead++;
        return true;
    }

    public BaseData getData(int column, int kind) throws SQLException {
        return columns.getData(column, kind, rowOffset, diag);
    }

    /**
     * Closes the cursor at the server unless its last block was read.
     */
    public void close(boolean closeCursor) throws SQLException {
        // With closeStatement the whole statement is closed in place of the cursor alone.
        // Otherwise a cursor whose last block was read is not closed again.
        columns.cleanUp();
        if (closeStatement) {
            stmt.close();
        } else if (closeCursor && !lastBlock) {
            stmtCtxt.closeCursor(diag);
        }
    }

    public SQLWarning getWarnings() {
        return diag.getSQLWarning();
    }

    public void clearWarnings() {
        diag.clear();
    }
}
