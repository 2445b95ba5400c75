/*
 * Holds one HTTP response read from raw bytes: its status, headers and cookies, plus a text body,
 * binary data or a jsoup Document built on request. parseFromMixedBytesReader drives the flow. It
 * reads the status line, then feeds each header line through setHeader, which merges repeated
 * names. It then picks a body reader from the content family derived from Content-Type, and uses
 * chunked decoding when Transfer-Encoding is chunked. The content type, cookies and document are
 * each computed on first request and cached in fields, so later header or body changes are not
 * reflected once cached. Building a document needs a parser set first, through the constructor or
 * withParser.
 */
package pl.torvavik.base.common.network.http;

import ch.qos.logback.classic.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.base.common.constrains.http.HttpStatus;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.reader.ByteReader;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

@SuppressWarnings("unused")
public class HttpRawResponse implements CommonValues, IHttpRawResponse {

    private static final String CFDUID = "__cfduid";
    /**
     * Returned by getExpectedContentLengthValue when no Content-Length header is present; being
     * negative it cannot be confused with a real length.
     */
    public static final int NO_PROVIDED_CONTENT_LENGTH_HEADER = -1;

    /**
     * Checks run in the order text, JSON, binary, mixed, so the first matching family wins. JSON
     * types are reported as TEXT, so parseFromMixedBytesReader stores them as the string body.
     * Anything else, including the form-urlencoded default from getContentType, yields UNKNOWN.
     */
    @InternalContentType
    public int getInternalContentType() {
        return isText() ? InternalContentType.TEXT :
                isJSON() ? InternalContentType.TEXT :
                        isBinary() ? InternalContentType.BINARY_DATA :
                                isMixed() ? InternalContentType.MIXED :
                                        InternalContentType.UNKNOWN;
    }

    /**
     * Substring tests against the cached media type; a type such as text/css matches none of these
     * and falls through to the later checks.
     */
    public boolean isText() {
        return getContentType().contains("text/*") ||
                getContentType().contains("text/html") ||
                getContentType().contains("text/plain");
    }

    public boolean isJSON() {
        return getContentType().contains("application/json") ||
                getContentType().contains("application/json,text/javascript") ||
                getContentType().contains("application/text/javascript");
    }

    /**
     * Only these three media types count as binary; other image or video types end up UNKNOWN
     * unless the mixed check matches.
     */
    public boolean isBinary() {
        return getContentType().contains("image/jpeg") ||
                getContentType().contains("image/png") ||
                getContentType().contains("video/mp4");
    }

    public boolean isMixed() {
        return getContentType().contains("multipart/boundary") ||
                getContentType().contains("multipart/mixed") ||
                getContentType().contains("multipart/mixed");
    }

    /**
     * Annotation used only as a holder of int constants; getInternalContentType returns them and
     * parseFromMixedBytesReader switches on them, with UNKNOWN written there as the literal -1.
     */
    private @interface InternalContentType {
        int TEXT = 1;
        int BINARY_DATA = 2;
        int MIXED = 3;
        int UNKNOWN = -1;
    }

    /**
     * Checked IOException that keeps a reference to the response it concerns, so a handler can
     * still inspect status and headers after catching it.
     */
    public static class RawResponseException extends IOException {
        private final HttpRawResponse _httpRawResponse;

        public HttpRawResponse getHttpRawResponse() {
            return _httpRawResponse;
        }

        public RawResponseException(HttpRawResponse httpRawResponse, String msg) {
            super(msg);
            _httpRawResponse = httpRawResponse;
        }
    }

    /**
     * cached content type to avoid repetitive re-parsing of headers
     */
    private String _cachedContentType;
    /**
     * Set once a Content-Type header has been split; stays false while the header is absent, so
     * the default is recomputed on each call.
     */
    private boolean _cachedContentTypeParsed;
    /**
     * Cache for getAsDocument; once built, it is returned even if the body is later replaced.
     */
    private Document _document;

