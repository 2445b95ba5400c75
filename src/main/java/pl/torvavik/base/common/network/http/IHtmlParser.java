/*
 * Parses an HTML body string with a base URL into a jsoup Document.
 */
package pl.torvavik.base.common.network.http;

import org.jsoup.nodes.Document;

public interface IHtmlParser {

    Document parse(String bodyString, String baseUrl);
}
