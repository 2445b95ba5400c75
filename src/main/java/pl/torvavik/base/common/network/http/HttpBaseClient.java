package pl.torvavik.base.common.network.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.android.crypto.keystore.KeyStoreLoader;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.crypto.ssl.factories.AdditionalKeyStoresSSLSocketFactory;
import pl.torvavik.base.common.executor.socket.SocketErrorListener;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.listeners.SocketErrorListenerAdapter;
import pl.torvavik.base.common.parsers.http.clientimpl.JSoupHttpParser;
import pl.torvavik.base.common.reader.ByteReader;
import pl.torvavik.monitoring.IHttpRawResponse;

/**
 * HTTP/1.1 client over raw sockets: http on port 80, https on 443 through an
 * {@link AdditionalKeyStoresSSLSocketFactory}. Each request opens its own connection, sends
 * "Connection: close", reads the whole reply and parses it into an {@link HttpRawResponse}.
 * Redirects are not followed and the body is not decompressed.
 *
 * @param <S> the socket type handed to the connection error dispatcher
 */
public class HttpBaseClient<S extends Socket> {

    public static final String CT_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String CT_MULTIPART_FORM_DATA = "multipart/form-data; boundary=";

    private static final String HTTPS = "https";
    private static final int HTTPS_PORT = 443;
    private static final int HTTP_PORT = 80;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_CONNECT = "CONNECT";
    private static final String HTTP_VERSION = "HTTP/1.1";
    private static final String CRLF = "\r\n";
    private static final byte[] CRLF_CRLF = {0x0D, 0x0A, 0x0D, 0x0A};
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    private static final String ACCEPT = "text/html,application/xhtml+xml,application/xml;q=0.9,application/json,text/plain,*/*;q=0.8";
    private static final String ACCEPT_LANGUAGE_PL = "pl-PL,pl;q=0.9,en;q=0.8";
    private static final String ACCEPT_LANGUAGE_EN = "en-US,en;q=0.9";
    /**
     * Bodies are never decompressed, so none must be compressed.
     */
    private static final String ACCEPT_ENCODING = "identity";

    /**
     * Read timeout in seconds used until setSocketReadTimeOut is called with a positive value.
     */
    private static final int DEFAULT_SOCKET_READ_TIME_OUT = 30;
    private static final int CONNECT_TIME_OUT_MS = 15000;
    /**
     * Retries after a read timeout until setMaxRetryCount or disableRetry changes it.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 1;
    /**
     * The BKS store holds public certificates only; an empty password reads it without an
     * integrity check.
     */
    private static final String KEY_STORE_PASSWORD = "";
    private static final int READ_BUFFER_SIZE = 8192;

    private static boolean sStrictDebugEnabled;

    /**
     * Lets clients share one TLS socket factory: beforeCreateFactory may return an existing one,
     * and a newly created one is handed to onFactoryCreated.
     */
    public interface IOnReuseSSLFactory {
        @Nullable
        AdditionalKeyStoresSSLSocketFactory beforeCreateFactory();

        void onFactoryCreated(AdditionalKeyStoresSSLSocketFactory factory);
    }

    private String _cookies;
    private String _userAgent;
    private String _acceptLanguage;
    /**
     * Extra headers sent with every request, in insertion order.
     */
    private final Map<String, String> _headers = new LinkedHashMap<>();
    private int _socketReadTimeOutMs = DEFAULT_SOCKET_READ_TIME_OUT * 1000;
    private int _maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private boolean _proxyEnabled;
    private String _proxyHostName;
    private int _proxyPort = -1;
    private SocketErrorListener<S> _connectionErrorDispatcher = new SocketErrorListenerAdapter<>();
    private IOnReuseSSLFactory _reuseSSLFactory;
    private KeyStore _keyStore;
    private AdditionalKeyStoresSSLSocketFactory _sslSocketFactory;
    /**
     * The URL of the last request, or the one set by setAndCreateNotValidatedUrl.
     */
    private URL _url;
    /**
     * The last resolved address with its host and port, reused on request.
     */
    private InetSocketAddress _lastAddress;

    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Logs each request and the state of its connection when enabled; applies to all clients.
     */
    public static void setStrictDebugEnabled(boolean enabled) {
        sStrictDebugEnabled = enabled;
    }

