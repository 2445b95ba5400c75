/*
 * Finds pagination blocks in a jsoup Document and reads from them whether a next page exists and
 * how many pages there are. Each instance pairs a selector string with an integer passed to the
 * base class. The shared static instances preset these for the page sections the app scrapes.
 * getAllNextElementOnDocumentForNavigation picks one matching block. getNavUrlFromElement then
 * builds a NavigationUrl from the last-page link or, when there are no links, from a page-count
 * span. hasNext looks for a › link. When a lookup fails, the methods report it mostly as
 * NoSuchElementException.
 */
package pl.torvavik.projects.android.datezone.parsers;

import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.base.common.constrains.constants.SelectorSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.base.common.math.NumberUtils;

/**
 * Class DatezoneIHtmlParts.
 */
public class DatezoneIHtmlParts extends IHtmlParts {
    /**
     * Prepended to the bare class name when the page-count span is selected in
     * getNavUrlFromElement.
     */
    private static final String SELECTOR_PREFIX = SelectorSymbols.CLASS_SELECTOR;
    /**
     * The DEFAULT_TOP_NAVIGATION.
     */

    @NonNull
    public static DatezoneIHtmlParts P_DEFAULT_TOP_NAVIGATION = create(P_EMPTY);
    /**
     * The DEFAULT_NAWIGACJA.
     */
    @NonNull
    public static DatezoneIHtmlParts P_DEFAULT_NAWIGACJA = create(NAV_UL_CLASS_PAGINATION);

    /**
     * Navigation pagination top
     */
    @NonNull
    public static final DatezoneIHtmlParts P_NAV_PAGINATION_TOP = create(NAV_UL_CLASS_PAGINATION, 0);

    /**
     * Navigation pagination bottom
     */
    @NonNull
    public static final DatezoneIHtmlParts P_NAV_PAGINATION_BOTTOM = create(NAV_UL_CLASS_PAGINATION, 1
    );
    /**
     * Navigation pagination last (last div with class navigation)
     */
    @NonNull
    public static final DatezoneIHtmlParts
            P_FRIENDS = create(DIV_SEP + "nawigacja.navigation_bottom", -1);


    /**
     * Navigation pagination top
     */
    @NonNull
    public static final DatezoneIHtmlParts P_INVITATIONS = create(DIV_SEP + "nawigacja.navigation_top",
            0);

    /**
     * The NAWIGACJA_BOTTOM_FILMS.
     */
    @NonNull
    public static final DatezoneIHtmlParts P_NAWIGACJA_BOTTOM_FILMS = create(DIV_CLASS_BOTTOM_NAWIGACJA, 0);

    /**
     * Gets the root logger.
     *
     * @return the root logger
     */
    protected static Logger getRootLogger() {
        // Logs parse failures that are swallowed before the final NoSuchElementException.
        return RootLogger.get().getRootLogger();
    }

    /**
     * Instantiates a new datezone i html parts.
     *
     * @param iHtmlPartsString the i html parts string
     * @param mask             the navigation item number
     */

    public DatezoneIHtmlParts(String iHtmlPartsString, int mask) {
        super(iHtmlPartsString, mask);
    }

    /**
     * Create.
     *
     * @param params the params
     * @return the html parts
     */
    public static DatezoneIHtmlParts create(@NonNull String params) {
        // The one-argument form always passes 0 as the second constructor argument.
        return new DatezoneIHtmlParts(params, 0);
    }

    /**
     * Create.
     *
     * @param params the params
     * @param mask   the navigation item number
     * @return the html parts
     */
    public static DatezoneIHtmlParts create(@NonNull String params, int mask) {
        return new DatezoneIHtmlParts(params, mask);
    }


