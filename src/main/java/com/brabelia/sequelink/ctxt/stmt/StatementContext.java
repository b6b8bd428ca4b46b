/*
 * Drives one statement over the SSP protocol by queueing request codecs on the connection's shared
 * chain and sending them together, so a request and its describes travel in one round trip. After
 * each send, results are read back from the codecs into shared state: rowCount, resultAvailable,
 * fetchFlag and the cached cursor and parameter describes. The constructor only queues the open
 * request; update later marks the context active, and deactivate sends the close. Fetches can be
 * split into preFetch and then postFetch or discardFetch, and the stream classes use preCancel,
 * add, send and postCancel to push partial data through the same chain.
 */
package com.brabelia.sequelink.ctxt.stmt;

import com.brabelia.sequelink.ctxt.Context;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.ssp.CodecAssociate;
import com.brabelia.sequelink.ssp.CodecChainedPacket;
import com.brabelia.sequelink.ssp.CodecExec;
import com.brabelia.sequelink.ssp.CodecExecArray;
import com.brabelia.sequelink.ssp.CodecExecDirect;
import com.brabelia.sequelink.ssp.CodecExecRsn;
import com.brabelia.sequelink.ssp.CodecExtendedDefine;
import com.brabelia.sequelink.ssp.CodecFetch;
import com.brabelia.sequelink.ssp.CodecFreeVariables;
import com.brabelia.sequelink.ssp.CodecGetDescribe;
import com.brabelia.sequelink.ssp.CodecNImmediate;
import com.brabelia.sequelink.ssp.CodecNextResult;
import com.brabelia.sequelink.ssp.CodecOpen;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.IntegerSetSetting;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SetSetting;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.CursorVariables;
import com.brabelia.slutil.UtilPagedTempBuffer;
import com.brabelia.slutil.UtilTempBuffer;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * The StatementContext is used to bundle the most commonly used functionality in the SSP protocol that applies to a statement.
 **/
public final class StatementContext extends Context {
    
    /**
     * Owning connection; it supplies the network mutex, session reference, describe settings and
     * pid list.
     */
    private ConnectionContext conCtxt;
    /**
     * Cached cursor describe; null means it has not been fetched for the current result.
     * associate, execDirect, prepareAndExecute, executeBatch, executeNImmediate and nextResult
     * reset it.
     */
    private VariableDescriptor[][] cursorDescriptors;
    /**
     * Cached parameter describe; null means not yet fetched. associate and prepareAndExecute reset
     * it, and it stays null when a piggybacked describe fails.
     */
    private VariableDescriptor[][] paramDescriptors;
    private boolean _supportsDescribeParam;
    private boolean _deferDescribeParam;
    private int rowCount;
    /**
     * Result type of the last execution; a value of 1 is treated as a result set by executeBatch
     * and is what execRsn sets.
     */
    private int resultAvailable;
    private int fetchFlag;
    /**
     * Open request queued by the constructor; cleared by update once its outcome has been read.
     */
    private CodecOpen codecOpen;
    private byte[] xferBuf;
    private UtilPagedTempBuffer tempBuffer;
    /**
     * Fetch codec whose reply is still outstanding between preFetch and postFetch or discardFetch.
     */
    private CodecFetch _preFetch;

    /**
     * Creates a new StatementContext object and queues the open request on the chain.
     **/
    public StatementContext(ConnectionContext conCtxt) {
        type = 3;
        this.conCtxt = conCtxt;
        this.ssp = conCtxt.getSsp();
        this.chain = ssp.getChain();
        codecOpen = ssp.getCodecOpen(conCtxt.getSesRef(), this);
        // The open request is only queued here; it reaches the server with whatever request next
        // sends the chain.
        chain.add(codecOpen);
        _supportsDescribeParam = conCtxt.supportsDescribeParam();
        _deferDescribeParam = conCtxt.deferDescribeParam();
    }

    public boolean supportsDescribeParam() {
        return _supportsDescribeParam;
    }

    public boolean deferDescribeParam() {
        return _deferDescribeParam;
    }

    /**
     * Reads the open outcome only once: the context becomes active if the server opened the
     * statement, and the codec is dropped so later calls change nothing.
     */
    public void update() {
        if (codecOpen != null) {
            if (codecOpen.isOpenAtServer()) {
                isActive = true;
            }
            codecOpen = null;
        }
    }

    public Object getNetMutex() {
        return conCtxt.getNetMutex();
    }