    /**
     * Keeps insertion order. getHeaderField falls back to a match ignoring case, as header names
     * are case-insensitive (e.g. "Content-type").
     */
    private Map<String, String> _headers = new LinkedHashMap<String, String>();
    /**
     * Text body; null until set, and stays null for binary, mixed or unknown content.
     */
    @Nullable
    String _body;
    /**
     * Length recorded by setRealContentLength or taken from the array in setBinaryData; it is not
     * read from the Content-Length header, which getExpectedContentLength exposes separately.
     */
    int _realContentLength;
    @Nullable
    private String _url;
    /**
     * Needed before any document build; getParser throws IllegalStateException while it is null.
     */
    private IHtmlParser _parser;
    private byte[] _binaryData;

    /**
     * Filled from the Set-Cookie2 or Set-Cookie header on the first getCookies call;
     * _cookiesParsed then prevents any re-parse, even if headers change.
     */
    private List<HttpCookie> _cookies = new ArrayList<HttpCookie>();
    private boolean _cookiesParsed;
    /**
     * Set by setStatusCode for 400, and for 301 or 302 respectively; nothing clears them, so they
     * stay true if a later status is set.
     */
    private boolean _badRequest;
    private boolean _redirected;
    /**
     * Zero until setStatusCode or setStatusLine records a code.
     */
    private int _statusCode;

    public boolean isStatus(@HttpStatus int statusCode) {
        return _statusCode == statusCode;
    }

    @Override
    public boolean isStatus200() {
        return _statusCode == HttpStatus.OK;
    }

