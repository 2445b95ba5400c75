/*
 * Runs a headless paged search and hands the collected pages to a listener instead of an adapter.
 * Each SEARCHING pass sends the query to a fixed URL, extracts profile id and avatar link from
 * each list item, and queues the page. The search continues through PAUSED until hasNext fails or
 * itemLimit / 20 pages are queued. FINISHED or CANCELED then dispatches the queue and pauses the
 * worker. doWork and search() both lock the same static object, so a new search never interleaves
 * with a pass.
 */
package pl.torvavik.os.android.threads;

import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.SearchCountUpdater;

public class BotSearchThread extends SimpleWorkerThread {

    private static final long DEF_ITEM_LIMIT = 100L;
    private static final int HEADER_COUNT_POS_SIMPLE = 1;
    /**
     * Every request goes to this one URL; unlike the base class, there is no per-search URL.
     */
    private static final String _iNetURL = URLS.DatezoneUrls.SIMPLE_SEARCH_PAGE;
    private final int _pageSize = 20;
    private volatile BotSearchState _state;
    private HttpClient _httpClient;
    private SearchData _searchData;
    private boolean _firstSearch;
    private boolean _shouldSearchContinue;
    private int _prevPage;
    private Queue<ProfileData[]> _resultQueue = new LinkedList<>();
    private boolean _disabled;
    private SearchCountUpdater _toolbarSubCount;
    /**
     * Static, so the lock is shared by all instances, and their passes and search() calls run one
     * at a time.
     */
    private final static Object _syncAdapterLock = new Object();
    private ResultDispatchListener _onDispatchResultListener;
    /**
     * The page cap is this value divided by 20, so the default of 100 gives 5 pages.
     */
    private long _itemLimit = DEF_ITEM_LIMIT;



    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public boolean isSearching() {
        return _state == BotSearchState.SEARCHING;
    }

    /**
     * Created once with a null session manager, so requests carry no session from SessionManager2.
     */
    public HttpClient getClient() {
        if (this._httpClient == null) {
            this._httpClient = HttpClient.getDefaultRetryTimeoutClient(null);
        }
        return _httpClient;
    }

    public BotSearchThread() {
        _state = BotSearchState.VOID;
    }

    public void setItemQueSize(long limit) {
        this._itemLimit = limit;
    }

    // number of result pages to collect before dispatching
    private long getMaxQueSize() {
        return this._itemLimit / this._pageSize;
    }

    /**
     * The whole pass runs under the lock, so search() waits until the current fetch and parse are
     * done before it clears the queue.
     */
    @Override
    protected void doWork() throws InterruptedException {

        synchronized (_syncAdapterLock) {
        switch (_state) {
            case SEARCHING:
                getResultPage(_searchData);
                break;
            // With the default limit of 100, fetching continues until five pages are queued, and
            // then the state becomes FINISHED.
            case PAUSED:
                _shouldSearchContinue = shouldSearchContinue();
                if (!_shouldSearchContinue) {
                    _state = BotSearchState.FINISHED;
                }
                break;
            // Both end states hand the listener the live queue object itself. clean() empties that
            // same object when the next search starts.
            case CANCELED:
            case FINISHED:
                dispatchResult(this._resultQueue);
                pauseAction();
                break;
        }
        }
    }

    private void dispatchResult(Queue<ProfileData[]> result) {
        if (_onDispatchResultListener != null) {
            _onDispatchResultListener.dispatch(result);
        }
    }

    public void setDispatchResultListener(ResultDispatchListener listener) {
        _onDispatchResultListener = listener;
    }

    /**
     * Empties the queue and drops the request, so the next search starts again at page zero.
     */
    private void clean() {
        _state = BotSearchState.VOID;
        _resultQueue.clear();
        _firstSearch = true;
        _prevPage = 0;
        _searchData = null;
    }

    /**
     * Not under the lock, so it takes effect at the next state check. A running fetch can still
     * queue its page.
     */
    public void cancelSearch() {
        _state = BotSearchState.CANCELED;
    }

    public void search(SearchData data, SessionManager2 sessionManager) {
        synchronized (_syncAdapterLock) {
            clean();
            _searchData = data;
            _state = BotSearchState.SEARCHING;
        }
        resumeAction();
    }

