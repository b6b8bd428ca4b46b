/*
 * Sends a parameter value of a declared total length to the server in batches of at most CHUNK
 * bytes. The constructor reads the null flag and total length from the StreamVariable, then either
 * sends one empty packet at once or takes a pooled buffer. Writes fill the buffer, and each full
 * batch goes to the StatementContext as a partial-bind codec; only the first packet carries the
 * total size. The buffer goes back to the pool once the last byte is sent, or on close, and
 * writing past the declared total throws IOException.
 */
package com.brabelia.sequelink.ctxt.stmt;

import com.brabelia.sequelink.ssp.CodecPartialBind;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.util.BufferManager;
import com.brabelia.sequelink.variables.StreamVariable;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * An OutputStream implementation for use with SequeLink.
 * The stream is backed by a fixed size buffer. Each time the buffer is full, the data is sent to the server.
 */
public class SequeLinkOutputStream extends OutputStream {
    /**
     * Upper bound on the bytes placed in one partial-bind packet.
     */
    private static final int CHUNK = 30000;

    private DiagnosticList diagnosticList;
    private StatementContext stmtCtxt;
    private byte[] data;
    /**
     * Bytes buffered in the current batch; reset to 0 after each batch is sent.
     */
    private int bytesWritten;
    private int totalLength;
    /**
     * Bytes of the declared total not yet sent, including those still buffered; reaching 0 means
     * the value is complete.
     */
    private int bytesLeft;
    /**
     * Size of the current batch, never above CHUNK; the buffer is sent as soon as bytesWritten
     * reaches it.
     */
    private int batchLength;
    /**
     * True until the first send, so the total size is announced exactly once.
     */
    private boolean firstPacket;
    private CodecPartialBind codec;
    private int indicator;
    private boolean closed;

    /**
     * This creates a new SequeLink backed OutputStream for a specified StreamVariable.
     * @param variable the StreamVariable for which this stream is created.
     * @param diagnosticList a DiagnosticList in which the exception(s) will be reported.
     */
    public SequeLinkOutputStream(StreamVariable variable, DiagnosticList diagnosticList) throws SQLException {
        this.diagnosticList = diagnosticList;
        stmtCtxt = variable.getContext();
        if (variable.isNull()) {
            indicator = -1;
            totalLength = 0;
        } else {
            indicator = 0;
            totalLength = variable.getTotalLength();
        }
        // For a total of 70000 the batches are 30000, 30000 and 10000; for a total under CHUNK
        // there is a single batch of that size.
        batchLength = Math.min(totalLength, CHUNK);
        bytesLeft = totalLength;
        firstPacket = true;
        codec = stmtCtxt.getSsp().getCodecPartialBind(variable, stmtCtxt);
        // A null or empty value is sent right away with no buffer, and bytesLeft stays 0 so any
        // later write throws.
        if (totalLength == 0) {
            send();
        } else {
            data = BufferManager.GetBuffer();
        }
    }

    public void write(int b) throws IOException {
        this.ensureOpen();
        if (bytesLeft == 0) {
            throw new IOException();
        }
        data[bytesWritten++] = (byte) b;
        // A full batch is sent before the next byte is accepted, because the buffer holds only one
        // batch.
        if (bytesWritten == batchLength) {
            try {
                send();
            } catch (SQLException e) {
                throw new IOException(e.toString());
            }
            // After the last batch bytesLeft reaches 0, so the buffer is released and no further
            // byte is accepted.
            bytesLeft -= batchLength;
            if (bytesLeft > 0) {
                batchLength = Math.min(bytesLeft, CHUNK);
                bytesWritten = 0;
            } else {
                BufferManager.ReturnBuffer(data);
                data = null;
            }
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        this.ensureOpen();
        // bytesLeft counts bytes not yet sent, including those still buffered in the current
        // batch, so only bytesLeft - bytesWritten more fit.
        if (bytesLeft - bytesWritten < len) {
            throw new IOException();
        }
        while (len > 0) {
            // Copies no more than fits in the current batch, so one call can span several batches
            // and sends.
            int bytesToWrite = Math.min(batchLength - bytesWritten, len);
            System.arraycopy(b, off, data, bytesWritten, bytesToWrite);
            bytesWritten += bytesToWrite;
            if (bytesWritten == batchLength) {
                try {
                    send();
                } catch (SQLException e) {
                    throw new IOException(e.toString());
                }
                bytesLeft -= batchLength;
                if (bytesLeft > 0) {
                    batchLength = Math.min(bytesLeft, CHUNK);
                    bytesWritten = 0;
                } else {
                    BufferManager.ReturnBuffer(data);
                    data = null;
                }
            }
            len -= bytesToWrite;
            off += bytesToWrite;
        }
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

    private void send() throws SQLException {
        try {
            stmtCtxt.preCancel();
            // Later packets report a total size of 0; the server learns the full length from the
            // first packet only.
            int size = firstPacket ? totalLength : 0;
            codec.setTotalSize(size);
            codec.setBytesToSend(batchLength);
            codec.setIndicator(indicator);
            codec.setData(data);
            stmtCtxt.add(codec);
            stmtCtxt.send(diagnosticList);
            firstPacket = false;
        } finally {
            stmtCtxt.postCancel();
        }
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } catch (Throwable e) {
            // ignore
        }
        super.finalize();
    }
}
