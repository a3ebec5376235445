/*
 * Creates SSL sockets for Apache commons HttpClient through one SSLContext that is made on first
 * use. Each createSocket variant opens a socket through that context's factory and passes it
 * through checkHostName before returning it. equals and hashCode treat every instance as the same
 * factory.
 */
package com.jaltero.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * SSL socket factory built on one lazily created SSLContext. Each socket checks, as HTTPS does,
 * that the server's certificate names the host it connects to.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext sslContext = null;

	private static SSLContext createSslContext() {
		try {
			SSLContext sslcontext = SSLContext.getInstance("SSL");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source.
			sslcontext.init(null, null, null);
			return sslcontext;
		} catch (Exception e) {
			// Any failure is rethrown as the unchecked HttpClientError, so getSslContext declares
			// no checked exception.
			throw new HttpClientError(e.toString());
		}
	}

	/** Sets the HTTPS host name check on the socket; the handshake, at first use, applies it. */
	private static Socket checkHostName(Socket socket) {
		SSLSocket sslSocket = (SSLSocket) socket;
		SSLParameters params = sslSocket.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		sslSocket.setSSLParameters(params);
		return socket;
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort) throws IOException {
		return checkHostName(getSslContext().getSocketFactory().createSocket(host, port,
				clientHost, clientPort));
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException {
		// The parameters supply the connect timeout, so null is rejected before any socket is
		// opened.
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		} else {
			int timeout = params.getConnectionTimeout();
			SocketFactory socketfactory = getSslContext().getSocketFactory();
			Socket socket;
			// A timeout of 0 means no limit, so the socket connects in one call. Otherwise an
			// unconnected socket is bound locally and then connected with the timeout in
			// milliseconds; 5000, for example, gives up after five seconds.
			if (timeout == 0) {
				socket = socketfactory.createSocket(host, port, localAddress, localPort);
			} else {
				socket = socketfactory.createSocket();
				InetSocketAddress localaddr = new InetSocketAddress(
						localAddress, localPort);
				InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
				socket.bind(localaddr);
				socket.connect(remoteaddr, timeout);
			}
			return checkHostName(socket);
		}
	}

	@Override
	public final Socket createSocket(String host, int port) throws IOException {
		return checkHostName(getSslContext().getSocketFactory().createSocket(host, port));
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers SSL over an existing socket. autoClose closes the underlying socket when the SSL
		// socket closes.
		return checkHostName(getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose));
	}
	
	public final SSLContext getSslContext() {
		// Made on the first call and then reused for every later socket.
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public boolean equals(Object obj) {
		// Any object of exactly this class is equal, matching the class-based hashCode; a subclass
		// instance is not equal because the classes are compared.
		return (obj != null && obj.getClass().equals(
				EasySSLProtocolSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return EasySSLProtocolSocketFactory.class.hashCode();
	}

}
