/*
 * Runs a paged profile search on a worker and feeds the results to one list adapter that every
 * instance shares. search() resets everything through clean(), stores the request and sets
 * SEARCHING. Each SEARCHING pass builds a GET URL, parses the page through the subclass hooks and
 * queues the profiles. It then moves the state to PAUSED or FINISHED. A PAUSED pass moves queued
 * pages into the adapter once the bound list nears its end, and it returns to SEARCHING while
 * fewer than two pages wait. The adapter is guarded by _syncAdapterLock, the queue by its own
 * monitor, and all adapter and spinner changes are posted to the views.
 */
package pl.torvavik.os.android.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.adapters.SearchProfileAdapter;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.SearchCountUpdater;

/**
 * Abstract worker that fetches one result page per SEARCHING pass, buffers pages in a queue and
 * feeds them to an adapter shared by all instances. Subclasses supply the parsing, and each doWork
 * pass acts on _state.
 */
public abstract class BaseSearchThread extends SimpleWorkerThread {

    private static final int HEADER_COUNT_POS_BY_NAME = 0;
    private static final int HEADER_COUNT_POS_SIMPLE = 1;
    /**
     * Static, so every instance binds and fills the same adapter, and clean() on any instance
     * resets what all of them show.
     */
    private static SearchProfileAdapter _syncAdapter = null;
    private WeakReference<AbsListView> _boundedViewWeakReference;
    /**
     * Refill threshold: the adapter is fed once fewer than this many rows remain below the last
     * visible one.
     */
    private final int _minVisibleBoundedViewItemCount = 20;
    private final int _pageSize = 20;
    private WeakReference<RefreshLayout> _swipeRefreshLayoutWeakReference;
    /**
     * Volatile because search() and cancelSearch() write it from outside the worker, while doWork
     * and getResultPage read and change it during a pass.
     */
    private volatile SearchState _state;
    private HttpClient _httpClient;
    private String _iNetURL;
    private SearchData _searchData;
    private SessionManager2 _sm;
    private boolean _firstSearch;
    private boolean _shouldSearchContinue;
    /**
     * Stays false until SearchCountUpdater.setCount reports success, so the toolbar count is
     * retried on every adapter update until then.
     */
    private boolean _isCountSet;
    private int _prevPage;
    private int _resultCount;
    /**
     * All access that races with the UI synchronizes on this queue, including polling in
     * updateAdapter and clearing in clean().
     */
    private Queue<ProfileData[]> _resultQueue = new LinkedList<>();
    /**
     * Page buffer cap: fetching stops while this many pages wait, and one update moves at most
     * this many pages.
     */
    private final int _maxQueSize = 2;
    /**
     * Set while an update is being dispatched, so an ordinary PAUSED pass does not start a second
     * one; a FINISHED flush ignores it.
     */
    private boolean _isUpdatingAdapter;
    /**
     * Tracks whether the spinner was last switched on, so setSwipeLayout is posted only when the
     * phase changes rather than on every pass.
     */
    private boolean showingSw;
    private final static Object _syncAdapterLock = new Object();
    private boolean _disabled;
    private SearchCountUpdater _toolbarSubCount;

    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected abstract int getProfilesSearchResultCount(Document doc)
            throws SearchTypeException;

    protected abstract ProfileData[] parseDocument(Document doc)
            throws SearchTypeException;

    protected abstract boolean hasNext(Document doc);

    /**
     * The first instance creates the shared adapter and later instances reuse it; the state starts
     * VOID, so doWork does nothing until search() is called.
     */
    public BaseSearchThread() {
        createAdapter();
        _state = SearchState.VOID;
    }

    protected void setResultCount(int count) {
        _resultCount = count;
    }

    public boolean isFirstSearch() {
        return _firstSearch;
    }

    public void setFirstSearch(boolean isFirstSearch) {
        this._firstSearch = isFirstSearch;
    }

    @Nullable
    private AbsListView getBoundedView() {
        return _boundedViewWeakReference != null ? _boundedViewWeakReference.get() : null;
    }

