/*
 * Builds TLS sockets from a default-initialised SSLContext while keeping the Apache
 * SSLSocketFactory contract. Layered sockets are wrapped around an existing connection and then
 * checked against the target host name.
 */
package com.zaltedex.express.smc.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 自定义SSLSocketFactory（使用系统默认信任管理器，并校验证书域名）
 * 
 */
public class TlsSocketFactory extends SSLSocketFactory {

	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		super(keyStore);
		// Null arguments make JSSE use its default key managers, trust managers and random source.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps a socket that is already connected, so the TLS handshake runs over that
		// connection.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// verify throws an IOException when the certificate does not match host, so a mismatched
		// socket never reaches the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context; no host is known yet, so no name
		// check is done here.
		return sslContext.getSocketFactory().createSocket();
	}

}
