/*
 * Fetches one type of profile notification for the session's current user on a worker thread and
 * stores the result on that user's profile. doWork first posts the type's preference string to the
 * preferences page, then pulls the paginated notifications page. Both steps run under a lock
 * shared by every instance, and the table rows of each page become ProfileNotification objects.
 * When the pagination parser reports a long list, a dialog on the UI thread asks how many pages to
 * take; the navigation is kept in _navUrl, and a later doWork call downloads it directly. Results
 * reach the user through onPostFinish, either as parsed notifications or as a single error
 * notification.
 */
package pl.torvavik.projects.android.datezone.threads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.ResultListException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.ImageElement;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileNotification;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIOnEnsureUrl;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LargeListListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class NotificationThread extends SimpleWorkerThread implements IOnInput , LargeListListener {
    /**
     * Static, so one instance's preference post and page fetch are never interleaved with those of
     * another instance.
     */
    private static final Object _lock = new Object();
    /**
     * Maps a numeric type index to its preference string. getByTypeName inverts the map, and the
     * index feeds both the per-type page limit from settings and the request id sent on the call
     * bus.
     */
    private static Map<Integer, String> _notificationNamesMap = new HashMap<>();
    private final String _url; // _url notification page @see URLS
    private static final int NO_ENTRY = -1; // no entry in notification names map
    private static final String THREAD_NAME = "Notification_Thread";
    private static final int NOTIFICATION_PER_PAGE = 50;
    static {
        _notificationNamesMap.put(1, NotificationTypeName.SAVE_OPTIONS_PART_1);
        _notificationNamesMap.put(2, NotificationTypeName.SAVE_OPTIONS_PART_2);
        _notificationNamesMap.put(3, NotificationTypeName.SAVE_ALL_OPTIONS);
    }
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }
    /**
     * ALL_OPTIONS joins both option groups into one body, and SAVE_ALL_OPTIONS uses it.
     */
    public interface SaveChoicesOptions {
        String SAVE_REQUEST = "send=1&save_choices=1";
        String OPTIONS_PART_1 = "opcja%5B%5D=1&opcja%5B%5D=2&opcja%5B%5D=8&opcja%5B%5D=16&opcja%5B%5D=32768&opcja%5B%5D=32&opcja%5B%5D=8192";
        String OPTIONS_PART_2 = "opcja%5B%5D=1024&opcja%5B%5D=512&opcja%5B%5D=64&opcja%5B%5D=256&opcja%5B%5D=2048&opcja%5B%5D=65536";
        String ALL_OPTIONS = UtilsHttp.joinPairs(OPTIONS_PART_1,OPTIONS_PART_2);
    }
    /**
     * Each value is SAVE_REQUEST joined with option groups. The same string is the POST body that
     * switches that group on, and also the key this class uses for the notification type.
     */
    public static @interface NotificationTypeName {
        String SAVE_OPTIONS_PART_1 = UtilsHttp.joinPairs(NotificationThread.SaveChoicesOptions.SAVE_REQUEST,NotificationThread.SaveChoicesOptions.OPTIONS_PART_1);
        String SAVE_OPTIONS_PART_2 = UtilsHttp.joinPairs(NotificationThread.SaveChoicesOptions.SAVE_REQUEST,NotificationThread.SaveChoicesOptions.OPTIONS_PART_2);
        String SAVE_ALL_OPTIONS = UtilsHttp.joinPairs(NotificationThread.SaveChoicesOptions.SAVE_REQUEST,NotificationThread.SaveChoicesOptions.ALL_OPTIONS);
    }
    /**
     * Linear reverse lookup over the map entries. Example: SAVE_OPTIONS_PART_2 gives 2; a name not
     * in the map, including null, gives NO_ENTRY (-1).
     */
    public static int getByTypeName(String notificationName) {
        for (Map.Entry<Integer, String> notEntry : _notificationNamesMap.entrySet()) {
            if (notEntry.getValue().equals(notificationName)) {
                return notEntry.getKey();
            }
        }
        return NO_ENTRY;
    }
    /**
     * The type string is posted as it is in doWork, turned into an index for settings and the
     * request id, and used as the list key in onPostExecute.
     */
    @NotificationTypeName
    private final String _notificationTypeName; // _notificationTypeName _type of notification to get
    // flag indicates to warning on large document search
    private boolean _warnListLarge = true;

    /**
     * Page threshold handed to the pagination parser through listLimit; nothing changes it.
     */
    private int _warnListPagesLimit = 5;

    /**
     * Set by notifyUser. Once set, doWork skips the preference post and the first fetch, and
     * downloads this navigation instead.
     */
    private NavigationUrl _navUrl;
    private SessionManager2 _sessionManager;
    public SessionManager2 getSessionManager() {
        return _sessionManager;
    }
    private final User2 _user;

    /**
     * Built only inside the locked block of doWork. The large-list download reuses it and does not
     * build its own.
     */
    private HttpClient _httpClient;

    /**
     * Per-type page limit from settings, or Integer.MAX_VALUE when there are no settings. It is
     * also shown in the dialog text.
     */
    private int _notifications_page_limit;


    private NotificationThread() {
        this(null,null,null);
    }

    /**
     * Held weakly so the thread does not keep the context alive. getThreadContext may then return
     * null, and the dialog and the localized error text are skipped.
     */
    private final WeakReference<Context> _contextRef;


    /**
     * The session manager must not be null, because the current user is read from it here. That
     * user stays fixed for the life of the thread.
     */
    public NotificationThread(Context context,SessionManager2 sessionManager,@NotificationTypeName String notificationTypeName) {
        super(THREAD_NAME);
        _notificationTypeName = notificationTypeName;
        resumeAction();
        _url = URLS.DatezoneUrls.NOTIFICATIONS_PAGE;
        _sessionManager = sessionManager;
        _user = sessionManager.getCurrentUser();
        _contextRef = new WeakReference<>(context);
    }


    private Context getThreadContext(){
        return (_contextRef != null) ? _contextRef.get():null;
    }

    /**
     * Each run reads settings again, so a changed limit applies to the next run.
     */
    @Override
    protected void doWork() throws InterruptedException {
        AppConfig _settings = null;
        if (getSessionManager() != null) {
            _settings = getSessionManager().getSettings();
        }
        String cookieStr = _user.getUserWebPart().getCookieStringForLang(_settings != null ? _settings.getUserContentLangOrDefaultSupported() : null);
        // Example: with settings, SAVE_OPTIONS_PART_1 asks for the limit of index 1; without
        // settings there is no limit.
        _notifications_page_limit = _settings != null ? _settings.getProfileNotificationsCountLimit(getByTypeName(_notificationTypeName)) : Integer.MAX_VALUE;
        // Large-list warnings are wanted only when no configured limit already bounds the number
        // of pages.
        _warnListLarge = _notifications_page_limit == Integer.MAX_VALUE; // det. whether warn list large will be fired

        // The true flag skips the dialog branch and goes straight to downloading with the client
        // from the earlier run.
        if(_navUrl != null){ // try get a big amount downloaded
            onLargeDocumentListToDownloadSize(_navUrl,true);
        } else {
            try {
                List<HttpRawResponse> resultList;
                // The preference post must come before the fetch so the chosen notification group
                // is enabled when the page is read.
                synchronized (_lock){ // shared across notification threads
                    _httpClient = HttpClient.getDefaultRetryTimeoutClient(cookieStr,_settings);
                    _httpClient.postGetAsHttpRaw(URLS.DatezoneUrls.NOTIFICATIONS_PREF_PAGE, _notificationTypeName); // turn on notifications!
                    _httpClient.setNoSocketCloseTimeOut();
                    try {
                        resultList =  new Parser<HttpRawResponse>().getAllPagesAsDocumentListOnNavigation(
                                    _httpClient, // client
                                    _url, // fetch _url
                                    DatezoneIHtmlParts.P_NAV_PAGINATION_TOP, // top data part
                                    _notifications_page_limit, // default limit
                                    DatezoneIOnEnsureUrl.get(), // UtilsUrl build for pagination
                                    this // callback
                            );
                    }
                    catch (ResultListException mx) {
                        // The exception carries a result list, and those pages are parsed like a
                        // normal result.
                        resultList = mx.getResultForList(HttpRawResponse.class);
                    }
                }
                generateNotifications(resultList);
            } catch (ExceptionInInitializerError e) {
                pauseAction();
            } catch (Exception e){
                 onGenerateException(e);
            }
        }
    }

    /**
     * Rows from all pages are merged first. If none are found, one error notification is posted,
     * built from the first page's notify box.
     */
    private void generateNotifications(List<HttpRawResponse> resultList) {
        // parse data
        List<Element> notificationsList = parseData(resultList); // parse data to get list of Notifications prepared
        // init list of notifications
        ArrayList<Notification2> profileNotificationsList;
        if (notificationsList.isEmpty()) { // list is in error
            profileNotificationsList = (errorListAsArray(checkReasonEmpty(resultList))); // return error notification
        } else { // notification parse succeed
            profileNotificationsList = parseNotifications(notificationsList); // get notifications
        }
        onPostFinish(profileNotificationsList);
    }

    /**
     * Posting comes before finish, so the profile and the call bus are updated before the thread
     * reports that it is done.
     */
    private void onPostFinish(ArrayList<Notification2> profileNotificationsList) {
        onPostExecute(profileNotificationsList); // return result
        finish(); // tell we have finished
    }

    @NonNull
    private Notification2 checkReasonEmpty(List<HttpRawResponse> resultList) {
        // Only the first response is inspected; the text of its notify box is used as the reason.
        Elements e = resultList.get(0).getAsDocumentForUTF8().select("div#notify_box");
        String text = "Error No div notify box while search for notifications " +
                "in document list. Please report to developer";
        if (!e.isEmpty()) { // select never gives null: an empty result keeps the default text
            text = e.text();
        }
        return ProfileNotification.getErrorNotification(text);
    }

    private ArrayList<Notification2> errorListAsArray(Notification2 errorMessage) {
        return new ArrayList<Notification2>(Collections.singletonList(errorMessage));
    }

    /**
     * Pages whose document is null or has no table rows add nothing. Rows keep the order of their
     * pages.
     */
    @NonNull
    private synchronized List<Element> parseData(@NonNull List<HttpRawResponse> resultList) {
        List<Element> boxElementsList = new ArrayList<>();
        Document document;
        for(HttpRawResponse result : resultList) {
            document = result.getAsDocumentForUTF8();
            if (document != null) {
                Elements elementsList = document.select("table#tabela_powiadomienia>tbody>tr");
                if (!elementsList.isEmpty()) {
                    boxElementsList.addAll(elementsList);
                }
            }
        }
        return boxElementsList;
    }


    /**
     * Only the first cell of each row is read. Its text holds the date and the message separated
     * by "| ", and its links give users, images and forums. A null met while building a row is
     * rethrown as NoSuchElementException.
     */
    private ArrayList<Notification2> parseNotifications(List<Element> notificationSet)
            throws NoSuchElementException {
        Notification2 pn;
        String wholeNotificationText;
        ArrayList<Notification2> tmpProfileNotificationList = new ArrayList<>();
        try {
            for (Element notification : notificationSet) {
                pn = new ProfileNotification(); // create new pn
                Elements tDs = notification.select("td");
                Element date = tDs.get(0);
                Element notificationData = tDs.get(1);
                wholeNotificationText = date.text();
                Elements links = date.select("a");
                // get notification users...
                pn.setNotificationUsers(getUsers(links));
                // get notification images...
                pn.setNotificationImageElements(getImages(links));
                // get notification forums
                pn.setNotificationForumElements(getForums(links));

                String stringToSplit = wholeNotificationText;
                // Example: the text "X | Y" splits into "X " and "Y", so the date keeps its
                // trailing space. Rows that split into anything other than two parts are dropped.
                String[] strArray = stringToSplit.split("\\| ");
                if(strArray.length == 2){
                    pn.setNotificationDateTime(strArray[0]);
                    // The online-dot marker text is removed from the message.
                    pn.setNotificationText(strArray[1].replaceAll(IHtmlParts.ONLINE_DOT.toString(), ByteSymbols.EMPTY));
                    tmpProfileNotificationList.add(pn);
                }

            }
        }
        catch (NullPointerException e) {
            throw new NoSuchElementException("Building notification failed!");
        }
        return tmpProfileNotificationList;
    }

    /**
     * Every user link becomes a FriendElement; image and forum links are skipped. Status is 1 if an
     * online circle is in the next sibling or the one after it, otherwise -1. An empty input
     * returns null, not an empty list.
     */
    private ArrayList<IFriendElement> getUsers(@NonNull Elements elements) {
        if (!elements.isEmpty()) {
            ArrayList<IFriendElement> list = new ArrayList<>();
            IFriendElement user;
            int status ;
            for (Element e : elements) {
                String userName = returnUser(e);
                if (userName != null) {
                    Element afterStatus = e.nextElementSibling();
                    status = !isOnline(afterStatus) && !isOnline(afterStatus != null ? afterStatus.nextElementSibling() : null) ? -1 : 1;
                    // Elements.attr gives an empty string when the link holds no img, so the
                    // avatar link is then empty.
                    String avatarLink = e.select("img").attr("src");
                    user = new FriendElement(avatarLink,userName,status);
                    list.add(user);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * A null element counts as offline, which lets getUsers pass siblings that do not exist.
     */
    private boolean isOnline(Element e) {
        return e != null && !e.select("span" + ByteSymbols.DOT_STRING + "online-circle").isEmpty();
    }

    private @Nullable
    String returnUser(Element e) {
        String userHref = e.attr("href");
        String userName;
        // exist user element?
        boolean isUser = userHref != null && userHref.contains("/users/") && !userHref.contains("/images/");
        // A link whose href contains both /users/ and /images/ counts as an image, not as a user.
        if (isUser) {
            userName = e.text().trim(); // get user name
            return userName; // return user
        }
        return null; // nothing
    }

    private IImageElement returnImage(Element a) {
        String imgHref = a.attr("href");
        // exist image element?
        boolean isImage = imgHref != null && imgHref.contains("/images/");
        // Any href containing /images/ qualifies, and the link text becomes the image label.
        if (isImage) {
            return new ImageElement(a.text(), imgHref);
        }
        return null; // nothing
    }

    /**
     * Same contract as getUsers: null when there are no links, otherwise a list that may be empty.
     */
    private ArrayList<IImageElement> getImages(@NonNull Elements elements) {
        if (!elements.isEmpty()) {
            ArrayList<IImageElement> imagesList = new ArrayList<>();
            IImageElement image;
            for (Element e : elements) {
                image = returnImage(e);
                if (image != null) {
                    imagesList.add(image);
                }
            }
            return imagesList;
        }
        return null; // nothing

    }

    /**
     * Same contract as getImages, matching forum links instead.
     */
    private List<IForumElement> getForums(@NonNull Elements elements) {
        if (!elements.isEmpty()) {
            ArrayList<IForumElement> forumList = new ArrayList<>();
            IForumElement forumElemenr;
            for (Element e : elements) {
                forumElemenr = returnForum(e);
                if (forumElemenr != null) {
                    forumList.add(forumElemenr);
                }
            }
            return forumList;
        }
        return null; // nothing

    }

    private IForumElement returnForum(Element a) {
        String imgHref = a.attr("href");
        // exist forum element?
        boolean isForumLink = imgHref != null && imgHref.contains("/forum/");
        // Forum links are matched on /forum/ alone, so one link can be taken both as a user or
        // image and as a forum.
        return isForumLink ? new ForumElement(a.text(),imgHref) : null;
    }

    /**
     * Removes only the first occurrence, so removeFirst("a-b-c", '-') gives "ab-c".
     */
    public static String removeFirst(String text,Character chrToRemove){
        // With no occurrence the index is -1 and the text comes back unchanged.
        int index = text.indexOf(chrToRemove);
        if(index != -1) {
            String part1 = text.substring(0, index);
            String part2 = text.substring(index+1, text.length());
            text = part1 + part2;
        }
        return text;

    }

    /**
     * An empty list leaves the profile's stored list untouched, while an error result always has
     * one entry and is stored. The call bus is told the operation ended either way, under an id
     * built from 2 and the type index.
     */
    protected void onPostExecute(@NonNull List<Notification2> profileNotificationList) {
        User2 user = getSessionManager().getCurrentUser();
        // set notification list
        if (!profileNotificationList.isEmpty()) {
            user.getProfile().setProfileNotificationsList(_notificationTypeName,profileNotificationList);
        }
        // set service state
        boolean op_ended = true; // notification operation ended
        // send data set State
        user.getCallBus().available(op_ended, Request.generateId(2, getByTypeName(_notificationTypeName)));
    }
    // amount of data is large... to prevent bad connection etc. ask user
    @Override
    public void onLargeDocumentListToDownloadSize(final NavigationUrl navigationUrl,boolean finish) {
        final Context context = getThreadContext();
        // The dialog is shown only when finish is false and the context is an Activity. Every
        // other call, including finish true from doWork, downloads the pages at once.
        if(!finish && context != null && Activity.class.isAssignableFrom(context.getClass())) {
            // ok warn user to choice wait or cancel...
            final Activity activity = (Activity)context; // hope is an activity
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity cannot show the dialog, so the thread cancels itself
                    // and posts the aborted-operation error.
                    if(!activity.isFinishing()) {
                        NotificationThread.this.notifyUser(context, navigationUrl);
                    }
                    else {
                        getLogger().warn("Activity is finishing so give up on notify user on large document download!");
                        onCancel(null); // simulate cancel notification thread
                    }
                }
            });
        }

        else { // handle download all and generate
            try {
                // A page limit already set, for example from the dialog, is kept. Zero means no
                // limit has been set yet and is replaced by the per-type limit.
                if (navigationUrl.getPagesLimit() != 0) { // has page limit
                    navigationUrl.getPagesLimit();
                } else { // no limit on the navigation yet: the notifications page limit applies
                    navigationUrl.setPagesLimit(_notifications_page_limit);
                }
                List<HttpRawResponse> resultList = new Parser<HttpRawResponse>().fetchAllPagesAsRawResponsesDefRetry(navigationUrl,_httpClient);
                generateNotifications(resultList);
            }
            catch (Exception e) {
                onGenerateException(e);
            }
        }
    }

    private void notifyUser(Context context, NavigationUrl navigationUrl) {
        Resources resources = context.getResources();
        String notLimitTxt = "";
        // Example: a limit of 3 appends 3, the pages word, a slash and 150 (3 × 50), then the
        // notifications word.
        if (_notifications_page_limit == Integer.MAX_VALUE) {
            notLimitTxt = resources.getString(R.string.with_no_notification_or_pages_limit);
        } else {
            notLimitTxt = _notifications_page_limit +
                    resources.getString(R.string.pages_text) +
                    ByteSymbols.SLASH_STRING + (_notifications_page_limit * NOTIFICATION_PER_PAGE) +
                    ByteSymbols.SPACE_STRING + resources.getString(R.string.notifications_text);
        }
        // Stored before the dialog appears, so that onInputGathered can set its limit and a later
        // doWork can download it.
        _navUrl = navigationUrl;
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context,
                resources.getString(R.string.large_amount_data_text),
                 resources.getString(R.string.trying_fetch_data_from) + ByteSymbols.SPACE_STRING +
                         navigationUrl.getPagesOnNavigationUrl() + ByteSymbols.SPACE_STRING +
                         resources.getString(R.string.pages_text) + resources.getString(R.string.change_amount_of_notifications_in_settings) +
                         notLimitTxt + ByteSymbols.SPACE_STRING +
                         resources.getString(R.string.or_text)
        );
        dialog.narrowSize();
        dialog.addPromptView(this,resources.getString(R.string.selected_text),null,resources.getString(R.string.whole_text));
        dialog.setAsPromptBtn(23,-2,resources.getString(R.string.cancel_text));
        // Missing prompt views only skip the label and the hint; the dialog is still shown.
        try {
            dialog.getPromptLabelView().setText(R.string.enter_page_count_to_download);
            dialog.getPromptInputView().setHint(R.string.how_many_pages_hint);
        }
        catch (NullPointerException ignore) {

        }
        dialog.show();
    }
    // clicked ok on large download data
    @Override
    public boolean onAdd(ExtendedDialog sender) {
        // Resumes without touching the page limit. The download then uses the navigation's own
        // limit or, when that is zero, the per-type limit.
        resumeAction();
        return true;
    }

    /**
     * The message becomes a single error notification and finishes the thread. Messages that do
     * not contain the aborted-operation text are replaced by a generic connection message. With no
     * context left, the message is posted as it is.
     */
    private void  onGenerateException(Exception e) {
        String error = MessageManager.system.wrapExceptionMessage(e);
        getLogger().error(error);
        Context context = getThreadContext();
        if(context != null) {
            Resources resources = context.getResources();
            if (error != null && !error.toLowerCase().contains(resources.getString(R.string.operation_aborted_text))) {
                error = resources.getString(R.string.connectionOutErrorMessageText) + ByteSymbols.SPACE_STRING +
                        resources.getString(R.string.or_text) + ByteSymbols.SPACE_STRING +
                        resources.getString(R.string.connectionOut_text) + ByteSymbols.SPACE_STRING +
                        resources.getString(R.string.informAppDeveloper);
            }
        }
        ArrayList<Notification2> profileNotificationList = errorListAsArray(ProfileNotification.getErrorNotification(error));
        onPostFinish(profileNotificationList);
    }

    @Override
    public boolean warnListLarge() {
        // Recomputed at each doWork run: true only when settings gave no per-type limit.
        return _warnListLarge;
    }

    @Override
    public int listLimit() {
        return _warnListPagesLimit;
    }

    @Override
    public boolean onInputGathered(ExtendedDialog sender,CharSequence input) {
        boolean canceled = false;
        // try parse
        try {
            // Example: with 10 pages on the navigation, 4 sets the limit to 4 and resumes, while
            // 12 or non-numeric text shows the error on the input and returns false. Zero passes
            // the check and later falls back to the per-type limit.
            int prompt = Integer.parseInt(input.toString());
            if (_navUrl.getPagesOnNavigationUrl() < prompt) {
                throw new NumberFormatException();
            }
            _navUrl.setPagesLimit(prompt); // limit pages to fetch
            resumeAction(); // user generated input
        }
        catch (NumberFormatException nfe) {
            getLogger().error(nfe.getMessage());
            sender.getPromptInputView().setError(sender.getContext().
                    getResources().getString(R.string.wrong_integer_try_enter_correct_text));
            canceled = true;
        }
        return !canceled; // true if succeed read page count
    }

    @Override
    public void onDismiss(ExtendedDialog sender) {

    }

    /**
     * Cancelling sends the fixed aborted text through onGenerateException, so the thread still
     * posts one error notification and finishes.
     */
    @Override
    public void onCancel(ExtendedDialog sender) {
        // notify download task aborted / stopped...
        onGenerateException(new InstantiationException("Operacja przerwana!"));

    }


}
