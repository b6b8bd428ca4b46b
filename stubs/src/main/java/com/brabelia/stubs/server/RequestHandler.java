// Part of the stand-in SequeLink server (replaces a SequeLink server's request dispatch).
package com.brabelia.stubs.server;

/**
 * Answers the requests of one kind of client (the SSP layer). The server calls it from the thread
 * of each connection; cancel comes from the thread of the cancel connection.
 */
public interface RequestHandler {

    /**
     * A client connected. Returns the user data of the ACCEPT (may be empty). A handler that
     * calls {@link Connection#setEncryption} here gets encryption from the first data request on.
     */
    byte[] connect(Connection connection, byte[] userData) throws Exception;

    /**
     * Answers one data request. The payload is already decrypted; the answer is encrypted by the
     * server when encryption is on. {@link Connection#setEncryption} called here takes effect after
     * this answer has been sent.
     */
    byte[] request(Connection connection, byte[] payload) throws Exception;

    /** The client asked, on a second connection, to cancel the request with this id. */
    void cancel(Connection connection, int requestId);

    /** The session ended (release or lost connection). */
    void closed(Connection connection);
}