    /**
     * Same flow as the base class. Checked exceptions are printed and the state becomes FINISHED,
     * while runtime exceptions are not caught here.
     */
    private void getResultPage(final SearchData data) {
        try {
            if (!(_state.equals(BotSearchState.CANCELED) || _state.equals(BotSearchState.PAUSED))) {
                Document doc = getDocument(data);
                if (doc == null) {
                    _state = BotSearchState.FINISHED;
                    return;
                }
                ProfileData[] result = parseDocument(doc);
                boolean hasNext = hasNext(doc);
                if (hasNext) {
                    _searchData.setPageToNext();
                } else {
                    _state = BotSearchState.FINISHED;
                }
                // parseDocument never returns null, so a page with no list items still adds an
                // empty entry that counts toward the page cap.
                if (result != null) {
                    _resultQueue.add(result);
                }
                if (!(_state.equals(BotSearchState.CANCELED) || _state.equals(BotSearchState.FINISHED))) {
                    _state = BotSearchState.PAUSED;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            _state = BotSearchState.FINISHED;
        } catch (BotSearchTypeException e) {
            e.printStackTrace();
            _state = BotSearchState.FINISHED;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            _state = BotSearchState.FINISHED;
        } catch (InstantiationException e) {
            e.printStackTrace();
            _state = BotSearchState.FINISHED;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            _state = BotSearchState.FINISHED;
        }
    }

    /**
     * Compares the queued page count with itemLimit / 20. If it is below, the state goes back to
     * SEARCHING, otherwise doWork sets FINISHED.
     */
    private boolean shouldSearchContinue() {
        boolean search = false;
        if (_resultQueue.size() < getMaxQueSize()) {
            _state = BotSearchState.SEARCHING;
            search = true;
        }
        return search;
    }

    /**
     * The query string is sent through postGetAsHttpRaw to the fixed URL, not appended to it.
     */
    @Nullable
    private Document getDocument(SearchData data) throws IOException,
            InstantiationException, NoSuchAlgorithmException,
            KeyManagementException {

        String queryString = getQuery(data);
        HttpRawResponse responseRaw = getClient()
                .postGetAsHttpRaw(_iNetURL, queryString);
        return responseRaw.getAsDocumentForUTF8();
    }

    private String getQuery(SearchData data) throws BotSearchTypeException {
        switch (data.getSearchType()) {
            case SearchData.SearchType.SIMPLE:
                return data.getSimpleSearchString();
            case SearchData.SearchType.ADVANCED:
                return data.getAdvancedSearchString();
            case SearchData.SearchType.BY_NAME:
                return data.getByNickSearchString();
            default:
                throw new BotSearchTypeException("Search type not set! Set first - search type!!!");
        }
    }

    /**
     * Every list item yields one profile, even one without an avatar image. In that case the link
     * stays ByteSymbols.EMPTY.
     */
    private ProfileData[] parseDocument(Document doc) throws BotSearchTypeException {
        ArrayList<ProfileData> res = new ArrayList<>();

        Elements listItems = doc.select("ul.media-list>li");
        if (!listItems.isEmpty()) {
            for (Element li : listItems) {
                ProfileData item = new ProfileData();
                String avatarLink = ByteSymbols.EMPTY;
                Elements imgAvatarEl = li
                        .select("div.media-left>div>a>img");
                if (imgAvatarEl.size() > 0) {
                    avatarLink = imgAvatarEl.first().attr("src");
                }
                // The path segment at index 1 of the avatar link becomes the user id. When that
                // segment is "users", the id is set to null instead.
                String id = UtilsManipulation.getNthPathNonDelimiter(avatarLink, '/',
                        1);
                if (id != null && id.equals("users")) {
                    id = null;
                }
                item.setUserId(id);
                item.setAvatarLink(avatarLink);
                res.add(item);

            }
        }

        return res.toArray(new ProfileData[res.size()]);
    }

    private int result2pages(int results, int pageSize) {
        return results / pageSize + ((results % pageSize == 0) ? 0 : 1);
    }

    /**
     * Any failure in the shared parser counts as no next page, so an unexpected layout ends the
     * search rather than looping.
     */
    private boolean hasNext(Document doc) {
        try {
            return Parser.get().hasNext(doc, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
        } catch (Exception e) {
            BotSearchThread.getLogger().error(e.getMessage());
            return false;
        }
    }

    public static enum BotSearchState {
        VOID,
        NEW_SEARCH, SEARCHING, PAUSED, CANCELED, FINISHED
    }

    /**
     * Receives the queue of result pages when a search ends or is cancelled.
     */
    public interface ResultDispatchListener {
        void dispatch(Queue<ProfileData[]> res);
    }

    /**
     * Logs the message at error level as soon as it is constructed.
     */
    private class BotSearchTypeException extends InstantiationException {
        public BotSearchTypeException(String query) {
            super(query);
            BotSearchThread.getLogger().error(query);
        }
    }
}
