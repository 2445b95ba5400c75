/*
 * Downloads the logged-in user's panel page on a background thread and copies what it finds into
 * the session user's profile: page charset, lock-out state and its seconds, navigation tab texts,
 * unread message count, the activity id from the page's listen script, and the first form's
 * fields. A start request runs init and then parse, one run at a time, guarded by the parsing flag
 * that stop clears. parse fetches the page with the session cookies, then runs an info step and a
 * data step, each under the session user's write lock, and reports success or failure per request
 * id through the user's call bus. A logout callback clears the valid flag, which these steps check
 * so the service stops itself once the session ends.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.profile;

import android.content.Intent;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.service2.BinderService;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.listeners.TimeoutLoggingDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.ElementNotGeneratedException;
import pl.torvavik.projects.android.datezone.dao.UserField;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;

/**
 * user profile update  service
 */
public class ParseUserProfileService extends BinderService
        implements SessionUserEvents.UserStateListener {
    private static Logger getLogger() { return RootLogger.get().getRootLogger(); }
    protected boolean isStrictDebugEnabled() { return  RootLogger.get().isStrictDebugEnabled(); }
    /**
     * Cached client reused across runs; getHttpClient replaces it only when asked for a new one or
     * when none exists yet.
     */
    private HttpClient httpClient;
    private boolean started;
    /**
     * True from the moment a start request is accepted until stop runs, so a second start request
     * during a download is ignored.
     */
    private boolean parsing;
    /**
     * Set by init after it has taken the current user, and cleared by onUserLogOut; isValid
     * combines it with the live session state.
     */
    private boolean valid;
    /**
     * Passed to Request.generateId with 1 to build profileDataRequestId, so the two request ids
     * reported on the call bus differ.
     */
    private static final int PROFILE_DATA_ERROR_ID = 19;
    private static final int PROFILE_INFO_ERROR_ID = 20;
    private static final int FIELD_ID_35 = 35;
    private static final int FIELD_ID_36 = 36;
    private static final int FIELD_ID_30 = 30;
    private static final int FIELD_ID_31 = 31;
    private static final int FIELD_ID_32 = 32;
    private static final int FIELD_ID_33 = 33;
    /**
     * Id of the element inside navigation item 1 whose text is parsed as the unread message count.
     */
    private static final String MESSAGES_COUNT_ELEMENT_ID = "ile_wiadomosci_user_panel";
    private static final String NOTIFICATIONS_COUNT_ELEMENT_ID= "ile_powiadomien_user_panel";
    /**
     * Positions in the list of ul.nav li elements, reused as the keys under which each item's text
     * is stored with addDataDashInfoTr.
     */
    private static final int NAV_ITEM_1 = 1;
    private static final int NAV_ITEM_2 = 2;
    private static final int NAV_ITEM_6 = 6;
    private static final int NAV_ITEM_7 = 7;
    private static final int NAV_ITEM_8 = 8;
    private static final int NAV_ITEM_10 = 10;
    private static final int NAV_ITEM_11 = 11;
    private static final int CELL_INDEX_0 = 0;
    private static final int CELL_INDEX_2 = 2;
    private static final int CELL_INDEX_3 = 3;
    private static final int CELL_INDEX_4 = 4;
    /**
     * Index passed to format for navigation item 6.
     */
    private static final int CELL_INDEX_5 = 5;
    private static final int CELL_INDEX_6 = 6;
    private static final int CELL_INDEX_7 = 7;
    private static final int CELL_INDEX_8 = 8;
    private static final int CELL_INDEX_9 = 9;
    private static final int CELL_INDEX_11 = 11;
    private static final int CELL_INDEX_12 = 12;
    private static final int CELL_INDEX_13 = 13;
    private static final int CELL_INDEX_14 = 14;
    private static final int CELL_INDEX_15 = 15;
    private static final int CELL_INDEX_16 = 16;
    /**
     * Profile being filled; taken from sessionUser in parseProfileInfo, and each parse helper
     * returns the instance it updated.
     */
    private UserData userProfile;
    private User2 sessionUser;
    /**
     * Ids generated in init and sent with every success or failure report, so a listener can tell
     * the info step from the data step.
     */
    private int profileDataRequestId;
    private int profileInfoRequestId;
    /**
     * First form's input, select and textarea elements, as set by ParseInfoData.
     */
    private Elements inputElements;
    public boolean isParsing() {
        return parsing;
    }

    public void setParsing(boolean parsing) {
        this.parsing = parsing;
    }

    private boolean isValid() {
        SessionManager2 sessionManager = getSessionManager();
        // Every part must hold: the local flag, a session manager, and a current user whose
        // session is still valid. Any failure is logged as an invalid user.
        boolean isValid = valid &&
                sessionManager != null &&
                sessionManager.getCurrentUser().getSession().isValid();
        if(!isValid) {
            getLogger().error("Detected Invalid user in {}",getClass().getSimpleName());
        }
        return isValid;
    }

    private HttpClient getHttpClient(boolean getNew) {
        String cookies;
        AppConfig config = getSettings();
        // Cookies come from the session user for the configured content language. With no config
        // they are null, and the client is built with a null config too.
        cookies = config != null ? sessionUser.
                getUserWebPart().
                getCookieStringForLang(config.getUserContentLangOrDefaultSupported())
                : null;
        if(httpClient == null || getNew) {
            httpClient = HttpClient.getDefaultRetryTimeoutClient(cookies, config);
        }
        // Cookies are set again even on a reused client, so it always sends the current user's
        // cookies.
        httpClient.setCookies(cookies);
        return httpClient;
    }

    @Override
    protected void onStartServiceReceived(final Intent intent, int flags, int startId) {
        // The flag is set before the thread starts, so a second start arriving meanwhile sees it
        // and is dropped. Network and parsing then run off the calling thread.
        if(!isParsing()) {
            setParsing(true);
            new Thread() {
                @Override
                public void run() {
                    init();
                    parse();
                }
            }.start();
        }
    }
    /**
     * init request
     */
    private void init() {
        try {
            SessionManager2 sessionManager = getSessionManager();
            if(sessionManager!=null) {
                // Registering here is what lets onUserLogOut clear valid while a download is
                // running. stop(true) removes the registration.
                sessionManager.registerStrongUserStateChangedListener(this);
                sessionUser = sessionManager.getCurrentUser();
                profileInfoRequestId = Request.generateId(1);
                profileDataRequestId = Request.generateId(1,PROFILE_DATA_ERROR_ID);
                started = true;
                valid = true;
            }
        }catch (Exception ex) {
            getLogger().error("Start to parse profile failed as {}",ex.getMessage());
            // With valid false, parse finds the state invalid and the service stops itself.
            valid = false;
        }
    }

    private void stop(boolean selfStop) {
        try {
            // Only a self stop unregisters the listener and ends the service; stop(false) just
            // ends the current run and keeps the service alive for the next start request.
            if(selfStop) {
                if(isStrictDebugEnabled()) {
                    getLogger().info("DOWNLOAD USER PROFILE SERVICE - WILL PERFORM SELF STOP");
                }
                SessionManager2 sessionManager = getSessionManager();
                if(sessionManager!=null) {
                    sessionManager.unregisterUserStateChangedListener(this);
                }

            }
        } catch (Exception e) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("Error while stopping service {}",e.getMessage());
            }
        } finally {
            if (selfStop) {
                if(isStrictDebugEnabled()) {
                    getLogger().info("DOWNLOAD USER PROFILE SERVICE - SELF STOPPING!");
                }
                stopSelf();
            }
            // Cleared in finally so a failed unregister still lets later start requests run.
            setParsing(false);
        }
    }

    /**
     * parse method
     */
    private void parse() {
        if(!isValid()) {
            stop(true);
        } else {
            HttpClient downloader = getHttpClient(false);
            // Setup calls are made on the shared client each run, even when it is reused.
            downloader.setNoSocketCloseTimeOut();
            downloader.setConnectionErrorDispatcher(new TimeoutLoggingDispatcher<>());
            try {
                HttpRawResponse raw = downloader.getGetAsHttpRaw(URLS.DatezoneUrls.USER_PANEL_PAGE);
                // Only a 200 response with a body is parsed. Any other response ends the run with
                // no report to the call bus.
                if (raw != null && raw.isStatus(HttpURLConnection.HTTP_OK) && raw.hasBody()) {
                    Document doc = raw.getAsDocumentForUTF8();
                    // test for task 1
                    try {
                        parseProfileInfo(doc);
                    } catch (Exception e) {
                        // Any failure in the info step is wrapped with profileInfoRequestId, so
                        // the data step is skipped and only the info request is reported as
                        // failed.
                        throw new ElementNotGeneratedException(e.getMessage(), String.valueOf(profileInfoRequestId));
                    }
                    // test for task 2
                    try {
                        parseProfileData(doc);
                    } catch (IllegalStateException e) {
                        // Only an IllegalStateException is wrapped with the data id. Any other
                        // exception from this step, or from the download itself, reaches the outer
                        // handler unwrapped and marks both requests as failed.
                        throw new ElementNotGeneratedException(e.getMessage(), String.valueOf(profileDataRequestId));
                    }

                }
            } catch (Exception e){
                // If the session ended during the run, nothing is reported and the service stops
                // itself instead.
                if(!isValid()) {
                    stop(true);
                    return;
                } else {
                    getLogger().warn(e.getMessage());
                    if (e != null && ElementNotGeneratedException.class.isAssignableFrom(e.getClass())) {
                        // The wrapped exception carries the id of the step that failed, so only
                        // that request is reported unavailable.
                        sessionUser.getCallBus().available(false, ((ElementNotGeneratedException) e).getSelPosAsInt());
                    } else {
                        sessionUser.getCallBus().available(false, profileInfoRequestId);
                        sessionUser.getCallBus().available(false, profileDataRequestId);
                    }
                }
            }
            stop(false);
        }
    }

    private void parseProfileInfo(Document doc) {
        if(!isValid()) {
            stop(true);
        } else {
            // The write lock covers both reading the profile and every write made to it. It is
            // released in finally even when parsing throws, so the exception can reach parse
            // without leaving the lock held.
            sessionUser.getLock().lockForWrite();
            try {
                userProfile = sessionUser.getProfile();
                parseInfoData(doc);
            }finally {
                sessionUser.getLock().releaseWriteLock();
            }
        }
    }

    private void parseProfileData(Document doc){
        if(!isValid()) {
            stop(true);
        } else {
            sessionUser.getLock().lockForWrite();
            try {
                // Fills profile fields from the first form, then, if the session is still valid,
                // refreshes the user from the manager's user set and reports the data request as
                // successful.
                ParseInfoData(doc);
                if(isValid()) {
                    SessionManager2 sessionManager;
                    if((sessionManager = getSessionManager()) != null) {
                        sessionUser.update(sessionManager.getUserSet());
                    }
                    sessionUser.getCallBus().available(true, profileDataRequestId);
                }
            }finally {
                sessionUser.getLock().releaseWriteLock();
            }
        }
    }

    private void ParseInfoData(Document doc)  {
        if(doc.body().hasText()){
            // Only the first form on the page is used. An empty body leaves inputElements and the
            // profile untouched.
            Elements form_contents = doc.select("form");
            if(form_contents==null ||
                    form_contents.isEmpty()) {
                getLogger().warn("Didn't found a form>input for user profile data!!!");
            } else {

                inputElements =
                        form_contents.
                        first().
                        select("input, select, textarea");

                if(inputElements!=null && inputElements.size() > 0) {
                    userProfile.setUserAboutData(inputElements);
                }
            }
        }
    }

    private @Nullable UserField getInputField(int index) {
        UserField ret = null;
        try {
            String name =
                    inputElements.
                            get(index).
                            attr("name");
            String value = inputElements.
                    get(index).
                    attr("value");
            ret = new UserField(name,value);

        }catch (Exception e) {
            getLogger().warn(e.getMessage());
            ret = new UserField(null,null);
        }
        return ret;

    }

    /**
     * parse data from page (1st step)
     * @param doc   parsed doc
     */
    private void parseInfoData(Document doc) {
        // The steps run in a fixed order: encoding, lock-out, then bookmarks. The info request is
        // reported as successful before the activity id is stored.
        if(!doc.body().hasText()) {
            getLogger().error("Parsing data in class: {}  failed!!!. No body of document!", getClass().getSimpleName());
        } else {
            userProfile = parseEncoding(userProfile, doc);
            userProfile = parseLockOut(userProfile, doc);
            userProfile = parseBookmarks(userProfile, doc);
            sessionUser.getCallBus().available(true, profileInfoRequestId);

            // Takes the text after "id=" in the quoted url of the page's listen script, or null if
            // any step of that search fails.
            userProfile.setActivityId(ActivityIdExtractor.getCoarSoActivity(doc));
        }
    }

    private UserData parseBookmarks(UserData userProfile, Document doc) {
        // bookmarkds counts
        Elements bookmarkds = doc.select("ul.nav>li");
        // Items 1 to 11 are read, so at least 12 li elements are needed. With fewer, the
        // IndexOutOfBoundsException is logged and the items already stored stay in place, but the
        // message count is not set.
        if(bookmarkds.size() > 0) {
            try {
                Element el1 = bookmarkds.get(NAV_ITEM_1);
                userProfile.addDataDashInfoTr(NAV_ITEM_1, el1.text());
                userProfile.addDataDashInfoTr(NAV_ITEM_2, bookmarkds.get(NAV_ITEM_2).text());
                userProfile.addDataDashInfoTr(NAV_ITEM_6, format(bookmarkds.get(NAV_ITEM_6).text(), CELL_INDEX_5));
                userProfile.addDataDashInfoTr(NAV_ITEM_7, bookmarkds.get(NAV_ITEM_7).text());
                userProfile.addDataDashInfoTr(NAV_ITEM_8, bookmarkds.get(NAV_ITEM_8).text());
                userProfile.addDataDashInfoTr(NAV_ITEM_10, bookmarkds.get(NAV_ITEM_10).text());
                userProfile.addDataDashInfoTr(NAV_ITEM_11, bookmarkds.get(NAV_ITEM_11).text());
                // An empty or non-numeric count throws NumberFormatException in parseMessageCount,
                // which is caught below and logged like the other cases.
                String msgCount = el1.select("#" + MESSAGES_COUNT_ELEMENT_ID).text();
                userProfile = parseMessageCount(userProfile, msgCount);
            } catch (IndexOutOfBoundsException iob) {
                getLogger().warn("Error parsing bookmarks entry: " + iob.getMessage());
            }
            catch (NullPointerException npx) {
                getLogger().warn("Error parsing bookmarks entry: " + npx.getMessage());
            }catch (NumberFormatException nfx) {
                getLogger().warn("Error parsing bookmarks entry: " + nfx.getMessage());
            }
        } else {
            getLogger().
                    error("Parsing data in class: {} partial failed!. No 'bookmarks' div on document!",
                            getClass().getSimpleName());
        }
        return userProfile;
    }

    private String format(String text, int ...spaces) {
        // Splits the text at spaces, using the given indices, through UtilsManipulation, then
        // joins the pieces with CRLF.
        String[] formated = UtilsManipulation.splitUsingIndex(text, ' ', spaces);
        return UtilsManipulation.join(ByteSymbols.CRLF, formated);
    }


    private UserProfile parseOldInfo(UserProfile userProfile, Document doc) {
        return userProfile;
    }

    private UserData parseMessageCount(UserData userProfile, String messagestxt)
            throws NumberFormatException, IndexOutOfBoundsException, NullPointerException {
        int msgCount = Integer.parseInt(messagestxt);
        userProfile.setMessagesCounts(
                getSessionManager(),
                new int[] {msgCount, -1});
        return userProfile;
    }

    private UserData parseLockOut(UserData userProfile, Document doc) {
        Element msgLayout = doc.getElementById("message_layout");
        // Lock-out applies only when message_layout exists and has text. Its text becomes the lock
        // message.
        if (msgLayout != null && !msgLayout.text().isEmpty()) {
            Elements scripts = doc.getElementsByTag("script");
            long seconds = 0;
            for (Element script : scripts) {
                String scriptHTML = script.html();
                if (scriptHTML.contains("zegar_bana")) {
                    // Takes the text between the first "(" and the first "," in the script. For
                    // "zegar_bana(3600, 'x')" this gives 3600. If several scripts match, the last
                    // one wins, and a value that is not a number throws out of the info step.
                    String scriptLine = (scriptHTML.substring(scriptHTML.indexOf("(") + 1, scriptHTML.indexOf(",")));
                    seconds = Long.valueOf(scriptLine);
                }
            }
            String message = msgLayout.text();
            userProfile.getLockedUserState().setLockOut(true, message, seconds);
        }
        return userProfile;
    }

    private UserData parseEncoding(UserData userProfile, Document doc) {
        Elements Meta = doc.select("meta[http-equiv=content-type], meta[charset]");
        if (Meta != null && Meta.size() > 0) {
            String foundCharset;
            // Elements.hasAttr is true if any matched meta has the attribute, and Elements.attr
            // reads the first element that has it. So when both forms are present, the http-equiv
            // content wins.
            if (Meta.hasAttr("http-equiv")) {
                foundCharset = getCharsetFromContentType(Meta.attr("content"));
            } else {
                // A meta charset value is used as written, while one from a content type is
                // upper-cased. For example, charset="utf-8" yields content "text/html;
                // charset=utf-8" with charset "utf-8".
                foundCharset = Meta.attr("charset");
            }
            // the page's own content type when given, else the one a <meta charset> page has
            userProfile.setContent(Meta.hasAttr("http-equiv") ? Meta.attr("content") : "text/html; charset=" + foundCharset);
            userProfile.setCharset(foundCharset);
        } else {
            getLogger().error("Parsing data in class: {} partial failed!. No 'meta' element on document!", getClass().getSimpleName());
        }
        return userProfile;
    }

    private void checkForcedStartDownloadConversationService(SessionManager2 sessionManager) {
        getLogger().error("... Parse failed "+
                "so starting emergency method to detect if we can start conversation service ...",
        getClass().getSimpleName());
        userProfile.emergencyConvServiceDetectionStart(sessionManager);
    }


    private Element createElement(Elements els, int position, List<String> tags) {
        Element el = els.get(position);
        Element tr = new Element( Tag.valueOf("tr"),ByteSymbols.EMPTY);
        for(String s : tags) {
            String td;
            switch (s) {
                case "a":
                case "span":
                    td = "<td>" + el.select(s).text() + "</td>";
                    break;
                case "":
                    td = "<td>" + el.ownText() + "</td>";
                    break;
                default:
                    td = "<td>" + el.select(s).text() + "</td>";
                    break;
            }
            tr.append(td);
        }
        return tr;
    }


    /**
     * Case-insensitive match of charset= followed by optional spaces and an optional quote. The
     * captured value runs up to the next space, semicolon or quote.
     */
    private static final Pattern CHARSET_PATTERN = Pattern
            .compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");


    /**
     * For "text/html; Charset=\"iso-8859-2\"" this returns "ISO-8859-2". It returns null for null
     * input or when no charset parameter is found.
     */
    static String getCharsetFromContentType(String contentType) {
        if (contentType == null)
            return null;

        Matcher m = CHARSET_PATTERN.matcher(contentType);
        if (m.find()) {
            String charset = m.group(1).trim();
            charset = charset.toUpperCase();
            return charset;
        }
        return null;
    }

    private int[] getMessageCount(Element profileInfoTable) {
        Elements trElements = profileInfoTable.select("tr");
        if (trElements.size() > 3) {
            Element tr = trElements.get(3);
            if (tr != null) {
                Elements tdElements = tr.select("td");
                if (tdElements.size() > 1) { // the second cell is read
                    String msgString = tdElements.get(1).text();
                    if (msgString != null) {
                        return VersionLogUtils.getIntPrimArrayFromStrDefPattern(msgString);
                    }
                }
            }
        }
        return new int[]{};
    }


    @Override
    public void onUserLogOut(User2 prevUser) {
        // Only clears the flag; a run already in progress notices at its next isValid check and
        // stops the service itself.
        valid = false;
    }

    @Override
    public void onUserLoggedIn(User2 currentUser) {

    }

    @Override
    public void onUserPaused(User2 currentUser) {

    }

    @Override
    public void onUserResumed(User2 currentUser) {

    }

    @android.support.annotation.NonNull
    @Override
    public String getServiceName() {
        // The fully qualified class name is used as the service name.
        return getClass().getName();
    }
}
