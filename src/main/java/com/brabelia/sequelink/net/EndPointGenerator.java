package com.brabelia.sequelink.net;

import com.brabelia.sequelink.net.ssl.IAIKSSLEndPoint;
import com.brabelia.sequelink.net.ssl.IAIKSSLServerEndPoint;
import com.brabelia.sequelink.util.JDKVersionChecker;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Factory for client and server end points, chosen by a protocol name compared without regard to
 * case.
 */
public class EndPointGenerator {

	// Network Prtocol Generic Names
	public static final String SOCKET				= "socket";
	public static final String SSL  				= "ssl";
	public static final String DEFAULT				= SOCKET;
	
	// Generic SSL property Names
	public static final String CIPHERSUITES			= "ciphersuites";

	// IAIKSSL property names
	public static final String CERTIFICATECHECK		= "certificatecheck";
	public static final String DSS_SERVER_CERT		= "DSS_certificate";
	public static final String RSA_SERVER_CERT		= "RSA_certificate";
	public static final String DSS_PRIVATEKEY		= "DSS_privatekey";
	public static final String RSA_PRIVATEKEY		= "RSA_privatekey";
	public static final String USE_PASSPHRASE_DIALOG= "passphrasedialog";
	public static final String PASSPHRASE			= "passphrase";
	public static final String SSLDEBUG				= "ssldebug";
	public static final String SSLVERSIONS			= "sslversions";

	private static EndPointGenerator oneAndOnly;

	/*
	 *  Pick the generator for the running JDK. On Java 2 the end point
	 *  is created inside a doPrivileged block.
	 */
	static {
		// The subclass is chosen once, when the class loads, so every later MakeEndPoint call goes
		// through the same generator.
		if(JDKVersionChecker.isJava2())
			oneAndOnly = new EndPointGeneratorJava2();
		else
			oneAndOnly = new EndPointGenerator();
	}

	protected EndPointGenerator() {
	}



	// Public routines

	public static boolean IsNetworkName(String protocol) {
		// Only "socket" and "ssl" are accepted, in any case. A null protocol returns false.
		if(!SOCKET.equalsIgnoreCase(protocol) && !SSL.equalsIgnoreCase(protocol)) {
			return false;
		}
		return true;
	}


	/**
	 * Generate an EndPoint given the protocol, IP address, port and SSL properties.
	 *
	 * @param protocol		String name of the protocol for the connection.
	 *						"socket", or "ssl"
	 * @param address		InetAddress of the remote endpoint.
	 * @param port			port of the remote endpoint.
	 * @param props			properties to customize the protocol stack.
	 * 						This is needed for SSL.
	 *
	 * @return EndPoint
	 *
	 * @exception NetworkException
	 */
	public static EndPoint MakeEndPoint(String protocol, InetAddress address, int port, Properties props)
		throws NetworkException
	{
		// The address is turned into its numeric text form, so no name lookup is needed when the
		// host string is used.
		return MakeEndPoint(protocol, address.getHostAddress(), port, props);
	}

	/**
	 * Generate an End Point given the protocol, host name, port and SSL properties.
	 *
	 * @param protocol		String name of the protocol for the connection.
	 *						"socket", or "ssl"
	 * @param host			host name of the remote endpoint.
	 * @param port			port of the remote endpoint.
	 * @param props			properties to customize the protocol stack.
	 * 						This is needed for SSL.
	 *
	 * @return EndPoint
	 *
	 * @exception NetworkException
	 */
	public static EndPoint MakeEndPoint(String protocol, String host, int port, Properties props)
		throws NetworkException
	{
		// The call is routed to the singleton so that the privileged subclass can take over when
		// it is in use.
		return oneAndOnly.getEndPoint(protocol, host, port, props);
	}

	// Protected routines

	protected EndPoint getEndPoint(String protocol, String host, int port, Properties props)
		throws NetworkException
	{
		try {
			if(SOCKET.equalsIgnoreCase(protocol)) {
				return new SocketEndPoint(host, port);
			}
			else if(SSL.equalsIgnoreCase(protocol)) {
				return new IAIKSSLEndPoint(host, port, props);
			}
			else {
				throw NetMessage.Message.getNetworkException(7633, protocol);
			}
		} catch (NoClassDefFoundError e) {
			NetworkException exc = NetMessage.Message.getNetworkException(7634, protocol);
			exc.setNextException(new NetworkException(e.toString()));
			throw exc;
		}
	}


	/**
	 * Generate a ServerEndPoint given the protocol, port, queue length and SSL properties.
	 *
	 * @param protocol		String name of the protocol for the connection.
	 *						"socket", or "ssl"
	 * @param port			port to listen on for the listen end point.
	 * @param queueLen		length of the connection queue.
	 * @param props			properties to customize the protocol stack.
	 * 						This is needed for SSL.
	 *
	 * @return ServerEndPoint
	 *
	 * @exception NetworkException
	 */
	public static ServerEndPoint MakeServerEndPoint(String protocol, int port, int queueLen, Properties props)
		throws NetworkException
	{
		// Properties are checked before any server end point is made, so a socket listener given
		// SSL-only settings fails early. Client end points skip this check.
		CheckProperties(protocol, props);

		try {
			if(SOCKET.equalsIgnoreCase(protocol)) {
				return new SocketServerEndPoint(port, queueLen);
			}
			else if(SSL.equalsIgnoreCase(protocol)) {
				return new IAIKSSLServerEndPoint(port, queueLen, props);
			}
			else {
				throw NetMessage.Message.getNetworkException(7633, protocol);
			}
		} catch (NoClassDefFoundError e) {
			NetworkException exc = NetMessage.Message.getNetworkException(7634, protocol);
			exc.setNextException(new NetworkException(e.toString()));
			throw exc;
		}
	}


	/**
	 * Rejects any SSL-only key given with the "socket" protocol. Null props, or any other
	 * protocol, pass without checks. CIPHERSUITES, SSLDEBUG and SSLVERSIONS are not among the keys
	 * checked.
	 */
	public static void CheckProperties(String protocol, Properties props)
		throws NetworkException
	{
		if(SOCKET.equalsIgnoreCase(protocol) && props != null) {
			if(props.containsKey(CIPHERSUITES)) {
				throw NetMessage.Message.getNetworkException(7635, CIPHERSUITES);
			}
			if(props.containsKey(CERTIFICATECHECK)) {
				throw NetMessage.Message.getNetworkException(7635, CERTIFICATECHECK);
			}
			if(props.containsKey(DSS_SERVER_CERT)) {
				throw NetMessage.Message.getNetworkException(7635, DSS_SERVER_CERT);
			}
			if(props.containsKey(RSA_SERVER_CERT)) {
				throw NetMessage.Message.getNetworkException(7635, RSA_SERVER_CERT);
			}
			if(props.containsKey(DSS_PRIVATEKEY)) {
				throw NetMessage.Message.getNetworkException(7635, DSS_PRIVATEKEY);
			}
			if(props.containsKey(RSA_PRIVATEKEY)) {
				throw NetMessage.Message.getNetworkException(7635, RSA_PRIVATEKEY);
			}
			if(props.containsKey(USE_PASSPHRASE_DIALOG)) {
				throw NetMessage.Message.getNetworkException(7635, USE_PASSPHRASE_DIALOG);
			}
			if(props.containsKey(PASSPHRASE)) {
				throw NetMessage.Message.getNetworkException(7635, PASSPHRASE);
			}
		}
	}

}
