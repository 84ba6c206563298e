package zenvetia.crypto.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

/** The plain socket factory that LDAPUtil hands to LDAPConnection: a TCP socket, 30 s to connect. */
public class LDAPSocket implements LDAPSocketFactory {

	public Socket makeSocket(String host, int port) throws LDAPException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 30000);
			return socket;
		} catch (IOException e) {
			throw new LDAPException("Cannot connect to " + host + ":" + port + " (" + e.getMessage() + ")",
					LDAPException.CONNECT_ERROR);
		}
	}
}
