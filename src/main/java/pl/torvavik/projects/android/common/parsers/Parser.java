package pl.torvavik.projects.android.common.parsers;

import ch.qos.logback.classic.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.torvavik.base.android.utils.memory.UtilsMemory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.base.common.exceptions.LowMemoryException;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LargeListListener;

/**
 *
 * class <code>Parser</code> is responsible for parser from Html documents ... <br>
 *     based on connected Network client and active Logger
 *
 * @param <T> any class instance or interface containing document method to get Document as Object.
 */
public class Parser<T> implements IOnParseCancel<T> ,IParser<T>
{

    private static final int USERNAME_LI_NR = 2;

    /**
     * Local cancel flag, consulted only when no listener is set; once set by cancelParse it is
     * never reset on this instance.
     */
    private volatile boolean _isCanceled = false;
    private IOnParseCancel _onParseCancelListener = null;

    private static Logger getLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Each call returns a new instance, so cancel state is never shared between parses.
     */
    public static <T> Parser<T> get()
    {
        return new Parser<>();
    }

    public void cancelParse( )
    {
        _isCanceled = true;
    }

    /**
     * A registered listener takes over the decision fully and the local flag is then ignored; it
     * is asked once per page with the pages fetched so far.
     */
    @Override
    public boolean isCanceled(List<T> generatedDocumentList) throws InstantiationException
    {
        if (_onParseCancelListener != null)
        {
            return _onParseCancelListener.isCanceled(generatedDocumentList);
        }
        return _isCanceled ;
    }

    public void setOnParseCancelListener(IOnParseCancel onParseCancelListener) {
        this._onParseCancelListener = onParseCancelListener;
    }

    public boolean hasNext(Document document, @NonNull HtmlParserBase iHtmlBaseParts) throws NoSuchElementException {
        return iHtmlBaseParts.hasNext(document);
    }

    public @NonNull NavigationUrl getAllNexPagesCountOnDocumentForNavigation(Document document, @NonNull HtmlParserBase iHtmlBaseParts) throws NoSuchElementException {
        return getAllNexPagesCountOnDocumentForNavigation(document, iHtmlBaseParts, null);
    }


    /**
     * method gets all next pages based on specific navigation element
     *
     * @param document
     *          document which to scan
     * @param iHtmlBaseParts
     *          container for how to scan
     * @return navigation url built from the navigation element
     */
    public @NonNull NavigationUrl getAllNexPagesCountOnDocumentForNavigation(Document document,
                                                                             @NonNull HtmlParserBase iHtmlBaseParts,
                                                                             IOnEnsureUrl iOnEnsureUrl) throws NoSuchElementException {
        // get last page link
        Element navigationElement = getAllNextElementOnDocumentForNavigation( document, iHtmlBaseParts );
        return iHtmlBaseParts.getNavUrlFromElement( navigationElement, iOnEnsureUrl );
    }

    public Element getAllNextElementOnDocumentForNavigation(Document document, @NonNull HtmlParserBase iHtmlBaseParts) throws NoSuchElementException {
        return iHtmlBaseParts.getAllNextElementOnDocumentForNavigation( document );
    }

    /**
     *
     * @param navigationUrl
     *          navigation url model
     * @param httpInstance
     *          client to use
     * @return
     * @throws Exception
     */
    public List<T> fetchAllPagesAsRawResponsesDefRetry(NavigationUrl navigationUrl, HttpClient httpInstance)throws Exception, LowMemoryException {
        return fetchAllPagesAsRawResponses(navigationUrl, httpInstance, null);
    }