    /**
     * Does nothing for an inactive context; otherwise it sends only the close request and marks
     * the context inactive.
     */
    public void deactivate(DiagnosticList diagnosticList) throws SQLException {
        if (!isActive) {
            return;
        }
        CodecChainedPacket codecClose = ssp.getCodecClose(this);
        // Any requests still queued, such as extendedDefine or freeVariables codecs, are discarded
        // so that only the close is sent.
        chain.removeAllCodecs();
        chain.add(codecClose);
        chain.send(diagnosticList);
        isActive = false;
    }

    /**
     * Associates the given SQL statement with the Context and send it to the server.<p>
     * @param sql the statement
     * @param diagnosticList the DiagnosticList in which DataExceptions will be reported
     **/
    public void associate(String sql, boolean describeParams, DiagnosticList diagnosticList) throws SQLException {
        cursorDescriptors = null;
        paramDescriptors = null;

        CodecAssociate codecAssociate = ssp.getCodecAssociate(sql, this);
        chain.add(codecAssociate);

        CodecGetDescribe codecGetDescribe = null;
        // The parameter describe is bundled only when requested, supported and not deferred;
        // otherwise getDescribeParam fetches it on demand.
        boolean getDescParam = describeParams && _supportsDescribeParam && !_deferDescribeParam;
        if (getDescParam) {
            codecGetDescribe = ssp.getCodecGetDescribeParam(conCtxt.getParamDescribe(), this);
            chain.add(codecGetDescribe);
        }
        // a failing parameter describe is ignored once the statement itself was associated
        try {
            chain.send(diagnosticList);
        } catch (SQLException e) {
            if (!codecAssociate.isSuccessfullyProcessed()) {
                throw e;
            }
            // Leaving the flag false keeps paramDescriptors null, so a later getDescribeParam asks
            // the server again.
            getDescParam = false;
        }
        if (getDescParam) {
            paramDescriptors = codecGetDescribe.getDescribe();
        }
    }

    /**
     * Sends the execution together with an optional cursor describe; result type and row count
     * come from the exec codec afterwards.
     */
    public void execute(boolean describeCursor, UnSyncVector paramManifest, UnSyncVector resultManifest, DiagnosticList diagnosticList) throws SQLException {
        CodecExec codecExec = ssp.getCodecExec(this, paramManifest, resultManifest);
        chain.add(codecExec);

        CodecGetDescribe codecGetDescribe = null;
        if (describeCursor) {
            codecGetDescribe = ssp.getCodecGetDescribeCursor(conCtxt.getCursorDescribe(), this);
            chain.add(codecGetDescribe);
        }

        chain.send(diagnosticList);
        resultAvailable = codecExec.getResultAvailable();
        rowCount = codecExec.getRowCount();
        if (describeCursor) {
            cursorDescriptors = codecGetDescribe.getDescribe();
        }
    }

    /**
     * Same as execute, but the SQL text travels with the execution instead of having been
     * associated first.
     */
    public void execDirect(String sql, boolean describeCursor, UnSyncVector paramManifest, UnSyncVector resultManifest, DiagnosticList diagnosticList) throws SQLException {
        cursorDescriptors = null;
        CodecExecDirect codecExecDirect = ssp.getCodecExecDirect(sql, this, paramManifest, resultManifest);
        chain.add(codecExecDirect);

        CodecGetDescribe codecGetDescribe = null;
        if (describeCursor) {
            codecGetDescribe = ssp.getCodecGetDescribeCursor(conCtxt.getCursorDescribe(), this);
            chain.add(codecGetDescribe);
        }

        chain.send(diagnosticList);
        resultAvailable = codecExecDirect.getResultAvailable();
        rowCount = codecExecDirect.getRowCount();
        if (describeCursor) {
            cursorDescriptors = codecGetDescribe.getDescribe();
        }
    }

