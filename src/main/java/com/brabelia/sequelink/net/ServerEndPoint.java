package com.brabelia.sequelink.net;

import java.io.OutputStream;

/**
 * Defines the minimum services for an Server EndPoint to be available.
 */
public interface ServerEndPoint {

    /**
     * Accept incoming connection request. NOTE: Blocking call
     * Lower layers of end point is reponsible of allocating
     * and creating streams.
     * @return EndPoint lower layer endpoint with full connectivity
     */
    EndPoint accept() throws NetworkException;

    /**
     * Close this end point. After closing the end point the streams
     * should be terminated.
     */
    void close() throws NetworkException;

    /**
     * Set the debugger stream where data flowing through
     * this endpoint is sent.
     * @param out stream where logging is sent
     */
    void setDebugStream(OutputStream out) throws NetworkException;

    /**
     * Indicates if the socket is closed or not.
     * @return true if the socket is closed.
     */
    boolean isClosed();


}
