package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class implements the EndPoint interface with TCP/IP Sockets.
 */
class SocketEndPoint implements EndPoint {

    private Socket socket = null;
    
   /**
    * This is used to construct the EndPoint object when
    * the connection request is initiated by the client.
    * @param host host to connect to
    * @param port port for connection
    */
    SocketEndPoint(String host, int port) throws NetworkException {
        // Each connect failure gets its own error code; the subclass catches must stay ahead of
        // IOException, or they become unreachable and the code will not compile.
        try {
            this.socket = new Socket(host, port);
        } catch(UnknownHostException e){
            throw MakeException(e.toString(), 7622);
        } catch(ConnectException e){
            throw MakeException(e.toString(), 7627 );
        } catch(NoRouteToHostException e) {
            throw MakeException(e.toString(), 7628 );
        } catch(IOException e){
            throw MakeException(e.toString(), 7625);
        }
		// Nagle is disabled only on the host-name path; the InetAddress and accepted-socket
		// constructors leave the socket default in place.
		try{
		    // Disable Nagle algorithm
		    socket.setTcpNoDelay(true);
		} catch(SocketException e) {
            throw MakeException(e.toString(), 7631);			
		}
    }

   /**
    * This is used to construct the EndPoint object when
    * the connection request is initiated by the client.
    * @param host host to connect to
    * @param port port for connection
    */
    SocketEndPoint(InetAddress host, int port) throws NetworkException {
        try {
            this.socket = new Socket(host, port);
        } catch(UnknownHostException e){
            throw MakeException(e.toString(), 7623);
        } catch(ConnectException e){
            throw MakeException(e.toString(), 7627 );
        } catch(NoRouteToHostException e) {
            throw MakeException(e.toString(), 7628 );
        } catch(IOException e){
            throw MakeException(e.toString(), 7625);
        }
    }

   /**
    * This is used to construct the EndPoint object for an
    * accepted connection.
    * @param socket sockect resulting from <code>ServerSocket.accept()</code>
    */
    SocketEndPoint(Socket socket) {        
        // Takes over the accepted socket as given; a null socket makes the stream getters throw
        // 7621 and the address getters return null or 0.
        this.socket = socket;
    }

    /**
     * Get input stream
     * @return InputStream
     */
    public InputStream getInputStream() throws NetworkException {
        // A null socket surfaces as a NullPointerException, which is turned into error 7621.
        try {
            return socket.getInputStream();
        } catch(IOException e) {
            throw MakeException(e.toString(), 7624);            
        } catch(NullPointerException e) {
            throw MakeException(7621);
        }
    }
    /**
     * Get output stream
     * @return OutputStream
     */
    public OutputStream getOutputStream() throws NetworkException {
        try {
            return socket.getOutputStream();
        } catch(IOException e) {
            throw MakeException(e.toString(), 7624);            
        } catch(NullPointerException e) {
            throw MakeException(7621);
        }
    }

    
    /**
     * Get foreign host name 
     * @return InetAddress
     */
    public InetAddress getInetAddress() { 
        // Address and port getters never throw; with no socket they return null or 0.
        try {
            return this.socket.getInetAddress();            
        } catch(NullPointerException e) {
            return null;
        }
    } 

    /**
     * Get foreign port number 
     * @return int
     */
    public int getPort() { 
        try {
            return this.socket.getPort();            
        } catch(NullPointerException e) {
            return 0;
        }
    } 
    
    /**
     * Get local host name 
     * @return InetAddress
     */
    public InetAddress getLocalAddress() { 
        try {
            return this.socket.getLocalAddress();            
        } catch(NullPointerException e) {
            return null;
        }
    } 

    /**
     * Get local port number 
     * @return int
     */
    public int getLocalPort() { 
        try {
            return this.socket.getLocalPort();            
        } catch(NullPointerException e) {
            return 0;
        }
    } 

    
    /**
     * Sets the timeout value
     * @param toParam Timeout in seconds.
     */
    public void setTimeout(int toParam) throws NetworkException {
        // Converts seconds to milliseconds: 30 becomes 30000, and 0 means no timeout. A value
        // above about 2147483 seconds overflows int.
        try {
            // Register timeout in the socket.
            this.socket.setSoTimeout(toParam*1000);
        } catch (SocketException e) {
            throw MakeException(e.toString(), 7632);            
        }
    }
    

    
    /**
     * Closes the socket.
     */
    public void close() throws NetworkException {
        // Closing with no socket throws 7621 rather than silently doing nothing.
        if (this.socket == null)
            throw MakeException(7621) ;
        try {
            this.socket.close();
        }catch(IOException ioe){
            throw MakeException(ioe.toString(), 7626);            
        }
    }

    //
    // NOTE: This method does nothing.
    public void setDebugStream(java.io.OutputStream out) throws NetworkException {
    }

    // CREATE EXCEPTIONS FOR THE SOCKET LAYER
    static NetworkException MakeException(
        String inCodeInString, int inCodeInInt) 
    {
        // Chains the text of the underlying exception, prefixed with "[SOCKET]", behind the coded
        // exception, so both the code and the cause travel together.
        NetworkException networkException = NetMessage.Message.getNetworkException(inCodeInInt);
        NetworkException nE2 = new NetworkException("" + "[SOCKET]" + inCodeInString);
        networkException.setNextException(nE2);
        return networkException;
    }
    
    /**
     * Coded exception with no chained cause, used where no underlying exception text is available.
     */
    static NetworkException MakeException(
        final int inCodeInInt) 
    {
        return NetMessage.Message.getNetworkException(inCodeInInt);
    }

 

  }