    @Override
    public boolean hasSetCookie(String cookieName) {
        // Matches names ignoring case and skips null cookies or names; the first call parses
        // cookies from the headers through getCookies.
        List<HttpCookie> cookies = getCookies();
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                String cookieName1 = cookie != null ? cookie.getName() : null;
                if (cookieName1 != null && cookieName1.equalsIgnoreCase(cookieName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasSetCookie() {
        // True once at least one cookie was parsed; getCookies falls back to an empty list rather
        // than null.
        return getCookies() != null && getCookies().size() > 0;
    }

    /**
     * returns the __cfduid cookie string, or null if it was not set
     */
    public String getCloudFlareCookie() {
        // The name match is exact and case-sensitive, unlike hasSetCookie. HttpCookie.toString
        // gives the name and value, quoting the value for version-1 cookies such as those built by
        // parseCookieString. replaceAll then strips every match of ByteSymbols.QUOTE_STRING,
        // treating it as a regex.
        List<HttpCookie> cookies = getCookies();
        if (cookies != null && cookies.size() > 0) {
            for (HttpCookie cookie : cookies) {
                if (cookie.getName().equals(CFDUID)) {
                    return cookie.toString().replaceAll(ByteSymbols.QUOTE_STRING, ByteSymbols.EMPTY);
                }
            }
        }
        return null;
    }

    public String getLangOrDef() {
        String langOrDef = getLang();
        // Falls back to "en" when no Content-Language header is present, with the name matched
        // ignoring case.
        if (langOrDef == null)
            langOrDef = "en";
        return langOrDef;
    }

    public String getLang() {
        String headerField = getHeaderField("Content-Language");
        if (headerField == null) headerField = null;
        return headerField;
    }

    public void setUrl(String url) {
        _url = url;
    }

    @Nullable
    public String getUrl() {
        return _url;
    }

    /**
     * Returns this, so a parser can be set inline before a document call, as
     * getAsDocumentForUTF8withParser does.
     */
    @Override
    public IHttpRawResponse withParser(IHtmlParser parserImpl) {
        _parser = parserImpl;
        return this;
    }

    public IHtmlParser getParser() {
        if (_parser == null) {
            throw new IllegalStateException("trying to get unset parser in HttpRawResponse - set parser first to make a document or other parse call!");
        }
        return _parser;
    }

    /**
     * Reports the length actually stored, not the Content-Length header value.
     */
    public int getContentLength() {
        return _realContentLength;
    }

    @Override
    @Nullable
    public String getBody() {
        return _body;
    }

    @Override
    public boolean hasBody() {
        // Whitespace-only bodies count as a body; only null and the empty string do not.
        return getBody() != null && !getBody().isEmpty();
    }

    /**
     * strips body string to json ( starts from {  to  } inclusive and then returns)
     *
     * @return body between braces or null no braces were found - invalid json ...
     */
    public String tryStripBodyToJSon() {
        // Takes the first '{' and the last '}', so surrounding text is dropped: for
        // cb({"a":{"b":1}}); the result is {"a":{"b":1}}. It is null when the body is null, has no
        // '{', or its last '}' comes before its first '{'.
        String body = getBody();
        int firstIndexOfBraceStartFound = body != null ? body.indexOf('{') : -1;
        int lastIndexOfBraceEndFound = body != null ? body.lastIndexOf('}') : -1;
        return body != null &&
                lastIndexOfBraceEndFound > firstIndexOfBraceStartFound &&
                firstIndexOfBraceStartFound != -1 ? body.substring(
                firstIndexOfBraceStartFound, lastIndexOfBraceEndFound + 1) : null;
    }

    /**
     * Records the length of the data actually read; setBinaryData later overwrites it with the
     * array length.
     */
    public void setRealContentLength(int contentLength) {
        this._realContentLength = contentLength;
    }

    public void setBody(String body) {
        _body = body;
    }

    public boolean isChunkedMode() {
        // The value must equal "chunked" exactly; any other value, or no header, selects the
        // one-part readers in parseFromMixedBytesReader.
        String trEnc = getHeaderField("Transfer-Encoding");
        return trEnc != null && trEnc.equals("chunked");
    }

    public void setRedirected() {
        _redirected = true;
    }

    public void setBadRequest() {
        _badRequest = true;
    }

    @Override
    public int getStatusCode() {
        return _statusCode;
    }

    /**
     * Stores the code, then flags 301 and 302 as redirects and 400 as a bad request; other codes
     * set no flag.
     */
    public void setStatusCode(int statusCode) {

        _statusCode = statusCode;
        switch (_statusCode) {
            case HttpStatus.MOVED_PERMANENTLY:
            case HttpStatus.FOUND:
                this.setRedirected();
                break;
            case HttpStatus.BAD_REQUEST:
                this.setBadRequest();
                break;
        }
    }

    /**
     * Replaces any value stored under exactly this key; the Map.Entry overload is the one that
     * merges repeated headers.
     */
    public void setHeader(String headerName, String headerValue) {
        _headers.put(headerName, headerValue);
    }

    /**
     * Called by parseFromMixedBytesReader for each header line. A name already present under the
     * exact same key is merged, and a new one is stored as is. Key presence is case-sensitive
     * here, even though getHeaderField is not.
     */
    public void setHeader(Map.Entry<String, String> header) {
        String headerKey = header.getKey();
        String headerValue = header.getValue();
        if (hasHeader(headerKey)) {
            mergeHeader(headerKey, headerValue);
        } else {
            setHeader(headerKey, headerValue);
        }
    }

    public boolean hasHeader(String headerKey) {
        return _headers.containsKey(headerKey);
    }

    /**
     * Headers in the not-allowed list keep their first value, and the new one is only logged.
     * Cookie and authenticate headers are joined with '\n', the delimiter parseCookiesFromHeader
     * splits on. For example, Set-Cookie "a=1; Path=/" then "b=2" becomes "a=1; Path=/\nb=2",
     * which later yields cookies a and b. Other headers are joined with ',', as in "gzip,br".
     */
    private void mergeHeader(String headerKey, String headerValue) {
        getLogger().warn("Duplicate header key:  {}, will check if merge ...", headerKey);
        String headerPrevVal = getHeaderField(headerKey);
        if (headerPrevVal != null) {
            if (isHeaderNotAllowedHaveMultipleOccurrences(headerKey)) {
                getLogger().error(" ...not allowed multiple header name {}", headerKey);
            } else if (isHeaderDelimitedByV2(headerKey)) {
                setHeader(headerKey, joinBy('\n', headerPrevVal, headerValue));
            } else {
                setHeader(headerKey, joinBy(',', headerPrevVal, headerValue));
            }
        }
    }

    private String joinBy(char delimiter, String headerValue1, String headerValue2) {
        return headerValue1 + delimiter + headerValue2;
    }

    private boolean isHeaderDelimitedByV2(String headerKey) {
        return headerKey.equalsIgnoreCase("Set-Cookie") ||
                headerKey.equalsIgnoreCase("Set-Cookie2") ||
                headerKey.equalsIgnoreCase("Proxy-Authenticate") ||
                headerKey.equalsIgnoreCase("WWW-Authenticate");
    }

    private boolean isHeaderNotAllowedHaveMultipleOccurrences(String headerKey) {
        return headerKey.equals("Content-Disposition") ||
                headerKey.equals("Content-Length") ||
                headerKey.equals("Location");
    }

    private boolean isHeaderWithObligatoryValues(String headerKey) {
        return headerKey.equals("Location");
    }

    private boolean isSingletonHeader(String headerKey) {
        return headerKey.equals("Content-Type") ||
                headerKey.equals("Content-Disposition") ||
                headerKey.equals("Content-Length") ||
                headerKey.equals("User-Agent") ||
                headerKey.equals("Referer") ||
                headerKey.equals("Host") ||
                headerKey.equals("Authorization") ||
                headerKey.equals("Proxy-Authorization") ||
                headerKey.equals("If-Modified-Since") ||
                headerKey.equals("If-Unmodified-Since") ||
                headerKey.equals("From") ||
                headerKey.equals("Location") ||
                headerKey.equals("Max-Forwards");
    }

    @Override
    @Nullable
    public String getHeaderField(String headerName) {
        // Tries the exact key first. On a miss it scans entries in insertion order and returns the
        // first whose name matches ignoring case, so "content-type" finds a stored "Content-Type".
        // It returns null when nothing matches.
        String headerValue = _headers.get(headerName);
        if (headerValue == null) {
            for (Map.Entry<String, String> header : _headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(headerName)) return header.getValue();
            }
        }
        return headerValue;
    }

    @Override
    public String getHeaderLocation() {
        return getHeaderField("Location");
    }

    @Override
    public boolean hasHeaderLocation() {
        return getHeaderField("Location") != null;
    }

    @NonNull
    public String getContentType() {
        // The first element of the Content-Type value split on ';' is cached, so the is* checks
        // see the media type alone. With no header, the form-urlencoded default is returned but
        // not cached, so a header added later is still read.
        if (!_cachedContentTypeParsed) {
            String ct = getHeaderField("Content-Type");
            if (ct == null) {
                return HttpBaseClient.CT_APPLICATION_X_WWW_FORM_URLENCODED;
            } else {
                String[] ctSplit = UtilsManipulation.splitUsingIndex(ct, ';', 1);
                _cachedContentType = ctSplit.length > 0 ? ctSplit[0] : HttpBaseClient.CT_APPLICATION_X_WWW_FORM_URLENCODED;
                _cachedContentTypeParsed = true;
            }
        }
        return _cachedContentType;
    }

    @Nullable
    public String getExpectedContentLength() {
        return getHeaderField("Content-Length");
    }

    @NonNull
    public int getExpectedContentLengthValue() {
        // Parses the Content-Length header as a decimal integer. A non-numeric value throws
        // NumberFormatException, and a missing header gives NO_PROVIDED_CONTENT_LENGTH_HEADER.
        return getExpectedContentLength() != null ?
                Integer.valueOf(getExpectedContentLength()) :
                NO_PROVIDED_CONTENT_LENGTH_HEADER;
    }

    /**
     * Replaces any earlier cookie list and marks cookies as parsed, so getCookies no longer reads
     * the headers.
     */
    public void parseCookiesFromHeader(@Nullable String cookieString) {
        _cookies = parseCookieString(cookieString, String.valueOf('\n'));
        _cookiesParsed = true;
    }

    /**
     * Each line is cut at its first ';' to drop attributes, then split on '='; only lines giving
     * at least a name and a value become cookies. For example, "sid=abc; Path=/" yields cookie sid
     * with value abc. A null cookieString lands in the NullPointerException handler and yields an
     * empty list. HttpCookie rejects invalid names with IllegalArgumentException, which is not
     * caught here.
     */
    public static List<HttpCookie> parseCookieString(@Nullable String cookieString, String delimiter) throws IllegalArgumentException {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (isStrictDebugEnabled()) {
            getLogger().trace("... parsing cookies ...");
        }
        try {
            String[] cookieLines = cookieString.split(delimiter);
            for (CharSequence cookieLine : cookieLines) {
                String cookieLineStrSimple = cookieLine.toString();
                int cookiePairEnd = cookieLineStrSimple.indexOf(';');
                cookieLineStrSimple = cookiePairEnd != -1 ? cookieLineStrSimple.substring(0, cookiePairEnd) : cookieLineStrSimple;
                String[] cookieSplit = UtilsManipulation.splitUsingIndex(cookieLineStrSimple, '=');
                if (cookieSplit.length > 1) cookies.add(new HttpCookie(cookieSplit[0], cookieSplit[1]));
            }
        } catch (NullPointerException npx) {
            getLogger().warn("Cookie parsing error: {}", npx.getMessage());
        } catch (IndexOutOfBoundsException iob) {
            getLogger().warn("Cookie parsing error: {}", iob.getMessage());
        }
        return cookies;
    }

    @Override
    @NonNull
    public List<HttpCookie> getCookies() {
        // Parses lazily on the first call, preferring Set-Cookie2 over Set-Cookie; with neither
        // header the list is empty and is still marked parsed.
        if (!_cookiesParsed) {
            String cookieHeader = getCookieHeader(true);
            parseCookiesFromHeader(cookieHeader);
        }
        return _cookies;
    }

    /**
     * With favoriteOneVersion true, Set-Cookie2 wins when present. Otherwise, or when it is
     * absent, Set-Cookie is returned, which may be null.
     */
    public String getCookieHeader(boolean favoriteOneVersion) {
        String wholeCookieZeroHeader = getHeaderField("Set-Cookie");
        String wholeCookieOneHeader = getHeaderField("Set-Cookie2");
        // choose which header to take the cookies from
        wholeCookieOneHeader = favoriteOneVersion && wholeCookieOneHeader != null ? wholeCookieOneHeader : wholeCookieZeroHeader;
        return wholeCookieOneHeader;
    }

    private String joinHeaderField(String headerName, String headerField) {
        // Formats as "Name: value", for example "Location: /home"; null when the header is
        // missing.
        return headerField != null ? headerName + ":" + String.valueOf(' ') + headerField : null;
    }

    @Nullable
    private String getWholeHeader(String headerName) {
        String headerField = getHeaderField(headerName);
        return joinHeaderField(headerName, headerField);
    }

    public HttpRawResponse() {
    }

    public HttpRawResponse(IHtmlParser parser) {
        this.withParser(parser);
    }

    @Override
    @Nullable
    public Document getAsDocumentForUTF8withParser(IHtmlParser parser) {
        return withParser(parser).getAsDocumentForUTF8();
    }

    /**
     * Turns a ResponseException into a null result and an info log; a missing parser still throws
     * IllegalStateException.
     */
    @Override
    @Nullable
    public Document getAsDocumentForUTF8() {
        Document document = null;
        try {
            document = getAsDocument("UTF-8");
        } catch (ResponseException e) {
            getLogger().info(e.getMessage());
        }
        return document;
    }

    @Override
    @Nullable
    public Document getAsDocument(String charset) throws ResponseException {
        // The document is built once from the body, with getUrl as base URL, then cached. A null
        // or empty body throws ResponseException and leaves the cache empty, so a later call tries
        // again.
        if (_document == null) {
            String body = getBody();
            _document = body != null && !body.isEmpty() ? toDocument(body, getUrl()) : null;
            if (_document == null) {
                String msg = "JSoup document not generated from http raw response!";
                throw new ResponseException(msg);
            }
        }
        return _document;
    }

    private Document toDocument(@NonNull String bodyString) throws IllegalArgumentException {
        return toDocument(bodyString, null);
    }

    private Document toDocument(@NonNull String bodyString, String baseUrl) throws IllegalArgumentException {
        // A null base URL is replaced by ByteSymbols.EMPTY before parsing.
        return getParser().parse(bodyString, baseUrl == null ? ByteSymbols.EMPTY : baseUrl);
    }

    /**
     * Also overwrites the real content length with the array length.
     */
    public void setBinaryData(byte[] binaryData) {
        _binaryData = binaryData;
        _realContentLength = binaryData.length;
    }

    public byte[] getBinaryData() {
        return _binaryData;
    }

    /**
     * Reads a header literally named "filename", matched ignoring case.
     */
    public String getFileName() {
        return getHeaderField("filename");
    }

    public boolean isRedirect() {
        return _redirected;
    }

    /**
     * The raw line is also stored under the "StatusCodes" header. Codes are found by substring in
     * a fixed order, so the first listed code found anywhere in the line wins. For example,
     * "HTTP/1.1 404 Not Found" gives NOT_FOUND, while an unlisted code such as 204 leaves the
     * status unchanged.
     */
    public void setStatusLine(String line) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("... parsing status in HTTP RAW RESPONSE...");
        }
        setHeader("StatusCodes", line);
        if (line.contains("200"))
            setStatusCode(HttpStatus.OK);
        else if (line.contains("301"))
            setStatusCode(HttpStatus.MOVED_PERMANENTLY);
        else if (line.contains("302"))
            setStatusCode(HttpStatus.FOUND);
        else if (line.contains("400"))
            setStatusCode(HttpStatus.BAD_REQUEST);
        else if (line.contains("404"))
            setStatusCode(HttpStatus.NOT_FOUND);
        else if (line.contains("405"))
            setStatusCode(HttpStatus.METHOD_NOT_ALLOWED);
        else if (line.contains("414"))
            setStatusCode(414);
        else if (line.contains("501"))
            setStatusCode(501);
        else if (line.contains("502"))
            setStatusCode(HttpStatus.BAD_GATEWAY);
        else if (line.contains("503"))
            setStatusCode(HttpStatus.SERVICE_UNAVAILABLE);
        else if (line.contains("521"))
            setStatusCode(HttpStatus.WEB_SERVER_DOWN);
    }

