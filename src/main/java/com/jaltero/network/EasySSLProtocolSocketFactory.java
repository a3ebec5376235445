package com.jaltero.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * SSL socket factory built on one lazily created SSLContext.
 */
public class EasySSLProtocolSocketFactory implements org.apache.a.b.e.h {

	private SSLContext sslContext = null;

	private static SSLContext createSslContext() {
		try {
			SSLContext sslcontext = SSLContext.getInstance("SSL");
			// Null managers make the context use the platform's default key and trust managers.
			sslcontext.init(null, null, null);
			return sslcontext;
		} catch (Exception e) {
			// Any setup failure is rethrown as this unchecked type, carrying only the message
			// text.
			throw new org.apache.a.b.q(e.toString());
		}
	}

	@Override
	public final Socket a(String host, int port, InetAddress clientHost,
			int clientPort) throws IOException {
		return getSslContext().getSocketFactory().createSocket(host, port,
				clientHost, clientPort);
	}

	@Override
	public final Socket a(String host, int port, InetAddress localAddress,
			org.apache.a.b.d.f params) throws IOException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		} else {
			int timeout = params.h();
			SocketFactory socketfactory = getSslContext().getSocketFactory();
			Socket socket;
			// A zero timeout takes the plain createSocket path.
			if (timeout == 0) {
				socket = socketfactory.createSocket(host, port, localAddress, 0);
			} else {
				// With a non-zero timeout, the socket is created unconnected so connect() can
				// apply the timeout.
				socket = socketfactory.createSocket();
				InetSocketAddress localaddr = new InetSocketAddress(
						localAddress, 0);
				InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
				socket.bind(localaddr);
				socket.connect(remoteaddr, timeout);
			}
			return socket;
		}
	}

	@Override
	public final Socket a(Socket socket, String host, int port)
			throws IOException {
		// Layers SSL over an existing socket. true closes the underlying socket when the SSL
		// socket closes.
		return getSslContext().getSocketFactory().createSocket(socket, host, port, true);
	}
	
	public final SSLContext getSslContext() {
		// Created on first use and then reused by every create call.
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance is equal to every other, which matches the class-constant hashCode.
		return (obj != null && obj.getClass().equals(
				EasySSLProtocolSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return EasySSLProtocolSocketFactory.class.hashCode();
	}

}
