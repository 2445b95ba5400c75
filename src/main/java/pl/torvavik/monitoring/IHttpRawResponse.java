/*
 * Read access to a raw HTTP response: body, status code, the Location and other headers, and
 * set-cookie cookies, plus parsing of the body into a jsoup Document. The Document getters may
 * return null, getAsDocument reports a parse failure as DocumentParseException, and withParser
 * returns a response for a given IHtmlParser.
 */
package pl.torvavik.monitoring;

import java.net.HttpCookie;
import java.util.List;

import org.jsoup.nodes.Document;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.exceptions.DocumentParseException;
import pl.torvavik.base.common.network.http.IHtmlParser;

public interface IHttpRawResponse {
    String getBody();
    int getStatusCode();
    String getHeaderLocation();
    String getHeaderField(String fieldName);
    boolean hasBody();
    boolean hasHeaderLocation();
    boolean isStatus200();
    @Nullable
    Document getAsDocument(String baseUri) throws DocumentParseException;

    @Nullable
    Document getAsDocumentForUTF8();

    boolean hasSetCookie();
    @Nullable
    Document getAsDocumentForUTF8withParser(IHtmlParser htmlParser);

    IHttpRawResponse withParser(IHtmlParser htmlParser);

    List<HttpCookie> getCookies();

    boolean hasSetCookie(String defaultUri);
}