    /**
     * Queues association, optional parameter describe, execution and optional cursor describe in
     * that order, then sends them in a single round trip.
     */
    public void prepareAndExecute(String sql, boolean describeCursor, boolean describeParams, UnSyncVector paramManifest, UnSyncVector resultManifest, DiagnosticList diagnosticList) throws SQLException {
        cursorDescriptors = null;
        paramDescriptors = null;

        CodecAssociate codecAssociate = ssp.getCodecAssociate(sql, this);
        chain.add(codecAssociate);

        CodecGetDescribe codecGetDescribe = null;
        boolean getDescParam = describeParams && _supportsDescribeParam && !_deferDescribeParam;
        if (getDescParam) {
            codecGetDescribe = ssp.getCodecGetDescribeParam(conCtxt.getParamDescribe(), this);
            chain.add(codecGetDescribe);
        }

        CodecExec codecExec = ssp.getCodecExec(this, paramManifest, resultManifest);
        chain.add(codecExec);

        CodecGetDescribe codecGetDescribeCursor = null;
        if (describeCursor) {
            codecGetDescribeCursor = ssp.getCodecGetDescribeCursor(conCtxt.getCursorDescribe(), this);
            chain.add(codecGetDescribeCursor);
        }

        // a failing parameter describe is ignored once association and execution succeeded
        try {
            chain.send(diagnosticList);
        } catch (SQLException e) {
            if (!codecAssociate.isSuccessfullyProcessed()) {
                throw e;
            } else if (!codecExec.isSuccessfullyProcessed()) {
                throw e;
            }
            // As in associate, paramDescriptors stays null so it can be requested later.
            getDescParam = false;
        }
        if (getDescParam) {
            paramDescriptors = codecGetDescribe.getDescribe();
        }

        resultAvailable = codecExec.getResultAvailable();
        rowCount = codecExec.getRowCount();
        if (describeCursor) {
            cursorDescriptors = codecGetDescribeCursor.getDescribe();
        }
    }

    /**
     * Runs batchSize parameter sets and returns one update count per statement that was processed;
     * on any failure a BatchUpdateException carries the counts gathered so far.
     */
    public int[] executeBatch(int batchSize, UnSyncVector paramManifest, DiagnosticList diagnosticList) throws BatchUpdateException {
        SQLException batchException = null;
        cursorDescriptors = null;
        UnSyncVector resultManifest = new UnSyncVector();
        int[] updateCounts;

        // Protocol version 8 and above takes the whole batch in one array-exec request; older
        // servers get one exec codec per parameter set, all chained into one send.
        if (ssp.getSspVersion() >= 8) {
            CodecExecArray codecExecArray = ssp.getCodecExecArray(this, batchSize, paramManifest, resultManifest);
            chain.add(codecExecArray);
            try {
                chain.send(diagnosticList);
            } catch (SQLException e) {
                batchException = e;
            }
            // Counts are read even after a failed send, so the exception below reports what the
            // server did return.
            updateCounts = codecExecArray.getUpdateCounts();
            rowCount = codecExecArray.getConsolidatedUpdateCount();
        } else {
            CodecExec[] codecExecs = new CodecExec[batchSize];
            for (int i = 0; i < batchSize; i++) {
                codecExecs[i] = ssp.getCodecExec(this, paramManifest, resultManifest);
                chain.add(codecExecs[i]);
            }
            try {
                chain.send(diagnosticList);
            } catch (SQLException e) {
                batchException = e;
            }
            // Counts the successful executions before the first failure. For a batch of 5 where
            // the third fails, index is 2 and only two counts are reported.
            int index = 0;
            for (int i = 0; i < batchSize; i++) {
                if (codecExecs[i].isSuccessfullyProcessed()) {
                    ++index;
                } else {
                    break;
                }
            }
            rowCount = 0;
            boolean foundResult = false;
            updateCounts = new int[index];
            for (int i = 0; i < index; i++) {
                int rowCnt = codecExecs[i].getRowCount();
                updateCounts[i] = rowCnt;
                rowCount += rowCnt;
                if (codecExecs[i].getResultAvailable() == 1) {
                    foundResult = true;
                }
            }
            // A statement that produced a result set fails the batch with error 7425, even when
            // every execution succeeded; the counts still travel in the exception.
            if (foundResult) {
                batchException = Message.Gen.getSqlException(7425);
            }
        }
        if (batchException != null) {
            // Keeps the message, SQL state, vendor code and chained exceptions of the original
            // failure.
            BatchUpdateException bue = new BatchUpdateException(batchException.getMessage(), batchException.getSQLState(), batchException.getErrorCode(), updateCounts);
            bue.setNextException(batchException.getNextException());
            throw bue;
        }
        return updateCounts;
    }

