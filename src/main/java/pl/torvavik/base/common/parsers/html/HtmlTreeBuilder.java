package pl.torvavik.base.common.parsers.html;

import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * Builds a jsoup document tree from HTML text.
 */
public class HtmlTreeBuilder {

    /**
     * @param input   the HTML
     * @param baseUri the URL relative links are resolved against, empty when unknown
     * @return the parsed document
     */
    public Document parse(String input, String baseUri) {
        return Parser.htmlParser().parseInput(input, baseUri);
    }
}
