/*
 * Wraps the platform's default X509 trust manager and forwards every client and server certificate
 * check, plus the accepted-issuer list, to it unchanged. SystemTrustSocketFactory creates it and
 * installs it in its TLS context.
 */
package com.torsazo.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 把证书校验交给系统默认信任管理器的实现类
 */
final class SystemTrustManager implements X509TrustManager {
    final SystemTrustSocketFactory socketFactory;
    private final X509TrustManager platformTrustManager;

    SystemTrustManager(SystemTrustSocketFactory socketFactory) throws GeneralSecurityException {
        this.socketFactory = socketFactory;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with a null keystore makes the factory use the system's installed trusted
        // certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // Takes the first X509TrustManager the factory offers. If none is offered, the constructor
        // throws KeyStoreException, so an instance never exists without a delegate.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.platformTrustManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the platform check propagates and aborts the TLS handshake
        // for that server chain.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