    /**
     * Runs the SQL statements as one N-immediate request and returns their update counts. A
     * statement that fails ends the batch; the BatchUpdateException carries the counts of the
     * statements before it.
     */
    public int[] executeNImmediate(UnSyncVector statements, DiagnosticList diagnosticList) throws BatchUpdateException {
        // Drops the cached cursor describe, as executeBatch does, so a later getDescribeCursor
        // asks the server again.
        cursorDescriptors = null;
        CodecNImmediate codecNImmediate = ssp.getCodecNImmediate(statements, this);
        chain.add(codecNImmediate);
        try {
            chain.send(diagnosticList);
        } catch (SQLException e) {
            BatchUpdateException bue = new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), codecNImmediate.getUpdateCounts());
            bue.setNextException(e.getNextException());
            throw bue;
        }
        return codecNImmediate.getUpdateCounts();
    }

    /**
     * Gets the VariableDescriptor objects describing the cursor variables.
     * @param diagnosticList a DiagnosticList in which DataExceptiona will be reported.
     * @return an array of VariableDescriptor objects describing the cursor variables.
     * @throws SQLException if an exception occurs.
     */
    public VariableDescriptor[][] getDescribeCursor(DiagnosticList diagnosticList) throws SQLException {
        // Lazy: a separate round trip is made only when no describe has been cached since the last
        // reset.
        if (cursorDescriptors == null) {
            CodecGetDescribe codecGetDescribe = ssp.getCodecGetDescribeCursor(conCtxt.getCursorDescribe(), this);
            chain.add(codecGetDescribe);
            chain.send(diagnosticList);
            cursorDescriptors = codecGetDescribe.getDescribe();
        }
        return cursorDescriptors;
    }

    public boolean hasDescribeCursor() throws SQLException {
        return (cursorDescriptors != null);
    }

    public boolean hasDescribeParam() throws SQLException {
        return (paramDescriptors != null);
    }

    /**
     * Gets the VariableDescriptor objects describing the parameters.
     * @param diagnosticList a DiagnosticList in which DataExceptiona will be reported.
     * @return an array of VariableDescriptor objects describing the parameters.
     * @throws SQLException if an exception occurs or if the driver does not support Parameter Describe.
     */
    public VariableDescriptor[][] getDescribeParam(DiagnosticList diagnosticList) throws SQLException {
        // Lazy like getDescribeCursor, but fails with error 7391, naming getParameterMetaData(),
        // when the connection does not support parameter describe.
        if (paramDescriptors == null) {
            if (!_supportsDescribeParam) {
                throw Message.Gen.getSqlException(7391, "getParameterMetaData()");
            }
            CodecGetDescribe codecGetDescribe = ssp.getCodecGetDescribeParam(conCtxt.getParamDescribe(), this);
            chain.add(codecGetDescribe);
            chain.send(diagnosticList);
            paramDescriptors = codecGetDescribe.getDescribe();
        }
        return paramDescriptors;
    }

    /**
     * Only queued; the define reaches the server with the next request that sends the chain.
     */
    public void extendedDefine(UnSyncVector defineManifest, DiagnosticList diagnosticList) throws SQLException {
        CodecExtendedDefine codecExtendedDefine = ssp.getCodecExtendedDefine(defineManifest, this);
        chain.add(codecExtendedDefine);
    }

    /**
     * Fetches rows into a buffer area.
     * @param desiredRowCount the maximum number of rows to fetch.
     * @param bufferArea the buffer area into which rows will be fetched.
     * @param updateManifest the manifest indicating which cursor variables should be returned.
     * @param diagnosticList a DiagnosticList in which DataExceptiona will be reported.
     * @throws SQLException if an exception occurs.
     */
    public void fetch(int desiredRowCount, CursorVariables bufferArea, UnSyncVector updateManifest, DiagnosticList diagnosticList) throws SQLException {
        CodecFetch codecFetch = ssp.getCodecFetch(desiredRowCount, bufferArea, updateManifest, this);
        chain.add(codecFetch);
        chain.send(diagnosticList);
        rowCount = codecFetch.getRowCount();
        fetchFlag = codecFetch.getFetchFlag();
    }

    /**
     * Sends the fetch without waiting for its reply; postFetch must later read that reply, or
     * discardFetch abandon it, before rowCount and fetchFlag reflect the fetch.
     */
    public void preFetch(int desiredRowCount, CursorVariables bufferArea, UnSyncVector manifest, DiagnosticList diagnosticList) throws SQLException {
        _preFetch = ssp.getCodecFetch(desiredRowCount, bufferArea, manifest, this);
        chain.add(_preFetch);
        chain.encodeAndSend(diagnosticList);
    }

    public void postFetch(DiagnosticList diagnosticList) throws SQLException {
        // Reads the reply to the request that preFetch sent.
        chain.receiveAndDecode(diagnosticList);
        rowCount = _preFetch.getRowCount();
        fetchFlag = _preFetch.getFetchFlag();
        _preFetch = null;
    }

    /**
     * Abandons the outstanding fetch through the chain's discardPending; rowCount and fetchFlag
     * keep their earlier values.
     */
    public void discardFetch(DiagnosticList diagnosticList) throws SQLException {
        chain.discardPending();
        _preFetch = null;
    }

    /**
     * With connectionId 999 no request is sent; in either case the state is set to a result set
     * with an unknown row count of -1.
     */
    public void execRsn(int connectionId, UnSyncVector paramManifest, UnSyncVector resultManifest, DiagnosticList diagnosticList) throws SQLException {
        if (connectionId != 999) {
            CodecExecRsn codecExecRsn = ssp.getCodecExecRsn(this, connectionId, paramManifest, resultManifest);
            chain.add(codecExecRsn);
            chain.send(diagnosticList);
        }
        resultAvailable = 1;
        rowCount = -1;
    }

    /**
     * Only queued, like extendedDefine; it is sent with the next request that sends the chain.
     */
    public void freeVariables(int rsn, DiagnosticList diagnosticList) throws SQLException {
        CodecFreeVariables codecFreeVariables = ssp.getCodecFreeVariables(rsn, this);
        chain.add(codecFreeVariables);
    }

    /**
     * Closes the current cursor at the server. The statement stays open, with the results that
     * follow the cursor's.
     */
    public void closeCursor(DiagnosticList diagnosticList) throws SQLException {
        chain.add(ssp.getCodecCloseCursor(this));
        chain.send(diagnosticList);
    }

    /**
     * Always fetches the cursor describe with the next result, replacing any cached one.
     */
    public void nextResult(UnSyncVector resultManifest, DiagnosticList diagnosticList) throws SQLException {
        cursorDescriptors = null;
        CodecNextResult codecNextResult = ssp.getCodecNextResult(this, resultManifest);
        chain.add(codecNextResult);
        CodecGetDescribe codecGetDescribe = ssp.getCodecGetDescribeCursor(conCtxt.getCursorDescribe(), this);
        chain.add(codecGetDescribe);
        chain.send(diagnosticList);
        resultAvailable = codecNextResult.getResultAvailable();
        rowCount = codecNextResult.getRowCount();
        cursorDescriptors = codecGetDescribe.getDescribe();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getResultType() {
        return resultAvailable;
    }

    public int getFetchFlag() {
        return fetchFlag;
    }

    public void setRowCount(int value) {
        rowCount = value;
    }

    public void setResultType(int value) {
        resultAvailable = value;
    }

    /**
     * Goes straight to the ssp layer rather than through the chain.
     */
    public void cancel() throws SQLException {
        ssp.cancel();
    }

    public void setQueryTimeout(int seconds, DiagnosticList diagnosticList) throws SQLException {
        // Queues setting 10001 with the timeout in seconds and sends it at once.
        IntegerSetSetting sts = new IntegerSetSetting(10001, seconds);
        SetSetting[] settings = { sts };
        add(getSsp().getCodecSetSettings(settings, this));
        send(diagnosticList);
    }

    /**
     * Empty here; the stream classes bracket each of their sends with preCancel and postCancel.
     */
    void preCancel() throws SQLException {
    }

    void postCancel() throws SQLException {
    }

    /**
     * Package-level access, so the stream classes can push partial-data codecs through this
     * statement's chain.
     */
    void add(CodecChainedPacket codec) {
        chain.add(codec);
    }

    void send(DiagnosticList diagnosticList) throws SQLException {
        chain.send(diagnosticList);
    }

    /**
     * A 512-byte buffer created on first use and reused for the life of the context.
     */
    public byte[] getXferBuffer() {
        if (xferBuf == null) {
            xferBuf = new byte[512];
        }
        return xferBuf;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public UtilTempBuffer getTempBuffer() {
        if (tempBuffer == null) {
            tempBuffer = new UtilPagedTempBuffer();
        }
        return tempBuffer;
    }

    /**
     * Gets the size of a LOB locator.
     * @return the size of a LOB locator in bytes.
     */
    public int getLobLocatorSize() throws SQLException {
        // Reads the value from the connection's pid list, passing a list from
        // DiagnosticList.GetADummyList instead of a caller's list.
        return conCtxt.getPidList().getPidInt(ConnectionContext.PID_LOB_LOCATOR_SIZE, DiagnosticList.GetADummyList());
    }
}
