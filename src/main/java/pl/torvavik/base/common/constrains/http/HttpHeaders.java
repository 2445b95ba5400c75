package pl.torvavik.base.common.constrains.http;

/**
 * Interface HttpHeaders holds http header names.
 */
public interface HttpHeaders {
	String AGE                          = "Age";
	String LAST_MODIFIED                = "Last-Modified";
	String EXPIRES                      = "Expires";
	String REFRESH                      = "Refresh";
	String VARY                         = "Vary";

	String UPGRADE                      = "Upgrade";
	/**
	 * A Range request is answered with Content-Range, and a server advertises range support
	 * through Accept-Ranges.
	 */
	String RANGE                        = "Range";
	String DNT                          = "DNT";
	/**
	 * A WWW-Authenticate challenge is answered with Authorization; Proxy-Authenticate is answered
	 * with Proxy-Authorization.
	 */
	String WWW_AUTHENTICATE             = "WWW-Authenticate";
	String PROXY_AUTHENTICATE           = "Proxy-Authenticate";
	String AUTHORIZATION                = "Authorization";
	String PROXY_AUTHORIZATION          = "Proxy-Authorization";
	String FROM                         = "From";
	String MAX_FORWARDS                 = "Max-Forwards";

	String UPGRADE_INSECURE_REQUESTS             = "Upgrade-Insecure-Requests";
	/**
	 * The two Request headers are sent by a browser in a CORS preflight; the four Allow headers
	 * are the server's reply.
	 */
	String ACCESS_CONTROL_REQUEST_HEADERS        = "Access-Control-Request-Headers";
	String ACCESS_CONTROL_REQUEST_METHOD         = "Access-Control-Request-Method";
	String ACCESS_CONTROL_ALLOW_HEADERS          = "Access-Control-Allow-Headers";
	String ACCESS_CONTROL_ALLOW_METHODS          = "Access-Control-Allow-Methods";
	String ACCESS_CONTROL_ALLOW_ORIGIN           = "Access-Control-Allow-Origin";
	String ACCESS_CONTROL_ALLOW_CREDENTIALS      = "Access-Control-Allow-Credentials";


	/**
	 * An ETag from a response is sent back in If-None-Match or If-Match; Last-Modified pairs with
	 * If-Modified-Since and If-Unmodified-Since in the same way.
	 */
	String ETAG                         = "ETag";
	String MX_REQ_TOKEN                 = "X-Mx-ReqToken";
	/**
	 * Commonly sent with the value XMLHttpRequest, which HttpKeywords holds.
	 */
	String X_REQUESTED_WITH             = "X-Requested-With";
	String IF_NONE_MATCH                = "If-None-Match";
	String IF_MODIFIED_SINCE            = "If-Modified-Since";
	String USER_AGENT                   = "User-Agent";
	String IF_UNMODIFIED_SINCE          = "If-Unmodified-Since";
	String IF_MATCH                     = "If-Match";
	String IF_RANGE                     = "If-Range";

	String CF_RAY                       = "CF-RAY";

	String HOST                         = "Host";
	String COOKIE                       = "Cookie";
	String REFERER                      = "Referer";
	String STATUS_CODES                 = "StatusCodes";
	String SERVER                       = "Server";
	String DATE                         = "Date";
	String SET_COOKIE                   = "Set-Cookie";
	String SET_COOKIE2                  = "Set-Cookie2";
	String ACCEPT                       = "Accept";
	String ACCEPT_CHARSET               = "Accept-Charset";
	String ACCEPT_ENCODING              = "Accept-Encoding";
	String ACCEPT_LANGUAGE              = "Accept-Language";
	String ACCEPT_RANGES                = "Accept-Ranges";
	String CONTENT_TYPE                 = "Content-Type";
	String CONTENT_LANGUAGE             = "Content-Language";
	/**
	 * A message body is framed by either Content-Length or a chunked Transfer-Encoding.
	 */
	String CONTENT_LENGTH               = "Content-Length";
	String CONTENT_LOCATION             = "Content-Location";
	/**
	 * In multipart/form-data bodies this header carries form-data plus the name and filename
	 * parameters.
	 */
	String CONTENT_DISPOSITION          = "Content-Disposition";
	String CONTENT_RANGE                = "Content-Range";
	String ORIGIN                       = "Origin";
	/**
	 * Sent with redirect statuses such as 301 and 302 from HttpStatus.
	 */
	String LOCATION                     = "Location";
	String CONNECTION                   = "Connection";
	String TRANSFER_ENCODING            = "Transfer-Encoding";
	String PRAGMA                       = "Pragma";
	String CACHE_CONTROL                = "Cache-Control";


}