    /**
     * Name and value are the first two parts of the line split on ':', each trimmed; for example,
     * "Content-Type:  text/html " gives Content-Type and text/html.
     */
    private Map.Entry<String, String> getHeaderEntry(String line) {
        String[] headerSplit = UtilsManipulation.splitUsingIndex(line, ':', 1);
        String headerName = headerSplit[0].trim();
        String headerValue = headerSplit[1].trim();
        // create header pair
        return new AbstractMap.SimpleEntry<String, String>(headerName, headerValue);
    }

    /**
     * Reads one response in wire order. A first line starting with HTTP is taken as the status
     * line; otherwise that line is discarded. Header lines follow until the first empty line, each
     * merged through setHeader. TEXT content becomes the string body and BINARY_DATA the byte
     * array, chunked or in one part. MIXED has no branch and reads nothing.
     */
    public void parseFromMixedBytesReader(ByteReader mixedBytesReader) {
        try {
            if (isStrictDebugEnabled()) {
                getLogger().debug("... checking on STATUS LINE...");
            }
            String line = mixedBytesReader.readLineUnsafe();
            boolean isStatusLine = line.startsWith("HTTP");
            if (isStatusLine) setStatusLine(line);
            if (isStrictDebugEnabled()) {
                getLogger().debug("... parsing HEADERS...");
            }
            while (!(line = mixedBytesReader.readLineUnsafe()).isEmpty()) {
                Map.Entry<String, String> headerEntry = getHeaderEntry(line);
                setHeader(headerEntry);
            }
            // Stops after the headers when the reader holds nothing more, leaving body and binary
            // data unset.
            if (checkExhausted(mixedBytesReader)) return;
            if (isStrictDebugEnabled()) {
                getLogger().debug("... stream not exhausted so going to parse Content...");
            }
            switch (getInternalContentType()) {
                // UNKNOWN leaves the body unread; a CF-RAY header is only reported in the log.
                case -1:
                    getLogger().error("Error while reading content type {} from httpRawResponse!", getContentType());
                    if (checkHasCloudFlareHeader()) {
                        getLogger().info("Cloud flare header detected!");
                    }
                    break;
                case InternalContentType.TEXT:
                    setBody(isChunkedMode() ?
                            getBodyInChunks(mixedBytesReader) :
                            getBodyAsOnePart(mixedBytesReader, getExpectedContentLength()));
                    break;
                case InternalContentType.BINARY_DATA:
                    // An IOException from the byte readers is logged, and parsing stops without
                    // setting binary data or the content length.
                    try {
                        setBinaryData(isChunkedMode() ?
                                getBytesAsChunks(mixedBytesReader) :
                                getBytesAsOne(mixedBytesReader, getExpectedContentLength(), 0));
                    } catch (IOException e) {
                        e.printStackTrace();
                        getLogger().error("Error while reading binary data {} ", e.getMessage());
                        return;
                    }
                    break;
            }
        } finally {
            getLogger().debug("... leaving parse raw respponse byte reader!");
        }
    }