    /**
     * method fetches all documents across navigations (next element)
     *
     * @param navigationUrl
     *          url of document which to fetch by all pages on navigation
     * @param httpInstance
     *          sender instance
     * @param retry
     *          retry count, not used
     * @return list of fetched documents
     * @throws NoSuchElementException
     */
    @NonNull
    public List<T> fetchAllPagesAsRawResponses(@NonNull NavigationUrl navigationUrl, HttpClient httpInstance, @Nullable Integer retry) throws Exception, IndexOutOfBoundsException, LowMemoryException {
        // Responses are kept in fetch order; on cancel this partially filled list is returned as
        // is.
        List<T> outArray = new ArrayList<>();
         // set url for processing
            navigationUrl.ensureUrl();
        int newPageLimit = navigationUrl.maxPageToDownload();
        int availablePages = navigationUrl.getPagesOnNavigationUrl();

        // The finally block logs the count even when a fetch or the memory check throws.
        try {
            getLogger().debug("Try fetching from {} available pages (limited by {} pages) with retry...", availablePages , newPageLimit);
            // we support navigation on documents so loop needed
            while ( navigationUrl.hasNext() ) {
                // check free mem
                checkHasEnoughMemory(outArray);

                // The memory check above runs before the cancel check, so low memory throws even
                // on a canceled run.
                int pageNr = navigationUrl.getPageToDownload();

                if( isCanceled( outArray ) )
                {
                    getLogger().warn("Operation fetch page {} of {} canceled!!!", pageNr, newPageLimit);
                    // Returns the pages fetched so far, not an empty list.
                    return outArray;
                }

                String actualUrl = navigationUrl.getNextUrl();
                getLogger().trace("Fetching page: {} of {}...", pageNr, newPageLimit);
            IHttpRawResponse rawResponse = httpInstance.getGetAsHttpRaw(actualUrl);
            getLogger().trace("Page: {} of {} fetched OK!", pageNr, newPageLimit);
            // Unchecked cast: the list always holds IHttpRawResponse objects whatever T is, so T
            // must be compatible with that.
            outArray.add( (T) rawResponse );
            }

        }
        finally {
                getLogger().debug("Fetched " + outArray.size() + " pages from {} available pages (limited by {} pages) with retry!", availablePages, newPageLimit);
        }

        return outArray;
    }

    /**
     * Throws when less than the 20% threshold is free; the exception carries the pages fetched so
     * far so callers can keep them.
     */
    private void checkHasEnoughMemory(List<T> outArray) throws LowMemoryException {
        // Free memory is queried for logging only when debug output is enabled.
        if (getLogger().isDebugEnabled())
        {
            long freeMb = UtilsMemory.getFreeMemoryMb();
            getLogger().debug("FREE MEM {}", freeMb);
        }

        if (!UtilsMemory.ensure20Percent())
        {

            long freeMb = UtilsMemory.getFreeMemoryMb();
            getLogger().warn("FREE MEM {} BELOW THRESHOLD 20%", freeMb);

            throw new LowMemoryException(outArray);
        }
    }

