/*
 * Builds client end points inside AccessController.doPrivileged, so socket or SSL creation runs
 * with this code's own permissions rather than its callers'. Protocol selection and error
 * reporting match the base generator: unknown names fail with 7633, and classes that cannot load
 * fail with 7634.
 */
package com.brabelia.sequelink.net;

import com.brabelia.sequelink.net.ssl.IAIKSSLEndPoint;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

final class EndPointGeneratorJava2 extends EndPointGenerator {

	protected EndPoint getEndPoint(final String protocol, final String host, final int port, final Properties props)
		throws NetworkException
	{
		try {
            return (EndPoint) AccessController.doPrivileged(new PrivilegedExceptionAction () {
                public Object run() throws NetworkException {
					try {
						if (SOCKET.equalsIgnoreCase(protocol)) {
							return new SocketEndPoint(host, port);
						}
						else if (SSL.equalsIgnoreCase(protocol)) {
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
            });
        } catch (PrivilegedActionException e) {
            // doPrivileged wraps checked exceptions thrown by run in a PrivilegedActionException,
            // and NetworkException is the only one run declares, so the wrapped exception is
            // unwrapped and rethrown.
            throw (NetworkException)e.getException();
        }
	}
}
