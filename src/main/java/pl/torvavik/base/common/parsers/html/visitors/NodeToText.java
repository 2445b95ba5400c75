package pl.torvavik.base.common.parsers.html.visitors;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Collects the text of nodes like Element.text(), but keeps line breaks: a br and the end of each
 * block element (p, div, li ...) become a new line.
 */
public class NodeToText implements NodeVisitor {

    private static final char NEW_LINE = '\n';

    private final StringBuilder _accum = new StringBuilder();

    /**
     * Collects the text of all elements in order.
     */
    public static NodeToText preserveBreaks(Elements elements) {
        NodeToText nodeToText = new NodeToText();
        for (Element element : elements) {
            NodeTraversor.traverse(nodeToText, element);
        }
        return nodeToText;
    }

    @Override
    public void head(Node node, int depth) {
        if (node instanceof TextNode) {
            _accum.append(((TextNode) node).text());
        } else if (node instanceof Element && ((Element) node).nameIs("br")) {
            _accum.append(NEW_LINE);
        }
    }

    @Override
    public void tail(Node node, int depth) {
        if (node instanceof Element && ((Element) node).isBlock()
                && _accum.length() > 0 && _accum.charAt(_accum.length() - 1) != NEW_LINE) {
            _accum.append(NEW_LINE);
        }
    }

    /**
     * @return the collected text, without leading and trailing white space
     */
    public String text() {
        return _accum.toString().trim();
    }
}
