package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * This class is used for creating the EndPoint object at the <code><b>Server</b></code> side.
 */
class SocketServerEndPoint implements ServerEndPoint {
    /** A socket reference used to obtain new connections */
    private ServerSocket serverSocket; 
    //
    // Flag indicating if the socket is closed or not
    private boolean isClosed = true;

    /**
     * This is used to construct
     * the ServerEndPoint object.
     * @param port port for connection
     * @param backlog maximum queue length for incoming connections
     */
    public SocketServerEndPoint(int port, int backlog) throws NetworkException {
        // isClosed stays true unless the ServerSocket was actually created.
        try {
            this.serverSocket = new ServerSocket(port, backlog);
            isClosed = false;
        }catch(IOException ioe){
            throw SocketEndPoint.MakeException(ioe.toString(), 7625 );
        }
    }

    /**
     * Accept incomming connection.
     * @return EndPoint
     */
    public EndPoint accept() throws NetworkException {
        // Blocks until a client connects, then wraps the socket; the order of the catches maps I/O
        // errors, a missing server socket and any other Throwable to separate codes.
        try {
            // WAIT FOR CONNECTION REQUEST
            return new SocketEndPoint(this.serverSocket.accept());
        }catch(IOException ioe){
            throw SocketEndPoint.MakeException(ioe.toString(), 7629 );
        }catch(NullPointerException ne){
            throw SocketEndPoint.MakeException(7621 );
        } catch (Throwable tt) {
        	throw SocketEndPoint.MakeException(tt.toString(), 7630);
        }
    }

    /** 
     * Call to close the socket
     */
    public synchronized void close() throws NetworkException {
        // isClosed is set only after close succeeds, so a failed close still reports the endpoint
        // as open.
        try {
            this.serverSocket.close();
            isClosed = true;
        } catch(IOException ioe) {
            throw SocketEndPoint.MakeException(ioe.toString(), 7626);            
        } 
        catch(NullPointerException ne){
            throw SocketEndPoint.MakeException( 7621 );
        }
    }

    //
    // NOTE: This method does nothing.
    public void setDebugStream(OutputStream out) throws NetworkException {
    }

    /**
     * Indicates if the socket is closed or not.
     * @return boolean
     */
    public synchronized boolean isClosed(){
        return this.isClosed;
    }

}