    @Nullable
    private RefreshLayout getSwipeRefreshLayout() {
        return _swipeRefreshLayoutWeakReference != null ? _swipeRefreshLayoutWeakReference.get() : null;
    }

    public boolean isSearching() {
        return _state == SearchState.SEARCHING;
    }

    /**
     * Created lazily on first use, so later calls return that same client even when a different
     * session manager is passed.
     */
    public HttpClient getClient(SessionManager2 sm) {
        if (this._httpClient == null) {
            this._httpClient = HttpClient.getDefaultRetryTimeoutClient(sm);
            this._httpClient.setNoSocketCloseTimeOut();
        }
        return _httpClient;
    }


    public void setSearchBaseURL(String iNetURL) {
        this._iNetURL = iNetURL;
    }

    protected SearchProfileAdapter getProfileListingAdapter() {
        return _syncAdapter;
    }


    /**
     * Views are held weakly so this thread does not keep them alive. Passing null still replaces
     * the reference, which unbinds the previous view. The swipe layout is disabled so only
     * setSwipeLayout drives its spinner. A view bound after the search finished gets one more
     * FINISHED pass, which flushes the queued pages to it.
     */
    public void bindViewToSearchAdapter(AbsListView absListView) {
        this._boundedViewWeakReference = new WeakReference<>(absListView);
        if (absListView != null) {
            absListView.setAdapter(_syncAdapter);
            RefreshLayout srl = Views.getSwipeLayout(absListView);
            if (srl != null) {
                _swipeRefreshLayoutWeakReference = new WeakReference<>(srl);
                srl.setEnabled(false);
            }
        }

        if (_toolbarSubCount == null) {
            _toolbarSubCount = new SearchCountUpdater(_boundedViewWeakReference);
        } else {
            _toolbarSubCount.setViewWeakReference(_boundedViewWeakReference);
        }
        if (_state == SearchState.FINISHED) {
            resumeAction();
        }
    }

    /**
     * The null check runs under the lock, so two instances built at once still end up with a
     * single shared adapter.
     */
    private void createAdapter() {
        synchronized (_syncAdapterLock) {
            if (_syncAdapter == null) {
                _syncAdapter = new SearchProfileAdapter();
            }
        }
    }


    /**
     * One step of the state machine per call. VOID and NEW_SEARCH match no case, so those passes
     * do nothing.
     */
    @Override
    protected void doWork() throws InterruptedException {

        switch (_state) {
            case SEARCHING:
                if (!showingSw) {
                    setSwipeLayout();
                    showingSw = true;
                }
                getResultPage(_searchData, _sm);
                break;
            // Feed the adapter first if the list is short, then decide whether to fetch again. The
            // spinner is turned off only when the buffer is full.
            case PAUSED:
                shouldUpdateAdapter(false);
                _shouldSearchContinue = shouldSearchContinue();
                if (!_shouldSearchContinue) {
                    if (showingSw) {
                        setSwipeLayout();
                        showingSw = false;
                    }
                }
                break;
            // Spinner off, then the worker is paused. The queued pages stay in the queue until a
            // new search clears them.
            case CANCELED:
                if (showingSw) {
                    setSwipeLayout();
                    showingSw = false;
                }
                pauseAction();
                break;
            // A flush is forced here, so the last pages reach the adapter even if the list is not
            // near its end. The worker then pauses, and bindViewToSearchAdapter resumes it to
            // repeat this flush for a newly bound view.
            case FINISHED:
                if (showingSw) {
                    setSwipeLayout();
                    showingSw = false;
                }
                shouldUpdateAdapter(true);
                pauseAction();
                break;
        }
    }

    /**
     * Resets the shared adapter, the queue and every counter, so a new search starts from an empty
     * list and page zero. _searchData is nulled under the queue lock so that pages still in flight
     * fail the identity check in getResultPage.
     */
    private void clean() {
        _state = SearchState.VOID;
        if (_syncAdapter != null) {
            synchronized (_syncAdapterLock) {
                _syncAdapter.reset();
            }
        }
        this._sm = null;
        if (_resultQueue != null) {
            synchronized (_resultQueue) {
                _searchData = null;
                _resultQueue.clear();
            }
        }
        this._iNetURL = null;
        _firstSearch = true;
        _resultCount = 0;
        this._isCountSet = false;
        _prevPage = 0;
        _searchData = null;
        showingSw = false;
    }

