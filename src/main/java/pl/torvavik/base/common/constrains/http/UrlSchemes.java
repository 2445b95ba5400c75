package pl.torvavik.base.common.constrains.http;

import java.net.URL;

/**
 * Class dedicated to be host for
 * url based helper methods.
 */
public class UrlSchemes {
    /**
     * Interface DefaultPorts holds default scheme ports.
     */
    public @interface DefaultPorts {
        /**
         * Fields of an annotation type are implicitly public static final, so they work both as
         * constants and as case labels.
         */
        int HTTP_PORT = 80;
        int HTTPS_PORT = 443;
    }

    /**
     * Interface SchemeNames holds scheme named constants.
     */
    public @interface SchemeNames {

        String HTTP = "http";
        String HTTPS = "https";
        String UNKNOWN_SCHEME = "unknown";
    }

    /**
     * Interface ProtocolVersions holds protocol version names definitions.
     */
    public interface ProtocolVersions {
        String TLS_VERSION = "TLSv1";
        String HTTP_VERSION = "HTTP/1.1";
    }

    /**
     * Gets port int based on common protocol scheme.
     * @param url - the url to analyze.
     * @return int port.
     */
    public static int getPortBasedProtocolScheme(URL url)
            throws UnsupportedOperationException {
        // The annotations on these locals only mark which constant set a value belongs to; they
        // have no effect at runtime.
        @SchemeNames
        String protocol = url != null ? url.getProtocol() : null;
        @DefaultPorts int port;
        switch (protocol != null ? protocol : SchemeNames.UNKNOWN_SCHEME) {

            case SchemeNames.HTTP:
                port = DefaultPorts.HTTP_PORT;
                break;
            case SchemeNames.HTTPS:
                port = DefaultPorts.HTTPS_PORT;
                break;
            // This falls through to default, so even a literal "unknown" protocol throws. The
            // message then shows null for a null url.
            case SchemeNames.UNKNOWN_SCHEME:
            default:
                throw new UnsupportedOperationException(
                        "Cant determine port based on protocol: " + protocol + " for url: " + url);
        }
        return port;
    }

    /**
     * Port to scheme string.
     * @param port the port.
     * @return  protocol named const.
     */
    @SchemeNames
    public static String portToScheme(int port) {
        // This never throws. Unmatched ports such as 8080 map to UNKNOWN_SCHEME, unlike
        // getPortBasedProtocolScheme, which throws for an unknown scheme.
        @SchemeNames
        String scheme;
        switch (port) {
            case DefaultPorts.HTTP_PORT:
                scheme = SchemeNames.HTTP;
                break;
            case DefaultPorts.HTTPS_PORT:
                scheme = SchemeNames.HTTPS;
                break;
            default:
                scheme = SchemeNames.UNKNOWN_SCHEME;
        }
        return scheme;
    }
}
