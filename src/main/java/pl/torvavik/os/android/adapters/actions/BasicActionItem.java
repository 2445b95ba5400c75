/*
 * Holds an action's three values, fixed in the constructor, plus one flag that only goes from
 * false to true.
 */
package pl.torvavik.os.android.adapters.actions;

/**
 * The action item: a fixed id, label and callback, not executed until {@link #markExecuted()}.
 */
public class BasicActionItem implements ActionItem {

    private final long actionId;
    private final CharSequence actionLabel;
    private final ActionCallback actionCallback;
    /**
     * Volatile so that a markExecuted on one thread is seen by isExecuted on another; nothing here
     * resets it.
     */
    private volatile boolean executed;

    public BasicActionItem(long actionId, CharSequence actionLabel, ActionCallback actionCallback) {
        this.actionId = actionId;
        this.actionLabel = actionLabel;
        this.actionCallback = actionCallback;
    }

    @Override
    public long getActionId() {
        return actionId;
    }

    @Override
    public CharSequence getActionLabel() {
        return actionLabel;
    }

    @Override
    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    @Override
    public void markExecuted() {
        executed = true;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public String toString() {
        // An item with id 5 labelled "Delete" prints ActionItem{5, Delete}, and ActionItem{5,
        // Delete, executed} after markExecuted.
        return "ActionItem{" + actionId + ", " + actionLabel + (executed ? ", executed}" : "}");
    }
}
