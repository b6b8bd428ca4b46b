package com.brabelia.sequelink.net;

import com.brabelia.sequelink.tools.LogInputOutputStream;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Transport end point built on top of the EndPoint interface.
 */
public class TrEndPoint  {

    private static final int kSTA_INACTIVE = 0; // not yet opened
    private static final int kSTA_XFER = 1;     // connection ready for data transfer
    private static final int kSTA_INREL = 2;    // in the middle of connection release
    private static final int kSTA_ENDED = 3;    // connection.release completed
    private static final int kSTA_ABORTED = 4;  // aborted by one party


    // Endpoint used for communications
    private EndPoint endPoint;

    // Input and output streams and their filter
    private InputStream	 eis;   // Endpoint input stream
    private DataInput dis;
    private OutputStream eos;   // Endpoint output stream
    private DataOutput dos;

    // State
    public int state = kSTA_INACTIVE;

    /*
     * Create empty TrEndpoint
     */
    TrEndPoint() {}

    /**
     * Opens the connection. Bind the data streams. 
     * Validate the port number set in the
     * NetAttributes object
     * @param netattr NetAttributes to use for this connection
     */

    public final void connect(NetAttributes netattr) throws NetworkException {

        // A TrEndPoint can connect only once; after close or abort the state no longer allows it.
        if (this.state != kSTA_INACTIVE) {
            throw NetMessage.Message.getNetworkException(7721);
        }

        // Validate port number
        int portNumber;
        // A port string that is not numeric becomes error 7722, with the parse error chained
        // behind it.
        try {
            portNumber = netattr.getPortNumberAsInt();
        } catch(NumberFormatException nfe) {
            NetworkException networkException = NetMessage.Message.getNetworkException(7722);
            networkException.setNextException(new NetworkException(nfe.toString()));
            throw networkException;
        }

        // Prepare properties to be sent to the EndPointGenerator;
        Properties prop = new Properties();
        String value;
        // Cipher Suites
        value = netattr.getCipherSuites();
        // Only the SSL settings that are present are passed on; null values are left out of the
        // Properties.
        if (value != null) {
            prop.put("ciphersuites", value);
        }
        // Certificate Check Value
        value = netattr.getCertificateCheck();
        if (value != null) {
            prop.put("certificatecheck", value);
        }
        // SSL Debug Value
        value = netattr.getSSLDebug();
        if (value != null) {
            prop.put("ssldebug", value);
        }
        // SSL Protocol Versions Desired Value
        value = netattr.getSSLVersions();
        if (value != null) {
            prop.put("sslversions", value);
        }
        // MAKE THE BASE ENDPOINT OBJECT  (THAT CONTAINS THE SOCKET)
        endPoint = EndPointGenerator.MakeEndPoint(netattr.getNetworkProtocol(),
        netattr.getServerName(), portNumber, prop);

        // Creating the streams
        // This is the place to hook filters...

        // MAKE THE STREAM AND THE STREAM FILTERS
        try{
            // On stream failure, close() sees state INACTIVE and throws 7721 instead of closing
            // the endpoint, so that exception replaces ne.
            eos = endPoint.getOutputStream();
            eis = endPoint.getInputStream();
        } catch(NetworkException ne) {
         	this.close();
            ne.fillInStackTrace();
            throw ne;
        }

        // PROCESS THE FILTERS TO BE APPLIED TO THE INTERFACE
        this.dos = new DataOutputStream(eos);
        this.dis = new DataInputStream(eis);

        String sequeLinkLogFile = netattr.getSequeLinkLogFile(); 
        // When a log file is set, one logging object wraps both streams and replaces dis and dos,
        // so all traffic passes through it.
        if( sequeLinkLogFile != null) {
            LogInputOutputStream las = new LogInputOutputStream( sequeLinkLogFile,(DataInputStream) this.dis,(DataOutputStream) this.dos);
            this.dis = las;
            this.dos = las;
        }

        // Set the state
        state = kSTA_XFER;
    }

    public final void close() throws NetworkException{

        // Close is allowed from XFER and, to release the socket, after an abort.
        if (this.state != kSTA_XFER && this.state != kSTA_ABORTED) {
            throw NetMessage.Message.getNetworkException(7721);
        }

        // CLOSE THE ENDPOINT OBJECT (CLOSES ENDPTS SOCKET)
        endPoint.close();
        // CHANGE STATE
        state = kSTA_ENDED;
    }

    // Mark the connection as aborted
    private  final void abort() {state = kSTA_ABORTED;}
 
    // Receive data
    public final void recv(byte[] buff,int read_offset, int length) throws NetworkException {

        if(this.state != kSTA_XFER) {
            throw NetMessage.Message.getNetworkException(7721);
        }

        // Checks the arguments in order: offset, then length, then bounds. A zero length is
        // rejected, not treated as a no-op.
        if (read_offset < 0)
            throw NetMessage.Message.getNetworkException(7723);

        if (length <= 0) 
            throw NetMessage.Message.getNetworkException(7724);

        if (read_offset + length > buff.length) 
            throw NetMessage.Message.getNetworkException(7725);
        
        // FILL THE BUFFER      
        try{ 
	       // Blocks until exactly length bytes arrive; end of stream or an I/O error aborts the
	       // connection for good.
	       dis.readFully(buff,read_offset, length);
        } catch (IOException e) {
        	this.abort();
            NetworkException networkException = NetMessage.Message.getNetworkException(7726);
            networkException.setNextException(new NetworkException(e.toString()));
            throw networkException;
        }
    }

    public final void recv(byte[] buff) throws NetworkException{
            // Receive unsegmented
        recv(buff, 0, buff.length);
    }

    // SEND DATA
    public final void send(final byte[] buff,final int buflength)throws NetworkException {
        
        if (this.state != kSTA_XFER) {
            throw NetMessage.Message.getNetworkException(7721);
        }

        try {
            // A failed write moves the state to ABORTED, so every later send or recv throws 7721.
            this.dos.write(buff,0, buflength);
        }catch(IOException ioe){
        	this.abort();
            NetworkException networkException = NetMessage.Message.getNetworkException(7727);
            networkException.setNextException(new NetworkException(ioe.toString()));
            throw networkException;
        }
    }

    
// Local ports
	
	public InetAddress getLocalAddress() throws NetworkException {
		if (this.state != kSTA_XFER) {
			 throw NetMessage.Message.getNetworkException(7721);
		}
		return endPoint.getLocalAddress();
	}
	
	public int getLocalPort() throws NetworkException {
		if (this.state != kSTA_XFER) {
			 throw NetMessage.Message.getNetworkException(7721);
		}
		return endPoint.getLocalPort();
	}

	
// Remote ports

	public InetAddress getRemoteAddress() throws NetworkException {
		if (this.state != kSTA_XFER) {
			 throw NetMessage.Message.getNetworkException(7721);
		}
		return endPoint.getInetAddress();
	}
		
	public int getRemotePort() throws NetworkException {
		if (this.state != kSTA_XFER) {
			 throw NetMessage.Message.getNetworkException(7721);
		}
		return endPoint.getPort();
	}
	
	public int available() throws NetworkException {
		// This cast works only if dis is also an InputStream, as the logging wrapper or
		// DataInputStream is. Unlike the other methods, this one has no state check.
		DataInputStream dis = new DataInputStream((InputStream) this.dis);
			try {
				return dis.available();
			}catch(IOException ioe){
				this.abort();
				NetworkException networkException = NetMessage.Message.getNetworkException(7728);
				networkException.setNextException(new NetworkException(ioe.toString()));
				throw networkException;
			}
	}
		

}
