/*
 * Abstracts one network connection: it supplies input and output byte streams, reports remote and
 * local address and port, takes a timeout in milliseconds and a debug stream, and closes.
 */
package com.brabelia.sequelink.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public interface EndPoint {
	public InputStream getInputStream() throws NetworkException;
	
	public OutputStream getOutputStream() throws NetworkException;

	public InetAddress getInetAddress();

	public int getPort();

	public InetAddress getLocalAddress();
	
	public int getLocalPort();	

	public void setTimeout(int msecs) throws NetworkException;
	
	public void close() throws NetworkException;

	public void setDebugStream(OutputStream stream) throws NetworkException;
}
