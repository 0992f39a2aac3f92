/*
 * Wraps another SSLSocketFactory. Every createSocket overload asks the delegate for the socket and
 * passes the result through enableTls12 before returning it. The cipher-suite getters forward
 * unchanged, so the enabled protocols are the only thing that differs from the delegate's sockets.
 */
package com.brideria.cloud.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the factory it is given and turns TLS 1.2 on for each socket it makes.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * Makes every socket this factory returns; this class never opens a connection itself.
     */
    private final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps the already connected socket s. autoClose tells the delegate
        // whether closing the result also closes s.
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls12(Socket socket) {
        // Only SSL sockets are changed; any other socket from the delegate is returned as it is.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // LinkedHashSet keeps the existing order and ignores a duplicate. If TLSv1.2 is
            // already enabled, the list stays the same; otherwise TLSv1.2 is appended last. For
            // example, [TLSv1, TLSv1.1] becomes [TLSv1, TLSv1.1, TLSv1.2].
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            protocols.add("TLSv1.2");
            // setEnabledProtocols throws IllegalArgumentException if the socket does not support a
            // protocol in the list.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
