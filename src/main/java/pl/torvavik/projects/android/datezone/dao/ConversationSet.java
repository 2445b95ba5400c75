/*
 * Maintains a process-wide singleton that works out which received conversations still need
 * downloading, by comparing conversations parsed from raw HTTP responses against those already
 * stored behind the app's content provider. initialize must run before getInstance, which
 * otherwise throws IllegalStateException. setUnreadConversationList drives the main path: it
 * parses each response's conversation table into Conversation objects, lazily reloads the stored
 * list when it is empty or marked altered, and fills the download list with parsed conversations
 * that are absent from storage or differ from it. A validity flag can be cleared through setValid
 * to stop an ongoing comparison early, and cursor helpers turn provider rows into IMessage lists.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.ConversationSet2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.parsers.IParser;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AppSettings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Contains a List of Conversations
 */
public class ConversationSet implements ConversationSet2 {
    /**
     * single instance
     */
    private static ConversationSet2 _conversationSet;
    /**
     * Checked on every step of removeDuplicates, so calling setValid(false) from elsewhere stops a
     * running comparison; it is set back to true whenever processing starts.
     */
    private boolean _valid;
    private static SessionManager2 _sessionManager;
    /**
     * Guards setUnreadConversationList: while true, further calls return at once without changing
     * any list.
     */
    private boolean _processingList;
    ReentrantReadWriteLock _listRWLock;
    /**
     * Size of the stored list at its last reload from the provider; it is not updated when
     * removeDuplicates later shrinks that list.
     */
    private int _lastAllConversationCount;
    /**
     * When true, the next removeDownloadedFromList reloads the stored list from the provider
     * instead of reusing the in-memory copy; removeDuplicates sets it whenever it removes a
     * matched entry.
     */
    private boolean _wasListAltered;
    public static final int SYNC_MAIL_MAX_PAGES_DEFAULT = Integer.MAX_VALUE;
    /**
     * Maximum length read once from the conversation tag settings and passed to equalToMessage
     * when a parsed conversation is compared with its stored copy.
     */
    private final int _cv_max_lenght;
    /**
     * Row cap for limited cursor reads; zero means not yet fetched, see ensureLimit.
     */
    private int _limit;
    private ArrayList<IMessage> _receivedConversationList;
    /**
     * In-memory copy of the stored conversations, replaced on reload and consumed entry by entry
     * as removeDuplicates finds matches.
     */
    private List<IMessage> _allConversationList;
    /**
     * Rebuilt on each processing run; the same instance is returned by
     * getConversationsListToDownload and checked by isGenerated.
     */
    private ArrayList<IConversation> _toDownloadConversationsList;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * @return write lock
     */
    private ReentrantReadWriteLock.WriteLock getWriteLock() {
        return _listRWLock.writeLock();
    }

    @Override
    public void setListAltered() {
        this._wasListAltered = true;
    }

    /**
     * Private constructor to prevent instantiation.
     *
     * @throws UnsupportedOperationException because this class cannot be instantiated.
     */
    @SuppressWarnings("unused")
    private ConversationSet() throws UnsupportedOperationException{
        // Always throws, so the only way to build an instance is through initialize with a session
        // manager.
        throw new UnsupportedOperationException("Cant use ConversationSet constructor!!!"  );
    }

    /**
     * @param sessionManager session manager, must not be null
     */
    private ConversationSet(final SessionManager2 sessionManager) throws IllegalStateException {
        if(sessionManager==null) {
            throw  new IllegalStateException("Session manager not initialized passed to ConversationSet!");
        }
        // The session manager is stored in a static field, so each initialize call replaces it for
        // all code in this class, not just for the new instance.
        _sessionManager = sessionManager;
        _receivedConversationList = new ArrayList<>();
        _allConversationList = new ArrayList<>();
        _toDownloadConversationsList = new ArrayList<>();
        Context context = _sessionManager.getAppContext();
        _limit = 0;
        _listRWLock = new ReentrantReadWriteLock();
        // Needs a non-null application context from the session manager, because the settings
        // lookup reads from it.
        _cv_max_lenght = AppSettings.getInstance(context).getConversationsTags().maxLength;
    }