    public List<T>  getAllPagesAsDocumentListOnNavigation(HttpClient httpClient, String url, @NonNull HtmlParserBase navigationElementName, int pageLimit) throws Exception
    {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, pageLimit, (IOnEnsureUrl)null);
    }

    public List<T> getAllPagesAsDocumentListOnNavigation(HttpClient httpClient,
                                                         String url,
                                                         @NonNull HtmlParserBase navigationElementName,
                                                         int pageLimit,
                                                         IOnEnsureUrl iOnEnsureUrl)
            throws Exception
    {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, pageLimit, iOnEnsureUrl, null );

    }

    /**
     *
     * @param httpClient - HttpClient instance to use
     * @param url - url
     * @param navigationElementName - navigation details chain
     * @param pageLimit - limit of pages
     * @param iWarn - callback on large document list
     * @return list of not null Documents
     * @throws Exception if error occurs
     */
    @Nullable
    public List<T>  getAllPagesAsDocumentListOnNavigation(HttpClient httpClient,
                                                          String url,
                                                          @NonNull HtmlParserBase navigationElementName,
                                                          int pageLimit,
                                                          LargeListListener iWarn) throws Exception
    {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, pageLimit, null, iWarn);
    }

    /**
     *
     * @param httpClient
     *          httpclient instance
     * @param url
     *          url bas for navigation
     * @param navigationElementName
     *          IHtmlBaseParts chain to use for href in navigation
     * @param pageLimit
     *          pages limit
     * @param iWarn
     *          warning listener
     * @return
     * @throws Exception
     */
    public @NonNull List<T>  getAllPagesAsDocumentListOnNavigation(HttpClient httpClient,
                                                                   String url,
                                                                   @NonNull HtmlParserBase navigationElementName,
                                                                   int pageLimit,
                                                                   IOnEnsureUrl iOnEnsureUrl,
                                                                   LargeListListener iWarn) throws Exception, LowMemoryException {
        getLogger().debug( "Fetching all pages on navigation element: {}", navigationElementName.getIHtmlBasePartsString() );
        IHttpRawResponse rawResponse = httpClient.getGetAsHttpRaw(url);
        Document document = rawResponse.getAsDocumentForUTF8();
        // A pageLimit of 1 skips navigation detection and returns only the first page.
        if(pageLimit != 1) {
            getLogger().info("Detecting number of pages to fetch...");
            try {
               NavigationUrl navigationUrl = getAllNexPagesCountOnDocumentForNavigation(document,
                        navigationElementName, iOnEnsureUrl);
                // A navigation with exactly one page is treated like none: the throw below is
                // caught, logged, and the first page is returned.
                if (navigationUrl != null && navigationUrl.getPagesOnNavigationUrl() != 1) {
                    getLogger().debug("..setting cv pages limit on user request: {}", pageLimit);
                    navigationUrl.setPagesLimit(pageLimit);
                    // warning enabled
                    if (iWarn != null && iWarn.warnListLarge() &&
                            navigationUrl.getPagesOnNavigationUrl() >= iWarn.listLimit())
                    {
                        // callback and throw
                        iWarn.onLargeDocumentListToDownloadSize(navigationUrl, false);
                        // An Error, not caught by the NoSuchElementException handler, so nothing
                        // is returned after the listener is notified; callers must catch it.
                        throw new ExceptionInInitializerError("Warning of large list in use - need callback!");
                    }
                    // fetch
                    return fetchAllPagesAsRawResponsesDefRetry(navigationUrl, httpClient);
                } else {
                    throw new NoSuchElementException("No additional pages on navigation element: " +navigationElementName.getIHtmlBasePartsString());
                }
            }catch (NoSuchElementException nse) {
                getLogger().error(nse.getMessage());
            }
        }

        getLogger().debug("Returning single document on navigation  element {} ...", navigationElementName.getIHtmlBasePartsString() );

        // The single-page result is a mutable list holding the first raw response, cast to List<T>
        // like the multi-page path.
        return ( List<T>)(new ArrayList<IHttpRawResponse>( Collections.singletonList( rawResponse )) );
    }

    /**
     * method provides document conversation to conversation class list
     *
     * @param buildForClass
     *          class which container support
     * @param httpClient
     *          client to use
     * @param user_id
     *          user id which
     * @param user_login
     * @param conversation_id
     *          conversation_id which to get id
     * @return all messages as list
     *
     * @throws Exception if a parsing error occurs
     */
    @NonNull
    public List<? extends IMessage>  downloadAllMessagesForConversationId(Class<Message> buildForClass, HttpClient httpClient, long user_id, String user_login, String conversation_id ) throws Exception
    {
        getLogger().trace( "Downloading CV id: {}", conversation_id );
        // get url from client
        URL mUrl = httpClient.getURL();
        // With no URL on the client the referer is null.
        String referer = mUrl != null ? mUrl.toExternalForm() : null ;
        // For conversation_id "42" the posted body is "id=42".
        String params = "id="
                +conversation_id;
        HttpRawResponse rawResponse = httpClient.postGetAsHttpRaw( referer, params );
        Document document_with_messages =  rawResponse.getAsDocumentForUTF8();

        // An empty body counts as a failed response, not as an empty message list.
        if (!document_with_messages.body().hasText())
        {  throw new ResponseException( "Generated jSoup html document body is empty !!!"); }

        MessagesParser messagesParser = new MessagesParser();

        return messagesParser.getMessageListFromDocument(buildForClass,user_id, user_login, conversation_id, document_with_messages);
    }

    /** method gets all conversations as list
     *
     * @param httpClient
     * @param url
     * @param stopDateAsLong
     * @return
     */
    @Deprecated
    public @NonNull List<T>  getAllConversationsAsListOnNavigationStopOnDate(HttpClient httpClient, String url, @NonNull HtmlParserBase navigationElementName, long stopDateAsLong, int pageLimit) throws Exception {
        getLogger().debug( "Fetching all pages on navigation element: {}", navigationElementName.getIHtmlBasePartsString() );

        IHttpRawResponse rawResponse = httpClient .getGetAsHttpRaw( url );
        Document document = rawResponse.getAsDocumentForUTF8();


        getLogger().info("Detecting number of pages to fetch...");
        NavigationUrl navigationUrl = getAllNexPagesCountOnDocumentForNavigation( document, navigationElementName );

        // Unlike getAllPagesAsDocumentListOnNavigation, the single-page case returns the parsed
        // Document rather than the raw response, and pageLimit is not applied.
        return navigationUrl != null && navigationUrl.getPagesOnNavigationUrl() != 1 ?
                fetchAllPagesAsRawResponsesDefRetry(navigationUrl, httpClient) :
                (new ArrayList<T>( Collections.singletonList( (T) document) ));
    }




}
