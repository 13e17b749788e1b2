/*
 * Validates TLS server certificates for one host in two stages: the platform trust manager checks
 * the chain and hostname through X509TrustManagerExtensions, then at least one certificate in the
 * validated chain must match a public-key pin from AppConfig's pin set. When that set is empty,
 * only the platform check applies. Client checks and the accepted-issuer list are passed to the
 * platform's X509 trust manager, which the constructor takes from the default TrustManagerFactory.
 * checkTrusted accepts a generic Certificate array and feeds it into the same server check.
 */
package app.support;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinningTrustManager implements X509TrustManager {
    private final String hostName;
    private X509TrustManager systemTrustManager;
    private final X509TrustManagerExtensions trustManagerExtensions;
    private final String logTag;

    public final void checkTrusted(Certificate[] chain, String authType) throws CertificateException {
        // Copying into an X509Certificate array throws ArrayStoreException if any element is
        // another certificate type.
        X509Certificate[] copyOf = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        this.checkServerTrusted(copyOf, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String tag = this.logTag;
        AppLogger.instance.logDebug(tag, "checkClientTrusted");
        X509TrustManager trustManager = this.systemTrustManager;
        if (trustManager != null) {
            trustManager.checkClientTrusted(chain, authType);
        }

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The extension throws CertificateException for an invalid chain or hostname, and
        // otherwise returns the chain as the platform built it, so a pin on an intermediate or
        // root in that chain also counts.
        List<X509Certificate> trustedChain = this.trustManagerExtensions.checkServerTrusted(chain, authType, this.hostName);
        this.verifyPins(trustedChain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        String tag = this.logTag;
        AppLogger.instance.logDebug(tag, "getAcceptedIssuers");
        X509TrustManager trustManager = this.systemTrustManager;
        return trustManager != null ? trustManager.getAcceptedIssuers() : null;
    }

    private final void verifyPins(List<X509Certificate> chain) {
        try {
            // The set is read again on each call, so pins added later take effect on the next
            // handshake.
            if (!AppConfig.accessors.getCertificatePins().isEmpty()) {
                boolean pinFound = false;
                // A null chain leaves pinFound false, so with pins configured the check fails.
                if (chain != null) {
                    for (X509Certificate certificate : chain) {
                        if (this.matchesPin(certificate, AppConfig.accessors.getCertificatePins())) {
                            pinFound = true;
                            break;
                        }
                    }
                }

                if (!pinFound) {
                    throw new SSLPeerUnverifiedException("No valid pins found in chain!");
                }
            }
        } catch (SSLPeerUnverifiedException e) {
            // The checked exception reaches the TLS caller unwrapped as
            // SSLPeerUnverifiedException, even though checkServerTrusted declares only
            // CertificateException.
            throw sneakyThrow(e);
        }

    }

    private final boolean matchesPin(X509Certificate certificate, Set<String> pinnedKeys) throws SSLPeerUnverifiedException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The encoded public key, not the whole certificate, is hashed, so a reissued
            // certificate keeps the same pin as long as its key stays the same.
            byte[] encoded = certificate.getPublicKey().getEncoded();
            digest.update(encoded, 0, encoded.length);
            // Flag 2 is Base64.NO_WRAP, which adds no trailing newline, so the string compares
            // exactly; a 32-byte digest gives 44 base64 characters, making each pin 51 characters
            // long.
            return pinnedKeys.contains("sha256/" + Base64.encodeToString(digest.digest(), 2));
        } catch (NoSuchAlgorithmException e) {
            throw new SSLPeerUnverifiedException(e.getMessage());
        }
    }

    public PinningTrustManager(String host) throws KeyStoreException, NoSuchAlgorithmException {
        this.hostName = host;
        this.logTag = PinningTrustManager.class.getSimpleName();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default trust anchors; the
        // loop below keeps the first X509 manager it returns.
        factory.init((KeyStore)null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        for (TrustManager manager : trustManagers) {
            if (manager instanceof X509TrustManager) {
                this.systemTrustManager = (X509TrustManager)manager;
                break;
            }
        }
        this.trustManagerExtensions = new X509TrustManagerExtensions(this.systemTrustManager);
    }

    // Rethrows a checked exception from methods whose signature cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
