/*
 * Builds a TLS socket factory whose trust decisions come from the nested trust manager, which
 * tries the system's trust managers and then those made from an extra key store. The constructor
 * sets up an SSLContext once and keeps its socket factory in _delegate. Every cipher-suite query
 * and createSocket call is passed to that delegate unchanged. verifyHostname is a separate static
 * check that callers run on a connected socket; none of the factory's own methods call it.
 */
package pl.torvavik.base.common.crypto.ssl.factories;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts the system's certificate authorities plus the certificates of
 * one more key store, e.g. a BKS store shipped with the app.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    private static final String TLS = "TLS";
    /**
     * Subject alternative name types: dNSName and iPAddress.
     */
    private static final Integer SAN_DNS = 2;
    private static final Integer SAN_IP = 7;

    private final SSLSocketFactory _delegate;

    /**
     * @param additionalKeyStore trusted on top of the system store; null trusts the system store
     *                           only
     */
    public AdditionalKeyStoresSSLSocketFactory(KeyStore additionalKeyStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // Only the trust managers are supplied; the null key managers and SecureRandom make the
        // context use the installed providers' defaults.
        SSLContext sslContext = SSLContext.getInstance(TLS);
        sslContext.init(null, new TrustManager[]{new AdditionalKeyStoresTrustManager(additionalKeyStore)}, null);
        _delegate = sslContext.getSocketFactory();
    }

    /**
     * Checks that the server's certificate names the host: a DNS entry of its subject alternative
     * names, where "*." matches one label, or an IP address entry.
     *
     * @throws SSLPeerUnverifiedException when it does not
     */
    public static void verifyHostname(SSLSocket socket, String host) throws SSLPeerUnverifiedException {
        // getSession starts the handshake if it has not run yet, and getPeerCertificates throws
        // SSLPeerUnverifiedException when the peer was not verified. The server's own certificate
        // comes first in the chain.
        Certificate[] certificates = socket.getSession().getPeerCertificates();
        // Lowercasing with Locale.US keeps locale rules, such as a Turkish dotless i, from
        // changing the host; the certificate names are lowercased the same way so the comparison
        // ignores case.
        if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)
                || !isHostNamed(host.toLowerCase(Locale.US), (X509Certificate) certificates[0])) {
            throw new SSLPeerUnverifiedException("Certificate does not name host: " + host);
        }
    }

    private static boolean isHostNamed(String host, X509Certificate certificate) {
        Collection<List<?>> names;
        try {
            // This returns null when the certificate has no subject alternative name extension, so
            // a name held only in the subject's common name is never matched.
            names = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            return false;
        }
        if (names != null) {
            for (List<?> name : names) {
                // Each entry is a list whose first item is the Integer name type and whose second
                // item is the value.
                Object type = name.get(0);
                String value = String.valueOf(name.get(1)).toLowerCase(Locale.US);
                if (SAN_DNS.equals(type) && matchesDnsName(host, value)
                        || SAN_IP.equals(type) && host.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesDnsName(String host, String pattern) {
        if (pattern.startsWith("*.")) {
            // The suffix keeps its leading dot: "*.example.com" gives ".example.com". For host
            // "a.example.com" (13 chars), the search for a dot starts at 13-12-1=0, finds none,
            // and the host matches. For "b.a.example.com" it finds the dot at index 1, so the host
            // fails. ".example.com" fails the length test.
            String suffix = pattern.substring(1);
            return host.endsWith(suffix) && host.length() > suffix.length()
                    && host.lastIndexOf('.', host.length() - suffix.length() - 1) < 0;
        }
        // Without a leading "*." the pattern must equal the host exactly, so a "*" anywhere else
        // is taken literally.
        return host.equals(pattern);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return _delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return _delegate.getSupportedCipherSuites();
    }

    /**
     * This wraps an already connected socket. Like every createSocket overload here, it uses the
     * delegate, whose context holds the combined trust manager.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return _delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return _delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return _delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return _delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return _delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return _delegate.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Accepts a chain that any of its trust managers accepts: first the system's, then the one
     * built from the additional key store.
     */
    static class AdditionalKeyStoresTrustManager implements X509TrustManager {

        /**
         * The list is filled only in the constructor, with the system managers first, so they are
         * always asked before the extra store's.
         */
        private final List<X509TrustManager> _trustManagers = new ArrayList<>();

        AdditionalKeyStoresTrustManager(KeyStore additionalKeyStore) throws NoSuchAlgorithmException, KeyStoreException {
            // A null key store makes TrustManagerFactory.init use the platform's default trust
            // store.
            addTrustManagers(null);
            if (additionalKeyStore != null) {
                addTrustManagers(additionalKeyStore);
            }
        }

        /**
         * A null key store adds the system's trust managers.
         */
        private void addTrustManagers(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    _trustManagers.add((X509TrustManager) trustManager);
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The first manager that accepts the chain ends the check. If every manager rejects
            // it, the last rejection is rethrown. The fallback exception covers a list that holds
            // no X509 trust manager at all.
            CertificateException last = null;
            for (X509TrustManager trustManager : _trustManagers) {
                try {
                    trustManager.checkClientTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    last = e;
                }
            }
            throw last != null ? last : new CertificateException("No trust manager");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // This is the same first-accept rule as the client check, and it is the path a TLS
            // connection's server check takes.
            CertificateException last = null;
            for (X509TrustManager trustManager : _trustManagers) {
                try {
                    trustManager.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    last = e;
                }
            }
            throw last != null ? last : new CertificateException("No trust manager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The issuers of all managers are concatenated without removing duplicates, so a
            // certificate authority in both stores appears twice.
            List<X509Certificate> issuers = new ArrayList<>();
            for (X509TrustManager trustManager : _trustManagers) {
                for (X509Certificate issuer : trustManager.getAcceptedIssuers()) {
                    issuers.add(issuer);
                }
            }
            return issuers.toArray(new X509Certificate[0]);
        }
    }
}