    protected static boolean isStrictDebugEnabled() {
        return sStrictDebugEnabled;
    }

    /**
     * The value of the Cookie header, e.g. "PHPSESSID=abc; lang=pl". Null or empty sends none.
     */
    public void setCookies(String cookies) {
        _cookies = cookies;
    }

    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    public HttpBaseClient<S> addLangPL() {
        _acceptLanguage = ACCEPT_LANGUAGE_PL;
        return this;
    }

    public HttpBaseClient<S> addLangEN() {
        _acceptLanguage = ACCEPT_LANGUAGE_EN;
        return this;
    }

    /**
     * Sets a header sent with every following request; a null value removes it.
     */
    public void setHeader(String name, String value) {
        if (value != null) {
            _headers.put(name, value);
        } else {
            _headers.remove(name);
        }
    }

    /**
     * @param seconds read timeout in seconds; 0 waits without limit, a negative value keeps the
     *                default of 30 seconds
     */
    public void setSocketReadTimeOut(int seconds) {
        _socketReadTimeOutMs = seconds >= 0 ? seconds * 1000 : DEFAULT_SOCKET_READ_TIME_OUT * 1000;
    }

    /**
     * Reads wait without limit, e.g. for long downloads.
     */
    public void setNoSocketCloseTimeOut() {
        _socketReadTimeOutMs = 0;
    }

    /**
     * @param maxRetryCount how many times a request is sent again after a read timeout
     */
    public void setMaxRetryCount(int maxRetryCount) {
        _maxRetryCount = maxRetryCount;
    }

    public void disableRetry() {
        _maxRetryCount = 0;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        _proxyEnabled = proxyEnabled;
    }

    /**
     * True once enabled; requests go through the proxy only when its host name and port are set
     * too.
     */
    public boolean isProxyEnabled() {
        return _proxyEnabled;
    }

    public void setProxyHostName(String proxyHostName) {
        _proxyHostName = proxyHostName;
    }

    public void setProxyPort(int proxyPort) {
        _proxyPort = proxyPort;
    }

    /**
     * Told about connection errors. Its read timeout and handshake answers decide on retries; see
     * {@link #request}. Null restores the silent default.
     */
    public void setConnectionErrorDispatcher(SocketErrorListener<S> connectionErrorDispatcher) {
        _connectionErrorDispatcher = connectionErrorDispatcher != null ? connectionErrorDispatcher : new SocketErrorListenerAdapter<S>();
    }

    public void setReuseSocketFactory(IOnReuseSSLFactory reuseSSLFactory) {
        _reuseSSLFactory = reuseSSLFactory;
    }

    /**
     * Loads the app's BKS trust store (raw resource "fullchain"), trusted for https on top of the
     * system store. A null context or a store that cannot be loaded is logged and leaves the
     * system store only.
     */
    public void initializeKeyStore(Context context) {
        if (context == null) {
            getLogger().warn("No context - key store not initialized!");
            return;
        }
        try {
            KeyStore keyStore = new KeyStoreLoader(context, R.raw.fullchain, KEY_STORE_PASSWORD).getBKS();
            // size() throws when the store could not be loaded
            keyStore.size();
            _keyStore = keyStore;
            // the next https request builds a factory with this store
            _sslSocketFactory = null;
        } catch (Exception e) {
            getLogger().error("Key store not initialized: " + e.getMessage());
        }
    }

    /**
     * @return the URL of the last request, or null
     */
    @Nullable
    public URL getURL() {
        return _url;
    }

