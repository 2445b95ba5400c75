/*
 * Feeds Jsoup-parsed pagination markup to Parser and checks how the page count is read from the
 * navigation list. When the final link is the last-page link with », its page number is the count.
 * When the final link is the › arrow, the count comes from the link before it. An arrow alone
 * throws NoSuchElementException. NavigationUrl hands out page URLs in order and stops at a limit
 * set on it.
 */
package pl.torvavik.projects.android.common.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.NoSuchElementException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;

/**
 * A plain Application stands in for the app's own, so the app's startup code does not run for
 * these parser checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParserPagingTest {

    /**
     * Builds links to pages 1, 2 and 4, then appends the given final link. Page 3 is left out, so
     * a count of links differs from the page number taken.
     */
    private static Document listing(String lastLink) {
        return Jsoup.parse("<nav><ul class=\"pagination\">"
                + "<li><a href=\"/users/anna/friends/?p=1\">1</a></li>"
                + "<li><a href=\"/users/anna/friends/?p=2\">2</a></li>"
                + "<li><a href=\"/users/anna/friends/?p=4\">4</a></li>"
                + lastLink + "</ul></nav>", "https://www.site.example/");
    }

    /** The last-page link gives the page count; pages are handed out in order up to the limit. */
    @Test
    public void lastPageLinkGivesThePagesToFetch() {
        Parser<Document> parser = Parser.get();
        Document page = listing("<li><a href=\"/users/anna/friends/?p=9\"><span>\u00bb</span></a></li>");

        NavigationUrl nav = parser.getAllNexPagesCountOnDocumentForNavigation(page, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
        // The count is 9, from the p=9 of the » link, not 4 from the number of links.
        assertEquals(9, nav.getPagesOnNavigationUrl());
        // With the limit at 2, only two URLs come out, even though nine pages were counted.
        nav.setPagesLimit(2);
        assertEquals("/users/anna/friends/?p=1", nav.getNextUrl());
        assertEquals("/users/anna/friends/?p=2", nav.getNextUrl());
        assertFalse(nav.hasNext());
        // The document-level check answers false when the final link is », and true when it is ›
        // (see the next test).
        assertFalse(parser.hasNext(page, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA));
    }

    /** When the last link is the next-page arrow, the link before it is the last page. */
    @Test
    public void nextPageArrowIsNotTakenForTheLastPage() {
        Parser<Document> parser = Parser.get();
        Document page = listing("<li><a href=\"/users/anna/friends/?p=2\"><span>\u203a</span></a></li>");

        assertTrue(parser.hasNext(page, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA));
        // The arrow points to p=2, but the count is 4, from the numbered link before it.
        assertEquals(4, parser.getAllNexPagesCountOnDocumentForNavigation(page, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA)
                .getPagesOnNavigationUrl());
    }

    /** A next-page arrow with no page link before it gives no page count, as a page without navigation does. */
    @Test(expected = NoSuchElementException.class)
    public void loneNextPageArrowGivesNoPageCount() {
        Document page = Jsoup.parse("<nav><ul class=\"pagination\"><li><a href=\"/users/anna/friends/?p=2\">"
                + "<span>\u203a</span></a></li></ul></nav>", "https://www.site.example/");
        // The arrow is the only link, so no page link precedes it.
        Parser.get().getAllNexPagesCountOnDocumentForNavigation(page, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
    }
}
