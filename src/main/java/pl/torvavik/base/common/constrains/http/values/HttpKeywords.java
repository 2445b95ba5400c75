/*
 * Uppercase protocol word, and the usual X-Requested-With header value.
 */
package pl.torvavik.base.common.constrains.http.values;

/**
 * Interface HttpKeywords.
 */
public interface HttpKeywords {

    String HTTP = "HTTP";
    String XML_HTTP_REQUEST = "XMLHttpRequest";
}
