package pl.torvavik.projects.android.common.parsers;

/**
 * The pages of a paginated listing, read from its navigation: how many pages there are and the
 * link to the last one. The link of page n is the last-page link with its page number (the last
 * run of digits in it) replaced by n. Pages are handed out in order from the first, up to the page
 * limit when one is set (0 means no limit). With no link there is nothing to page from.
 */
public class NavigationUrl {

    private final int _pages;
    private String _lastPageHref;
    private final IOnEnsureUrl _onEnsureUrl;
    private int _pagesLimit;
    private int _nextPage = 1;

    public NavigationUrl(int pages, String lastPageHref, IOnEnsureUrl onEnsureUrl) {
        _pages = pages;
        _lastPageHref = lastPageHref;
        _onEnsureUrl = onEnsureUrl;
    }

    /**
     * Makes the last-page link a full url through the ensurer, when there is a link and an ensurer.
     */
    public void ensureUrl() {
        if (_lastPageHref != null && _onEnsureUrl != null) {
            _lastPageHref = _onEnsureUrl.getEnsuredUrl(_lastPageHref);
        }
    }

    /**
     * @return the count of pages to fetch: all pages, or the limit when it is lower
     */
    public int maxPageToDownload() {
        return _pagesLimit > 0 && _pagesLimit < _pages ? _pagesLimit : _pages;
    }

    public int getPagesOnNavigationUrl() {
        return _pages;
    }

    public boolean hasNext() {
        return _lastPageHref != null && _nextPage <= maxPageToDownload();
    }

    /**
     * @return the number of the page the next getNextUrl call gives
     */
    public int getPageToDownload() {
        return _nextPage;
    }

    /**
     * @return the url of the next page; moves on to the page after it
     */
    public String getNextUrl() {
        String url = getUrlForPage(_nextPage);
        _nextPage++;
        return url;
    }

    private String getUrlForPage(int page) {
        String href = _lastPageHref;
        int end = href.length();
        while (end > 0 && !Character.isDigit(href.charAt(end - 1))) {
            end--;
        }
        if (end == 0) {
            return href;
        }
        int start = end;
        while (start > 0 && Character.isDigit(href.charAt(start - 1))) {
            start--;
        }
        return href.substring(0, start) + page + href.substring(end);
    }

    public void setPagesLimit(int pagesLimit) {
        _pagesLimit = pagesLimit;
    }

    public int getPagesLimit() {
        return _pagesLimit;
    }

    /**
     * Starts again from the first page.
     */
    public void reset() {
        _nextPage = 1;
    }
}
