/*
 * Adds no state or behaviour of its own; every action item feature comes from the base class.
 */
package pl.torvavik.os.android.ui.actions;

import pl.torvavik.os.android.adapters.actions.BasicActionItem;

/**
 * The name notifications use for {@link BasicActionItem}.
 */
public class ActionItemImpl extends BasicActionItem {
    public ActionItemImpl(long actionId, CharSequence actionLabel, ActionCallback actionCallback) {
        // Id, label and callback reach the base class as given, with no checks or defaults here.
        super(actionId, actionLabel, actionCallback);
    }
}
