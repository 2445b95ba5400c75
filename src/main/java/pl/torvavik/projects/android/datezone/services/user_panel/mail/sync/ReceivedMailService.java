/*
 * Downloads the user's received-mail pages and turns them into the unread conversation list, as a
 * Runnable tied weakly to a handler binder. The constructor builds a cookie-carrying HTTP client
 * and registers this object as a user-state listener. run checks isValid, reads the page limit
 * from the profile and pages through the mail list with a parser whose cancel callback polls
 * isValid. It hands the pages to the conversation set and, if that set reports a generated list,
 * starts the next service through ServiceController. Progress goes to the binder's handler as
 * numeric codes, and run's finally always unregisters the listener and unblocks a legacy binder
 * service.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.mail.sync;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.torvavik.base.android.service.BaseHandlerBinder;
import pl.torvavik.base.android.service.HandlerBinder;
import pl.torvavik.base.android.service2.LegacyBinderService;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.parsers.IOnParseCancel;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIOnEnsureUrl;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.UserStateAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class ReceivedMailService extends UserStateAdapter implements Runnable {
    private User2 currentUser;
    private SessionManager2 sessionManager;
    private AppConfig settings;
    private String pageUrl;
    public Parser parser;
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }
    private boolean sessionValid;
    /**
     * Held weakly, so the binder can be collected while a run is in progress; getHandler and
     * tryUnblock then skip their work.
     */
    private WeakReference<BaseHandlerBinder> binderRef; // location of reference to binder with service it implement

    @Nullable
    public Handler getHandler() {
        Handler ret = null;
        // Returns null when the binder is gone; callers wrap sendMessage in a NullPointerException
        // catch for that case.
        BaseHandlerBinder binder = binderRef.get();
        if(binder != null) {
            ret = binder.getHandler();
        }else{
            getLogger().trace("Handler not set in: {}",getClass().getName());
        }
        return ret;
    }

    private HttpClient httpClient;

    /**
     * True only while no logout has been seen, the current session is valid and the message set is
     * not processing a list. Any exception, such as a missing current user, counts as invalid.
     */
    private boolean isValid() {
        boolean valid=false;
        try {
            valid = sessionValid
                    && sessionManager.getCurrentUser()
                    .getSession()
                    .isValid()
                    && (!sessionManager.getMessageSet().isProcessingList());
        }catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return valid;
    }
    /**
     * Any failure here, including a missing current user, clears sessionValid so run returns at
     * once; the listener may already be registered by then, and run's finally still unregisters
     * it.
     */
    public ReceivedMailService(HandlerBinder binder) {
        try {
            sessionValid = true;
            pageUrl = URLS.DatezoneUrls.USER_PANEL_RECEIVED_MAIL_PAGE;
            binderRef = new WeakReference<BaseHandlerBinder>((BaseHandlerBinder) binder); // the services hand out BaseHandlerBinders
            sessionManager = SessionManager.getInstance();
            sessionManager.registerStrongUserStateChangedListener(this);
            currentUser = sessionManager.getCurrentUser();
            settings = Settings.getInstance();
            String cookie = currentUser
                    .getUserWebPart()
                    .getCookieStringForLang(settings.getUserContentLangOrDefaultSupported());
            httpClient = HttpClient.getDefaultRetryTimeoutClient(cookie, settings);
        }catch (Exception e){
            getLogger().error("Illegal State Exception  creation of DCV failed!!!",getClass().getName());
            sessionValid = false;
        }
    }

    /**
     * Runs the usr conversation service
     */
    @Override
    public void run() {
        // The early returns sit inside this try, so invalidate(true) in the finally runs on every
        // path.
        try {
            // if session is invalid
            if (!isValid()) {
                // invalidate the service
                getLogger().info("CONVERSATION SERVICE - FAILED INITIALIZATION");
                // finish method
                return;
            }
            try {
                // try to get limit page
                int downloadLimit = currentUser.getProfile().getSyncMailMaxPagesLimit();
                // if user does not want to download mail headers
                if (downloadLimit == 0) {
                    // Reached when the profile's page limit is 0: code 104 is sent and run returns
                    // without downloading and without sending code 101.
                    try {
                        // send message
                        Message m = new Message();
                        // inform that service unread messages
                        m.what = 104;
                        getHandler().sendMessage(m);
                    } catch (NullPointerException ignored) {
                    }
                    return;
                } else {
                    // user wants to download mail headers
                    // print info
                    try {
                        Message m = new Message();
                        // Code 100 is sent before the download starts, only when the limit is
                        // non-zero.
                        m.what = 100;
                        getHandler().sendMessage(m);
                    } catch (NullPointerException ignored) {
                    }
                    getLogger().info("... START downloading of cv pages...");
                    // get all selected unread CVs pages
                    Parser<IHttpRawResponse> parser = Parser.get();
                    // The parser asks this callback while paging; after a logout, or once the
                    // message set starts processing, it returns true and the download stops early.
                    parser.setOnParseCancelListener(new IOnParseCancel<HttpRawResponse>() {
                        @Override
                        public boolean isCanceled(List<HttpRawResponse> generatedList) {
                            return isValid() ? false : true;
                        }
                    });

                    // set no timeout client for download
                    httpClient.setNoSocketCloseTimeOut();
                    // Starts at the received-mail page and follows the top pagination block,
                    // fetching at most downloadLimit pages; with a limit of 3 and ten pages
                    // available, three responses come back.
                    List<IHttpRawResponse> documentArrayList = parser
                            .getAllPagesAsDocumentListOnNavigation(
                                    httpClient,
                                    pageUrl,
                                    DatezoneIHtmlParts.P_NAV_PAGINATION_TOP,
                                    downloadLimit,
                                    DatezoneIOnEnsureUrl.get()
                            );
                    int size = documentArrayList.size();
                    getLogger().info("... download of CV pages DONE size. {} ..", size);
                    // isValid is checked again because the download can take long and a logout may
                    // have happened meanwhile; an empty result skips parsing entirely.
                    if (size > 0 && isValid()) {
                        // generate CV dos from html docs
                        sessionManager
                                .getConversationSet()
                                .setUnreadConversationList(
                                        UserMessage.class,
                                        sessionManager,
                                        parser,
                                        documentArrayList // selected for download unread pages
                                );

                        // if set list is generated after setting page we should tell
                        // other services to process new list
                        if (sessionManager.getConversationSet().isGenerated() && isValid()) {
                            getLogger().debug("Starting Detailed message service...");
                            // Only reached when the conversation set reports a generated list and
                            // the session is still valid, so the next stage never starts after a
                            // logout.
                            ServiceController controller = new ServiceController(sessionManager.getAppContext());
                            controller.startUnreadMessagesService();
                        } else {
                            getLogger().info("... NO NEW MESSAGE DETECTED! Skipping to start Detailed message service...");
                        }
                    }
                }
            }catch(Exception ignored){
                // Any error from the download or parsing is printed and swallowed, so code 101
                // below is still sent.
                ignored.printStackTrace();
            }
            // Code 101 ends every run that got past the limit check, whether the download
            // succeeded or failed.
            try {
                Message m = new Message();
                m.what = 101;
                getHandler().sendMessage(m);
            } catch (NullPointerException ignored) {
            }
        }finally {
            invalidate(true);
        }
    }

    @Override
    public void onUserLogOut(User2 prevUser) {
        // The logout also marks the shared conversation set invalid, besides stopping this run at
        // its next isValid check.
        sessionValid = false;
        sessionManager.getConversationSet().setValid(sessionValid);
    }
    @Override
    public void onUserLoggedIn(User2 currentUser) {

    }
    /**
     * With stop true it unregisters the listener; in every case the finally calls tryUnblock, even
     * after the return.
     */
    private void invalidate(boolean stop) {
        try {
            if (stop) {
                sessionManager.unregisterUserStateChangedListener(this);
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
        // Only a live binder whose service is a LegacyBinderService gets doUnblock; other service
        // types are left as they are.
        if(localHandlerBinder != null) {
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
}
