package com.brabelia.jdbc.slbase;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

public final class BaseBatchUpdateException extends BatchUpdateException {
    SQLException                  firstSQLException;
    SQLException                  lastSQLException;

    private int[] updateCounts;

    /**
     * Starts with null update counts; getUpdateCounts returns null until setUpdateCounts is
     * called.
     */
    public BaseBatchUpdateException(BaseExceptions baseExceptions) {
        super(baseExceptions.baseMessages.getMessage(6052, null, false), "HY000", 0, null);
    }

    /**
     * Creates a batch update exception from an SQLException.
     * 
     * @param sqlex exception supplying message, SQL state and error code
     * @param updateCounts update counts of the batch
     */
    public BaseBatchUpdateException(SQLException sqlex, int[] updateCounts) {
        super(sqlex.getMessage(), sqlex.getSQLState(), sqlex.getErrorCode(), updateCounts);

        // Kept here because getUpdateCounts returns this field, which setUpdateCounts can later
        // replace.
        this.updateCounts = updateCounts;
    }

    /**
     * Appends an exception to the chain of exceptions.
     * 
     * @param nextExcep exception to append
     */
    public void setNextException(SQLException nextExcep) {
        // The first appended exception becomes the head that getNextException returns.
        if (firstSQLException == null) {
            firstSQLException = nextExcep;
        }

        // Chain the base SQL Exceptions.
        if (lastSQLException != null)
            lastSQLException.setNextException(nextExcep);

        // Each later exception is chained onto the previous last one, keeping append order.
        lastSQLException = nextExcep;
    }

    public void setUpdateCounts(int[] updateCounts) {
        this.updateCounts = updateCounts;
    }

    public int[] getUpdateCounts() {
        return updateCounts;
    }

    /**
     * Returns the head of this class's own chain, not the superclass chain.
     */
    public SQLException getNextException() {
        return firstSQLException;
    }
}
