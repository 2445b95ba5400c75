/*
 * Downloads the full message threads of every conversation the conversation set lists as not yet
 * downloaded, registers them in the message set and announces the new ones with an in-app count
 * and a system notification. run sets the message set's processing flag first and keeps it on
 * until its finally. downloadMessagesForConversationList fetches one conversation at a time,
 * reporting progress to the binder's handler with code 2 and stopping once isValid fails.
 * Registration, the altered-list flag and the notification all happen under the current user's
 * write lock. invalidate(true) in run's finally unregisters the listener, clears the processing
 * flag, sends a final progress code and unblocks a legacy binder service.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.mail.sync;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.service.BaseHandlerBinder;
import pl.torvavik.base.android.service.HandlerBinder;
import pl.torvavik.base.android.service2.LegacyBinderService;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.IConversation;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotificationWrapper;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.UserStateAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class UnreadMessageService extends UserStateAdapter implements Runnable {
    /**
     * Entries returned by the message set after registration; prepareNotification adds up their
     * keys as the number of new messages. Stays null until a run registers messages.
     */
    private List<Map.Entry<Long, List<? extends IMessage>>> newMessagesList;
    private User2 currentUser;
    private SessionManager2 sessionManager;
    private AppConfig settings;
    private long userId;
    private static Logger getLogger() {
            return RootLogger.get().getRootLogger();
    }
    private boolean sessionValid;
    private WeakReference<BaseHandlerBinder> binderRef; // location of reference to binder with service it implement

    @Nullable
    public Handler getHandler() {
        Handler ret = null;
        BaseHandlerBinder binder = binderRef.get();
        if(binder != null) {
            ret = binder.getHandler();
        }else {
            getLogger().trace("BBinder null in: {}",getClass().getName());
        }
        return ret;
    }

    private HttpClient httpClient;

    /**
     * Checks only the logout flag and the session's own validity; any exception, such as a missing
     * current user, counts as invalid.
     */
    private boolean isValid() {
        boolean valid=false;
        try {
            valid = sessionValid && currentUser.getSession().isValid();
        }catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return valid;
    }


    public List<Map.Entry<Long, List<? extends IMessage>>> getNewMessagesCount(){
        return newMessagesList;
    }
    /**
     * The HTTP client is pointed at the all-messages page and given no socket-close timeout up
     * front, and the same client is then passed to every conversation download. Any failure clears
     * sessionValid, so run returns at once.
     */
    public UnreadMessageService(HandlerBinder binder) {
        try {
            sessionValid = true;
            binderRef = new WeakReference<BaseHandlerBinder>((BaseHandlerBinder) binder); // the services hand out BaseHandlerBinders
            sessionManager = SessionManager.getInstance();
            sessionManager.registerStrongUserStateChangedListener(this);
            currentUser = sessionManager.getCurrentUser();
            settings = Settings.getInstance();
            String cookie = currentUser
                    .getUserWebPart()
                    .getCookieStringForLang(settings.getUserContentLangOrDefaultSupported());
            httpClient = HttpClient.getDefaultRetryTimeoutClient(cookie, settings);
            final String  url = URLS.DatezoneUrls.GET_ALL_MESSAGES_FOR_USER_PAGE;
            httpClient.setAndCreateNotValidatedUrl(url);
            // set no timeout client for download
            httpClient.setNoSocketCloseTimeOut();
            userId = currentUser.getBaseData().getId();
        }catch (Exception e){
            getLogger().error("Illegal State Exception  creation of DCV failed!!!",getClass().getName());
            sessionValid = false;
        }
    }

    /**
     * Runs the unread messages service
     */
    @Override
    public void run() {
        try {
            // if session is invalid
            if (!isValid()) {
                // invalidate the service
                getLogger().info("MESSAGE SERVICE - FAILED INITIALIZATION");
                // finish method
                return;
            }
            // The processing flag set just below stays on until invalidate(true) clears it in the
            // finally, including when a download or registration throws.
            getLogger().info("UNREAD MESSAGE SERVICE - PROCESSING STARTED");
            // block this section from dual processing
            // by unread messages information service
            sessionManager.getMessageSet().setProcessing(true);
            // create not downloaded messages ids collection from

            List<IConversation> toDownloadConversationList = sessionManager.getConversationSet().getConversationsListToDownload();
            // start it :)
            // get all messages for any non-downloaded id
            int idsLength = toDownloadConversationList.size();
            // The download can stop before the end of the list and returns only the conversations
            // that yielded messages, so its size can be smaller than idsLength.
            List<List<? extends IMessage>> generatedList = downloadMessagesForConversationList(httpClient, currentUser, toDownloadConversationList);
            // A logout during the download makes isValid false here, so nothing is locked,
            // registered or announced.
            int generatedListSize = generatedList.size();
            // Nothing downloaded, or a logout meanwhile, means no lock, no registration and no
            // notification.
            if (generatedListSize != 0 && isValid()) {
                //region User thread block
                currentUser.getLock().lockForWrite();
                // The user's write lock covers registration, the altered flag and the
                // notification; the finally releases it even when the ResponseException below is
                // thrown.
                try {
                    // FULLY when every listed conversation yielded messages; with 5 conversations
                    // and 3 lists returned the log reads PARTIAL 3 of 5.
                    String msg = generatedList.size() == idsLength?" FULLY ":" PARTIAL ";
                    getLogger().debug("MESSAGE LIST GENERATED "+msg+" {} of {} ",generatedListSize,idsLength);
                    // register them to users message set
                    newMessagesList =
                            sessionManager
                                    .getMessageSet()
                                    .addMessageArrayOfConversations(
                                            UserMessage.class,
                                            sessionManager,
                                            generatedList
                                    );

                    // A null result becomes a ResponseException caught by the outer catch, so the
                    // altered flag and the notification are skipped while the lock is still
                    // released.
                    if (newMessagesList == null) {
                        String currentMethodName = StackTraceInfo.getCurrentMethodName();
                        throw new ResponseException(
                                    "Adding messages to conversation sed failed - "+
                                    "null entries count in: "+currentMethodName);
                    }
                    // after generation and registering of new messages
                    getLogger().debug("Setting altered list flag to conversation set...");
                    sessionManager.getConversationSet().setListAltered();

                    // The global new-messages setting only decides whether a system notification
                    // is built; the in-app count message is sent either way.
                    boolean globalAppNewMessagesState = settings.getAppNewMessagesState();
                    Context context = sessionManager.getAppContext();
                    prepareNotification(context,globalAppNewMessagesState, newMessagesList);

                } finally {
                    currentUser.getLock().releaseWriteLock();
                }
                //endregion
            }
        }catch (Exception ignored){
            // Errors are printed and dropped; the finally still runs the cleanup.
            ignored.printStackTrace();
        }finally {
            invalidate(true);
        }
    }

    @Override
    public void onUserLogOut(User2 prevUser) {
        sessionValid = false;
    }
    @Override
    public void onUserLoggedIn(User2 currentUser) {
        dismissSystemNotification();
    }
    private void dismissSystemNotification() {
    }

    /**
     * A missing handler throws NullPointerException inside the try, which is logged at trace
     * level, so callers can send without checking the binder.
     */
    private void sendMessage(int messageType,int arg1,int arg2,Object object) {
        Message m = new Message();
        m.what = messageType;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = object;
        try {
            getHandler().sendMessage(m);
        }catch(NullPointerException e) {
            getLogger().trace("Send message failed - can't obtain handler");
        }
    }

    /**
     * Downloads all messages for collection of not downloaded conversations participating
     */
    private List<List<? extends IMessage>> downloadMessagesForConversationList(
            HttpClient httpClient,
            User2 currentUser,
            List<IConversation> toDownloadConversationList
    ) {
        // counter counts conversations attempted, failed ones included, so progress messages can
        // skip numbers: with 3 conversations and the second failing, the codes carry 1 of 3 and
        // then 3 of 3.
        List<List<? extends IMessage>> cumulativeMessageList = new ArrayList<List<? extends IMessage>>();
        int counter = 0;
        int idsLength = toDownloadConversationList.size();
        long userId = currentUser.getBaseData().getId();
        String userLogin = currentUser.getBaseData().getLogin();
        // iterate through non downloaded conversations
        for (IConversation notDownloadedConversation : toDownloadConversationList) {
            // while under service is still valid
            if (isValid()) {
                // Validity is checked before each conversation, so a logout stops the loop before
                // the next download rather than in the middle of one.
                counter++;
                // get the conversation id
                String id = notDownloadedConversation.getConversationId();
                try {

                    // generate all messages for conversation id
                    String ids = id + " number " + counter +" from " + idsLength;
                    getLogger().trace("Trying to gather all messages for conversation: {} ...",ids);
                    // A new parser per conversation fetches every message of that conversation id
                    // through the shared client.
                    List<IMessage> messagesListPerId = new Parser().downloadAllMessagesForConversationId(
                            UserMessage.class,
                            httpClient,
                            userId,
                            userLogin,
                            id
                    );
                    // Empty results are left out of the cumulative list and send no progress
                    // message.
                    if (messagesListPerId.size() > 0) {
                        getLogger().trace("Messages for conversation ids gathered successful!");
                        cumulativeMessageList.add(messagesListPerId);
                        String messageTo = messagesListPerId.get(0).getToLogin();
                        String messageFrom = messagesListPerId.get(0).getFromLogin();
                        // The progress object is the other participant: if the first message was
                        // sent to the current user, with case ignored, the sender's login is
                        // passed, otherwise the recipient's.
                        sendMessage(2, counter,idsLength, messageTo.equalsIgnoreCase(userLogin)?messageFrom:messageTo);
                    }else{
                        getLogger().trace("Messages for conversation ids NOT GATHERED FAILURE!");

                    }
                }catch(Exception e){
                    // A failure for one conversation is logged and the loop moves on to the next
                    // one.
                    getLogger().debug("Messages for conversation ids NOT GATHERED FAILURE - {} !",e.getMessage());
                }
            }else{
                // With stop false only tryUnblock runs, so the listener stays registered and the
                // processing flag stays on until run's finally calls invalidate(true), which
                // unblocks again.
                invalidate(false);
                break;
            }
        }
        return cumulativeMessageList;
    }

    /**
     * With stop true it unregisters the listener, clears the processing flag and sends code 2 with
     * arg1 -1 after the per-conversation progress codes; an exception in those steps skips the
     * rest, but tryUnblock in the finally still runs.
     */
    private void invalidate(boolean stop) {
        try {
            if (stop) {
                sessionManager.unregisterUserStateChangedListener(this);
                sessionManager.getMessageSet().setProcessing(false);
                sendMessage(2, -1,0,null);
                return;
            }
        }catch(Exception e) {
           getLogger().error(e.getMessage());
        }finally{
            tryUnblock();
        }
    }

    /**
     * Calls for binder to do unblock
     */
    private void tryUnblock() {
        // and unblock legacy binder
        BaseHandlerBinder localHandlerBinder = binderRef.get();
        // Only a live binder whose service is a LegacyBinderService is asked to unblock.
        if(localHandlerBinder != null){
            // if the service is valid
            BaseHandlerBinder.HandlerService service = localHandlerBinder.getIService();
            if (service != null && LegacyBinderService.class.isAssignableFrom(service.getClass())) {
                // Cast to legacy implementation
                LegacyBinderService blockedService = (LegacyBinderService) service;
                // unblock binder from service
                blockedService.doUnblock();
            }
        }
    }
    
    private void prepareNotification(Context context,boolean globalAppNewMessagesState,List<Map.Entry<Long, List<? extends IMessage>>> newMessagesCountEntryList) {
        getLogger().debug("Performing notification & refreshing view...");
        // The keys of all entries are summed, so entries with keys 2 and 3 give 5; a total of 0
        // ends the method with no in-app message and no notification.
        Long newMessagesCount = 0L;
        for(Map.Entry<Long,List<? extends IMessage>> entry : newMessagesCountEntryList) {
            // get newMessagesCount
            newMessagesCount += entry.getKey();
        }
        // if there are new messages
        if (newMessagesCount != null && newMessagesCount != 0) {

            // set internal notifications count
            sendMessage(4,newMessagesCount.intValue(),0,null);

            // The plural resource picks its wording from the count and also receives the count as
            // its format argument.
            String message = context.getResources().getQuantityString(
                    R.plurals.numberOfNotifications, newMessagesCount.intValue(),newMessagesCount.intValue()
            );
            getLogger().debug("Creating notification message...");
            if(globalAppNewMessagesState) {
                getLogger().debug("Preparing notification...");

                // Sender and conversation id are filled only when the total is exactly 1, from the
                // first message of the first entry; for any other total both stay null.
                String itemTag;
                String conversationId=null;
                String userName=null;

                // if we have only one message
                if(newMessagesCount == 1) {
                    // get first message in entry of messages
                    IMessage message1 = newMessagesCountEntryList.get(0).getValue().get(0);
                    // get user login
                    userName = message1.getFromLogin();
                    // get conversation id
                    conversationId = message1.getMessageConversationId();
                }
                // A fixed label is prefixed to the sender login only when one was found, and
                // getCVIntent receives the conversation id, which is null unless the total is 1.
                getLogger().debug("Building notification..");
                // creates short text above to inform user about new message
                if(userName != null) userName = "od użytkownika: "+userName;

                Intent intent = UtilsIntent.getCVIntent(context, conversationId, true);

                Notification.Builder n = UtilsNotifications.getStandardNotificationBuilder(context,
                        context.getResources().getString(R.string.adNewMessagesReceived_title),message,
                        userName,
                        UtilsResources.getMipmapResId(context,"ic_launcher"));

                // The tag is the conversation prefix plus id for a single new message and
                // messages.all otherwise. It goes with the fixed id 111 to
                // ServiceController.sendNotification, along with FLAG_UPDATE_CURRENT, Android's
                // PendingIntent flag that replaces the extras of a matching existing
                // PendingIntent.
                Notification unreadMsgNotification = n.build();

                // PREPARE CONVERSATION ID
                // and set identifier of conversation notification
                itemTag = (conversationId == null) ? "messages.all" : ExtendedNotificationWrapper.CONVERSATION_TAG_PREFIX + conversationId;

                // call send notification with prepared data
                ServiceController.sendNotification(context, // as context pass current context from calling method
                        111,  // pass unique number of this notification
                        itemTag, // pass item identifying notification
                        unreadMsgNotification, // pass constructed notification
                        intent,  // pass intent to start activity-binder where we would like handle services
                        1,
                        PendingIntent.FLAG_UPDATE_CURRENT // extra parameter flag
                );
            }
        }
    }
}