    /**
     * Only the state changes here. The next doWork pass sees CANCELED, hides the spinner and
     * pauses, and getResultPage keeps CANCELED from being overwritten by FINISHED.
     */
    public void cancelSearch() {
        _state = SearchState.CANCELED;
        _syncAdapter.notifyDataSetInvalidated();
    }

    /**
     * clean() must run before the new data is stored, because it nulls _searchData and _iNetURL.
     * The adapter gets the session and base URL before SEARCHING is set, so it is ready before the
     * first page arrives.
     */
    public void search(SearchData data, SessionManager2 sessionManager) {
        clean();
        this._searchData = data;
        this._sm = sessionManager;
        this._iNetURL = data.getSearchUrl();
        if (_syncAdapter != null) {
            synchronized (_syncAdapterLock) {
                _syncAdapter.setSessionManager(sessionManager);
                _syncAdapter.setBaseUrl(data.getBaseUrl());
            }
        }
        _state = SearchState.SEARCHING;
        resumeAction();
    }

    /**
     * Fetches, parses and queues one page, then picks the next state. Example: when hasNext is
     * true, the page index advances and the state becomes PAUSED. On the last page it becomes
     * FINISHED. CANCELED is never overwritten.
     */
    private void getResultPage(final SearchData data, SessionManager2 sessionManager) {
        try {
            if (!(_state.equals(SearchState.CANCELED) || _state.equals(SearchState.PAUSED))) {
                Document doc = getDocument(data, sessionManager);
                // A missing document ends the search unless it was cancelled meanwhile.
                if (doc == null) {
                    if (!_state.equals(SearchState.CANCELED)) {
                        _state = SearchState.FINISHED;
                    }
                    return;
                }
                ProfileData[] result = parseDocument(doc);
                boolean hasNext = hasNext(doc);
                if (hasNext) {
                    data.setPageToNext();
                } else if (!_state.equals(SearchState.CANCELED)) {
                    _state = SearchState.FINISHED;
                }
                // The page is queued only if search() has not replaced the request during the
                // network call, so results of an old search cannot leak into a new list.
                synchronized (_resultQueue) {
                    if (result != null && data == _searchData) {
                        _resultQueue.add(result);
                    }
                }
                if (!(_state.equals(SearchState.CANCELED) || _state.equals(SearchState.FINISHED))) {
                    _state = SearchState.PAUSED;
                }
            }
        } catch (Exception e) {
            BaseSearchThread.getLogger().warn(e.getMessage());

        }
    }

    /**
     * Switches back to SEARCHING only while the buffer holds fewer than _maxQueSize pages.
     * Example: with two pages queued, it returns false and the state stays PAUSED until the
     * adapter drains the queue.
     */
    private boolean shouldSearchContinue() {
        boolean search = false;
        if (_resultQueue.size() < _maxQueSize) {
            _state = SearchState.SEARCHING;
            search = true;
        }
        return search;
    }

    /**
     * Updates when the list is short or when a flush is forced. Without a bound view, nothing
     * happens and the pages stay queued.
     */
    private void shouldUpdateAdapter(boolean flushResultFromQue) {
        AbsListView absListView = getBoundedView();
        if (absListView != null) {
            if ((getItemsLeftInBoundedViewCount(absListView) < _minVisibleBoundedViewItemCount
                    || flushResultFromQue)
                    && (!_isUpdatingAdapter || flushResultFromQue)) {
                _isUpdatingAdapter = true;
                updateAdapter(absListView);
            }
        }
    }

    /**
     * Example: 100 rows with the last visible at position 85 gives 15, which is below 20, so a
     * refill starts.
     */
    private int getItemsLeftInBoundedViewCount(@NonNull AbsListView v) {
        return v.getCount() - v.getLastVisiblePosition();
    }

