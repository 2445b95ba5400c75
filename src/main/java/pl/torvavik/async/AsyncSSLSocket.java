/*
 * Adds the peer's certificate chain and the SSLEngine behind it to an AsyncSocket.
 */
package pl.torvavik.async;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;

public interface AsyncSSLSocket extends AsyncSocket {
    X509Certificate[] getPeerCertificates();
    SSLEngine getSSLEngine();
}
