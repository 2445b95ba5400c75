package pl.torvavik.os.android.adapters.actions;

/**
 * An action item shown by its text label; the same item as {@link BasicActionItem}.
 */
public class TextActionItem extends BasicActionItem {
    public TextActionItem(long actionId, CharSequence actionLabel, ActionCallback actionCallback) {
        super(actionId, actionLabel, actionCallback);
    }
}
