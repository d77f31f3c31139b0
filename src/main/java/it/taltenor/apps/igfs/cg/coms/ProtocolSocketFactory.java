/*
 * Wraps the socket factory of the given SSLContext: every createSocket overload delegates to it
 * and passes the new socket through enable, so only the listed protocols can be negotiated, while
 * the cipher-suite queries are forwarded unchanged.
 */
package it.taltenor.apps.igfs.cg.coms;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory over the given SSLContext that enables only the given protocols on the sockets
 * it makes.
 */
public class ProtocolSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;
	private final String[] protocols;

	public ProtocolSocketFactory(SSLContext sslContext, String[] protocols) {
		this.factory = sslContext.getSocketFactory();
		this.protocols = protocols;
	}

	/**
	 * The cast relies on the context's factory returning SSLSocket instances; setEnabledProtocols
	 * throws IllegalArgumentException for an unsupported protocol, and as no handshake has run yet
	 * the limit holds from the first one.
	 */
	private Socket enable(Socket socket) {
		((SSLSocket) socket).setEnabledProtocols(protocols);
		return socket;
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over the already connected socket s; with autoClose true, closing the returned
	 * socket closes s too.
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enable(factory.createSocket(s, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException {
		return enable(factory.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enable(factory.createSocket(host, port, localHost, localPort));
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enable(factory.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enable(factory.createSocket(address, port, localAddress, localPort));
	}
}
