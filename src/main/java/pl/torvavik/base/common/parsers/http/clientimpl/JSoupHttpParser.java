package pl.torvavik.base.common.parsers.http.clientimpl;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.network.http.IHtmlParser;
import pl.torvavik.base.common.parsers.html.HtmlTreeBuilder;

/**
 * Class JSoupHttpParser implements {@link IHtmlParser} using {@link HtmlTreeBuilder}
 */

public class JSoupHttpParser implements IHtmlParser {
    
    private static IHtmlParser _implInstance = null;

    /**
     * Get used implementation of {@link IHtmlParser}
     * @return interface of implementation
     */
    public static IHtmlParser getImplementation() {
        // Created on the first call and then reused, so every caller gets the same shared parser
        // instance.
        return (_implInstance == null?_implInstance = new JSoupHttpParser() : _implInstance);
    }

    @Override
    public Document parse(String input, String baseUri) {
        // A new HtmlTreeBuilder is built for each parse call.
        return new HtmlTreeBuilder().parse(input, baseUri);
    }
}
