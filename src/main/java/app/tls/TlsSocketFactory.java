/*
 * Wraps another SSLSocketFactory so that every socket it creates has its cipher suites set from a
 * TlsConfiguration and its protocols from TlsConfiguration.tlsVersions before being returned. Each
 * createSocket overload lets the delegate make the socket, casts it to SSLSocket and passes it
 * through applyTlsConfig, while the cipher suite queries go straight to the delegate.
 */
package app.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
  public final SSLSocketFactory delegate;
  public final TlsConfiguration tlsConfig;

  public TlsSocketFactory(SSLSocketFactory delegate, TlsConfiguration tlsConfiguration) {
    super();
    this.tlsConfig = tlsConfiguration;
    this.delegate = delegate;
  }

  public final void applyTlsConfig(SSLSocket socket) {
    // A clone is passed so the socket holds its own array rather than the configuration's. A null
    // array, or a name the socket does not support, makes setEnabledCipherSuites throw
    // IllegalArgumentException.
    socket.setEnabledCipherSuites(tlsConfig.cipherSuites != null ? tlsConfig.cipherSuites.clone() : null);
    // Protocol names are rebuilt on each call from the running API level.
    socket.setEnabledProtocols(TlsConfiguration.tlsVersions());
  }

  @Override
  public String[] getDefaultCipherSuites() {
    // These report the delegate's lists, not the narrower set that applyTlsConfig enables on
    // sockets.
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket() throws IOException {
    // The socket is still unconnected here, so the settings are in place before any handshake.
    SSLSocket sslSocket = (SSLSocket) delegate.createSocket();

    applyTlsConfig(sslSocket);

    return sslSocket;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    // The cast throws ClassCastException if the delegate returns a socket that is not an
    // SSLSocket.
    SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);

    applyTlsConfig(sslSocket);

    return sslSocket;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
          throws IOException {
    SSLSocket sslSocket = (SSLSocket)
            delegate.createSocket(host, port, localHost, localPort);

    applyTlsConfig(sslSocket);

    return sslSocket;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    SSLSocket sslSocket = (SSLSocket)
            delegate.createSocket(host, port);

    applyTlsConfig(sslSocket);

    return sslSocket;
  }

  @Override
  public Socket createSocket(InetAddress address, int port,
                             InetAddress localAddress, int localPort) throws IOException {
    SSLSocket sslSocket = (SSLSocket)
            delegate.createSocket(address, port, localAddress, localPort);

    applyTlsConfig(sslSocket);

    return sslSocket;
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
          throws IOException {
    // Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket also
    // closes s.
    SSLSocket sslSocket = (SSLSocket)
            delegate.createSocket(s, host, port, autoClose);

    applyTlsConfig(sslSocket);

    return sslSocket;
  }
}