    @Override
    public boolean hasNext(Document document) {
        String ihtmlParts = getIHtmlBasePartsString();
        try {
            // The instance's selector string is used directly as a jsoup CSS query.
            Elements navDiv = document.select(ihtmlParts);
            Elements elements = navDiv.select("a");
            if (elements != null && !elements.isEmpty()) {
                for (Element link : elements) {
                    String text = link.text();
                    // Returns on the first link whose text contains ›. If no link has that text,
                    // including when there are no links, the result is false.
                    if (text.contains("\u203a")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            // Any failure from select is rethrown as NoSuchElementException, and the original
            // exception is not attached.
            throw new java.util.NoSuchElementException("Cant find nav/next element for HtmlPart!!!");
        }
    }

    @Override
    public Element getAllNextElementOnDocumentForNavigation(Document document
    ) {
        Elements table = null;
        String Class = null;
        // This is an identity check, so only the shared P_DEFAULT_TOP_NAVIGATION object uses the
        // fixed top-navigation class. Another instance built from the same string goes through its
        // own selector.
        if (this == P_DEFAULT_TOP_NAVIGATION) {
            Class = HtmlParserBase.DIV_CLASS_TOP_NAVIGATION;
        } else {
            Class = getIHtmlBasePartsString();
        }
        table = document.select(Class);
        // An empty match is turned into NoSuchElementException here, before any index is applied.
        if (table.isEmpty()) {
            throw new
                    java.util.NoSuchElementException
                    ("Cant find nav element for HtmlPart!!!");
        }

        // -1 picks the last match, and any other value is used as a zero-based index. For example,
        // 1 on a page with a single match throws IndexOutOfBoundsException from get instead of
        // NoSuchElementException.
        return getNavigationElementNumber() != -1 ? table.get(getNavigationElementNumber()) : table
                .last();

    }

    /**
     * Gets the navigation url from the pagination element.
     *
     * @param paginationElement the pagination element
     * @return the navigation url
     * @throws NoSuchElementException if no navigation url can be found
     */

    @Override
    public NavigationUrl getNavUrlFromElement(Element paginationElement) throws
            NoSuchElementException {
        // Uses no URL ensurer, so the NavigationUrl gets null for it.
        return getNavUrlFromElement(paginationElement, null);
    }


    @Override
    public NavigationUrl getNavUrlFromElement(Element paginationElement,
                                              IOnEnsureUrl onEnsureUrl
    )
            throws NoSuchElementException {
        NavigationUrl out;
        if (paginationElement == null) {
            throw new NoSuchElementException("No td-pagination class on element");
        }
        // Links take priority. The span page-count path is tried only when the element has no
        // anchors at all.
        Elements navigation_links = paginationElement.select("a");
        String navigation_links_href_value;
        if (navigation_links != null && !navigation_links.isEmpty()) {
            try {
                navigation_links_href_value = getElementToLastPageFromNavigationLinksElements
                        (navigation_links).attr("href");
                // The whole href string is handed to NumberUtils.toInt as the page number, and the
                // raw href is also stored in the NavigationUrl.
                int to = NumberUtils.toInt(navigation_links_href_value);
                out = new NavigationUrl(to, navigation_links_href_value, onEnsureUrl);
                return out;
            } catch (IndexOutOfBoundsException iex) {
                getRootLogger().error(iex.getMessage());
            }

        } else {
            Elements table = paginationElement.select("span");
            if (table != null && !table.isEmpty()) {
                Elements pageCountSpans = table.select(SELECTOR_PREFIX + "refferenceOff");
                if (pageCountSpans != null && !pageCountSpans.isEmpty()) {
                    String num;
                    try {
                        // text() joins every matched span with spaces. One span reading "12" gives
                        // NavigationUrl(12, null, ...), while two spans give text such as "3 4",
                        // which fails to parse and is logged.
                        num = pageCountSpans.text();
                        int noOfPages = Integer.parseInt(num);
                        out = new NavigationUrl(noOfPages, null, onEnsureUrl);
                        return out;
                    } catch (NumberFormatException nfe) {
                        getRootLogger().error(nfe.getMessage());
                    }
                }
            }
        }
        // Every path that found no usable count ends here.
        throw new NoSuchElementException("Cant find nav element for HtmlPart!!!");
    }

    /**
     * Gets the element to last page from navigation links elements.
     *
     * @param navigation_links_elements the navigation links elements
     * @return the element to last page from navigation links elements
     */
    @NonNull
    private Element getElementToLastPageFromNavigationLinksElements(
            @NonNull Elements navigation_links_elements) {
        // The last anchor is taken as the last-page link unless its first span says otherwise.
        Element navigation_links_last = navigation_links_elements.last();
        Elements span = navigation_links_last.select("span");
        if (span != null && !span.isEmpty()) {
            // A » marker means the last anchor is already the last-page link, so it is kept.
            if ((span.first().text()).equals("\u00bb")) {
                // the last link already points to the last page
            } else
                if (span != null && ((span.first().text()).equals(/*'›'*/"\u203a"))) {
                    // A › marker means the last anchor is the next-page arrow, so the anchor just
                    // before it is used instead.
                    navigation_links_last = navigation_links_elements.get
                            (navigation_links_elements.indexOf(navigation_links_elements.last()
                                    ) - 1);
                }
        }

        // When the last anchor has no span, or a span with other text, it is returned as it is.
        return navigation_links_last;
    }
}
