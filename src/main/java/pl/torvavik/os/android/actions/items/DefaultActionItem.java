/*
 * Adds no behaviour of its own: the constructor hands the id, label and callback straight to
 * BasicActionItem, which stores them and tracks execution.
 */
package pl.torvavik.os.android.actions.items;

import pl.torvavik.os.android.adapters.actions.BasicActionItem;

/**
 * The name screens use for {@link BasicActionItem}.
 */
public class DefaultActionItem extends BasicActionItem {
    public DefaultActionItem(long actionId, CharSequence actionLabel, ActionCallback actionCallback) {
        super(actionId, actionLabel, actionCallback);
    }
}