    @Nullable
    private Document getDocument(SearchData data, SessionManager2 sessionManager) throws IOException,
            InstantiationException, NoSuchAlgorithmException,
            KeyManagementException, IndexOutOfBoundsException {

        // ByteSymbols.QUESTION_STRING is inserted between the base URL and the query only when the
        // query does not already start with it.
        String queryString = getQuery(data);
        String completeUrl = _iNetURL + (queryString.startsWith(ByteSymbols.QUESTION_STRING)
                ? queryString
                : ByteSymbols.QUESTION_STRING + queryString);
        HttpRawResponse responseRaw = getClient(sessionManager)
                .getGetAsHttpRaw(completeUrl);
        return responseRaw.getAsDocumentForUTF8();
    }

    /**
     * BY_NAME searches by nick. A type other than these three throws, and
     * getResultPage logs it while leaving the state SEARCHING.
     */
    protected String getQuery(SearchData data) throws SearchTypeException {
        switch (data.getSearchType()) {
            case SearchData.SearchType.SIMPLE:
                return data.getSimpleSearchString();
            case SearchData.SearchType.ADVANCED:
                return data.getAdvancedSearchString();
            case SearchData.SearchType.BY_NAME:
                return data.getByNickSearchString();
            default:
                throw new SearchTypeException("Search type not set! Set first - search type!!!");
        }
    }

    private boolean hasSpanBreak(Element divPagesSelectItem) {
        return divPagesSelectItem != null
                && divPagesSelectItem.select("span.break").size() > 0;
    }

    /**
     * Up to _maxQueSize pages are polled and the current request is captured together under the
     * queue lock. The adapter itself is changed only inside the posted runnable, under the adapter
     * lock.
     */
    private void updateAdapter(@NonNull AbsListView absListView) {
        final List<ProfileData[]> pages = new ArrayList<>();
        final SearchData data;
        synchronized (_resultQueue) {
            data = _searchData;
            int size = _resultQueue.size();
            int queLimited = Math.min(_maxQueSize, size);
            for (int i = 1; i <= queLimited; i++) {
                pages.add(_resultQueue.poll());
            }
        }
        absListView.post(new Runnable() {

            @Override
            public void run() {
                // pages of a search replaced by search() since they were polled are dropped
                if (data != _searchData)
                    return;
                synchronized (_syncAdapterLock) {
                    for (ProfileData[] page : pages) {
                        _syncAdapter.addProfilesList(Arrays.asList(page));
                    }
                }
            }
        });
        updateBoundedView(absListView);
    }

    /**
     * notifyDataSetChanged is posted after the page-adding runnable, so it runs once the new pages
     * are in the adapter.
     */
    private void updateBoundedView(@NonNull AbsListView absListView) {
        if (_boundedViewWeakReference != null) {
            if (!_isCountSet && _toolbarSubCount != null) {
                _isCountSet = _toolbarSubCount.setCount(_resultCount);
            }
            absListView.post(new Runnable() {

                @Override
                public void run() {
                    if (_syncAdapter != null) {
                        _syncAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Cleared once both runnables are posted, not after they run, so a later PAUSED pass can
        // queue another update.
        _isUpdatingAdapter = false;
    }

    private int result2pages(int results, int pageSize) {
        return results / pageSize + ((results % pageSize == 0) ? 0 : 1);
    }

    public static enum SearchState {
        VOID,
        NEW_SEARCH, SEARCHING, PAUSED, CANCELED, FINISHED;
    }

    /**
     * The runnable reads isSearching() when it runs, not when it is posted, so the spinner
     * reflects the state at that moment.
     */
    private void setSwipeLayout() {
        final RefreshLayout srl = getSwipeRefreshLayout();
        if (srl != null) {
            srl.post(new Runnable() {

                @Override
                public void run() {
                    srl.setRefreshing(isSearching());
                }
            });
        }
    }

    /**
     * The constructor logs the message at error level, so every creation is logged even when the
     * exception is later caught.
     */
    public class SearchTypeException extends InstantiationException {
        public SearchTypeException(String query) {
            super(query);
            BaseSearchThread.getLogger().error(query);
        }
    }

}
