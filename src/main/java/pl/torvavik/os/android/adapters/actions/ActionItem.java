package pl.torvavik.os.android.adapters.actions;

import android.view.View;

/**
 * One action offered in an actions list ({@link ActionsAdapter}): an id, a label and what a click on
 * it does. An item remembers whether it was executed.
 */
public interface ActionItem {

    /**
     * Runs the action; returns true when it was carried out.
     */
    interface ActionCallback {
        boolean onActionItemClick(View view, ActionItem actionItem);
    }

    long getActionId();

    CharSequence getActionLabel();

    ActionCallback getActionCallback();

    void markExecuted();

    boolean isExecuted();
}