    public boolean checkHasCloudFlareHeader() {
        return getHeaderField("CF-RAY") != null;
    }

    private boolean checkExhausted(ByteReader mixedBytesReader) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... checking if stream was exhausted on headers ...");
        }
        return !mixedBytesReader.hasMore();
    }

    /**
     * Returns everything left in the reader via readRest; any exception is logged and gives a null
     * body.
     */
    private String getBodyAsOnePart(ByteReader mixedBytesReader, String contentLength) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... getting body as one part ...");
        }
        String s;
        try {
            s = mixedBytesReader.readRest();
        } catch (Exception e) {
            getLogger().error("Error while getting one part body: {}", e.getMessage());
            s = null;
        }
        return s;
    }

    private String getBodyInChunks(ByteReader mixedBytesReader) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... getting body in chunks ...");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while (true) {
                String s = mixedBytesReader.readLineUnsafe();
                if (s.isEmpty()) {
                    // blank line after a chunk's data
                    continue;
                }
                int toRead = Integer.parseInt(s, 16);
                if (toRead == 0) {
                    break;
                }
                byte[] bytes = mixedBytesReader.readBytes(toRead);
                bos.write(bytes);
            }
        } catch (NumberFormatException e) {
            getLogger().error("Number format error while reading chunk size: ", e.getMessage());
            System.out.println("Number format error while reading chunk size: " + e.getMessage());
        } catch (IOException e) {
            getLogger().error("Error while getting chunk {} ", e.getMessage());
            dumpEncodedBOS(bos);
        } catch (IndexOutOfBoundsException iob) {
            getLogger().error("Error while getting chunk {} ", iob.getMessage());
            dumpEncodedBOS(bos);
        }
        return bosToString(bos);
    }

    @NonNull
    private String bosToString(ByteArrayOutputStream bos) {
        // Decodes the collected bytes as UTF-8 into chars before building the string.
        char[] chars = UtilsEncoder.decodeBytesForUTF8(bos.toByteArray());
        String string = UtilsStreams.nativeCharsToString(chars);
        return string;
    }

    private void dumpEncodedBOS(ByteArrayOutputStream bos) {
        String string = bosToString(bos);
        LogDumper.get().dumpTrace(string);
    }

    /**
     * Returns every remaining byte from the reader.
     */
    private byte[] getBytesAsOne(
            ByteReader mixedBytesReader, String contentLength, int headerCount) throws EOFException {
        return mixedBytesReader.readAllBytes();
    }

    /**
     * Runs the same chunk loop as getBodyInChunks but keeps raw bytes; half the remaining reader
     * length is only the initial buffer capacity. IOException reaches parseFromMixedBytesReader,
     * while a bad size line ends decoding with the bytes so far.
     */
    private byte[] getBytesAsChunks(ByteReader mixedBytesReader) throws IOException {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... getting bytes in chunks  ...");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(mixedBytesReader.left() / 2);
        try {
            while (true) {
                String s = mixedBytesReader.readLineUnsafe();
                if (s.isEmpty()) {
                    // blank line after a chunk's data
                    continue;
                }
                int toRead = Integer.parseInt(s, 16);
                if (toRead == 0) {
                    break;
                }
                byte[] bytes = mixedBytesReader.readBytes(toRead);
                bos.write(bytes);
            }
        } catch (NumberFormatException e) {
            getLogger().error("Number format error while reading chunk size: ", e.getMessage());
            System.out.println("Number format error while reading chunk size: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    /**
     * Static so the static parseCookieString can log too; each call asks RootLogger for the root
     * logger.
     */
    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Gates the extra trace and debug messages in the parsing steps.
     */
    protected static boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }
}
