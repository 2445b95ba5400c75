/*
 * Each job run creates a ReceivedMailService task with this service's handler binder and hands it
 * to the executor from PoolApp.pEx, with argument 1, rather than doing the download inline.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.mail;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.service2.LegacyBinderService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.sync.ReceivedMailService;

/**
 * Simple service -starter for the mail receiver
 *
 */
public class ConversationListService extends LegacyBinderService
{
    @Override
    protected void doJob() {
        // The handler binder from the base service is passed in, giving the task a way to report
        // back through this service.
        ReceivedMailService downloadConversations = new ReceivedMailService(getIHandlerBinder());
        PoolApp.pEx(this).execute(downloadConversations,1);
    }


}
