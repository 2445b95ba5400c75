package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import pl.torvavik.os.android.adapters.actions.ActionItem;

/**
 * An {@link IOnActionExecutedCallback} to override only the calls of interest; by itself it takes
 * no step on either.
 */
public class SimpleOnActionExecuteCallback implements IOnActionExecutedCallback {

    @Override
    public void onActionExecuted(boolean result, ActionItem actionItem) {
    }

    @Override
    public void onActionCanceled(ActionItem actionItem) {
    }
}
