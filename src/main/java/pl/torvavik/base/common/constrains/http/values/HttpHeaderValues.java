/*
 * Header values used with the names in HttpHeaders: Connection, Cache-Control, Accept-Encoding and
 * Transfer-Encoding. All are literals, so they are compile-time constants.
 */
package pl.torvavik.base.common.constrains.http.values;

/**
 * Class HttpHeaderValues.
 */
public class HttpHeaderValues {

    /**
     * Bare version number, without the HTTP/ prefix that UrlSchemes.ProtocolVersions includes.
     */
    public static final String VERSION_1_1 = "1.1";
    public static final String CLOSE = "close";
    public static final String KEEP_ALIVE = "keep-alive";
    public static final String NO_CACHE = "no-cache";
    public static final String MAX_AGE_ZERO = "max-age=0";
    public static final String GZIP = "gzip";
    public static final String DEFLATE = "deflate";
    public static final String SDCH = "sdch";
    public static final String CHUNKED = "chunked";
}
