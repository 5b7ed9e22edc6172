/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext backed by
 * SystemTrustManager, rather than from the keystore passed to the superclass. Both createSocket
 * overrides route failures through rethrow, so checked exceptions escape methods that do not
 * declare them.
 */
package com.torsazo.http;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统信任证书校验服务器证书的SSLSocketFactory
 */
final class SystemTrustSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public SystemTrustSocketFactory(KeyStore truststore) throws GeneralSecurityException {
        super(truststore);
        try {
            this.sslContext = SSLContext.getInstance("TLS");
            X509TrustManager manager = new SystemTrustManager(this);
            this.sslContext.init(null, new TrustManager[]{manager}, null);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged. Callers write throw
     * rethrow(...) so the compiler treats the branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public final Socket createSocket(Socket socket, String host,
                                     int port, boolean autoClose) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(
                    socket, host, port, autoClose);
            // 分层连接不经过connectSocket，需要在此校验主机名
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public final Socket createSocket() {
        try {
            // Returns an unconnected socket; the inherited connectSocket connects it later.
            return this.sslContext.getSocketFactory().createSocket();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

}