    /**
     * Get the single instance of ConversationSet.
     *
     * @return the single instance of ConversationSet
     * @throws IllegalStateException - should be initialized before use
     */
    public synchronized static  ConversationSet2 getInstance() {
        // getInstance is synchronized but initialize is not, so initialize should complete before
        // other threads ask for the instance.
        if (_conversationSet == null ) {
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName()+" is not initialized, call initialize(..) method first.");
        }
        return _conversationSet;
    }

    private User2 getCurrentUser(){
        return _sessionManager.getCurrentUser();
    }

    /**
     * Initialize ConversationSet, shall be called on init application !!!
     * @param sessionManager session manager
     */
    public static void initialize(final SessionManager2 sessionManager){
        // Each call creates a fresh instance and drops the previous one together with its lists
        // and flags.
        _conversationSet = new ConversationSet(sessionManager);
    }

    public boolean isProcessingList(){
        return _processingList;
    }

    /**
     * Contains List of conversations to download
     */
    @Override
    public List<IConversation> getConversationsListToDownload() {
        // The live list is returned, not a copy, so callers see it cleared and refilled by the
        // next processing run.
        return _toDownloadConversationsList;
    }

    /**
     * Contains List of all stored conversations
     */
    public List<IMessage> getAllConversationList() {
        return _allConversationList;
    }

    /**
     * @return last count
     */
    @Override
    public int getLastSetAllConversationCount() {
        return _lastAllConversationCount;
    }

    /**
     * Contains List of received conversations
     */
    @Override
    public ArrayList<IMessage> getReceivedConversationList() {
        return _receivedConversationList;
    }

    /**
     * Create new Conversation List from cursor
     * @param messageClass class
     * @param cursor cursor
     * @param sessionManager session manager
     * @return new list
     */
    private List<IMessage> createConversationListFromCursorWithoutLimits(final Class<IMessage> messageClass
            , Cursor cursor, final SessionManager sessionManager) {
        return createConversationListFromCursor(messageClass, cursor, sessionManager,false);
    }

    /**
     * Reads every row into a new message of the given class, tagging each with the current user's
     * id; unless noLimit is set or the user's activation forces no mail limit, reading stops once
     * the list reaches the configured limit.
     */
    private List<IMessage> createConversationListFromCursor(final Class<? extends IMessage> messageeFor
            , Cursor cursor, final SessionManager2 sessionManager, boolean noLimit){
        List<IMessage> myList = new ArrayList<>();

        User2 release = sessionManager.getCurrentUser();
        long user_id = release.getBaseData().getId();
        boolean forceNoLimit =  noLimit || release.getActivation().forceNoMailLimit() ;
        // A null or empty cursor yields an empty list; the cursor is not closed here, that is left
        // to the caller.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                IMessage tmp = Message.getForClass(messageeFor);
                tmp.setUserId(user_id);
                tmp.setMessageId(cursor.
                        getLong(cursor.getColumnIndex(
                                "message_id")));
                tmp.setConversationId(cursor.
                        getString(cursor.getColumnIndex(
                                "message_conversationId")));
                tmp.setText(cursor.
                        getString(cursor.getColumnIndex(
                                "message_text")));
                tmp.storeTimestampAsDateString(cursor.
                        getLong(cursor.getColumnIndex(
                                "message_timestamp")));
                //set person from
                tmp.setFromLogin(cursor.
                        getString(cursor.getColumnIndex(
                                "message_from")));
                //set avatar of person from
                tmp.setFromAvatarLink(cursor.
                        getString(cursor.getColumnIndex(
                                "message_avatar_pic_id")));
                //set person to
                tmp.setToLogin(cursor.
                        getString(cursor.getColumnIndex(
                                "message_to")));
                //set avatar of person to
                tmp.setToAvatarLink(cursor.
                        getString(cursor.getColumnIndex(
                                "message_avatar_pic_id_to")));

                myList.add(tmp);
                // With a limit of 20, the twentieth row is added, the size check reaches 20 and
                // the loop breaks, so rows after it are never read.
                if(!forceNoLimit){
                    if(myList.size()>= ensureLimit(sessionManager.getSettings())){
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        return myList;
    }
    // limit for conversations for case if exceeded for received mails
    /**
     * limit for received mails - per received download
     * @param settings settings to read the limit from
     * @return limit
     */
    private int ensureLimit(final AppConfig settings) {
        // The setting is cached only once it is non-zero; while it returns 0 the value is read
        // again on every call, and a limit of 0 stops reading right after the first row.
        if(_limit == 0){
            _limit = settings.getConversationDownloadCountLimit();
        }
        return _limit;
    }

    /**
     * Convenience overload that passes a pages limit of 0.
     */
    private List<IConversation> fromRawResponsList(IParser parser
            ,List<IHttpRawResponse> responseList) throws ElementNotGeneratedException {
        return fromRawResponsList(parser,responseList,0);
    }

    /**
     * Parses conversations from the raw responses
     *
     * @param parser parser
     * @param responseList raw responses
     * @return parsed conversations
     */
    private List<IConversation> fromRawResponsList(IParser parser,List<IHttpRawResponse> responseList
            , int pagesLimit) throws ElementNotGeneratedException{
        // Each response is handled independently: a failure in one is logged and the remaining
        // responses are still parsed.
        List<IConversation> createdList = new ArrayList<>();
        long userID = getCurrentUser().getBaseData().getId();

        getLogger().trace("Executing {} in {}", StackTraceInfo.getCurrentMethodName(),StackTraceInfo.getCurrentClassName());
        for (IHttpRawResponse resp :  responseList) {
            try {
                Document doc = resp.getAsDocumentForUTF8();
                //get conversation table element
                Element divCV = doc.getElementById("tabela_poczta_odebrane");
                Elements trCV = divCV.select("table>tbody>tr");
                for (Element conversationRow : trCV) {
                    try {
                        // Rows that fail parsing are skipped; a null result is also left out,
                        // although parseSingleConversation returns either a Conversation or an
                        // exception.
                        Conversation conversation = parseSingleConversation(parser, conversationRow, userID);
                        if(conversation!=null) {
                            createdList.add(conversation);
                        }
                    } catch (ElementNotGeneratedException eNG){
                        // The warning is written only when trace logging is enabled, so skipped
                        // rows are silent at normal log levels.
                        if(getLogger().isTraceEnabled()){
                            getLogger().warn(eNG.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                getLogger().error(ex.getMessage());
            }
        }
        return createdList;
    }

    private Conversation parseSingleConversation(final IParser parser, Element conversationRow
            , long userID) throws ElementNotGeneratedException {
        // exPos records the current parsing step, so a NullPointerException thrown at any step is
        // rethrown as ElementNotGeneratedException naming where it happened.
        String exPos="td";
        try {
            String fail = null;
            Elements td = conversationRow.getElementsByTag(exPos);
            if (td == null) {
                fail = "No TD parsing conversationRow";
            } else if (td.size() < 5) {
                fail = "TD count less than 5 elements in ConversationRow";
            } else if (td.hasClass("td-pagination")) {
                fail = "TD conversationRow is Pagination";
            }
            if (fail != null) {
                throw new ElementNotGeneratedException(fail, "TD CV ROW");
            }
            exPos="get 4";
            // The fifth cell holds the timestamp text, converted to a long through string2long.
            String timestamp = td.get(4).text();
            long timestamp_long = UtilsManipulation.string2long(timestamp);
            exPos="get 3";
            Elements messageElements = td.get(3).select("div>p");
            exPos = "first";
            // Only the first paragraph of the fourth cell's div is used as the last message text;
            // if there is none, the message parser receives null.
            Element div_p_msg = messageElements.first();
            String lastMessageText = new MessagesParser().getMessageText(div_p_msg);
            exPos="get 1";
            if (messageElements.size() > 1 && messageElements.get(1).hasAttr("data-message-status")) {
                messageElements.get(1).text();
            }
            //get all inputs of combed checkbox
            Elements input = conversationRow.select("input");
            //get first input
            String inputNameWithConversationID;
            if (input.size() > 0) {
                // Elements.attr returns the name attribute of the first matched input that has
                // one, or an empty string if none does.
                inputNameWithConversationID = input.attr("name");
            } else {
                inputNameWithConversationID = ByteSymbols.EMPTY;
            }
            exPos="index: ";
            int conversationIDBegin = inputNameWithConversationID.indexOf(ByteSymbols.LBRACKET_STRING);
            exPos="index: bs-"+ conversationIDBegin;
            int conversationIDEnd = inputNameWithConversationID.indexOf(ByteSymbols.RBRACKET_STRING);
            exPos="index: bs-"+conversationIDBegin+" be:"+conversationIDEnd;
            // The id is the text strictly between the first left and first right bracket markers;
            // for example begin 3 and end 9 give the characters at positions 4 to 8. If the left
            // marker is missing, sits at position 0, or comes after the right one, the id becomes
            // null.
            String conversationID = (conversationIDBegin > 0 && conversationIDEnd > conversationIDBegin) ?
                    inputNameWithConversationID.substring(conversationIDBegin + 1, conversationIDEnd) : null;

            return new Conversation(userID, conversationID, timestamp_long, lastMessageText);

        }catch (NullPointerException npx){
            throw new ElementNotGeneratedException(npx.getMessage(),
                    exPos);
        }
    }

    /**
     * Sets receiver of downloaded documents as unread conversations
     *
     * @param messageBaseClass message
     * @param sessionManager session manager
     * @param messagesParser parser
     * @param conversationList list of conversations
     * @throws ElementNotGeneratedException element not created exc
     */
    @Override
    public void setUnreadConversationList(
            final Class<? extends IMessage> messageBaseClass,
            final SessionManager2 sessionManager, final IParser<? extends IHttpRawResponse> messagesParser,
            final List<IHttpRawResponse> conversationList)
            throws ElementNotGeneratedException {

        // can alter state only when not processing list, otherwise skip...
        if (!isProcessingList()) {
         // set valid
           setListIsProcessing(true);
            // The finally block clears the processing flag even when parsing throws, so a failed
            // run does not block later calls.
            try {
                final List<IConversation> generatedList = fromRawResponsList(messagesParser, conversationList);
                removeDownloadedFromList(messageBaseClass, sessionManager, generatedList);
            } finally {
                // clear processing flag
                setListIsProcessing(false);
            }
        }
    }

    /**
     * Starting a run also marks the set valid; ending one leaves the validity flag as it is.
     */
    private void setListIsProcessing(boolean listIsProcessing) {
        if(listIsProcessing){
            _valid = true;
        }
        _processingList = listIsProcessing;
    }

    /**
     * Builds the list of conversations to download from the generated list
     *
     * @param messageBaseClass message class
     * @param sessionManager session manager
     * @param generatedList parsed conversations
     */
    private void removeDownloadedFromList(Class<? extends IMessage> messageBaseClass, SessionManager2 sessionManager, List<? extends IConversation> generatedList) {
        int rSize;
        getLogger().trace("Removing duplicates from stored received conversation list - to create new one to download ");
        // check if dowloaded list of all is empty
        rSize=getAllConversationList().size();
        // The stored list is reloaded without a row limit, so every stored conversation takes part
        // in the comparison.
        if( rSize == 0  || this._wasListAltered  ){
            // request again from db
            _allConversationList  = requestAllConversationListNoLimit(messageBaseClass, sessionManager);
            rSize=getAllConversationList().size();
            // update last know count
            _lastAllConversationCount = rSize;
            _wasListAltered = false;
        }
        // The download list is emptied before it is refilled, so entries from the previous run do
        // not carry over.
        _toDownloadConversationsList.clear();
        if (rSize > 0 ){
               // When nothing is stored, every parsed conversation is queued for download;
               // otherwise only new or changed ones are queued.
               removeDuplicates(generatedList);
                int listSize = _toDownloadConversationsList.size();
            if(listSize == 0 ){
                getLogger().info("... no new conversations were detected in removeDuplicates method...");
            } else {
                getLogger().info("... {} new conversations were detected in removeDuplicates method...",listSize);
            }
        } else {
            _toDownloadConversationsList.addAll(generatedList);
        }
    }

    /**
     * Adds to the download list the conversations that are not stored or differ from the stored ones
     *
     * @param generatedList parsed conversations
     */
    private void removeDuplicates(final List<? extends IConversation> generatedList) {
        // Returns the stored copies of matched conversations one by one; a parsed conversation is
        // queued when no stored entry has its id, or when its stored entry does not compare equal
        // under the configured maximum length.
        for (final IConversation toSearchInStored : generatedList) {
            if(!isValid()){
                // Clearing validity between conversations stops the loop, and any conversations
                // already queued stay in the download list.
                break;
            }

            boolean isInList= false;
            String id = toSearchInStored.getConversationId();
            getLogger().trace("Checking if add conversation id: {} to new download list...",id);
            for (final IMessage storedConversationAsMessage : getAllConversationList()) {
                if(!isValid()){
                    // Clearing validity during the inner search returns at once, so the
                    // conversation being checked is neither queued nor marked as found.
                    return;
                }
                String storedId = storedConversationAsMessage.getMessageConversationId();
                getLogger().trace("Comparing cv id's {} to {}",id,storedId);
                // A stored entry with a null conversation id would throw here, while a null parsed
                // id simply never matches.
                if(storedId.equals(id)){
                    isInList = true;
                    getLogger().trace("{} -> {}",storedId,id);
                    // remove from list when found
                    _allConversationList.remove(storedConversationAsMessage);
                    try {
                        if (!toSearchInStored.equalToMessage(storedConversationAsMessage, _cv_max_lenght)) {
                            getLogger().trace("We'vd determined that conversation id: {}  was not present in db so adding to downland list...",id);
                            _toDownloadConversationsList.add(toSearchInStored);
                        }
                    } catch (Exception ex) {
                        getLogger().error(ex.getMessage());
                    }
                    break;
                }
            }
            if(!isInList){
                _toDownloadConversationsList.add(toSearchInStored);
            } else {
                // stored list was modified, reload it next time
                _wasListAltered = true;
            }
        }
    }

    /**
     * Request conversations as list from database base table
     *
     * @param resultOfClass - return is type of class
     * @param sessionManager - sessionManager
     * @return list of conversations
     */
    private List<IMessage> requestReceivedConversationListNoLimit(Class<IMessage> resultOfClass
            ,SessionManager2 sessionManager) {
        // Reads the received-conversations table with no row limit.
        return requestReceivedConversationList(resultOfClass,sessionManager,true);
    }
    /**
     * Request conversations as list from database base table
     * @param resultOfClass class
     * @param sessionManager session manager
     * @return list of received conversations
     */
    private List<IMessage> requestReceivedConversationList(Class<IMessage> resultOfClass,SessionManager2 sessionManager, boolean noLimit) {
        Cursor receivedConversationListCursor = null;
        getLogger().trace("Received Conversation List from ContentResolver Requested...");
        Uri contentReceivedConversationsUri = AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI;
        User2 release = sessionManager.getCurrentUser();
        Context context = sessionManager.getAppContext();

        String args[] = new String[] {
                String.valueOf(release.getBaseData().getId()),
                release.getBaseData().getLogin()
        };
        receivedConversationListCursor =
                context.getContentResolver().query(
                        contentReceivedConversationsUri,
                        null,
                        null,
                        args,
                        null);

        try {
            return createConversationListFromCursor(resultOfClass, receivedConversationListCursor, sessionManager,noLimit);
        } finally {
            if (receivedConversationListCursor != null) {
                receivedConversationListCursor.close();
            }
        }
    }

    /**
     * Request all conversations as list
     *
     * @param resultOfClass    - type of result class
     * @param sessionManager session manager
     * @return list with conversations
     */
    private List<IMessage> requestAllConversationListNoLimit(final Class<? extends IMessage> resultOfClass
            ,SessionManager2 sessionManager) {
        // Reads the all-conversations table with no row limit.
        return requestAllConversationList(resultOfClass,sessionManager,true);
    }
    /**
     * Request all conversations as list
     *
     * @param resultOfClass - result class
     * @param sessionManager sessoin manager
     * @return list all conversations
     */
    private List<IMessage> requestAllConversationList(final Class<? extends IMessage> resultOfClass
            ,SessionManager2 sessionManager, boolean noLimit) {
        Cursor allConversationListCursor = null;
        getLogger().trace("Received Conversation List from ContentResolver Requested...");
        Uri contentAllConversationsUri = AppContentProvider.CONVERSATIONS_CONTENT_URI;
        User2 release = sessionManager.getCurrentUser();
        String args[] = new String[]{
                String.valueOf(release.getBaseData().getId()),
                release.getBaseData().getLogin()
        };
        Context context = sessionManager.getAppContext();
        // Without a context no query is made, the cursor stays null and an empty list is returned.
        if ( context != null) {
            allConversationListCursor =
                    context.getContentResolver().query(
                            contentAllConversationsUri,
                            null,
                            null,
                            args,
                            null);
        }
        try {
           return createConversationListFromCursor(resultOfClass, allConversationListCursor, sessionManager,noLimit);
        } finally {
            if (allConversationListCursor != null) {
                allConversationListCursor.close();
            }
        }
    }

    public boolean isValid(){
        return _valid;
    }

    @Override
    public void setValid(boolean valid){
        _valid = valid;
    }

    @Nullable
    public IConversation getConversationFromListByCvId(final List<IConversation> conversations, final String id) {
        IConversation conversation = null;
        for (IConversation c:conversations) {
            if(id != null && id.equals(c.getConversationId())){
                conversation = c;
                break;
            }
        }
        return conversation;
    }

    @Nullable
    public IMessage getMessageFromListByCvId(final List<IMessage> conversations, final String id) {
        IMessage conversation = null;
        for (IMessage c : conversations) {
            if(id != null && id.equals(c.getMessageConversationId())){
                conversation = c;
                break;
            }
        }
        return conversation;
    }

    /**
     * Create new Conversation List from cursor
     *
     * @param messageClass   class
     * @param cursor         cursor
     * @param sessionManager session manager
     * @return new list
     */
    @Override
    public List<? extends IMessage> getNewListFromCursor(Class<? extends IMessage> messageClass
            , Cursor cursor, SessionManager2 sessionManager) {
        // Always applies the configured row limit unless the current user's activation forces no
        // mail limit; the cursor is left open for the caller.
        return createConversationListFromCursor(messageClass, cursor, sessionManager,false);
    }

    @Override
    public List<IMessage> getListForProjection(Class<? extends IMessage> buildForClass, Cursor projectionCursor,String[] projection) {
        List<IMessage> projectionList = new ArrayList<>();
        try {
            if (projectionCursor != null && projectionCursor.moveToFirst()) {
                while (!projectionCursor.isAfterLast()) {
                    IMessage message = Message.getForClass(buildForClass);
                    for (String col_name : projection) {
                        mapToVar(message, projectionCursor, col_name);
                    }
                    projectionList.add(message);
                    projectionCursor.moveToNext();
                }
            }
        } finally {
            if(projectionCursor!=null){
                projectionCursor.close();
            }
        }
        return projectionList;
    }

    private void mapToVar(final IMessage message, final Cursor projectionCursor, final String col_name) {
        int columnIndex = projectionCursor.getColumnIndex(col_name);

        // Only the message_id column is copied into the message; any other projected column is
        // ignored.
        switch (col_name) {
            case "message_id": {
                long msgIndex = projectionCursor.getLong(columnIndex);
                message.setMessageId(msgIndex);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isGenerated() {
        // True only after a run queued at least one conversation for download.
        return  getConversationsListToDownload() != null && getConversationsListToDownload().size() != 0;
    }
}
