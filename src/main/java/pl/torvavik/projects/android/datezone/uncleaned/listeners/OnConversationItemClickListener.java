/*
 * Opens a conversation when a list row is clicked. It reacts only when the list's adapter is a
 * ConversationAdapter. It takes the clicked item's conversation id and builds an intent with
 * UtilsIntent.getCVIntent. It starts that intent from a weakly held context, then marks the
 * adapter as needing invalidation. Trace logging marks each step.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.adapters.ConversationAdapter;

public class OnConversationItemClickListener implements AdapterView.OnItemClickListener{

    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }

    /**
     * Held weakly so the listener does not keep the context alive; it can read back as null once
     * the context is collected.
     */
    private WeakReference<Context> _contextWeakReference;

    public OnConversationItemClickListener(Context context) {
        _contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent != null) {
            Adapter adapter = parent.getAdapter();
            if(adapter != null && ConversationAdapter.class.isAssignableFrom(adapter.getClass())) {
                ConversationAdapter conversationAdapter = (ConversationAdapter) adapter;
                getLogger().trace("Setting intent extras in {} with item position...",
                        StackTraceInfo.getCurrentMethodName());
                String msg_href = conversationAdapter.getItem(position).getMessageConversationId();
                getLogger().trace("Creating new intent... ");
                // A collected context yields null, and the resulting NullPointerException is
                // caught and logged. No activity starts then, and the adapter is not marked.
                try {
                    Context context = _contextWeakReference.get();
                    Intent conversationNotificationOnNewIntent =
                            UtilsIntent.getCVIntent(context, msg_href, true);
                    getLogger().trace("Starting new intent...");
                    context.startActivity(conversationNotificationOnNewIntent);
                    // Marked only after startActivity returns, so a failed start leaves the
                    // adapter's flag unchanged.
                    conversationAdapter.setNeedInvalidate(true);
                } catch (NullPointerException npX){
                    npX.printStackTrace();
                    getLogger().error(npX.getMessage());
                }
            }
        }
    }
}
