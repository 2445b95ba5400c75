/*
 * Receives the outcome of an ActionItem: executed with a boolean result, or canceled.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import pl.torvavik.os.android.adapters.actions.ActionItem;

public interface IOnActionExecutedCallback {

    void onActionExecuted(boolean result, ActionItem actionItem);
    void onActionCanceled(ActionItem actionItem);
}
