/*
 * An X509TrustManager whose server check is delegated to the platform's default trust manager.
 * That manager is built once and cached in a static field shared by every instance. It advertises
 * no accepted issuers.
 */
package com.brideria.cloud.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SsX509TrustManager implements X509TrustManager {

    /**
     * A shared empty array, so every call returns the same zero-length result.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    private static TrustManager[] trustManagers;

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        // the platform's default trust store decides, as for a socket factory built without this
        // class; it is loaded once, on the first check
        try {
            // The cache is filled on the first server check and then reused for all later checks
            // and all instances.
            if (trustManagers == null) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            }
            ((X509TrustManager) trustManagers[0]).checkServerTrusted(chain, authType);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Lookup and keystore failures become CertificateException, the only checked type the
            // interface allows, so the handshake fails instead of passing.
            throw new CertificateException(e);
        }
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

}
