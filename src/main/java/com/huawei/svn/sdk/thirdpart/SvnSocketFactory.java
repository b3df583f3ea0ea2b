/*
 * Hands out SvnSocket instances through the standard SocketFactory API, for example to the http
 * OkHttp client. Host-name overloads resolve the name with SvnSocket.getHostbyName and pass the
 * result to the address overloads. Those overloads connect the socket, and close it again if
 * connecting fails.
 */
package com.huawei.svn.sdk.thirdpart;

import com.huawei.svn.sdk.socket.SvnSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class SvnSocketFactory extends SocketFactory{

	public SvnSocketFactory() {
		super();
	}
	
	@Override
	public Socket createSocket() throws IOException {
		// The socket is returned unconnected, so the caller binds and connects it.
		return new SvnSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		InetAddress address = SvnSocket.getHostbyName(host);
		return createSocket(address, port);
	}
	
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {

		Socket socket = new SvnSocket();
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		try {
			// A timeout of 0 means waiting without limit. The close in the catch keeps a failed
			// attempt from leaving a socket open.
			socket.connect(remoteAddress, 0);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		
		return socket;
	}
	
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		InetAddress address = SvnSocket.getHostbyName(host);
		return createSocket(address, port, localHost, localPort);
	}
	
	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) 
					throws IOException {
		
		InetSocketAddress remoteAddress = new InetSocketAddress(address, port);
		Socket socket = new SvnSocket();
		try {
			// A bind happens only when a local address or a positive port is given. With null and
			// -1 there is no bind. With an address and -1, the socket binds to that address on
			// port 0.
			if (localAddress != null || localPort > 0) {
				if (localPort < 0)
					localPort = 0; // indicates any available port

				InetSocketAddress isa = new InetSocketAddress(localAddress,
						localPort);
				socket.bind(isa);
			}
			socket.connect(remoteAddress, 0);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
