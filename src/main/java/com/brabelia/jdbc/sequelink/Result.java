/*
 * Tracks the type and row count of the current protocol result and turns them, one call at a time,
 * into the RESULT_ constants. setResult stores a new protocol type and count and re-arms
 * getNextResultType. getNextResultType reports each stored result once, then answers
 * RESULT_NEED_NEXTRESULT until setResult is called again. Once an end result (type 3) has been
 * reported, the object stays at RESULT_END and ignores any further setResult calls.
 */
package com.brabelia.jdbc.sequelink;

class Result {
    static final int RESULT_ROWCOUNT = 100;
    static final int RESULT_RESULTSET = 101;
    static final int RESULT_UNKNOWN = 102;
    static final int RESULT_END = 103;
    static final int RESULT_NEED_NEXTRESULT = 104;

    private boolean isEnd;
    // protocol result type: 0 row count, 1 result set, 2 null result, 3 end
    private int resultType;
    private int rowCount;
    private boolean isResultTypeReturned;

    void setResult(int result, int rc) {
        if (isEnd) {
            return;
        }
        resultType = result;
        rowCount = rc;
        isResultTypeReturned = false;
    }

    int getRowCount() {
        return rowCount;
    }

    boolean isResultSet() {
        return ((resultType == 1));
    }

    boolean isEnd() {
        return (resultType == 3) || isEnd;
    }

    int getNextResultType() {
        if (isEnd) {
            return RESULT_END;
        }
        if (isResultTypeReturned) {
            return RESULT_NEED_NEXTRESULT;
        } else {
            if (resultType == 1) {
                isResultTypeReturned = true;
                return RESULT_RESULTSET;
            } else if (resultType == 0) {
                isResultTypeReturned = true;
                return RESULT_ROWCOUNT;
            } else if (resultType == 2) {
                isResultTypeReturned = true;
                return RESULT_UNKNOWN;
            } else if (resultType == 3) {
                // Latching isEnd here turns every later setResult into a no-op.
                isEnd = true;
                return RESULT_END;
            } else {
                isResultTypeReturned = true;
                return RESULT_UNKNOWN;
            }
        }
    }
}
