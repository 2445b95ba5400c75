/*
 * Each job run creates an UnreadMessageService task with this service's handler binder and submits
 * it, with argument 1, to the executor from PoolApp.pEx. The public constants give other code a
 * shared request id and new-mail action string.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.mail;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.service2.LegacyBinderService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.sync.UnreadMessageService;

/**
 * Simple service -starter for the mail receiver
 *
 */
public class UnreadMessagesService extends LegacyBinderService {

    public static final int REQUEST_ID = 111;
    public static final String NEW_MAIL_ACTION = "pl.torvavik.projects.android.datezone.user_panel.mail.NEW_MAIL";

    @Override
    protected void doJob() {
        // A new task object is built on every doJob call, so no task state carries over between
        // runs.
        UnreadMessageService downloadCMessages = new UnreadMessageService(getIHandlerBinder());
        PoolApp.pEx(this).execute(downloadCMessages,1);
    }
}
