package com.brabelia.sequelink.ctxt.stmt;

import com.brabelia.sequelink.ssp.CodecPartialFetch;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.util.BufferManager;
import com.brabelia.sequelink.variables.StreamVariable;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * An InputStream implementation for use with SequeLink.
 * The stream is backed by a fixed size buffer. When it has been exhausted, more data is fetched from the server.
 */
public class SequeLinkInputStream extends InputStream {
    private byte[] data;
    private int dataLen;
    private int dataRead;
    private boolean closed;
    private DiagnosticList diagnosticList;
    private StatementContext stmtCtxt;
    private int indicator;
    private int offsetAtServer;
    private CodecPartialFetch codec;

    /**
     * This creates a new SequeLink backed InputStream for a specified StreamVariable.
     * @param variable the StreamVariable for which this stream is created.
     * @param diagnosticList a DiagnosticList in which the exception(s) will be reported.
     */
    public SequeLinkInputStream(StreamVariable variable, DiagnosticList diagnosticList) throws SQLException {
        this.diagnosticList = diagnosticList;
        this.stmtCtxt = variable.getContext();
        data = BufferManager.GetBuffer();
        codec = stmtCtxt.getSsp().getCodecPartialFetch(variable, stmtCtxt);
        // The first chunk is fetched here so that isNull() is already known when the constructor
        // returns. A NULL stream starts out closed, so every read on it throws.
        receive();
        if (isNull()) {
            closed = true;
        }
    }

    /**
     * Checks whether the stream is a NULL stream.
     * @return <b>true</b> if the stream is NULL; <b>false</b> otherwise
     */
    public boolean isNull() {
        // An indicator of -1 from the server marks a NULL value; 0 means the server has no more
        // data after the current chunk.
        return indicator == -1;
    }

    public int read() throws IOException {
        this.ensureOpen();
        // Once the current chunk is used up, an indicator of 0 means end of stream; any other
        // indicator triggers a fetch of the next chunk.
        if (dataRead == dataLen) {
            if (indicator == 0) {
                return -1;
            }
            try {
                receive();
            } catch (SQLException e) {
                // InputStream methods can only throw IOException, so a failed fetch is reported as
                // one.
                throw new IOException();
            }
            if (dataLen == 0) {
                return -1;
            }
        }
        return data[dataRead++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        this.ensureOpen();
        if (dataRead == dataLen) {
            if (indicator == 0) {
                return -1;
            }
            try {
                receive();
            } catch (SQLException e) {
                throw new IOException();
            }
            if (dataLen == 0) {
                return -1;
            }
        }
        // This returns at most what is left of the current chunk, so it can return fewer than len
        // bytes even before the end of the stream.
        int bytesToRead = Math.min(dataLen - dataRead, len);
        System.arraycopy(data, dataRead, b, off, bytesToRead);
        dataRead += bytesToRead;
        return bytesToRead;
    }

    public void close() throws IOException {
        if (data != null) {
            BufferManager.ReturnBuffer(data);
            data = null;
        }
        closed = true;
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException(Message.Gen.getPrefixedMessage("msg.is.closed"));
        }
    }

    private void receive() throws SQLException {
        // The connection's network mutex keeps this fetch request and its reply from interleaving
        // with other traffic on the same connection.
        synchronized (stmtCtxt.getNetMutex()) {
            try {
                stmtCtxt.preCancel();
                codec.setData(data, 0, data.length);
                // The server resumes at offsetAtServer, which grows by each chunk's length. For
                // chunks of 100 and 50 bytes, the offsets sent are 0, 100 and 150.
                codec.setOffsetAtServer(offsetAtServer);
                stmtCtxt.add(codec);
                stmtCtxt.send(diagnosticList);
                indicator = codec.getIndicator();
                dataLen = codec.getLengthReturned();
                offsetAtServer += dataLen;
                dataRead = 0;
            } finally {
                // The pooled buffer is handed back as soon as the value is NULL or a fetch returns
                // no bytes. On a failed send this check sees the previous indicator and length.
                if (indicator == -1 || dataLen == 0) {
                    BufferManager.ReturnBuffer(data);
                    data = null;
                }
                stmtCtxt.postCancel();
            }
        }
    }

    /**
     * This returns the pooled buffer when the caller never closes the stream.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        } catch (Throwable e) {
            // ignore
        }
        super.finalize();
    }
}