    /**
     * Sets the URL returned by getURL without connecting to it.
     */
    public void setAndCreateNotValidatedUrl(String url) throws MalformedURLException {
        _url = new URL(url);
    }

    /**
     * Opens and closes a TCP connection to the URL's host and port.
     *
     * @param timeOutSeconds connect timeout
     * @return false for a null or malformed URL or when no connection could be made in time
     */
    public boolean isServerReachable(String url, int timeOutSeconds) {
        Socket socket = new Socket();
        try {
            URL u = new URL(url);
            socket.connect(new InetSocketAddress(u.getHost(), getPort(u)), timeOutSeconds * 1000);
            return true;
        } catch (IOException e) {
            getLogger().warn("Server not reachable: " + url + " " + e.getMessage());
            return false;
        } finally {
            closeQuietly(socket);
        }
    }

    public IHttpRawResponse get(String url) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return get(url, false);
    }

    /**
     * @param reuseAddressIfSet connects to the address resolved by the last request when its host
     *                          and port are the same, without resolving the host again
     */
    public IHttpRawResponse get(String url, boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return request(METHOD_GET, url, null, null, _cookies, null, reuseAddressIfSet);
    }

    /**
     * Posts the body as application/x-www-form-urlencoded; a null body posts an empty one.
     */
    public IHttpRawResponse post(String url, String postData, boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return request(METHOD_POST, url, toBytes(postData), CT_APPLICATION_X_WWW_FORM_URLENCODED, _cookies, null, reuseAddressIfSet);
    }

    /**
     * Sends the given cookies instead of the client's.
     */
    public IHttpRawResponse getWithCookies(String url, String cookies) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return request(METHOD_GET, url, null, null, cookies, null, false);
    }

    /**
     * Sends the given cookies instead of the client's.
     */
    public IHttpRawResponse postWithCookies(String url, String postData, String cookies) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return request(METHOD_POST, url, toBytes(postData), CT_APPLICATION_X_WWW_FORM_URLENCODED, cookies, null, false);
    }

    /**
     * Posts the parts as multipart/form-data.
     */
    public HttpRawResponse postMultipart(String url, List<MultiPart> multiParts) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (MultiPart part : multiParts) {
            body.write(("--" + boundary + CRLF).getBytes(UTF_8));
            part.writeTo(body);
            body.write(CRLF.getBytes(UTF_8));
        }
        body.write(("--" + boundary + "--" + CRLF).getBytes(UTF_8));
        return request(METHOD_POST, url, body.toByteArray(), CT_MULTIPART_FORM_DATA + boundary, _cookies, null, false);
    }

    /**
     * Requests a resource of the site from another host (e.g. the activity feed), sending Origin
     * and Referer as a page of the site would.
     *
     * @param server   the site's address, sent as Origin
     * @param page     the page making the request, sent as Referer
     * @param resource the URL requested
     * @param postData posted when not null, otherwise the request is a GET
     */
    public IHttpRawResponse getCoarsoRequest(String server, String page, String resource, @Nullable String postData) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Origin", server);
        headers.put("Referer", page);
        return postData != null
                ? request(METHOD_POST, resource, toBytes(postData), CT_APPLICATION_X_WWW_FORM_URLENCODED, _cookies, headers, false)
                : request(METHOD_GET, resource, null, null, _cookies, headers, false);
    }

    /**
     * Sends one request and parses the reply. A read timeout is sent again while the dispatcher
     * answers true or fewer than max retry count retries were made; a failed handshake only when
     * the dispatcher answers true. Other errors are reported to the dispatcher and thrown.
     *
     * @throws InstantiationException when the server closes the connection without a reply
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected HttpRawResponse request(String method, String urlStr, @Nullable byte[] body, @Nullable String contentType,
                                      @Nullable String cookies, @Nullable Map<String, String> headers,
                                      boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        URL url = new URL(urlStr);
        _url = url;
        int tryCount = 0;
        while (true) {
            tryCount++;
            Socket[] socketHolder = new Socket[1];
            try {
                if (isStrictDebugEnabled()) {
                    getLogger().debug("HTTP {} {} try: {}", method, urlStr, tryCount);
                }
                Socket socket = openSocket(url, reuseAddressIfSet, socketHolder);
                writeRequest(socket, method, url, body, contentType, cookies, headers);
                byte[] reply = readReply(socket.getInputStream());
                if (reply.length == 0) {
                    throw new InstantiationException("No response from: " + urlStr);
                }
                HttpRawResponse response = new HttpRawResponse(JSoupHttpParser.getImplementation());
                response.setUrl(urlStr);
                response.parseFromMixedBytesReader(new ByteReader(reply));
                if (isStrictDebugEnabled()) {
                    getLogger().debug("HTTP {} {} status: {}", method, urlStr, response.getStatusCode());
                }
                return response;
            } catch (SocketTimeoutException e) {
                S socket = (S) socketHolder[0];
                if (socket == null || !socket.isConnected()) {
                    _connectionErrorDispatcher.onSocketTimeOutException(socket, urlStr);
                    throw e;
                }
                boolean retry = _connectionErrorDispatcher.onConnectionReadTimeOut(socket, tryCount, _maxRetryCount);
                if (!retry && tryCount > _maxRetryCount) {
                    throw e;
                }
            } catch (SSLHandshakeException e) {
                if (!_connectionErrorDispatcher.onSSLHandshakeException((S) socketHolder[0], tryCount, _maxRetryCount)) {
                    throw e;
                }
            } catch (UnknownHostException e) {
                _connectionErrorDispatcher.onUnknownHostException((S) socketHolder[0], url.getHost());
                throw e;
            } catch (ConnectException e) {
                _connectionErrorDispatcher.onConnectionRefused((S) socketHolder[0], e.getMessage());
                throw e;
            } catch (IOException e) {
                _connectionErrorDispatcher.onException((S) socketHolder[0], e);
                throw e;
            } finally {
                closeQuietly(socketHolder[0]);
            }
        }
    }

    /**
     * Connects to the URL's host, or to the proxy when one is set, and for https wraps the
     * connection in TLS with host name verification. The socket in use is kept in holder[0], so
     * errors can be reported with it.
     */
    private Socket openSocket(URL url, boolean reuseAddressIfSet, Socket[] holder) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        String host = url.getHost();
        int port = getPort(url);
        boolean https = HTTPS.equalsIgnoreCase(url.getProtocol());
        boolean viaProxy = isProxyUsed();
        Socket socket = new Socket();
        holder[0] = socket;
        socket.setSoTimeout(_socketReadTimeOutMs);
        InetSocketAddress address = viaProxy
                ? new InetSocketAddress(_proxyHostName, _proxyPort)
                : getAddress(host, port, reuseAddressIfSet);
        if (address.isUnresolved()) {
            throw new UnknownHostException(address.getHostName());
        }
        socket.connect(address, CONNECT_TIME_OUT_MS);
        if (https) {
            if (viaProxy) {
                openTunnel(socket, host, port);
            }
            SSLSocket sslSocket = (SSLSocket) getSSLSocketFactory().createSocket(socket, host, port, true);
            holder[0] = sslSocket;
            sslSocket.setSoTimeout(_socketReadTimeOutMs);
            sslSocket.startHandshake();
            AdditionalKeyStoresSSLSocketFactory.verifyHostname(sslSocket, host);
            return sslSocket;
        }
        return socket;
    }

    private InetSocketAddress getAddress(String host, int port, boolean reuseAddressIfSet) {
        InetSocketAddress last = _lastAddress;
        if (reuseAddressIfSet && last != null && last.getPort() == port && host.equalsIgnoreCase(last.getHostString())) {
            return last;
        }
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (!address.isUnresolved()) {
            _lastAddress = address;
        }
        return address;
    }

    private boolean isProxyUsed() {
        return _proxyEnabled && _proxyHostName != null && !_proxyHostName.isEmpty() && _proxyPort > 0;
    }

    /**
     * Asks the proxy for a tunnel to host:port and reads its answer, which must be a 2xx status.
     */
    private void openTunnel(Socket socket, String host, int port) throws IOException {
        String authority = host + ":" + port;
        String connect = METHOD_CONNECT + " " + authority + " " + HTTP_VERSION + CRLF
                + "Host: " + authority + CRLF
                + CRLF;
        OutputStream out = socket.getOutputStream();
        out.write(connect.getBytes(ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // read byte by byte so nothing after the proxy's answer is consumed
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            if (indexOf(bytes, bytes.length, CRLF_CRLF, 0) >= 0) {
                break;
            }
        }
        String answer = new String(head.toByteArray(), ISO_8859_1);
        String[] statusLine = answer.split(CRLF, 2)[0].split(" ");
        if (statusLine.length < 2 || !statusLine[1].startsWith("2")) {
            throw new ConnectException("Proxy tunnel to " + authority + " refused: " + answer.split(CRLF, 2)[0]);
        }
    }

    private void writeRequest(Socket socket, String method, URL url, @Nullable byte[] body, @Nullable String contentType,
                              @Nullable String cookies, @Nullable Map<String, String> headers) throws IOException {
        boolean https = HTTPS.equalsIgnoreCase(url.getProtocol());
        String path = url.getFile().isEmpty() ? "/" : url.getFile();
        // a proxy gets the absolute URL of a plain http request
        String target = isProxyUsed() && !https ? url.getProtocol() + "://" + url.getAuthority() + path : path;
        int defaultPort = https ? HTTPS_PORT : HTTP_PORT;
        String host = url.getPort() != -1 && url.getPort() != defaultPort ? url.getHost() + ":" + url.getPort() : url.getHost();

        StringBuilder request = new StringBuilder();
        request.append(method).append(' ').append(target).append(' ').append(HTTP_VERSION).append(CRLF);
        appendHeader(request, "Host", host);
        appendHeader(request, "User-Agent", _userAgent);
        appendHeader(request, "Accept", ACCEPT);
        appendHeader(request, "Accept-Language", _acceptLanguage);
        appendHeader(request, "Accept-Encoding", ACCEPT_ENCODING);
        appendHeader(request, "Cookie", cookies);
        for (Map.Entry<String, String> header : _headers.entrySet()) {
            appendHeader(request, header.getKey(), header.getValue());
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                appendHeader(request, header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            appendHeader(request, "Content-Type", contentType);
            appendHeader(request, "Content-Length", String.valueOf(body.length));
        }
        appendHeader(request, "Connection", "close");
        request.append(CRLF);
        if (isStrictDebugEnabled()) {
            getLogger().debug("HTTP request head:\n{}", request);
        }
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(UTF_8));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static void appendHeader(StringBuilder request, String name, @Nullable String value) {
        if (value != null && !value.isEmpty()) {
            request.append(name).append(": ").append(value).append(CRLF);
        }
    }

    /**
     * Reads until the server closes the connection or, earlier, until the body announced by
     * Content-Length or the last chunk of a chunked body has arrived.
     */
    private static byte[] readReply(InputStream in) throws IOException {
        byte[] data = new byte[READ_BUFFER_SIZE];
        int size = 0;
        int bodyStart = -1;
        long contentLength = -1;
        boolean chunked = false;
        int read;
        while ((read = in.read(data, size, data.length - size)) != -1) {
            size += read;
            if (bodyStart < 0) {
                int headEnd = indexOf(data, size, CRLF_CRLF, 0);
                if (headEnd >= 0) {
                    bodyStart = headEnd + CRLF_CRLF.length;
                    String head = new String(data, 0, headEnd, ISO_8859_1);
                    for (String line : head.split(CRLF)) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            String name = line.substring(0, colon).trim();
                            String value = line.substring(colon + 1).trim();
                            if (name.equalsIgnoreCase("Content-Length")) {
                                try {
                                    contentLength = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    contentLength = -1;
                                }
                            } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
                                chunked = value.toLowerCase(Locale.US).contains("chunked");
                            }
                        }
                    }
                }
            }
            if (bodyStart >= 0) {
                if (chunked ? isChunkedBodyComplete(data, size, bodyStart)
                        : contentLength >= 0 && size - bodyStart >= contentLength) {
                    break;
                }
            }
            if (size == data.length) {
                byte[] bigger = new byte[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, size);
                data = bigger;
            }
        }
        byte[] reply = new byte[size];
        System.arraycopy(data, 0, reply, 0, size);
        return reply;
    }

    /**
     * Walks the chunks from the body start: true once the last (zero size) chunk and the empty
     * line after its trailers have arrived.
     */
    private static boolean isChunkedBodyComplete(byte[] data, int size, int bodyStart) {
        int pos = bodyStart;
        while (true) {
            int lineEnd = indexOf(data, size, CRLF_CRLF, pos, 2);
            if (lineEnd < 0) {
                return false;
            }
            String sizeLine = new String(data, pos, lineEnd - pos, ISO_8859_1);
            int extension = sizeLine.indexOf(';');
            if (extension >= 0) {
                sizeLine = sizeLine.substring(0, extension);
            }
            long chunkSize;
            try {
                chunkSize = Long.parseLong(sizeLine.trim(), 16);
            } catch (NumberFormatException e) {
                // not a chunked body after all: wait for the server to close
                return false;
            }
            if (chunkSize == 0) {
                // trailers, if any, end with an empty line
                int afterSize = lineEnd + 2;
                if (size - afterSize >= 2 && data[afterSize] == 0x0D && data[afterSize + 1] == 0x0A) {
                    return true;
                }
                return indexOf(data, size, CRLF_CRLF, afterSize) >= 0;
            }
            pos = (int) (lineEnd + 2 + chunkSize + 2);
            if (pos > size) {
                return false;
            }
        }
    }

    private static int indexOf(byte[] data, int size, byte[] pattern, int from) {
        return indexOf(data, size, pattern, from, pattern.length);
    }

    /**
     * Finds the first patternLength bytes of pattern in data[from, size).
     */
    private static int indexOf(byte[] data, int size, byte[] pattern, int from, int patternLength) {
        outer:
        for (int i = from; i <= size - patternLength; i++) {
            for (int j = 0; j < patternLength; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Builds the TLS factory on first use: the shared one when the reuse callback has one and this
     * client has no key store of its own, otherwise a new one, which is then offered for reuse
     * when it carries the system store only.
     */
    private SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (_sslSocketFactory == null) {
            boolean shareable = _keyStore == null && _reuseSSLFactory != null;
            if (shareable) {
                _sslSocketFactory = _reuseSSLFactory.beforeCreateFactory();
            }
            if (_sslSocketFactory == null) {
                try {
                    _sslSocketFactory = new AdditionalKeyStoresSSLSocketFactory(_keyStore);
                } catch (KeyStoreException e) {
                    throw new KeyManagementException(e);
                }
                if (shareable) {
                    _reuseSSLFactory.onFactoryCreated(_sslSocketFactory);
                }
            }
        }
        return _sslSocketFactory;
    }

    private static int getPort(URL url) {
        return url.getPort() != -1 ? url.getPort()
                : HTTPS.equalsIgnoreCase(url.getProtocol()) ? HTTPS_PORT : HTTP_PORT;
    }

    private static byte[] toBytes(@Nullable String postData) {
        return (postData != null ? postData : "").getBytes(UTF_8);
    }

    private static void closeQuietly(@Nullable Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                getLogger().warn("Error while closing socket: " + e.getMessage());
            }
        }
    }
}
