package com.quavorio.picklejobsltd.networking;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory for the HTTP client that trusts the certificates of the bundled keystore in
 * addition to the platform's default certificate authorities.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    private AdditionalKeyStoresSSLSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
        super(trustStore);
    }

    /**
     * Builds a factory whose trust store holds the default authorities plus every certificate of
     * the given PKCS12 keystore. Host names are checked as usual, so the keystore's certificates
     * must be issued for the API host.
     *
     * @param keystore  PKCS12 keystore stream; it is closed here
     * @param storePass keystore password
     * @param host      API host the keystore's certificates are for
     * @throws GeneralSecurityException if the keystore or the default trust store can't be read
     * @throws IOException              if the stream can't be read
     */
    public static SSLSocketFactory createAdditionalCertsSSLSocketFactory(InputStream keystore, String storePass, String host)
            throws GeneralSecurityException, IOException {
        KeyStore additional = KeyStore.getInstance("PKCS12");
        try {
            additional.load(keystore, storePass.toCharArray());
        } finally {
            keystore.close();
        }

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        // The default authorities, as the platform's own trust manager accepts them.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        int index = 0;
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                for (X509Certificate certificate : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                    trustStore.setCertificateEntry("default-" + index++, certificate);
                }
            }
        }

        // Every certificate of the keystore, whether stored as a trusted entry or with a key.
        Enumeration<String> aliases = additional.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            Certificate certificate = additional.getCertificate(alias);
            if (certificate != null) {
                trustStore.setCertificateEntry(host + "-" + alias, certificate);
            }
        }

        return new AdditionalKeyStoresSSLSocketFactory(trustStore);
    }
}
