/*
 * Wraps the platform X509 trust manager built for a given key store and can skip server
 * certificate checks. The constructor initialises a TrustManagerFactory with the default algorithm
 * on that key store and keeps the X509TrustManager it hands back. Client checks and accepted
 * issuers always go to that manager. Server checks go to it only when ignoreSSL is false.
 */
package obbedor.connectionlibrarymodule;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates that the key store's CAs sign. With ignoreSSL true it trusts every
 * server certificate.
 */
public class BSITrustManager implements X509TrustManager {

    private X509TrustManager keyStoreTrustManager;
    private Boolean ignoreSSL;

    public BSITrustManager(KeyStore keyStore, Boolean ignoreSSL_in) throws KeyStoreException, NoSuchAlgorithmException {
        ignoreSSL = ignoreSSL_in;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // When the factory returns more than one X509TrustManager, the last one in its array is
        // kept.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                keyStoreTrustManager = (X509TrustManager) trustManager;
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        keyStoreTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // ignoreSSL is a Boolean, so a null passed to the constructor makes this unboxing throw
        // NullPointerException.
        if (!ignoreSSL) {
            keyStoreTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return keyStoreTrustManager.getAcceptedIssuers();
    }
}
